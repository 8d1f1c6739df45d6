/*
 * Wires VideoShareActivity to its layout: three views become activity fields, and eight clickable
 * views (the player surface, five share buttons, back and cancel) all send clicks to the single
 * onClickView. Each clickable view is also kept in a private field so unbind() can strip its
 * listener. After that, every field on both sides is nulled, leaving the binding unusable.
 */
package com.zenrelin.ocamera.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrelin.ocamera.R;

import org.wysaid.view.VideoPlayerGLSurfaceView;

/**
 * Binds the video views of VideoShareActivity and routes the share, player, back and cancel clicks
 * to onClickView. unbind() reverses both.
 */
public class VideoShareActivity_ViewBinding<T extends VideoShareActivity> implements Unbinder {
  protected T target;

  /**
   * Each of the eight View fields below holds one clickable view found in the constructor, only so
   * unbind() can remove its listener.
   */
  private View view2131231153;

  private View view2131230808;

  private View view2131230806;

  private View view2131230805;

  private View view2131230809;

  private View view2131230807;

  private View view2131230811;

  private View view2131230812;

  @UiThread
  public VideoShareActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // videoLayout and mRecordPlay are taken as plain Views, so no type check is made on them.
    target.videoLayout = Utils.findRequiredView(source, R.id.videoLayout, "field 'videoLayout'");
    // A single lookup serves two roles: castView checks that the view is a
    // VideoPlayerGLSurfaceView for the field, and the same view gets a click listener. The
    // description text covers both in case the id is missing.
    view = Utils.findRequiredView(source, R.id.videoGLSurfaceView, "field 'mPlayerView' and method 'onClickView'");
    target.mPlayerView = Utils.castView(view, R.id.videoGLSurfaceView, "field 'mPlayerView'", VideoPlayerGLSurfaceView.class);
    view2131231153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.mRecordPlay = Utils.findRequiredView(source, R.id.record_play, "field 'mRecordPlay'");
    // The five share buttons, like back and cancel, pass the clicked view to onClickView; that
    // view is the handler's only way to know which button was pressed.
    view = Utils.findRequiredView(source, R.id.btnShareWechat, "method 'onClickView'");
    view2131230808 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareMoments, "method 'onClickView'");
    view2131230806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareInstagram, "method 'onClickView'");
    view2131230805 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareWeibo, "method 'onClickView'");
    view2131230809 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShareQQ, "method 'onClickView'");
    view2131230807 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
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
    // A second unbind() throws, since target is nulled at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.videoLayout = null;
    target.mPlayerView = null;
    target.mRecordPlay = null;

    // Listeners go first, then the references, so none of these views can reach the activity
    // through a click after unbinding.
    view2131231153.setOnClickListener(null);
    view2131231153 = null;
    view2131230808.setOnClickListener(null);
    view2131230808 = null;
    view2131230806.setOnClickListener(null);
    view2131230806 = null;
    view2131230805.setOnClickListener(null);
    view2131230805 = null;
    view2131230809.setOnClickListener(null);
    view2131230809 = null;
    view2131230807.setOnClickListener(null);
    view2131230807 = null;
    view2131230811.setOnClickListener(null);
    view2131230811 = null;
    view2131230812.setOnClickListener(null);
    view2131230812 = null;

    this.target = null;
  }
}
