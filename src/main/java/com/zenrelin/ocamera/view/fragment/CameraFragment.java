/*
 * Shows a square camera preview under a white or black cover, with tap-to-focus on the preview and
 * a press-and-release shutter button that hands the captured bitmap to the presenter. Touches and
 * clicks arrive through the binding class in onTouchView and onClicked, which dispatch by view id
 * to the preview, shutter, cover and camera-switch handlers. Releasing the shutter runs
 * takePicture, whose callback passes the bitmap and the cover drawable chosen by bg_type to
 * getP().getCameraBitmap. startOperateActivity, refreshPicCount and the progress dialog methods
 * are public and have no caller in this class. The camera is stopped and the view released in
 * onPause and onStopLazy, and resumed in onResume and onStartLazy.
 */
package com.zenrelin.ocamera.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import cn.droidlover.xdroidmvp.log.XLog;
import cn.droidlover.xdroidmvp.mvp.XLazyFragment;
import cn.droidlover.xdroidmvp.router.Router;

import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.present.PCameraPresent;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.LogUtil;
import com.zenrelin.ocamera.view.MainActivity;
import com.zenrelin.ocamera.view.OperationActivity;
import com.zenrelin.ocamera.view.SettingsActivity;
import com.zenrelin.ocamera.view.operate.MyFilter;

import org.wysaid.camera.CameraInstance;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * The presenter is a PCameraPresent created by newP and reached through getP().
 */
public class CameraFragment extends XLazyFragment<PCameraPresent> {
    @BindView(R.id.myGLSurfaceView)
    CameraRecordGLSurfaceView mCameraView;
    @BindView(R.id.iv_camera_take)
    TextView iv_camera_take;
    @BindView(R.id.fl_camera_container)
    View fl_camera_container;
    @BindView(R.id.iv_camera_switch)
    ImageView iv_camera_switch;
    @BindView(R.id.bg_switch)
    ImageView bg_switch;
    @BindView(R.id.settings)
    LinearLayout settings;
    @BindView(R.id.focus)
    ImageView focus;
    @BindView(R.id.cover_image)
    ImageView cover_image;
    /**
     * Screen width from App, used both as the height of the preview container and as each side of
     * the picture size, so both are square.
     */
    private int mWindowWidth;
    // 背景类型 白色 1 黑色 2
    public int bg_type = bg_type_white;
    /**
     * Only these two values are ever assigned to bg_type; setCoverAndBtn treats anything other
     * than white as black.
     */
    public final static int bg_type_white = 1;
    public final static int bg_type_black = 2;
    /**
     * Kept between calls so closeProgressDialog can cancel the dialog that showProgressDialog
     * opened.
     */
    ProgressDialog progressDialog;


    /**
     * The Bundle is empty and no argument is read in this class.
     */
    public static CameraFragment newInstance() {
        CameraFragment fragment = new CameraFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Besides opening settings with a fade, clears the count shown by the host activity and the
     * presenter's own count, so both start from zero again.
     */
    @OnClick(R.id.settings)
    void onClickView() {
        Router.newIntent(getActivity())
                .to(SettingsActivity.class)
                .anim(android.R.anim.fade_in, android.R.anim.fade_out)
                .launch();
        refreshPicCount(0);
        getP().resetPicCount();
    }

    /**
     * Both handlers always return true, so the view consumes the whole gesture and keeps receiving
     * its UP event; any other id returns false.
     */
    @OnTouch(value = {R.id.myGLSurfaceView, R.id.iv_camera_take})
    boolean onTouchView(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.myGLSurfaceView:
                return onTouchCamera(event);
            case R.id.iv_camera_take:
                return onTouchTakeCamera(event);
            default:
                break;
        }
        return false;
    }

    /**
     * Toggling flips bg_type between white and black and then repaints the cover and both icons to
     * match.
     */
    @OnClick(value = {R.id.iv_camera_switch, R.id.bg_switch})
    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.bg_switch:
                if (bg_type == bg_type_white) {
                    bg_type = bg_type_black;
                } else if (bg_type == bg_type_black) {
                    bg_type = bg_type_white;
                }
                setCoverAndBtn(bg_type);
                break;

