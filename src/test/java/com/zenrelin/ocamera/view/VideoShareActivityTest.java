/*
 * An end-to-end Robolectric test of VideoShareActivity against a MockWebServer that setUp starts
 * on port 8090 and tearDown stops. A small file registered with ShadowMediaPlayer as a 3-second
 * video must play on start, play again after pause and resume, and stop on a tap. The test then
 * runs two Weibo shares. In the first, the server answers need_upload 0, which must end in a
 * failure toast and a closed dialog. In the second, the server hands out a token, the video bytes
 * are POSTed, and an ACTION_SEND intent to Weibo carries a player link. qiniuToken is also used by
 * ShareActivityTest.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoShareActivityTest {
    /**
     * A new server is made for each test instance. Since the port is fixed, it must be shut down
     * in tearDown before the next test starts on it.
     */
    private final MockWebServer server = new MockWebServer();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        server.start(8090);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A token in the shape the Qiniu SDK accepts: access key, sign and a policy with a deadline. */
    static String qiniuToken(String key) {
        // The deadline is in seconds, one hour past now. For example, a current time of 1,000,000
        // s gives a deadline of 1,003,600.
        String policy = "{\"scope\":\"x:" + key + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        // URL_SAFE and NO_WRAP keep the encoded policy on one line with no characters that need
        // escaping, so it can sit inside the JSON string built by the tests.
        return "ak:sign:" + Base64.encodeToString(policy.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Test
    public void videoIsPlayedUploadedAndItsLinkShared() throws Exception {
        File video = tmp.newFile("video_1.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Known bytes, so the upload body can later be searched for them.
            out.write("VIDEO-BYTES".getBytes());
        }
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay. The data source is
        // built from the same path string passed as the extra, so the shadow player finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath())),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<VideoShareActivity> controller = Robolectric.buildActivity(VideoShareActivity.class,
                new Intent().putExtra(VideoShareActivity.ARGUMENT_VIDEO_PATH, video.getPath())).setup();
        VideoShareActivity activity = controller.get();
        // Runs the prepare and start callbacks posted to the main looper before playback is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mPlayerView.getPlayer().isPlaying());
        // Back from another app, the video plays again and a tap pauses it.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mPlayerView.getPlayer().isPlaying());
        activity.mPlayerView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.mPlayerView.getPlayer().isPlaying());

        // An upload the server does not ask for closes the dialog as a failed share.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"need_upload\":0}}"));
        activity.findViewById(R.id.btnShareWeibo).performClick();
        // Waits until the latest toast shows the share-failed text.
        MainTestSupport.waitUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Consumes the first share's token request, so the takeRequest below sees the second
        // share's request.
        server.takeRequest();

        server.enqueue(new MockResponse().setBody("{\"data\":{\"need_upload\":1,\"token\":\"" + qiniuToken("android/v.mp4")
                + "\",\"key\":\"android/v.mp4\"}}"));
        server.enqueue(new MockResponse().addHeader("X-Reqid", "r1").addHeader("Content-Type", "application/json")
                .setBody("{\"data\":{\"key\":\"android/v.mp4\",\"width\":480,\"height\":480}}"));
        activity.findViewById(R.id.btnShareWeibo).performClick();
        RecordedRequest token = server.takeRequest(5, TimeUnit.SECONDS);
        // The name is video_ followed by exactly 14 digits and .mp4, with the prefix android.
        assertTrue(token.getPath(), token.getPath().matches("/v1/supports/uptoken\\?name=video_\\d{14}\\.mp4&prefix=android"));
        Intent shared = null;
        // Up to 250 rounds of a 20 ms sleep plus a looper idle, about 5 s, until a started
        // activity appears. The network work runs off the main thread, so real time must pass.
        for (int i = 0; i < 250 && shared == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shared = shadowOf(activity).getNextStartedActivity();
        }
        // After the token request, the next request recorded is the upload.
        RecordedRequest upload = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", upload.getMethod());
        assertTrue(upload.getBody().readUtf8().contains("VIDEO-BYTES"));
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.sina.weibo", shared.getPackage());
        // The link holds the key without its .mp4 ending, plus the 480 width and height from the
        // upload reply.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("player.html?u=android/v&w=480&h=480"));
    }
}
