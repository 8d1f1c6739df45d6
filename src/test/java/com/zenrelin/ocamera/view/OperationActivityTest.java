/*
 * Robolectric tests drive the photo editor as the camera screen opens it, on a 1600×1200 solid red
 * PNG that setUp writes to external storage, and check what its tabs, filters, crop, adjustment
 * sliders, cover frames, touch handling, save and back flows leave in views, static fields and
 * drawn pixels. Helpers find views by id, build multi-pointer MotionEvents, advance the paused
 * main looper by fixed times, and draw the editing container into a bitmap so pixel colours can be
 * asserted. Filtered output is recognised by comparing a pixel with ShadowGPUImage.RENDERED, and
 * plain photo pixels by comparing with red. Work that runs off the main thread, such as the filter
 * download and the save, is awaited by polling: real sleeps plus looper idling, for at most 250
 * rounds of 20 ms.
 */
package com.zenrelin.ocamera.view;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.umeng.socialize.sina.helper.MD5;
import com.zenrelin.ocamera.filter.MyGPUImageBlendFilter;
import com.zenrelin.ocamera.AppStartTest;
import com.zenrelin.ocamera.Constants;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.operate.MyFilter;
import com.zenrelin.ocamera.widget.subscaleview.SubsamplingScaleImageView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Native graphics mode makes Bitmap pixels, drawing and PNG encoding real, so colour asserts hold;
 * the xxhdpi qualifier fixes the screen metrics every pixel coordinate below depends on;
 * instrumenting the GPUImage package lets ShadowGPUImage replace its classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi", shadows = ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class OperationActivityTest {
    /**
     * The source image every test edits; back with need-recycle deletes it, which is why the back
     * test calls setUp again to recreate it.
     */
    private File photo;
    /**
     * Set by openFromCamera or by the gallery case, and read by every helper, so it must be
     * assigned before any of them runs.
     */
    private OperationActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, since every test builds its activity after setUp.
        ShadowGPUImage.reportOpenGles2();
        guidesSeen();
        // The 4:3 landscape size is what later asserts rely on: source width 1600, the free crop's
        // 4/3 ratio, and a red pixel wherever the photo shows.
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
        // One second of looper time lets delayed main-thread tasks left by a test run before the
        // next test starts.
        idle(1000);
    }

    /** A user who has seen the guides: their looping hint animations would keep the clock running. */
    static void guidesSeen() {
        // Storing "1" under each guide key marks that guide as seen, so no looping animation is
        // queued and idleFor calls can finish.
        for (String key : new String[]{"guideFastSwitch", "guideFastSwitchBreathingAnim", "guideComposition", "guideFilter"}) {
            StorageManager.putString(RuntimeEnvironment.getApplication(), key, "1");
        }
    }

    /** Started as CameraFragment starts it (GalleryFragment passes argumentImageState instead of argumentNeedRecycle). */
    private OperationActivity openFromCamera() {
        // MyFilter keeps static state, such as brightness, contrast, saturation and sharpness,
        // that would otherwise carry over from an earlier test into this activity.
        MyFilter.clear();
        return activity = Robolectric.buildActivity(OperationActivity.class, new Intent()
                .putExtra(OperationActivity.ARGUMENT_IMAGE_PATH, photo.getPath())
                .putExtra(OperationActivity.ARGUMENT_ACTION_TYPE, OperationActivity.ACTION_TYPE_CAMERA)
                .putExtra(OperationActivity.ARGUMENT_NEED_RECYCLE, true)).setup().get();
    }

    /**
     * Moves the paused main looper's clock ahead by ms and runs every task due in that span, so
     * animations and postDelayed handlers finish without real waiting.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The 300 ms idle after each click lets the click's animations and delayed handlers complete
     * before the caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(300);
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_operation_title_text)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition only returns a holder that is bound and laid out, so
     * position must be on screen; position 0 is the first list entry and position 1 the one after
     * it.
     */
    private View filterItem(int position, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_operate_filter_filters);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void pickFilter(int position) {
        filterItem(position, R.id.iv_list_item_filter_image).performClick();
        idle(300);
    }

    /**
     * The centre pixel of the editing area shows the photo, so it is red when unfiltered and
     * ShadowGPUImage.RENDERED when a filter is drawn.
     */
    private int centre() {
        Bitmap area = drawArea();
        return area.getPixel(area.getWidth() / 2, area.getHeight() / 2);
    }

    /**
     * xy holds x,y pairs, one pointer per pair with ids 0..n-1; for example (ACTION_MOVE, 200,
     * 400, 600, 400) sends two pointers at (200,400) and (600,400), and an odd trailing value is
     * ignored. Callers encode the pointer index into ACTION_POINTER_DOWN and ACTION_POINTER_UP
     * themselves. Going through dispatchTouchEvent lets both the view's touch listener and its
     * onTouchEvent see the event.
     */
    private static void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The editing area as the save button draws it. */
    private Bitmap drawArea() {
        View area = activity.findViewById(R.id.containerLayout);
        Bitmap bitmap = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void opensFromCameraAndGalleryWithCircleCoverAndFilterList() {
        openFromCamera();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The editing area is square: its height equals the screen width.
        assertEquals(width, activity.findViewById(R.id.containerLayout).getHeight());
        assertEquals(View.VISIBLE, shown(R.id.circle_cover_root_container));
        assertEquals(1600, activity.getCircleImageView().getSWidth());
        // The filter list holds 8 entries in the default setup.
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.rv_operate_filter_filters)).getAdapter().getItemCount());
        Bitmap area = drawArea();
        // The corner pixel comes from the white circle cover and the centre from the red photo, so
        // both the cover and the image are drawn.
        assertEquals(Color.WHITE, area.getPixel(2, 2));
        assertEquals(Color.RED, area.getPixel(width / 2, width / 2));

        MyFilter.clear();
        // The gallery path passes a saved view state instead of the recycle flag: scale 2 centred
        // at (700,600) in source pixels, which the editor is expected to restore.
        activity = Robolectric.buildActivity(OperationActivity.class, new Intent()
                .putExtra(OperationActivity.ARGUMENT_IMAGE_PATH, photo.getPath())
                .putExtra(OperationActivity.ARGUMENT_ACTION_TYPE, OperationActivity.ACTION_TYPE_GALLERY)
                .putExtra(OperationActivity.ARGUMENT_IMAGE_STATE, new ImageViewState(2f, new PointF(700, 600), 0))).setup().get();
        // Drawing once makes the view apply the passed state before getState is read.
        drawArea();
        assertEquals(2f, activity.getCircleImageView().getState().getScale(), 0.001);
        assertEquals(700f, activity.getCircleImageView().getState().getCenter().x, 0.5);
    }

    @Test
    public void tabsSwitchBetweenFilterAdjustAndText() {
        openFromCamera();
        // On the adjust tab the hold-to-compare receiver is hidden and the image accepts gestures;
        // the filter tab reverses both, as the last asserts check.
        click(R.id.tab_resize);
        assertEquals(View.GONE, shown(R.id.fl_operation_display_orig_image_receiver));
        assertTrue(activity.getCircleImageView().getGlobalEnabled());
        click(R.id.tab_font);
        assertNotNull(activity.findViewById(R.id.btnFontAdd));
        // The text tab starts with exactly one child in its font layout.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fontLayout)).getChildCount());
        click(R.id.tab_filter);
        assertNotNull(activity.findViewById(R.id.rv_operate_filter_filters));
        assertEquals(View.VISIBLE, shown(R.id.fl_operation_display_orig_image_receiver));
        assertFalse(activity.getCircleImageView().getGlobalEnabled());
    }

    @Test
    public void pickedFilterIsRenderedAndItsStrengthSet() {
        openFromCamera();
        // A first tap on an entry applies it and marks the edit as modified; a second tap on the
        // same entry opens its strength editor.
        pickFilter(1);
        assertEquals("徕卡", activity.getCurrentFilter().filterName);
        assertEquals(ShadowGPUImage.RENDERED, centre());
        assertTrue(OperationActivity.isModify);

        pickFilter(1);
        assertEquals("徕卡", title());
        assertEquals(View.VISIBLE, activity.getGpuImageView().getVisibility());
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar);
        // The strength slider opens at 100, full strength.
        assertEquals(100, bar.getProgress());
        bar.setProgress(50);
        GPUImageFilterGroup preview = (GPUImageFilterGroup) ((MyFilter) activity.getGpuImageView().getFilter()).getBaseFilter();
        // The preview's first blend filter follows the slider at once, before OK is pressed:
        // progress 50 gives a mix of 0.15.
        assertEquals(0.15f, ((MyGPUImageBlendFilter) preview.getFilters().get(0)).getCurrentMix(), 1e-5);
        click(R.id.btnOk);
        // OK commits progress 50 as intensity 0.5, removes the preview view and shows the save
        // button again.
        assertEquals(0.5f, activity.getCurrentFilter().intensity, 1e-5);
        assertNull(activity.getGpuImageView());
        assertEquals(View.VISIBLE, shown(R.id.btn_save));

        // A preview shown within 150 ms of hiding the last one stays.
        activity.showGpuImageView(new MyFilter(new GPUImageFilter()));
        idle(300);
        // The first preview is kept so the test can check it is detached from the hierarchy once
        // the quick re-show has settled.
        View hidden = activity.getGpuImageView();
        activity.hideGpuImageView();
        activity.showGpuImageView(new MyFilter(new GPUImageFilter()));
        idle(300);
        assertEquals(View.VISIBLE, activity.getGpuImageView().getVisibility());
        assertNull(hidden.getParent());
    }

    @Test
    public void undownloadedFilterIsDownloadedByATapThenPicked() throws Exception {
        // The server must listen on 8090 because the stored filter info points the lookup image at
        // that port; it serves the photo's own PNG bytes so the download decodes as an image.
        MockWebServer server = new MockWebServer();
        Buffer lutFile = new Buffer().write(Files.readAllBytes(photo.toPath()));
        server.enqueue(new MockResponse().setBody(lutFile.clone()));// FileDownloader's trial connection
        server.enqueue(new MockResponse().setBody(lutFile));
        server.start(8090);
        try {
            String lut = "http://localhost:8090/files/lut.png";
            // filterInfo holds a single extra filter whose lookup image is on the mock server; it
            // appears at list position 1, behind the entry at position 0.
            StorageManager.putString(RuntimeEnvironment.getApplication(), "filterInfo",
                    "[{\"id\":\"20001\",\"name\":\"原色\",\"lut_image\":\"" + lut + "\",\"shadow\":\"0\"}]");
            // The download service is bound before the activity opens so the tap on an
            // undownloaded entry can start a download.
            AppStartTest.bindDownloadService(RuntimeEnvironment.getApplication());
            openFromCamera();
            int cover = R.id.fl_list_item_filter_undownload_cover;
            assertEquals(View.VISIBLE, filterItem(1, cover).getVisibility());
            pickFilter(1);
            // Waits up to 250 × 20 ms of real time, idling the looper each round so download
            // callbacks posted to the main thread run and hide the cover.
            for (int i = 0; i < 250 && filterItem(1, cover).getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(20);
                idle(20);
            }
            assertEquals(View.GONE, filterItem(1, cover).getVisibility());
            assertEquals("/files/lut.png", server.takeRequest().getPath());
            // The lookup file is stored under the filter directory, named by the MD5 hex of its
            // URL plus ".ocm".
            assertTrue(new File(FileUtil.getFilterFilePath(), MD5.hexdigest(lut) + ".ocm").exists());
            // The tap that started the download does not pick the filter: the current filter is
            // still the first entry, and only the next tap selects it.
            assertEquals("原图", activity.getCurrentFilter().filterName);
            pickFilter(1);
            assertEquals("原色", activity.getCurrentFilter().filterName);
            assertTrue(activity.getCurrentFilter().filter instanceof GPUImageLookupFilter);
            assertEquals(ShadowGPUImage.RENDERED, centre());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void cropWithEachRatio() {
        openFromCamera();
        click(R.id.tab_resize);
        int[] ratios = {R.id.btnCropZiyou, R.id.btnCrop_1_1, R.id.btnCrop_3_2, R.id.btnCrop_21_9};
        // Free crop keeps the photo's 4:3 ratio; each later preset is checked on the ratio of the
        // result, whatever the earlier crops left, within 0.02 for pixel rounding.
        float[] expected = {4 / 3f, 1f, 1.5f, 21 / 9f};
        for (int i = 0; i < ratios.length; i++) {
            click(R.id.btnCrop);
            assertEquals(View.VISIBLE, shown(R.id.cropLayout));
            click(ratios[i]);
            click(R.id.btnOk);
            SubsamplingScaleImageView view = activity.getCircleImageView();
            // getSWidth and getSHeight report the cropped source size, not the view size.
            assertEquals(expected[i], view.getSWidth() / (float) view.getSHeight(), 0.02);
            drawArea();
            // The crop is shown centred.
            assertEquals(view.getSWidth() / 2f, view.getCenter().x, 1);
            assertEquals(view.getSHeight() / 2f, view.getCenter().y, 1);
        }
        // The adjust preview shows the cropped photo, which 确定 renders.
        click(R.id.btnBrightness);
        // The brightness preview renders from the cropped photo, so its output height matches the
        // cropped source height.
        assertEquals(activity.getCircleImageView().getSHeight(), activity.getGpuImageView().getGPUImage().getBitmapWithFilterApplied().getHeight());
    }

    @Test
    public void brightnessContrastSaturationAndSharpenAreStored() {
        openFromCamera();
        click(R.id.tab_resize);
        int[] buttons = {R.id.btnBrightness, R.id.btnContrast, R.id.btnSaturation, R.id.btnStructure};
        String[] titles = {"亮度", "对比度", "饱和度", "锐化"};
        // Worked pairs from the asserts below: brightness 150 gives 0.15, contrast 50 gives 0.8,
        // saturation 200 gives 2 and sharpen 40 gives 0.4.
        int[] progress = {150, 50, 200, 40};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(titles[i], title());
            assertEquals(View.VISIBLE, activity.getGpuImageView().getVisibility());
            SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar);
            // The first three sliders open at 100, their neutral middle; sharpen opens at 0.
            assertEquals(i < 3 ? 100 : 0, bar.getProgress());
            bar.setProgress(progress[i]);
            click(R.id.btnOk);
            assertNull(activity.getGpuImageView());
        }
        assertEquals(0.15f, MyFilter.brightness, 1e-5);
        assertEquals(0.8f, MyFilter.contrast, 1e-5);
        assertEquals(2f, MyFilter.saturation, 1e-5);
        assertEquals(0.4f, MyFilter.sharpness, 1e-5);
        // With all four adjustments committed, the photo is drawn through the filter.
        assertEquals(ShadowGPUImage.RENDERED, centre());
    }

    @Test
    public void circleCoverThicknessColourAndAlpha() {
        openFromCamera();
        click(R.id.tab_resize);
        click(R.id.btnCircle);
        ViewGroup composition = (ViewGroup) activity.findViewById(R.id.circleCompositionLayout);
        View frame = composition.getChildAt(0);
        // The circle frame starts 45 px in from its layout's left edge.
        assertEquals(45, frame.getLeft());
        // A 120 px inward drag in two moves from x 10 to 130; the committed padding checked below
        // is 105.
        touch(frame, ACTION_DOWN, 10, 400);
        touch(frame, ACTION_MOVE, 70, 400);
        touch(frame, ACTION_MOVE, 130, 400);
        touch(frame, ACTION_UP, 130, 400);
        click(R.id.ib_operate_composition_color_layout_color_icon);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(40);
        click(R.id.btnOk);
        assertEquals(View.GONE, composition.getVisibility());
        assertEquals(105, activity.getCurrentCircleCoverPadding(), 0.001);
        assertEquals(Constants.COVER_COLOR_BLACK, activity.getCurrentCircleCoverColor());
        // Progress 40 gives alpha 153 and, in the square test, progress 20 gives 204: both equal
        // 255 × (100 − progress) / 100.
        assertEquals(153, activity.getCurrentCircleCoverAlpha(), 0.001);
        Bitmap area = drawArea();
        // The corner is covered only by the cover, so its pixel is the cover colour at the chosen
        // alpha.
        assertEquals(Color.argb(153, 0, 0, 0), area.getPixel(2, 2));
        assertEquals(Color.RED, area.getPixel(480, 480));

        // A sharp inward drag stops at the 300 px minimum square.
        click(R.id.btnCircle);
        frame = composition.getChildAt(0);
        touch(frame, ACTION_DOWN, 10, 400);
        touch(frame, ACTION_MOVE, 1000, 400);
        assertEquals(300, frame.getWidth());
        assertEquals(300, frame.getHeight());
    }

    /**
     * The hollow is the first child of the square cover layout; its four paddings are the cover's
     * thickness on each side.
     */
    private View squareHollow() {
        return ((ViewGroup) activity.findViewById(R.id.square_cover_layout)).getChildAt(0);
    }

    @Test
    public void squareCoverThicknessPresetsColourAndAlpha() {
        openFromCamera();
        click(R.id.tab_resize);
        // The circle cover is set to the colour option first, so the white corner after switching
        // to square shows that the square cover's colour is set on its own.
        click(R.id.btnCircle);
        click(R.id.ib_operate_composition_color_layout_color_icon);
        click(R.id.btnOk);
        click(R.id.btnSquare);
        assertEquals(View.VISIBLE, shown(R.id.square_cover_root_container));
        assertEquals(Color.WHITE, drawArea().getPixel(2, 2));
        View frame = ((ViewGroup) activity.findViewById(R.id.squareCompositionLayout)).getChildAt(0);
        // A 100 px drag from x 10 to 110 sets left padding 100 and top 320.
        touch(frame, ACTION_DOWN, 10, 300);
        touch(frame, ACTION_MOVE, 110, 300);
        touch(frame, ACTION_UP, 110, 300);
        assertEquals(100, squareHollow().getPaddingLeft());
        assertEquals(320, squareHollow().getPaddingTop());
        click(R.id.btnCrop_1_1);
        assertEquals(120, squareHollow().getPaddingRight());
        click(R.id.btnCrop_16_9);
        assertEquals(210, squareHollow().getPaddingTop());
        // Tapping 16:9 a second time swaps its orientation: the padding moves from top (210) to
        // left (210) and top drops to 0.
        click(R.id.btnCrop_16_9);
        assertEquals(210, squareHollow().getPaddingLeft());
        assertEquals(0, squareHollow().getPaddingTop());
        click(R.id.ib_operate_composition_color_layout_default_icon);
        assertEquals(0, squareHollow().getPaddingLeft());
        click(R.id.btnCrop_21_9);
        click(R.id.ib_operate_composition_color_layout_color_icon);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(20);
        click(R.id.btnOk);
        assertEquals(Constants.COVER_TYPE_SQUARE, activity.getCurrentCoverType());
        // For 21:9 each side padding is 960/21 × 6 ≈ 274.3, leaving a hollow 960 × 9/21 ≈ 411.4
        // wide and full height, with top and bottom at 0.
        assertArrayEquals(new double[]{960 / 21d * 6, 0, 960 / 21d * 6, 0}, activity.getCurrentSquareCoverPadding(), 1e-6);
        assertEquals(Constants.COVER_COLOR_BLACK, activity.getCurrentSquareCoverColor());
        assertEquals(204, activity.getCurrentSquareCoverAlpha(), 1e-6);
        assertEquals(Color.argb(204, 0, 0, 0), drawArea().getPixel(2, 2));
    }

    /**
     * Reads the fast-switch icon at (xy, xy): a square icon is dark at (4,4), while a circle icon
     * is clear there and dark at (24,24).
     */
    private int titleIcon(int xy) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_operation_title_fast_switch)).getDrawable()).getBitmap().getPixel(xy, xy);
    }

    @Test
    public void quickSwitchTogglesCircleAndSquare() {
        openFromCamera();
        // The icon shows the square option while the circle cover is active, and the circle option
        // after switching.
        assertEquals(0xFF111111, titleIcon(4));// the dark square icon
        click(R.id.iv_operation_title_fast_switch);
        assertEquals(Constants.COVER_TYPE_SQUARE, activity.getCurrentCoverType());
        assertEquals(0xFF111111, titleIcon(24));// the dark circle icon
        assertEquals(0, titleIcon(4));
        assertEquals(View.VISIBLE, shown(R.id.square_cover_root_container));
        assertEquals(View.INVISIBLE, shown(R.id.circle_cover_root_container));
        // A square cover reached by quick switch has zero padding, so the corner pixel is the red
        // photo rather than a cover colour.
        assertArrayEquals(new double[4], activity.getCurrentSquareCoverPadding(), 0);
        assertEquals(Color.RED, drawArea().getPixel(2, 2));
        click(R.id.iv_operation_title_fast_switch);
        assertEquals(Constants.COVER_TYPE_CIRCLE, activity.getCurrentCoverType());
        assertEquals(View.VISIBLE, shown(R.id.circle_cover_root_container));
        assertEquals(Color.WHITE, drawArea().getPixel(2, 2));
    }

    @Test
    public void holdingShowsTheOriginal() {
        openFromCamera();
        pickFilter(1);
        View receiver = activity.findViewById(R.id.fl_operation_display_orig_image_receiver);
        touch(receiver, ACTION_DOWN, 400, 400);
        // The 600 ms idle covers any delay before the original is shown during a hold.
        idle(600);
        assertEquals(Color.RED, centre());
        touch(receiver, ACTION_UP, 400, 400);
        assertEquals(ShadowGPUImage.RENDERED, centre());

        pickFilter(1);
        touch(receiver, ACTION_DOWN, 400, 400);
        idle(600);
        // While the strength editor is open, holding swaps the preview to a plain GPUImageFilter,
        // and release restores the MyFilter.
        assertEquals(GPUImageFilter.class, activity.getGpuImageView().getFilter().getClass());
        touch(receiver, ACTION_UP, 400, 400);
        assertTrue(activity.getGpuImageView().getFilter() instanceof MyFilter);
    }

    @Test
    public void photoPansAndZoomsOnlyOnTheAdjustTab() {
        openFromCamera();
        click(R.id.tab_resize);
        drawArea();
        SubsamplingScaleImageView image = activity.getCircleImageView();
        float x = image.getCenter().x;
        float scale = image.getScale();
        touch(image, ACTION_DOWN, 400, 400);
        // A 150 px leftward drag in two moves; the grid overlay shows during the drag and is
        // hidden once 300 ms have passed after release.
        touch(image, ACTION_MOVE, 300, 400);
        touch(image, ACTION_MOVE, 250, 400);
        assertEquals(View.VISIBLE, shown(R.id.lineGridView));
        touch(image, ACTION_UP, 250, 400);
        idle(300);
        assertEquals(View.GONE, shown(R.id.lineGridView));
        // Dragging left moves the viewport centre right in source coordinates, here by more than
        // 100 source pixels.
        assertTrue(image.getCenter().x > x + 100);
        touch(image, ACTION_DOWN, 300, 400);
        // Pointer 1 goes down at 500; the move spreads the pointers from 200 px apart to 400 px
        // apart, which doubles the scale.
        touch(image, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 300, 400, 500, 400);
        touch(image, ACTION_MOVE, 200, 400, 600, 400);
        touch(image, ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 200, 400, 600, 400);
        touch(image, ACTION_UP, 200, 400);
        assertEquals(scale * 2, image.getScale(), 0.01);

        click(R.id.tab_filter);
        x = image.getCenter().x;
        touch(image, ACTION_DOWN, 400, 400);
        touch(image, ACTION_MOVE, 200, 400);
        touch(image, ACTION_UP, 200, 400);
        // On the filter tab the same drag leaves the centre where it was.
        assertEquals(x, image.getCenter().x, 0.01);
    }

    /** Taps save and waits for the share screen the editor starts with the written file. */
    private Intent save() throws InterruptedException {
        click(R.id.btn_save);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void saveWritesAPngAndOpensTheShareScreen() throws Exception {
        openFromCamera();
        Intent share = save();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra(ShareActivity.IMAGE_PATH));
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved PNG matches the editing area: 960 px wide, with the white circle cover at the
        // corner and red at its centre (480,480).
        assertEquals(960, picture.getWidth());
        assertEquals(Color.WHITE, picture.getPixel(2, 2));
        assertEquals(Color.RED, picture.getPixel(480, 480));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The first broadcast after the save asks the media scanner to scan the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void backAsksOnlyWhenThereAreUnsavedEdits() throws Exception {
        openFromCamera();
        // With no edits, back finishes at once, and the camera-source photo opened with the
        // recycle flag is deleted.
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
        assertFalse(photo.exists());

        // setUp runs again to rewrite the photo that the previous back deleted.
        setUp();
        openFromCamera();
        // A picked filter counts as an unsaved edit, so back asks first and only the confirm
        // button finishes and deletes.
        pickFilter(1);
        click(R.id.btn_back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("若现在返回，本次编辑将丢失。", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(photo.exists());

        setUp();
        openFromCamera();
        pickFilter(1);
        // After a save, returning from the share screen as cancelled leaves nothing unsaved, so
        // back finishes without asking.
        shadowOf(activity).receiveResult(save(), Activity.RESULT_CANCELED, null);
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }
}
