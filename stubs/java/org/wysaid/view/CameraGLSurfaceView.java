// Stand-in for the wysaid GL camera library (not served): a camera view with no camera and no GL
// rendering. It "takes" a plain grey picture of the size asked for and delivers it on the main thread.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import org.wysaid.camera.CameraInstance;

public class CameraGLSurfaceView extends GLSurfaceView {

    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mCameraBackForward = true;
    private int mPictureWidth;
    private int mPictureHeight;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No GL thread is started, so the surface's events must not reach GLSurfaceView.
        getHolder().removeCallback(this);
    }

    public void setOnCreateCallback(final OnCreateCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.createOver(true);
            }
        });
    }

    public void setPictureSize(int width, int height, boolean isBigger) {
        mPictureWidth = width;
        mPictureHeight = height;
    }

    public void switchCamera() {
        mCameraBackForward = !mCameraBackForward;
    }

    public boolean isCameraBackForward() {
        return mCameraBackForward;
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.getInstance();
    }

    public void takePicture(final TakePictureCallback callback, Camera.ShutterCallback shutterCallback,
                            String config, float intensity, boolean isFrontMirror) {
        final Bitmap bmp = Bitmap.createBitmap(mPictureWidth, mPictureHeight, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.takePictureOK(bmp);
            }
        });
    }

    public void focusAtPoint(float x, float y, final Camera.AutoFocusCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAutoFocus(true, null);
            }
        });
    }

    public void release(Runnable onReleased) {
        // No camera or GL resources are held.
        if (onReleased != null) {
            onReleased.run();
        }
    }

    // Pause and resume leave GLSurfaceView alone, as it has no GL thread to pause.
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
