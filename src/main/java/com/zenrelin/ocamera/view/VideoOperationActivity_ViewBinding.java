/*
 * Binds VideoOperationActivity's views by id into its fields and routes clicks on save, colour
 * toggle, video surface and back to onClickView through debouncing listeners. The constructor does
 * all the binding. unbind clears the fields, detaches the four listeners and may run only once.
 */
package com.zenrelin.ocamera.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrelin.ocamera.R;

import org.wysaid.view.VideoPlayerGLSurfaceView;

public class VideoOperationActivity_ViewBinding<T extends VideoOperationActivity> implements Unbinder {
  /**
   * Set to null by unbind; finding it null means the bindings were already cleared.
   */
  protected T target;

  /**
   * Each of these four fields keeps one clickable view so that unbind can detach its listener.
   */
  private View view2131230810;

  private View view2131230814;

  private View view2131230811;

  private View view2131231153;

  @UiThread
  public VideoOperationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Butter Knife's findRequiredView fails when the id is missing from the layout, and the
    // description string names the field and method in that failure.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'onClickView'");
    target.btn_save = Utils.castView(view, R.id.btn_save, "field 'btn_save'", TextView.class);
    view2131230814 = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, which guards onClickView against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.cover_image = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'cover_image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnWhiteBlack, "field 'btnWhiteBlack' and method 'onClickView'");
    target.btnWhiteBlack = Utils.castView(view, R.id.btnWhiteBlack, "field 'btnWhiteBlack'", ImageButton.class);
    view2131230810 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // record_play and videoLayout are bound as plain View, so no cast is needed.
    target.mRecordPlay = Utils.findRequiredView(source, R.id.record_play, "field 'mRecordPlay'");
    view = Utils.findRequiredView(source, R.id.videoGLSurfaceView, "field 'mPlayerView' and method 'onClickView'");
    target.mPlayerView = Utils.castView(view, R.id.videoGLSurfaceView, "field 'mPlayerView'", VideoPlayerGLSurfaceView.class);
    view2131231153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.videoLayout = Utils.findRequiredView(source, R.id.videoLayout, "field 'videoLayout'");
    // The back button has no field; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickView'");
    view2131230811 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btn_save = null;
    target.cover_image = null;
    target.btnWhiteBlack = null;
    target.mRecordPlay = null;
    target.mPlayerView = null;
    target.videoLayout = null;

    // The listeners capture target, so removing them drops the views' references to the activity.
    view2131230814.setOnClickListener(null);
    view2131230814 = null;
    view2131230810.setOnClickListener(null);
    view2131230810 = null;
    view2131231153.setOnClickListener(null);
    view2131231153 = null;
    view2131230811.setOnClickListener(null);
    view2131230811 = null;

    this.target = null;
  }
}
