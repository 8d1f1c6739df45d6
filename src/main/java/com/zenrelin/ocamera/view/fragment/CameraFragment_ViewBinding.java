/*
 * Connects CameraFragment's bound fields to views found in the inflated layout and forwards their
 * touch and click events to the fragment's handlers, and unbind undoes both. The constructor looks
 * up each required view, casts it to the field's type and assigns it; for the five views that
 * carry a listener it also keeps the view in a field so unbind can later detach that listener. The
 * preview and shutter touches both go to onTouchView, the camera-switch and cover-switch clicks to
 * onClicked, and the settings click to onClickView.
 */
package com.zenrelin.ocamera.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrelin.ocamera.R;

import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * T lets a subclass of CameraFragment be bound, and unbind is marked to be called by overriding
 * binders.
 */
public class CameraFragment_ViewBinding<T extends CameraFragment> implements Unbinder {
  protected T target;

  /**
   * These fields hold only views that received a listener; cover_image, focus and
   * fl_camera_container need no cleanup beyond clearing the target field.
   */
  private View view2131231061;

  private View view2131230932;

  private View view2131230979;

  private View view2131230931;

  private View view2131230778;

  @UiThread
  public CameraFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_camera_take, "field 'iv_camera_take' and method 'onTouchView'");
    target.iv_camera_take = Utils.castView(view, R.id.iv_camera_take, "field 'iv_camera_take'", TextView.class);
    view2131230932 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The target's return value is passed through, so returning true consumes the touch
        // sequence.
        return target.onTouchView(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.myGLSurfaceView, "field 'mCameraView' and method 'onTouchView'");
    target.mCameraView = Utils.castView(view, R.id.myGLSurfaceView, "field 'mCameraView'", CameraRecordGLSurfaceView.class);
    view2131230979 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchView(p0, p1);
      }
    });
    target.cover_image = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'cover_image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_camera_switch, "field 'iv_camera_switch' and method 'onClicked'");
    target.iv_camera_switch = Utils.castView(view, R.id.iv_camera_switch, "field 'iv_camera_switch'", ImageView.class);
    view2131230931 = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so
    // rapid taps do not switch the camera twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bg_switch, "field 'bg_switch' and method 'onClicked'");
    target.bg_switch = Utils.castView(view, R.id.bg_switch, "field 'bg_switch'", ImageView.class);
    view2131230778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "field 'settings' and method 'onClickView'");
    target.settings = Utils.castView(view, R.id.settings, "field 'settings'", LinearLayout.class);
    view2131231061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView();
      }
    });
    target.focus = Utils.findRequiredViewAsType(source, R.id.focus, "field 'focus'", ImageView.class);
    target.fl_camera_container = Utils.findRequiredView(source, R.id.fl_camera_container, "field 'fl_camera_container'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_camera_take = null;
    // After this, the fragment's view fields are null, which is why CameraFragment null-checks
    // mCameraView in its lifecycle methods and picture callback.
    target.mCameraView = null;
    target.cover_image = null;
    target.iv_camera_switch = null;
    target.bg_switch = null;
    target.settings = null;
    target.focus = null;
    target.fl_camera_container = null;

    // Listeners are removed so the views stop holding references back to the fragment.
    view2131230932.setOnTouchListener(null);
    view2131230932 = null;
    view2131230979.setOnTouchListener(null);
    view2131230979 = null;
    view2131230931.setOnClickListener(null);
    view2131230931 = null;
    view2131230778.setOnClickListener(null);
    view2131230778 = null;
    view2131231061.setOnClickListener(null);
    view2131231061 = null;

    this.target = null;
  }
}