            case R.id.iv_camera_switch:
                mCameraView.switchCamera();
                // Switching happens first, so the facing read here is the new one and is reported
                // as back or front.
                if (mCameraView.isCameraBackForward())
                    EventHelper.onEvent(context, "change_camera", "后");
                else
                    EventHelper.onEvent(context, "change_camera", "前");
                break;
        }
    }

    /**
     * Exceptions thrown by the takePicture call itself are printed and swallowed, so no picture
     * and no error result are produced.
     */
    public void takePicture() {
        try {
            mCameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback() {
                @Override
                public void takePictureOK(Bitmap bmp) {
                    if (bmp != null) {
                        XLog.d("Ocamera", "Take picture success", new Object[0]);
                        //区分黑白封面
                        int res;
                        // Only the black type picks the black cover; every other value falls to
                        // the white one.
                        if (bg_type == bg_type_black) {
                            res = R.drawable.common_main_pic_cover_black;
                        } else {
                            res = R.drawable.common_main_pic_cover_white;
                        }
                        getP().getCameraBitmap(getContext(), bmp,res);
                        // unbind sets mCameraView to null, so it is checked before reading the
                        // camera facing inside the callback.
                        if (mCameraView != null) {
                            if (mCameraView.isCameraBackForward())
                                EventHelper.onEvent(getActivity(), "photo_camera", "后");
                            else
                                EventHelper.onEvent(getActivity(), "photo_camera", "前");
                        }
                    } else {
                        XLog.d("Ocamera", "Take picture failed", new Object[0]);
                    }
                }
            }, null, null, 1.0f, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshPicCount(int num) {
        // Does nothing when the host is not a MainActivity, including when the fragment is
        // detached and getActivity returns null.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTakePicCount(num);
        }
    }

    /**
     * A null or empty path shows a failure toast and opens nothing; otherwise MyFilter is cleared
     * before OperationActivity starts.
     */
    public void startOperateActivity(String path, int needRecycleCamera) {
        if (TextUtils.isEmpty(path)) {
            CommonUtil.showToast("拍照失败");
            return;
        } else {
            MyFilter.clear();
            Intent intent = new Intent(getActivity(), OperationActivity.class);
            intent.putExtra("argumentImagePath", path);
            intent.putExtra("argumentActionType", "actionTypeCamera");
            // Only the value 1 sends true; 0 or any other number sends false.
            if (needRecycleCamera == 1) {
                intent.putExtra("argumentNeedRecycle", true);
            } else {
                intent.putExtra("argumentNeedRecycle", false);
            }
            startActivity(intent);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_camera;
    }


    /**
     * Bound to the looper of the thread that constructs the fragment; used to post the shutter
     * animations and the delayed hiding of the focus mark.
     */
    private Handler mHandler = new Handler();

    @Override
    public void initData(Bundle savedInstanceState) {
        mWindowWidth = App.getInstance().screenWidth;
        // Makes the preview container square, for example 1080 by 1080 on a screen 1080 pixels
        // wide.
        fl_camera_container.getLayoutParams().height = mWindowWidth;
        setCoverAndBtn(bg_type);

        mCameraView.presetRecordingSize(480, 480);
        mCameraView.setZOrderOnTop(false);
        // With media-overlay ordering the camera surface sits behind the window's own views, so
        // the cover image and buttons stay drawn over the preview.
        mCameraView.setZOrderMediaOverlay(true);
        mCameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean success) {
                if (success) {
                    XLog.d("Ocamera", "view 创建成功", new Object[0]);
                } else {
                    XLog.d("Ocamera", "view 创建失败!", new Object[0]);
                }
            }
        });
        mCameraView.setPictureSize(mWindowWidth, mWindowWidth, true);
        // The focus bitmap is decoded once only to read its width, which onTouchCamera uses to
        // center the focus mark on the touch point.
        focusBitmapW = BitmapFactory.decodeResource(getResources(), R.drawable.focus).getWidth();
    }

    //设置 封面和按钮
    public void setCoverAndBtn(int type) {
        if (type == bg_type_white) {
            cover_image.setBackgroundResource(R.drawable.common_main_pic_cover_white);
            bg_switch.setImageResource(R.drawable.cover_switch_white_icon_selector);
            iv_camera_switch.setImageResource(R.drawable.camera_switch_icon_black_selector);
        } else {
            cover_image.setBackgroundResource(R.drawable.common_main_pic_cover_black);
            bg_switch.setImageResource(R.drawable.cover_switch_black_icon_selector);
            iv_camera_switch.setImageResource(R.drawable.camera_switch_icon_white_selector);
        }
    }

    @Override
    public PCameraPresent newP() {
        return new PCameraPresent();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The shared camera is stopped before the view is released and paused; onStopLazy repeats
        // the same sequence.
        CameraInstance.getInstance().stopCamera();
        if (mCameraView != null) {
            mCameraView.release(null);
            mCameraView.onPause();
        }
    }


    @Override
    public void onResume() {
        // onStartLazy also resumes the view, so both may call onResume on it.
        super.onResume();
        if (mCameraView != null) {
            mCameraView.onResume();
        }
    }

    @Override
    protected void onStartLazy() {
        super.onStartLazy();
        if (mCameraView != null) {
            mCameraView.onResume();
        }
        LogUtil.log("onStartLazy");
    }

    @Override
    protected void onStopLazy() {
        super.onStopLazy();
        CameraInstance.getInstance().stopCamera();
        if (mCameraView != null) {
            mCameraView.release(null);
            mCameraView.onPause();
        }
        LogUtil.log("onStopLazy");
    }

    int focusBitmapW;
    /**
     * Duration in milliseconds of the shutter button's shrink and restore animations.
     */
    public static int SCALE_DURATION = 100;

    public boolean onTouchCamera(MotionEvent event) {
        switch (event.getActionMasked()) {
            // On DOWN the mark's top-left margin is set half its width above and left of the
            // touch, so for a tap at (300, 400) and an 80-pixel mark the margins are 260 and 360.
            case MotionEvent.ACTION_DOWN:
                final float x = event.getX();
                final float y = event.getY();
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.setMargins((int) event.getX() - focusBitmapW / 2, (int) event.getY() - focusBitmapW / 2, 0, 0);
                focus.setLayoutParams(param);
                focus.setVisibility(View.VISIBLE);
                XLog.d("Ocamera", String.format("Tap to focus: %g, %g", x, y), new Object[0]);

                // Focus coordinates are fractions of the view size, so a tap at (540, 270) on a
                // 1080 by 1080 view gives (0.5, 0.25).
                final float focusX = event.getX() / mCameraView.getWidth();
                final float focusY = event.getY() / mCameraView.getHeight();
                mCameraView.focusAtPoint(focusX, focusY, new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            XLog.d("Ocamera", String.format("Focus OK, pos: %g, %g", focusX, focusY), new Object[0]);
                        } else {
                            XLog.d("Ocamera", String.format("Focus failed, pos: %g, %g", focusX, focusY), new Object[0]);
                            // A failed focus puts the camera back into auto focus mode.
                            mCameraView.cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }

                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                // The mark stays visible for 350 ms after the finger lifts; this case then falls
                // through to the empty default.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focus.setVisibility(View.GONE);
                    }
                }, 350);
            default:
                break;
        }
        return true;
    }

    /**
     * DOWN shows the pressed drawable and shrinks the button to 0.7 scale; UP and CANCEL both
     * restore it and take a picture.
     */
    private boolean onTouchTakeCamera(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                iv_camera_take.setBackgroundResource(R.drawable.camera_take_icon_focus);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_camera_take.animate()
                                .scaleX(0.7f)
                                .scaleY(0.7f)
                                .setDuration(SCALE_DURATION)
                                .start();
                    }
                });
                XLog.d("Ocamera", "take camera down", new Object[0]);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                iv_camera_take.setBackgroundResource(R.drawable.camera_take_icon);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_camera_take.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(SCALE_DURATION)
                                .start();
                    }
                });
                //发送拍照消息
                takePicture();
                break;
        }
        return true;
    }

    public void showProgressDialog() {
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated calls while it shows open nothing more.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("处理中，请稍候");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        // Cancels only a showing dialog; the reference is kept for the next show.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Unlike onClickView, resets only the presenter's count and leaves the activity's displayed
     * count unchanged.
     */
    public void resetPicCount(){
        getP().resetPicCount();
    }

}
