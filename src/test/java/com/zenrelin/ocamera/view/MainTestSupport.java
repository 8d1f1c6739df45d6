package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the main screen's tests share: a usable SD card, a MediaStore with photos, waiting. */
public class MainTestSupport {

    /** Gives the SD card room, so the app's folders under /sdcard/ocamera can be made. */
    public static void sdCardWithRoom() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Idles the main looper until the condition holds (background threads post their results to it). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** Clicks the view and idles, so ButterKnife's click debouncing is lifted again. */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a photo of one colour, size x size, to folder/name and returns its path. */
    public static String photo(File folder, String name, int color, int size) throws Exception {
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Serves the given photo paths (newest first) as MediaStore's image table. */
    public static void mediaStoreWith(String... paths) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.paths.clear();
        for (String path : paths) {
            MediaStoreProvider.paths.add(path);
        }
    }

    public static class MediaStoreProvider extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                cursor.newRow().add(MediaStore.Images.Media.DATA, path)
                        .add(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName())
                        .add(MediaStore.Images.Media.DATE_ADDED, 1000 - i)
                        .add(MediaStore.Images.Media._ID, i + 1);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
