// Stand-in for the VCamera recorder library (not served): a recorder with no camera behind it. It
// times each take and writes a small stand-in file for it into the MediaObject's folder.
package com.yixia.camera;

import android.hardware.Camera;

import com.yixia.camera.model.MediaObject;
import com.yixia.camera.view.CameraNdkView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaRecorderFilter {

    private MediaRecorder.OnErrorListener mOnErrorListener;
    private MediaRecorder.OnPreparedListener mOnPreparedListener;
    private MediaObject mMediaObject;
    private boolean mFrontCamera;

    public void setOnErrorListener(MediaRecorder.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnPreparedListener(MediaRecorder.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setVideoBitRate(int bitRate) {
        // No video is encoded, so the bit rate has no effect.
    }

    public void setSurfaceView(CameraNdkView surfaceView) {
        // There is no camera preview to draw on the view.
    }

    public void setCameraFilter(String filter) {
        // No frames pass through a filter.
    }

    // 1 is the front camera, 0 the back one.
    public void switchCamera(int facing) {
        mFrontCamera = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    public MediaObject setOutputDirectory(String key, String path) {
        File dir = new File(path);
        dir.mkdirs();
        if (!dir.isDirectory()) {
            return null;
        }
        mMediaObject = new MediaObject(key, path);
        return mMediaObject;
    }

    public void prepare() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared();
        }
    }

    public void startRecord() {
        if (mMediaObject != null) {
            mMediaObject.buildMediaPart();
        }
    }

    public void stopRecord() {
        if (mMediaObject == null) {
            return;
        }
        MediaObject.MediaPart part = mMediaObject.getCurrentPart();
        if (part == null || !part.recording) {
            return;
        }
        part.stop();
        try {
            FileOutputStream out = new FileOutputStream(part.mediaPath);
            out.write(("stand-in video part " + part.index + ", " + part.duration + " ms\n").getBytes());
            out.close();
        } catch (IOException e) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onVideoError(1, 0);
            }
        }
    }

    public void release() {
        // No camera is held; a take still running ends here.
        stopRecord();
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, null);
    }
}
