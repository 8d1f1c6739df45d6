/*
 * Connects GalleryFragment's view fields and click handler to the inflated layout. The constructor
 * looks up each required view by id, assigns it to the matching field, and sends clicks on next,
 * settings and the title bar to onClickEvent. unbind reverses this: it nulls the fields, removes
 * the listeners and marks the binding cleared.
 */
package com.zenrelin.ocamera.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenrelin.ocamera.R;

public class GalleryFragment_ViewBinding<T extends GalleryFragment> implements Unbinder {
  /**
   * Non-null while the bindings are active; unbind sets it to null.
   */
  protected T target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View settingsClickView;

  private View titleLayoutClickView;

  private View nextTextClickView;

  @UiThread
  public GalleryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'titleTextView'", TextView.class);
    // tv_home_next serves as both the nextText field and a click source, so one lookup covers
    // both.
    view = Utils.findRequiredView(source, R.id.tv_home_next, "field 'nextText' and method 'onClickEvent'");
    target.nextText = Utils.castView(view, R.id.tv_home_next, "field 'nextText'", TextView.class);
    nextTextClickView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap on next opens the next screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    target.tvEmptyHint = Utils.findRequiredViewAsType(source, R.id.tv_home_empty_hint, "field 'tvEmptyHint'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", XRecyclerView.class);
    target.head_view = Utils.findRequiredViewAsType(source, R.id.fl_home_pic_root_container, "field 'head_view'", FrameLayout.class);
    target.flImageLayout = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'flImageLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.settings, "method 'onClickEvent'");
    settingsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_layout, "method 'onClickEvent'");
    titleLayoutClickView = view;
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
    // A second unbind call throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTextView = null;
    target.nextText = null;
    target.tvEmptyHint = null;
    target.recyclerView = null;
    target.head_view = null;
    target.flImageLayout = null;

    // The listeners are detached so the views no longer hold callbacks into the fragment after
    // unbinding.
    nextTextClickView.setOnClickListener(null);
    nextTextClickView = null;
    settingsClickView.setOnClickListener(null);
    settingsClickView = null;
    titleLayoutClickView.setOnClickListener(null);
    titleLayoutClickView = null;

    this.target = null;
  }
}
