/*
 * Binds MainActivity's four TextView fields from the layout and attaches debounced click listeners
 * that forward to onClickEvent. It keeps the clicked views so that unbind can detach them. unbind
 * clears the fields, the listeners and the target, and a second unbind throws
 * IllegalStateException.
 */
package com.zenrelin.ocamera.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrelin.ocamera.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * These three fields hold the gallery wrapper, camera tab and video tab views, so that unbind
   * can remove their listeners.
   */
  private View view2131231095;

  private View view2131231091;

  private View view2131231097;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // tab_gallery gets no listener here, because the gallery click comes from the tab_gallery_view
    // wrapper bound below.
    target.tab_gallery = Utils.findRequiredViewAsType(source, R.id.tab_gallery, "field 'tab_gallery'", TextView.class);
    View view;
    // findRequiredView throws if the id is missing, so a layout without these views fails at bind
    // time.
    view = Utils.findRequiredView(source, R.id.tab_camera, "field 'tab_camera' and method 'onClickEvent'");
    target.tab_camera = Utils.castView(view, R.id.tab_camera, "field 'tab_camera'", TextView.class);
    view2131231091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_video, "field 'tab_video' and method 'onClickEvent'");
    target.tab_video = Utils.castView(view, R.id.tab_video, "field 'tab_video'", TextView.class);
    view2131231097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    target.pic_count = Utils.findRequiredViewAsType(source, R.id.pic_count, "field 'pic_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tab_gallery_view, "method 'onClickEvent'");
    view2131231095 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Blocks a second unbind, because the last step below sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tab_gallery = null;
    target.tab_camera = null;
    target.tab_video = null;
    target.pic_count = null;

    view2131231091.setOnClickListener(null);
    view2131231091 = null;
    view2131231097.setOnClickListener(null);
    view2131231097 = null;
    view2131231095.setOnClickListener(null);
    view2131231095 = null;

    this.target = null;
  }
}
