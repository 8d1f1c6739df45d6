/*
 * Robolectric tests for the settings screen: the three toggles and the stored booleans other
 * screens read, the manual update check answered by a MockWebServer started on port 8090 for each
 * test, the link to an app market, and sharing the app. Rows are clicked by their visible label;
 * background network replies are awaited by polling with real sleeps while the main looper is
 * idled.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.StorageManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * A new server per test instance, on the fixed port 8090 the update check is expected to
     * reach; each test enqueues the body the check reads.
     */
    private final MockWebServer server = new MockWebServer();
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start(8090);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Clicks the row or button of the settings screen that shows this label. */
    static void click(Activity activity, String label) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /**
     * Polls up to 250 rounds of 20 ms, about 5 s of real time; idle() runs the queued main-thread
     * tasks without moving the clock, so replies posted from a background thread get handled.
     */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void togglesFlipTheSettingsCameraAndMainScreenRead() {
        Context context = activity.getApplicationContext();
        assertEquals("即拍即存:已开启", activity.setting_1_text.getText().toString());
        assertEquals("相机优先:已关闭", activity.setting_2_text.getText().toString());
        assertEquals("保存原图:已关闭", activity.setting_3_text.getText().toString());

        // The three toggles are reached in three ways: by the image field, by the image id, and by
        // the row that holds the label.
        activity.setting_1_image.performClick();
        activity.findViewById(R.id.setting_2_image).performClick();
        ((View) activity.setting_3_text.getParent()).performClick();

        // Read as PCameraPresent (auto-save, original image) and MainActivity (camera first) read them.
        assertFalse(StorageManager.getBoolean(context, "IS_JI_PAI_JI_CUN", true));
        assertTrue(StorageManager.getBoolean(context, "IS_START_CAMERA"));
        assertTrue(StorageManager.getBoolean(context, "IS_SAVE_ORIGIN_IMAGE"));
        assertEquals("即拍即存:已关闭", activity.setting_1_text.getText().toString());
        assertEquals("相机优先:已开启", activity.setting_2_text.getText().toString());
        assertEquals("保存原图:已开启", activity.setting_3_text.getText().toString());
        assertEquals("版本1.16_release", activity.version_info.getText().toString());
    }

    @Test
    public void manualCheckOffersANewerVersionAndConfirmOpensIt() throws Exception {
        // Version 17 is newer than the running version 16, which the same-version test shows is
        // reported as latest; the wait skips the progress dialog shown during the request.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"version\":17,\"update_url\":\"http://localhost:8090/files/ocamera.apk\","
                + "\"content\":\"新版本\",\"force_update\":0}}"));
        click(activity, "检查更新");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());

        // Confirm opens update_url in a VIEW intent.
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost:8090/files/ocamera.apk"), view.getData());
    }

    @Test
    public void manualCheckWithTheSameVersionSaysLatest() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"version\":16,\"update_url\":\"u\",\"content\":\"c\",\"force_update\":0}}"));
        click(activity, "检查更新");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        // A body without data closes the dialog and offers nothing.
        server.enqueue(new MockResponse().setBody("{}"));
        click(activity, "检查更新");
        // The wait ends once the request's dialog closes, with no update dialog shown after it.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void marketOpensTheAppPageOrSaysThereIsNone() {
        // With checkActivities on, an intent that nothing resolves cannot start, so the first tap
        // shows the no-market toast; once a resolver is registered for the market URI, the second
        // tap launches it.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, "觉得不错就给我们鼓励");
        assertEquals("未检测到应用市场", ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenrelin.ocamera"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        click(activity, "觉得不错就给我们鼓励");
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareTheAppSendsTheDownloadLinkToWechat() {
        // Marks the target package as installed, so the share dialog can send to it.
        ShareActivityTest.install("com.tencent.mm");
        click(activity, "分享给好友");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnShareWechat).performClick();
        assertFalse(dialog.isShowing());
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.tencent.mm", shared.getPackage());
        // The shared text ends with the app's download link.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://app.example/download.html"));
    }
}
