/*
 * Binds SettingsActivity's eight annotated views from the root view and routes the back button's
 * clicks to onClickEvent through a debounced listener. The constructor fails if any id is missing
 * or has the wrong widget type. unbind nulls those fields, detaches the listener and clears the
 * target, so it can succeed only once.
 */
package com.zenrelin.ocamera.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrelin.ocamera.R;

public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the back button's listener.
   */
  private View view2131230811;

  @UiThread
  public SettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.setting_1_text = Utils.findRequiredViewAsType(source, R.id.setting_1_text, "field 'setting_1_text'", TextView.class);
    target.setting_2_text = Utils.findRequiredViewAsType(source, R.id.setting_2_text, "field 'setting_2_text'", TextView.class);
    target.setting_3_text = Utils.findRequiredViewAsType(source, R.id.setting_3_text, "field 'setting_3_text'", TextView.class);
    target.setting_1_image = Utils.findRequiredViewAsType(source, R.id.setting_1_image, "field 'setting_1_image'", ImageButton.class);
    target.setting_2_image = Utils.findRequiredViewAsType(source, R.id.setting_2_image, "field 'setting_2_image'", ImageButton.class);
    target.setting_3_image = Utils.findRequiredViewAsType(source, R.id.setting_3_image, "field 'setting_3_image'", ImageButton.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'titleTextView'", TextView.class);
    target.version_info = Utils.findRequiredViewAsType(source, R.id.version_info, "field 'version_info'", TextView.class);
    // The back button is not stored on the activity. This lookup exists solely to attach its click
    // handler.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickEvent'");
    view2131230811 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.setting_1_text = null;
    target.setting_2_text = null;
    target.setting_3_text = null;
    target.setting_1_image = null;
    target.setting_2_image = null;
    target.setting_3_image = null;
    target.titleTextView = null;
    target.version_info = null;

    // Detaching the listener drops the anonymous class's captured reference to the activity.
    view2131230811.setOnClickListener(null);
    view2131230811 = null;

    this.target = null;
  }
}
