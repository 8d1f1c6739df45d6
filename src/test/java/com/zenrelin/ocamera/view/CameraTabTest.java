/*
 * Robolectric tests of the camera tab's shutter. Each starts MainActivity with an SD card that has
 * room and IS_START_CAMERA set, taps the shutter (or presses volume down), then waits for the
 * outcome. Checked outcomes are: the framed PNG in the ocamera folder, the count badge,
 * media-scanner broadcasts, the original in DCIM when that setting is on, the editor opening when
 * auto-save is off, and the failure toast when the folder cannot be written.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder holding the finished photos.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "ocamera");
    /**
     * The original goes here only when IS_SAVE_ORIGIN_IMAGE is set.
     */
    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    private MainActivity activity;

    @Before
    public void setUp() {
        MainTestSupport.sdCardWithRoom();
        StorageManager.putBoolean(app, "IS_START_CAMERA", true);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void pressShutter() {
        View shutter = activity.findViewById(R.id.iv_camera_take);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make one tap.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static File[] pngs(File dir) {
        // Only img_*.png files count; listFiles returns null for a missing path or a plain file,
        // and that becomes an empty array.
        File[] files = dir.listFiles((d, name) -> name.startsWith("img_") && name.endsWith(".png"));
        return files == null ? new File[0] : files;
    }

    /** The app announces each written photo to the media scanner once the file is closed. */
    private boolean scanned(File dir) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && intent.getData().getPath().startsWith(dir.getPath() + "/")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void autoSaveWritesThePhotoWithItsCoverAndCounts() throws Exception {
        start();
        pressShutter();
        // Waits for the scan, not the file, so the PNG is complete before it is decoded.
        MainTestSupport.waitUntil(() -> scanned(saved));
        TextView badge = activity.findViewById(R.id.pic_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        Bitmap photo = BitmapFactory.decodeFile(pngs(saved)[0].getPath());
        int size = App.getInstance().screenWidth;
        // The saved photo is as wide as the screen.
        assertEquals(size, photo.getWidth());
        // A white pixel near the corner and a gray one at the centre show the photo framed by the
        // cover.
        assertEquals(Color.WHITE, photo.getPixel(1, 1));
        assertEquals(Color.GRAY, photo.getPixel(size / 2, size / 2));
        // Without the origin setting, DCIM gets nothing.
        assertEquals(0, pngs(dcim).length);
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsNotCounted() throws Exception {
        for (File child : saved.listFiles()) {
            child.delete();
        }
        // A plain file stands where the folder should be, so writing the photo fails.
        assertTrue(saved.delete() && saved.createNewFile());// a file where the folder should be
        start();
        pressShutter();
        MainTestSupport.waitUntil(() -> "拍照失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed photo leaves the badge hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pic_count).getVisibility());
    }

    @Test
    public void originalIsKeptInDcimWhenAsked() throws Exception {
        StorageManager.putBoolean(app, "IS_SAVE_ORIGIN_IMAGE", true);
        start();
        pressShutter();
        MainTestSupport.waitUntil(() -> scanned(saved) && scanned(dcim));
        Bitmap original = BitmapFactory.decodeFile(pngs(dcim)[0].getPath());
        // Gray at (1, 1), where the framed copy is white, shows the original is kept without the
        // cover.
        assertEquals(Color.GRAY, original.getPixel(1, 1));
    }

    @Test
    public void withoutAutoSaveTheEditorOpens() throws Exception {
        StorageManager.putBoolean(app, "IS_JI_PAI_JI_CUN", false);
        start();
        pressShutter();
        // peek leaves the intent queued for the get on the next line.
        MainTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("actionTypeCamera", intent.getStringExtra("argumentActionType"));
        // The editor is told it may recycle the captured image, whose file must already exist.
        assertTrue(intent.getBooleanExtra("argumentNeedRecycle", false));
        assertTrue(new File(intent.getStringExtra("argumentImagePath")).isFile());
        // Without auto-save nothing is written to the ocamera folder.
        assertEquals(0, pngs(saved).length);
    }

    @Test
    public void volumeKeyShoots() throws Exception {
        start();
        // true means the activity consumed volume down.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Waits for exactly one PNG, then checks that the badge counts it.
        MainTestSupport.waitUntil(() -> pngs(saved).length == 1);
        assertEquals("1", ((TextView) activity.findViewById(R.id.pic_count)).getText().toString());
    }
}
