/*
 * Robolectric tests of the editor's text tab. Each writes a red 800×600 PNG, opens
 * OperationActivity on it as the gallery does, and clicks the text tab. Each then works on the
 * AddWordFrame children of fontLayout with synthetic touches, button clicks and dialog buttons.
 * They check where new frames go, dragging, scaling, editing and deleting, the colour and
 * orientation toggles, the font panel with a local and a downloaded font, and the seal. setUp
 * seeds two recommended texts and marks the switch-icon guide as seen.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvalia.addworddemo.view.AddWordFrame;
import com.zenrelin.ocamera.AppStartTest;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.operate.MyFilter;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Text, font and seal jobs of the editor's text tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi", shadows = ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class EditorTextTest {
    /**
     * Font 1 is the default and has no URL; font 2 downloads from the mock server and is stored as
     * its font_name plus .ttf (thin.ttf).
     */
    private static final String FONTS = "[{\"font_id\":\"1\",\"font_name\":\"font1\",\"font_show_name\":\"默认\",\"is_default\":\"1\"},"
            + "{\"font_id\":\"2\",\"font_name\":\"thin\",\"font_show_name\":\"纤细\",\"is_default\":\"0\","
            + "\"font_url\":\"http://localhost:8090/files/thin.ttf\"}]";
    private OperationActivity activity;
    private ViewGroup fontLayout;
    /**
     * Pixels per dp: 3 under the xxhdpi qualifier, so the 48dp title bar is 144 px.
     */
    private float dp;

    @Before
    public void setUp() throws Exception {
        ShadowGPUImage.reportOpenGles2();
        // Two four-character texts; a new frame takes one of them, and the vertical test expects
        // four lines from it.
        StorageManager.putString(app(), "recommendText", "[\"甲乙丙丁\",\"戊己庚辛\"]");
        // The title's switch icon was tapped before: its endless breathing animation would keep
        // Robolectric's frame clock running.
        StorageManager.putString(app(), "guideFastSwitchBreathingAnim", "1");
    }

    @After
    public void tearDown() {
        OperationActivityTest.idle(1000);
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** Opens the editor as the gallery does and clicks the text tab. */
    private void openTextTab() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        photo.getParentFile().mkdirs();
        // Written fresh in each test, so every test starts from the same photo.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MyFilter.clear();
        // Opened as from the gallery, with the photo's path.
        activity = Robolectric.buildActivity(OperationActivity.class, new Intent()
                .putExtra(OperationActivity.ARGUMENT_IMAGE_PATH, photo.getPath())
                .putExtra(OperationActivity.ARGUMENT_ACTION_TYPE, OperationActivity.ACTION_TYPE_GALLERY)).setup().get();
        dp = activity.getResources().getDisplayMetrics().density;
        click(R.id.tab_font);
        fontLayout = (ViewGroup) activity.findViewById(R.id.fontLayout);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Every click is followed by 300 ms of idling, so the UI has settled before the next
        // check.
        OperationActivityTest.idle(300);
    }

    /**
     * Other children of fontLayout, such as the seal, are skipped; the list keeps child order.
     */
    private List<AddWordFrame> frames() {
        List<AddWordFrame> frames = new ArrayList<>();
        for (int i = 0; i < fontLayout.getChildCount(); i++) {
            if (fontLayout.getChildAt(i) instanceof AddWordFrame) frames.add((AddWordFrame) fontLayout.getChildAt(i));
        }
        return frames;
    }

    private AddWordFrame top() {
        List<AddWordFrame> frames = frames();
        // The last child is the newest and topmost frame; this throws when no frame is left.
        return frames.get(frames.size() - 1);
    }

    /** A finger at (x, y) of fontLayout: FontOperate reads raw screen points under the 48dp title bar. */
    private void touch(AddWordFrame f, int action, float x, float y) {
        // Adds the title bar height, so a point given in fontLayout space becomes the raw screen
        // point. At xxhdpi, y = 100 is sent as 244.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y + 48 * dp, 0);
        f.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float x, float y, float toX, float toY) {
        AddWordFrame f = top();
        touch(f, MotionEvent.ACTION_DOWN, x, y);
        // One move through the midpoint before the final move, so the drag is seen in steps.
        touch(f, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(f, MotionEvent.ACTION_MOVE, toX, toY);
        touch(f, MotionEvent.ACTION_UP, toX, toY);
    }

    private void tap(float x, float y) {
        AddWordFrame f = top();
        touch(f, MotionEvent.ACTION_DOWN, x, y);
        touch(f, MotionEvent.ACTION_UP, x, y);
    }

    private static float centreX(AddWordFrame f) {
        // The midpoint of the diagonal corners, which also holds when the frame is rotated.
        return (f.leftTop.x + f.rightBottom.x) / 2;
    }

    private static float centreY(AddWordFrame f) {
        return (f.leftTop.y + f.rightBottom.y) / 2;
    }

    private static float width(AddWordFrame f) {
        // Measured along the top edge in x only.
        return f.rightTop.x - f.leftTop.x;
    }

    private static TextView text(AddWordFrame f) {
        // The frame's text view is the first child of its layout.
        return (TextView) f.getLayout().getChildAt(0);
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void textTabAddsCentredRecommendedTextAndTheRefreshHandleSwapsIt() throws Exception {
        openTextTab();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        AddWordFrame first = top();
        assertEquals(1, frames().size());
        assertTrue(first.isSelect());
        // The first frame is centred in a w×w area to within 2 px.
        assertEquals(w / 2f, centreX(first), 2);
        assertEquals(w / 2f, centreY(first), 2);
        assertTrue(Arrays.asList("甲乙丙丁", "戊己庚辛").contains(first.getLayout().getText()));
        // The text follows the white circle cover in black, drawn 2.2 times its natural size.
        assertEquals(Color.BLACK, text(first).getCurrentTextColor());
        // The frame is 2.2 times as wide as the text layout.
        assertEquals(first.getLayout().getWidth() * 2.2f, width(first), 2);
        Bitmap drawn = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        fontLayout.draw(new Canvas(drawn));
        int black = 0;
        // Counts black pixels along the frame's centre row; more than 10 shows the text was drawn.
        for (int x = (int) first.leftTop.x; x < first.rightBottom.x; x++) {
            if (drawn.getPixel(x, (int) centreY(first)) == Color.BLACK) black++;
        }
        assertTrue(black > 10);

        click(R.id.btnFontAdd);
        AddWordFrame second = top();
        assertEquals(2, frames().size());
        assertTrue(second.isSelect() && !first.isSelect());
        // The added frame sits 18dp (54 px at xxhdpi) above the centre and takes the selection
        // from the first.
        assertEquals(w / 2f - 18 * dp, centreY(second), 2);

        String before = second.getLayout().getText();
        // The top-right corner is the refresh handle: it swaps the text and adds no frame.
        tap(second.rightTop.x, second.rightTop.y);
        assertTrue(!before.equals(second.getLayout().getText()));
        assertEquals(2, frames().size());
    }

    @Test
    public void dragMovesTheFrame() throws Exception {
        openTextTab();
        AddWordFrame f = top();
        float x = centreX(f), y = centreY(f);
        // Moves the centre by (+100, +50) px; the tolerance of 5dp is 15 px at xxhdpi.
        drag(x, y, x + 100, y + 50);
        // Released frames snap to the 7x7 grid by at most 5dp per axis.
        assertEquals(x + 100, centreX(f), 5 * dp);
        assertEquals(y + 50, centreY(f), 5 * dp);
    }

    @Test
    public void scaleHandleEnlargesTheFrameAroundItsCentre() throws Exception {
        openTextTab();
        AddWordFrame f = top();
        float x = centreX(f), y = centreY(f), w = width(f);
        // Pulls the bottom-right corner to 1.5 times its distance from the centre. Width may be
        // off by 5dp on each side, but the centre stays within 5dp.
        drag(f.rightBottom.x, f.rightBottom.y, x + (f.rightBottom.x - x) * 1.5f, y + (f.rightBottom.y - y) * 1.5f);
        assertEquals(w * 1.5f, width(f), 5 * dp * 2);
        assertEquals(x, centreX(f), 5 * dp);
    }

    @Test
    public void secondTapEditsTheTextAndEmptyTextDeletesTheFrame() throws Exception {
        openTextTab();
        AddWordFrame f = top();
        // Two taps on the centre open the edit dialog, filled with the current text.
        tap(centreX(f), centreY(f));
        tap(centreX(f), centreY(f));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.edittext);
        assertEquals(f.getLayout().getText(), edit.getText().toString());
        edit.setText("你好");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("你好", f.getLayout().getText());
        // The width is recomputed from the new text's layout.
        assertEquals(f.getLayout().getWidth() * 2.2f, width(f), 2);

        // This time one tap opens the dialog, and confirming an empty text removes the frame.
        tap(centreX(f), centreY(f));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, frames().size());
    }

    @Test
    public void colourButtonTogglesWhiteAndBlack() throws Exception {
        openTextTab();
        assertEquals("黑", label(R.id.text_font_color));
        // One click switches the text to white and the label along with it.
        click(R.id.btnFontColor);
        assertEquals(Color.WHITE, text(top()).getCurrentTextColor());
        assertEquals("白", label(R.id.text_font_color));
    }

    @Test
    public void styleButtonTurnsTheTextVerticalAroundTheSameCentre() throws Exception {
        openTextTab();
        AddWordFrame f = top();
        float x = centreX(f), y = centreY(f);
        click(R.id.btnFontStyle);
        assertEquals("竖", label(R.id.text_font_hengshu));
        // Vertical text puts one character on each line, so the four-character text makes four
        // lines, and the frame is taller than it is wide.
        assertEquals(4, text(f).getLineCount());
        assertTrue(f.leftBottom.y - f.leftTop.y > width(f));
        // The frame keeps its centre to within 2 px.
        assertEquals(x, centreX(f), 2);
        assertEquals(y, centreY(f), 2);
    }

    @Test
    public void deleteHandleRemovesTheFrame() throws Exception {
        openTextTab();
        AddWordFrame f = top();
        // The top-left corner is the delete handle.
        tap(f.leftTop.x, f.leftTop.y);
        assertEquals(0, frames().size());
    }

    @Test
    public void fontPanelAppliesTheDefaultAndADownloadedFont() throws Exception {
        StorageManager.putString(app(), "fontTypefaceInfo", FONTS);
        File file = new File(FileUtil.getFontTypefacePath(), "thin.ttf");
        file.getParentFile().mkdirs();
        // The bundled font copied under the name thin.ttf makes font 2 count as downloaded, so its
        // cover is hidden.
        Files.copy(new File("src/main/assets/fonts/font1.ttf").toPath(), file.toPath());
        openTextTab();
        Typeface start = text(top()).getTypeface();
        click(R.id.btnFont);
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.ll_operate_typeface_container);
        assertEquals(2, items.getChildCount());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.rl_item_font_typeface_undownload_cover).getVisibility());

        items.getChildAt(1).findViewById(R.id.iv_item_font_typeface_icon).performClick();
        Typeface thin = text(top()).getTypeface();
        // Only object identity is compared: choosing font 2 changes the typeface, and choosing
        // font 1 changes it again.
        assertNotSame(start, thin);
        items.getChildAt(0).findViewById(R.id.iv_item_font_typeface_icon).performClick();
        assertNotSame(thin, text(top()).getTypeface());
        click(R.id.rl_operate_typeface_layout_finish);
        // Finishing the panel returns to the text controls, where the add button is found.
        assertNotNull(activity.findViewById(R.id.btnFontAdd));
    }

    @Test
    public void undownloadedFontDownloadsAfterConfirmOffWifi() throws Exception {
        // This test runs its own server on the shared port and shuts it down in finally, even when
        // it fails. Every request gets the body FONT.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("FONT");
            }
        });
        server.start(8090);
        try {
            AppStartTest.bindDownloadService(app());
            StorageManager.putString(app(), "fontTypefaceInfo", FONTS);
            openTextTab();
            click(R.id.btnFont);
            View item = ((ViewGroup) activity.findViewById(R.id.ll_operate_typeface_container)).getChildAt(1);
            // No local thin.ttf, so font 2 shows the not-downloaded cover.
            assertEquals(View.VISIBLE, item.findViewById(R.id.rl_item_font_typeface_undownload_cover).getVisibility());

            item.findViewById(R.id.iv_item_font_typeface_icon).performClick();
            // No Wi-Fi is set here, so a confirm dialog comes first.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
            File font = new File(FileUtil.getFontTypefacePath(), "thin.ttf");
            // Polls up to 250 times, each a 20 ms sleep plus 200 ms of idling, until the cover is
            // hidden.
            for (int i = 0; i < 250 && item.findViewById(R.id.rl_item_font_typeface_undownload_cover).getVisibility() != View.GONE; i++) {
                Thread.sleep(20);
                OperationActivityTest.idle(200);
            }
            assertEquals("FONT", new String(Files.readAllBytes(font.toPath()), "UTF-8"));
            assertEquals(View.GONE, item.findViewById(R.id.rl_item_font_typeface_undownload_cover).getVisibility());
            // A finished download sets the new-font guide flag, keyed by the font's show name.
            assertEquals("1", StorageManager.getString(app(), "guideNewFontTypeface纤细"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void sealIsEngravedOppositeTheCoverColourAndRestyled() throws Exception {
        openTextTab();
        // The seal button opens a dialog for the seal text.
        click(R.id.ib_operate_font_layout_seal);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_edit_seal_content)).setText("小印");
        dialog.findViewById(R.id.btn_ok).performClick();
        // A two-character seal is drawn in the two-character wrapper, with its first character in
        // the first text view.
        TextView first = (TextView) fontLayout.findViewById(R.id.fl_seal_style_count_2_wrapper).findViewById(R.id.tv_seal_style_text_1);
        assertEquals("小", first.getText().toString());
        // No colour saved yet: the seal takes the opposite of the (white) circle cover's colour.
        assertEquals(Color.BLACK, first.getCurrentTextColor());
        assertEquals("黑", label(R.id.tv_operate_seal_layout_font_color));
        assertEquals("随形印", label(R.id.tv_operate_seal_layout_style));

        click(R.id.ib_operate_seal_layout_style);
        click(R.id.ib_operate_seal_layout_font_color);
        // Looked up again after the style and colour toggles.
        first = (TextView) fontLayout.findViewById(R.id.fl_seal_style_count_2_wrapper).findViewById(R.id.tv_seal_style_text_1);
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        assertEquals("方印", label(R.id.tv_operate_seal_layout_style));
        assertEquals("白", label(R.id.tv_operate_seal_layout_font_color));
        // Text, style and colour are saved; the -1 defaults make a missing key fail the checks.
        assertEquals("小印", StorageManager.getString(app(), "sealText"));
        assertEquals(1, StorageManager.getInt(app(), "sealStyleIndex", -1));
        assertEquals(0, StorageManager.getInt(app(), "sealFonColorIndex", -1));
    }
}
