// Stand-in for the wysaid GL camera library (not served): the recording camera view. The app only
// takes pictures with it, so it records nothing.
package org.wysaid.view;

import android.content.Context;
import android.util.AttributeSet;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void presetRecordingSize(int width, int height) {
        // Nothing is recorded, so the size is not used.
    }
}
