package com.zenrelin.ocamera.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * OpenGL does not run under Robolectric. This stands in for GPUImage's off-screen render only: the
 * "filtered" picture is a blue bitmap of the input's size, and the filter asked for is kept in
 * lastFilter. Use with @Config(shadows = ShadowGPUImage.class, instrumentedPackages =
 * "jp.co.cyberagent.android.gpuimage") and call reportOpenGles2() first, as GPUImage checks it.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    public static final int RENDERED = Color.BLUE;
    public static GPUImageFilter lastFilter;
    private Bitmap image;

    /** The device reports OpenGL ES 2.0, which GPUImage and GPUImageView require. */
    public static void reportOpenGles2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        lastFilter = null;
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        lastFilter = filter;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        Bitmap rendered = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        rendered.eraseColor(RENDERED);
        return rendered;
    }
}
