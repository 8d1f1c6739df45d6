package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.view.operate.MyFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi", shadows = ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class OperationActivityTest {
    private File photo;
    private OperationActivity a;

    @Before
    public void setUp() throws Exception {
        ShadowGPUImage.reportOpenGles2();
        photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        idle(1000);
    }

    /** Started as CameraFragment starts it (GalleryFragment passes argumentImageState instead of argumentNeedRecycle). */
    private OperationActivity openFromCamera() {
        MyFilter.clear();
        return a = Robolectric.buildActivity(OperationActivity.class, new Intent()
                .putExtra(OperationActivity.ARGUMENT_IMAGE_PATH, photo.getPath())
                .putExtra(OperationActivity.ARGUMENT_ACTION_TYPE, OperationActivity.ACTION_TYPE_CAMERA)
                .putExtra(OperationActivity.ARGUMENT_NEED_RECYCLE, true)).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle(300);
    }

    /** The editing area as the save button draws it. */
    private Bitmap drawArea() {
        View area = a.findViewById(R.id.containerLayout);
        Bitmap bitmap = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void opensFromCameraAndGalleryWithCircleCoverAndFilterList() {
        openFromCamera();
        int width = a.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, a.findViewById(R.id.containerLayout).getHeight());
        assertEquals(View.VISIBLE, a.findViewById(R.id.circle_cover_root_container).getVisibility());
        assertEquals(1600, a.getCircleImageView().getSWidth());
        RecyclerView filters = (RecyclerView) a.findViewById(R.id.rv_operate_filter_filters);
        assertEquals(8, filters.getAdapter().getItemCount());
        Bitmap area = drawArea();
        assertEquals(Color.WHITE, area.getPixel(2, 2));
        assertEquals(Color.RED, area.getPixel(width / 2, width / 2));

        MyFilter.clear();
        a = Robolectric.buildActivity(OperationActivity.class, new Intent()
                .putExtra(OperationActivity.ARGUMENT_IMAGE_PATH, photo.getPath())
                .putExtra(OperationActivity.ARGUMENT_ACTION_TYPE, OperationActivity.ACTION_TYPE_GALLERY)
                .putExtra(OperationActivity.ARGUMENT_IMAGE_STATE, new ImageViewState(2f, new PointF(700, 600), 0))).setup().get();
        drawArea();
        assertEquals(2f, a.getCircleImageView().getState().getScale(), 0.001);
        assertEquals(700f, a.getCircleImageView().getState().getCenter().x, 0.5);
    }
}
