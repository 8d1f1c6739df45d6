/*
 * Looks up each widget that OperationActivity needs inside the given root view, stores it into the
 * activity's fields, and wires the save and back buttons to the activity's onClickView through
 * debounced listeners. The constructor does every lookup at once, so each listed id must exist in
 * the inflated layout with the expected widget type or construction fails. unbind reverses this
 * work by nulling the same fields, detaching both click listeners and dropping the target, and it
 * can succeed only once per binding.
 */
package com.zenrelin.ocamera.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.view.operate.LineGridView;
import com.zenrelin.ocamera.widget.DisplayOrigImageReceiverView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class OperationActivity_ViewBinding<T extends OperationActivity> implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  protected T target;

  /**
   * Kept so unbind can detach the save button's click listener.
   */
  private View view2131230814;

  /**
   * Kept so unbind can detach the back button's click listener.
   */
  private View view2131230811;

  @UiThread
  public OperationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.gpuImageView = Utils.findRequiredViewAsType(source, R.id.gpuimage, "field 'gpuImageView'", GPUImageView.class);
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.containerLayout, "field 'containerLayout'", FrameLayout.class);
    target.contentPanel = Utils.findRequiredViewAsType(source, R.id.contentPanel, "field 'contentPanel'", FrameLayout.class);
    // The save button is both a bound field and a click source. It is fetched untyped first and
    // then cast, so one lookup serves both roles.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'onClickView'");
    target.btn_save = Utils.castView(view, R.id.btn_save, "field 'btn_save'", TextView.class);
    view2131230814 = view;
    // The debouncing wrapper drops repeated taps that arrive before the first one is handled, so
    // onClickView sees one call per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.guideImage = Utils.findRequiredViewAsType(source, R.id.guideImage, "field 'guideImage'", ImageView.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.tv_operation_title_text, "field 'tvTitleText'", TextView.class);
    target.flDisplayOrigImageReciver = Utils.findRequiredViewAsType(source, R.id.fl_operation_display_orig_image_receiver, "field 'flDisplayOrigImageReciver'", DisplayOrigImageReceiverView.class);
    target.circleCoverRootContainer = Utils.findRequiredViewAsType(source, R.id.circle_cover_root_container, "field 'circleCoverRootContainer'", FrameLayout.class);
    target.squareCoverRootContainer = Utils.findRequiredViewAsType(source, R.id.square_cover_root_container, "field 'squareCoverRootContainer'", FrameLayout.class);
    target.circleCoverImageContainer = Utils.findRequiredViewAsType(source, R.id.circle_cover_image, "field 'circleCoverImageContainer'", FrameLayout.class);
    target.circleCoverLayout = Utils.findRequiredViewAsType(source, R.id.circle_cover_layout, "field 'circleCoverLayout'", FrameLayout.class);
    target.squareCoverImageContainer = Utils.findRequiredViewAsType(source, R.id.square_cover_image, "field 'squareCoverImageContainer'", FrameLayout.class);
    target.squareCoverLayout = Utils.findRequiredViewAsType(source, R.id.square_cover_layout, "field 'squareCoverLayout'", FrameLayout.class);
    target.lineGridView = Utils.findRequiredViewAsType(source, R.id.lineGridView, "field 'lineGridView'", LineGridView.class);
    target.ivTitleFastSwitch = Utils.findRequiredViewAsType(source, R.id.iv_operation_title_fast_switch, "field 'ivTitleFastSwitch'", ImageView.class);
    // The back button has no field on the activity and only its click is wired. The stored view
    // reference is the only handle unbind has on it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickView'");
    view2131230811 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind. After the first call target is null, so a second call fails
    // fast instead of dereferencing nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gpuImageView = null;
    target.containerLayout = null;
    target.contentPanel = null;
    target.btn_save = null;
    target.guideImage = null;
    target.tvTitleText = null;
    target.flDisplayOrigImageReciver = null;
    target.circleCoverRootContainer = null;
    target.squareCoverRootContainer = null;
    target.circleCoverImageContainer = null;
    target.circleCoverLayout = null;
    target.squareCoverImageContainer = null;
    target.squareCoverLayout = null;
    target.lineGridView = null;
    target.ivTitleFastSwitch = null;

    // Removing the listeners stops the anonymous classes, which capture target, from keeping the
    // activity reachable through these views.
    view2131230814.setOnClickListener(null);
    view2131230814 = null;
    view2131230811.setOnClickListener(null);
    view2131230811 = null;

    this.target = null;
  }
}
