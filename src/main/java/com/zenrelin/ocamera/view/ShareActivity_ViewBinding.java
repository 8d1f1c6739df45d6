/*
 * Wires ShareActivity to its layout: the image view goes into the activity's imageView field. The
 * back and cancel views both call its onClickView with the clicked view, which is the only thing
 * that tells the two apart.
 */
package com.zenrelin.ocamera.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrelin.ocamera.R;

/**
 * Binds the photo view of ShareActivity and routes btn_back and btn_cancel clicks to onClickView.
 * unbind() reverses both.
 */
public class ShareActivity_ViewBinding<T extends ShareActivity> implements Unbinder {
  protected T target;

  private View view2131230811;

  private View view2131230812;

  @UiThread
  public ShareActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickView'");
    view2131230811 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickView'");
    view2131230812 = view;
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
    // Bindings can be cleared only once; a second unbind() throws because target is nulled at the
    // end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // activity after unbinding.
    view2131230811.setOnClickListener(null);
    view2131230811 = null;
    view2131230812.setOnClickListener(null);
    view2131230812 = null;

    this.target = null;
  }
}
