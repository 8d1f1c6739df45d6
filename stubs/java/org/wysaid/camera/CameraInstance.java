// Stand-in for the wysaid GL camera library (not served): the shared camera. The stand-in opens no
// camera, so there is nothing to stop or set.
package org.wysaid.camera;

public class CameraInstance {

    private static CameraInstance sInstance;

    public static synchronized CameraInstance getInstance() {
        if (sInstance == null) {
            sInstance = new CameraInstance();
        }
        return sInstance;
    }

    public void stopCamera() {
    }

    public void setFocusMode(String focusMode) {
    }
}
