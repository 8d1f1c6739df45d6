/*
 * Robolectric tests for ShareActivity. Before each test, setUp writes a 64×64 PNG into a temporary
 * folder, and start() opens the screen on that file's path. Tests mark share apps as installed
 * through the shadow PackageManager, click the share buttons, and check the started ACTION_SEND
 * intent, the latest toast, or the requests a MockWebServer on fixed port 8090 receives. Native
 * graphics mode makes the PNG encode and decode as real pixels, so the shown bitmap's width can be
 * checked. tearDown idles the main looper so one test's pending work does not spill into the next.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.zenrelin.ocamera.R;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Recreated for every test by setUp; TemporaryFolder deletes it afterwards.
     */
    private File photo;

    /** Makes the platform's app look installed, as UMShareAPI.isInstall asks the PackageManager. */
    static void install(String packageName) {
        // Both the PackageInfo and its ApplicationInfo carry the name, so the package is found
        // whether a lookup reads one or the other.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() throws Exception {
        photo = tmp.newFile("img_1.png");
        // 64 px wide so the first test can check that the decoded image reaching the ImageView
        // keeps its width.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        // Lets ButterKnife's click debouncer re-enable itself, or later tests' clicks are dropped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShareActivity start() {
        // setup() takes the activity through create, start and resume, so views are bound and
        // clicks are handled.
        return Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra(ShareActivity.IMAGE_PATH, photo.getPath())).setup().get();
    }

    @Test
    public void photoIsShownAndSharedThenCancelClosesTheEditor() {
        install("com.tencent.mm");
        ShareActivity activity = start();
        assertEquals(64, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap().getWidth());

        // WeChat was marked installed above, so this click should start a share rather than show a
        // toast.
        activity.findViewById(R.id.btnShareWechat).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.tencent.mm", shared.getPackage());
        // The stream extra must be the file: URI of the same PNG the screen was opened with.
        assertEquals(Uri.fromFile(photo), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.btn_cancel).performClick();
        // Cancel sets RESULT_OK before finishing, so the caller sees the edit ended normally.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingWechatIsToldAndNothingShared() {
        // Nothing is installed here, so the WeChat check inside the activity fails.
        ShareActivity activity = start();
        activity.findViewById(R.id.btnShareWechat).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Null means no intent was started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void qqAloneTakesTheQzoneShare() {
        // Only the QQ package is installed, and the QQ button's share must be addressed to it.
        install("com.tencent.mobileqq");
        ShareActivity activity = start();
        activity.findViewById(R.id.btnShareQQ).performClick();
        assertEquals("com.tencent.mobileqq", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void onWifiTheSharedPhotoIsUploaded() throws Exception {
        MockWebServer server = new MockWebServer();
        // The port is fixed, so the finally block must shut the server down or the next test's
        // start(8090) fails to bind.
        server.start(8090);
        try {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Makes the active network a connected Wi-Fi one, the case in which this test expects
            // the photo to be uploaded.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The first reply answers the token request: need_upload 1, with a token whose policy
            // expires an hour from now.
            server.enqueue(new MockResponse().setBody("{\"data\":{\"need_upload\":1,\"token\":\""
                    + VideoShareActivityTest.qiniuToken("android/p.png") + "\",\"key\":\"android/p.png\"}}"));
            // The second reply answers the upload itself, with a request-id header and a JSON body
            // naming the same key.
            server.enqueue(new MockResponse().addHeader("X-Reqid", "r1").addHeader("Content-Type", "application/json")
                    .setBody("{\"data\":{\"key\":\"android/p.png\",\"width\":64,\"height\":64}}"));
            start().findViewById(R.id.btnShareWeibo).performClick();

            RecordedRequest token = server.takeRequest(5, TimeUnit.SECONDS);
            // The name sent is img_ followed by exactly 14 digits and .png, with the prefix
            // android.
            assertTrue(token.getPath(), token.getPath().matches("/v1/supports/uptoken\\?name=img_\\d{14}\\.png&prefix=android"));
            RecordedRequest upload = null;
            // Polls up to 250 times at 20 ms each, about 5 s, idling the main looper each pass so
            // callbacks posted there can run and lead to the upload.
            for (int i = 0; i < 250 && upload == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                upload = server.takeRequest(20, TimeUnit.MILLISECONDS);
            }
            assertEquals("POST", upload.getMethod());
            // The upload body must carry the key the token reply handed out.
            assertTrue(upload.getBody().readUtf8().contains("android/p.png"));
        } finally {
            server.shutdown();
        }
    }
}
