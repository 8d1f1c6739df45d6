package com.zenrelin.ocamera.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * OpenGL does not run under Robolectric: GPUImage's off-screen render gives a blue picture of the
 * image's size. Needs instrumentedPackages = "jp.co.cyberagent.android.gpuimage" and reportOpenGles2().
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    public static final int RENDERED = Color.BLUE;
    private Bitmap image;

    /** The device reports OpenGL ES 2.0, which GPUImage and GPUImageView require. */
    public static void reportOpenGles2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        Bitmap rendered = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        rendered.eraseColor(RENDERED);
        return rendered;
    }
}
