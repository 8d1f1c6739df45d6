// Stand-in for the VCamera recorder library (not served): the surface its camera preview is drawn
// on. The stand-in recorder has no camera, so it stays empty.
package com.yixia.camera.view;

import android.content.Context;
import android.view.SurfaceView;

public class CameraNdkView extends SurfaceView {

    public CameraNdkView(Context context) {
        super(context);
    }
}
