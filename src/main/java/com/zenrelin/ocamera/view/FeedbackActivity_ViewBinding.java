/*
 * Wires FeedbackActivity to a layout: the constructor looks up the title and two input views,
 * fills the activity's fields, and hooks the back and submit views to its onClickView. unbind()
 * must be called once afterwards to undo all of this.
 */
package com.zenrelin.ocamera.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrelin.ocamera.R;

/**
 * Binds the title and the two input fields of FeedbackActivity and routes btn_back and submit_text
 * clicks to onClickView. unbind() reverses both.
 */
public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind() can remove the listener from the back view later.
   */
  private View view2131230811;

  private View view2131231080;

  @UiThread
  public FeedbackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if source has no view with this id or the view is not a
    // TextView; the quoted text names the field in that error.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'titleTextView'", TextView.class);
    target.contentEdit = Utils.findRequiredViewAsType(source, R.id.input_content, "field 'contentEdit'", EditText.class);
    target.mobileEdit = Utils.findRequiredViewAsType(source, R.id.mobile_edit, "field 'mobileEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickView'");
    view2131230811 = view;
    // The debouncing listener ignores a further click until the current one has been handled, so a
    // quick double tap on back or submit reaches onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_text, "method 'onClickView'");
    view2131231080 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTextView = null;
    target.contentEdit = null;
    target.mobileEdit = null;

    view2131230811.setOnClickListener(null);
    view2131230811 = null;
    view2131231080.setOnClickListener(null);
    view2131231080 = null;

    this.target = null;
  }
}
