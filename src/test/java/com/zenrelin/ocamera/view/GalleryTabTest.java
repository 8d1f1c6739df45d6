/*
 * Exercises the main screen's gallery tab with three PNG files written under the shared DCIM and
 * Pictures folders and served, newest first, by the MediaStore provider from MainTestSupport.
 * Setup waits until the grid shows a header plus the three photos. The tests pick a photo and
 * check the saved path and the preview's image width, switch folders through the title dialog,
 * reload the MediaStore to see the folder mark stay on its folder, and tap next to check the
 * editor intent. NATIVE graphics mode makes bitmaps decode with the sizes they were written with.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTabTest {
    /**
     * Absolute paths of the three photos, named by their place in the MediaStore order.
     */
    private String newest, older, other;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        newest = MainTestSupport.photo(dcim, "a.png", Color.RED, 64);
        other = MainTestSupport.photo(pictures, "b.png", Color.GREEN, 48);
        older = MainTestSupport.photo(dcim, "c.png", Color.BLUE, 40);
        // This order gives DATE_ADDED 1000, 999 and 998, so a.png counts as newest and c.png as
        // oldest, whatever folder each is in.
        MainTestSupport.mediaStoreWith(newest, other, older);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four items: one header and three photos; the photos are loaded in the background, hence
        // the wait.
        MainTestSupport.waitUntil(() -> grid().getAdapter().getItemCount() == 4);
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.recyclerView);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title_text)).getText().toString();
    }

    /** Lays the screen out and draws it, as a frame on the device would. */
    private void frame() {
        // Measuring and laying out at a fixed 480 by 800 makes the RecyclerView bind its visible
        // rows, which the view-holder lookups rely on.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // Runs anything the layout and draw posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAllPhotosAndPreviewsAPickedOne() {
        assertEquals("相机胶卷", title());
        frame();
        // the header is at 0, the photos follow newest first
        grid().findViewHolderForAdapterPosition(3).itemView.performClick();
        // Position 3 is the third photo, c.png, so its path is what the click stores.
        assertEquals(older, StorageManager.getString(activity, "PATH_IMAGE"));
        ViewGroup preview = activity.findViewById(R.id.cover_image);
        assertTrue(preview.getChildAt(0) instanceof SubsamplingScaleImageView);
        // 40 is the size c.png was written with, so the preview holds that file and not the first
        // photo, which is 64.
        assertEquals(40, ((SubsamplingScaleImageView) preview.getChildAt(0)).getSWidth());
    }

    @Test
    public void switchesFolder() {
        MainTestSupport.click(activity.findViewById(R.id.title_layout));
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Three entries for photos spread over two folders, with Pictures at index 2.
        assertEquals(3, folders.getAdapter().getCount());
        // performItemClick only hands the view on to the listener, so null is accepted; position
        // and id are both 2.
        folders.performItemClick(null, 2, 2);
        assertEquals("Pictures", title());
        // The header plus b.png, the one photo under Pictures.
        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals(new File(other).getParent(), StorageManager.getString(activity, "PATH_FOLDER"));
    }

    @Test
    public void folderMarkFollowsItsFolderAfterAReload() throws Exception {
        MainTestSupport.click(activity.findViewById(R.id.title_layout));
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        folders.performItemClick(null, 2, 2);
        // A photo lands in a new folder, which is listed first, and MediaStore reports the change.
        MainTestSupport.MediaStoreProvider.paths.add(0, MainTestSupport.photo(new File(Environment.getExternalStorageDirectory(), "New"), "d.png", Color.GRAY, 32));
        // Loader 0 feeds the gallery; onContentChanged makes it reload, as a MediaStore change
        // notification would.
        activity.getSupportLoaderManager().getLoader(0).onContentChanged();
        MainTestSupport.waitUntil(() -> folders.getAdapter().getCount() == 4);
        assertEquals("Pictures", title());
        // Pictures moved from index 2 to 3 because the new folder is listed ahead of it, so a
        // visible mark at 3 shows the selection followed the folder and not the index.
        View mark = folders.getAdapter().getView(3, null, folders).findViewById(R.id.tv_folder_selected);
        assertEquals(View.VISIBLE, mark.getVisibility());
    }

    @Test
    public void nextOpensTheEditorWithPathAndState() {
        frame();
        MainTestSupport.click(activity.findViewById(R.id.tv_home_next));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperationActivity.class.getName(), intent.getComponent().getClassName());
        // No photo was picked, so the editor gets the first, newest photo.
        assertEquals(newest, intent.getStringExtra("argumentImagePath"));
        assertEquals("actionTypeGallery", intent.getStringExtra("argumentActionType"));
        assertNotNull(intent.getSerializableExtra("argumentImageState"));
    }
}
