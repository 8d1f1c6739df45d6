/*
 * Starts VideoOperationActivity, MediaOperationActivity, MediaShareActivity and InputTextActivity
 * directly from intents carrying their extras, with video files that ShadowMediaPlayer has been
 * told how to play. The helpers build an activity, click views and idle the main looper, so work
 * posted by a click has run before each assertion. The tests flip the white and black cover and
 * the 16:9 ratio, save and check the file handed to VideoShareActivity, open and close the share
 * panel, and play and replay a shared video. They also upload through a MockWebServer on port 8090
 * before a share intent is sent.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yixia.camera.FFMpegUtils;
import com.yixia.camera.MediaRecorderFilter;
import com.yixia.camera.model.MediaObject;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.widget.VideoView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The screens from older versions, started directly with their extras. */
@RunWith(RobolectricTestRunner.class)
public class OldVideoScreensTest {

    @Before
    public void setUp() {
        // AsyncTask work runs at once; its result still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs everything due on the main looper now, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String playable(File file) throws Exception {
        // Parent folders are made first, since Files.write does not create them.
        file.getParentFile().mkdirs();
        // The bytes are just a marker naming the file; the save test compares them byte for byte
        // with the output.
        Files.write(file.toPath(), ("video " + file.getName()).getBytes());
        // Registers a 1000 ms duration and no preparation delay for this path; without it the
        // shadow player has no media info for the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file.getPath();
    }

    private static int coverRes(Activity activity) {
        // The resource id the cover background was created from, so drawables are compared by id
        // instead of by pixels.
        return shadowOf(activity.findViewById(R.id.cover_image).getBackground()).getCreatedFromResId();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass points the given intent at the screen, so callers pass only extras.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // Idled once, so work the screen posts while starting has run before the test looks at it.
        idle();
        return activity;
    }

    /** A MediaObject recorded and transcoded by the VCamera stand-in, saved as JSON like VideoFragment does. */
    private static String mediaObjectFile() throws Exception {
        MediaRecorderFilter recorder = new MediaRecorderFilter();
        MediaObject media = recorder.setOutputDirectory("1", new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec").getPath());
        recorder.startRecord();
        recorder.stopRecord();
        // Produces the temp video file that is registered with the player next.
        FFMpegUtils.videoTranscoding(media, media.getOutputTempVideoPath(), 480, false);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getOutputTempVideoPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The 16:9 file beside it is registered as well, so the player can prepare that source if
        // a screen points there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(media.getOutputDirectory(), "temp_16_9.mp4").getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Stored as Gson JSON at the object's own file path, which is what the obj extra carries.
        Files.write(new File(media.getObjectFilePath()).toPath(), new Gson().toJson(media).getBytes());
        return media.getObjectFilePath();
    }

    @Test
    public void videoOperationTogglesCover() throws Exception {
        String path = playable(new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4"));
        VideoOperationActivity activity = start(VideoOperationActivity.class, new Intent().putExtra(VideoOperationActivity.VIDEO_PATH, path));
        TextView color = activity.findViewById(R.id.text_font_color);
        assertEquals("白", color.getText().toString());

        // Each toggle flips the label and the cover drawable together; two clicks return to the
        // start.
        click(activity, R.id.btnWhiteBlack);
        assertEquals("黑", color.getText().toString());
        assertEquals(R.drawable.common_main_pic_cover_black, coverRes(activity));
        click(activity, R.id.btnWhiteBlack);
        assertEquals("白", color.getText().toString());
        assertEquals(R.drawable.common_main_pic_cover_white, coverRes(activity));
    }

    @Test
    public void videoOperationSaveComposesAndOpensVideoShare() throws Exception {
        String path = playable(new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4"));
        // With BG_TYPE 2 passed, saving writes Theme/pic_black.png into the cache, as checked
        // below.
        VideoOperationActivity activity = start(VideoOperationActivity.class, new Intent()
                .putExtra(VideoOperationActivity.VIDEO_PATH, path).putExtra(VideoOperationActivity.BG_TYPE, 2));

        click(activity, R.id.btn_save);
        // Save starts the share screen directly; getNextStartedActivity returns null if nothing
        // was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), next.getComponent().getClassName());
        String out = next.getStringExtra(VideoShareActivity.ARGUMENT_VIDEO_PATH);
        // The output is a new video_*.mp4 file under an ocamera folder, not the input path.
        assertTrue(out.matches(".*/ocamera/video_.*\\.mp4"));
        // Same bytes as the input, so here the output carries the recorded video unchanged.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(new File(out).toPath()));
        assertTrue(new File(activity.getCacheDir(), "Theme/pic_black.png").isFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediaOperationTogglesCoverAndRatio() throws Exception {
        MediaOperationActivity activity = start(MediaOperationActivity.class, new Intent().putExtra("obj", mediaObjectFile()));
        View container = activity.findViewById(R.id.containerLayout);
        // The container starts square: its height equals this width.
        int width = container.getLayoutParams().width;
        assertEquals(width, container.getLayoutParams().height);

        click(activity, R.id.btnWhiteBlack);
        assertEquals("黑", ((TextView) activity.findViewById(R.id.text_font_color)).getText().toString());
        assertEquals(R.drawable.common_main_pic_cover_black, coverRes(activity));

        click(activity, R.id.btnRatio);
        // Integer 16:9 height: a width of 480 gives 480 * 9 / 16 = 270, and multiplying first
        // loses no fraction before the division.
        assertEquals(width * 9 / 16, container.getLayoutParams().height);
        assertEquals(R.drawable.pic_black_16_9, coverRes(activity));
        click(activity, R.id.btnRatio);
        assertEquals(width, container.getLayoutParams().height);
        // The second ratio click restores both the square height and the square black cover,
        // keeping the colour chosen earlier.
        assertEquals(R.drawable.common_main_pic_cover_black, coverRes(activity));
    }

    @Test
    public void mediaOperationSaveHandsFileToVideoShare() throws Exception {
        MediaOperationActivity activity = start(MediaOperationActivity.class, new Intent().putExtra("obj", mediaObjectFile()));
        // One second of looper time lets the screen's delayed start-up work run before save is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        click(activity, R.id.btn_save);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), next.getComponent().getClassName());
        String out = next.getStringExtra(VideoShareActivity.ARGUMENT_VIDEO_PATH);
        // Only the start of the output is checked: it must begin with the content of recorded part
        // 0.
        assertTrue(new String(Files.readAllBytes(new File(out).toPath())).startsWith("stand-in video part 0"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediaOperationShareOpensSharePanel() throws Exception {
        MediaOperationActivity activity = start(MediaOperationActivity.class, new Intent().putExtra("obj", mediaObjectFile()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        click(activity, R.id.btn_share);
        // Share swaps the panels, and the operation layout becomes INVISIBLE, so it still takes up
        // its space.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.operation_layout).getVisibility());
        click(activity, R.id.btn_cancel);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.operation_layout).getVisibility());
    }

    @Test
    public void mediaSharePlaysFileAndButtonsAct() throws Exception {
        String path = playable(new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.mp4"));
        MediaShareActivity activity = start(MediaShareActivity.class, new Intent().putExtra("createMP4Path", path));
        VideoView video = activity.findViewById(R.id.record_preview);
        View play = activity.findViewById(R.id.record_play);
        // Playback starts on its own once the screen is up.
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_layout).getVisibility());

        // 2 s later the save tip is gone and the 1 s video has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.tip_layout).getVisibility());
        assertFalse(video.isPlaying());
        // With the video over, the play button shows again.
        assertEquals(View.VISIBLE, play.getVisibility());

        // Tapping the preview restarts playback and hides the play button.
        click(activity, R.id.record_preview);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        click(activity, R.id.btnShareWechat);
        // With no app installed for that share target, the screen shows a toast instead of
        // sharing.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btn_cancel);
        assertTrue(activity.isFinishing());
    }

    /** Taps the share button while the backend answers the token and the upload; returns what was shared. */
    private static Intent sharedAfterUpload(MockWebServer server, Activity activity, int button) throws Exception {
        // The first queued answer goes to the upload-token request: need_upload 1, with a token
        // from VideoShareActivityTest's helper for the key android/v.mp4.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"need_upload\":1,\"token\":\""
                + VideoShareActivityTest.qiniuToken("android/v.mp4") + "\",\"key\":\"android/v.mp4\"}}"));
        // The second answer is the upload result, with a request id header and a JSON content
        // type, giving the key, a 480 by 480 size and the uploaded URL.
        server.enqueue(new MockResponse().addHeader("X-Reqid", "r1").addHeader("Content-Type", "application/json")
                .setBody("{\"data\":{\"key\":\"android/v.mp4\",\"width\":480,\"height\":480,\"url\":\"http://localhost:8090/uploads/android/v.mp4\"}}"));
        activity.findViewById(button).performClick();
        Intent shared = null;
        // Polls up to 250 times at 20 ms, about 5 s, idling each time so results posted by the
        // upload can reach the main thread and start the share activity.
        for (int i = 0; i < 250 && shared == null; i++) {
            Thread.sleep(20);
            idle();
            shared = shadowOf(activity).getNextStartedActivity();
        }
        // Requests are checked in the order they arrived: first the token request with its query
        // string, then the upload POST.
        assertTrue(server.takeRequest(1, TimeUnit.SECONDS).getPath().startsWith("/v1/supports/uptoken?"));
        assertEquals("POST", server.takeRequest(1, TimeUnit.SECONDS).getMethod());
        return shared;
    }

    @Test
    public void shareButtonsUploadTheVideoThenShare() throws Exception {
        MockWebServer server = new MockWebServer();
        // One server serves both screens; each sharedAfterUpload call queues its own pair of
        // responses.
        server.start(8090);
        try {
            String path = playable(new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.mp4"));
            MediaShareActivity share = start(MediaShareActivity.class, new Intent().putExtra("createMP4Path", path));
            assertEquals("com.sina.weibo", sharedAfterUpload(server, share, R.id.btnShareWeibo).getPackage());

            MediaOperationActivity operation = start(MediaOperationActivity.class, new Intent().putExtra("obj", mediaObjectFile()));
            // As in the save test, one second of looper time passes before the share panel is
            // opened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            click(operation, R.id.btn_share);
            assertEquals("com.sina.weibo", sharedAfterUpload(server, operation, R.id.btnShareWeibo).getPackage());
        } finally {
            // Shut down in finally, so the port is free for other tests even after a failed
            // assertion.
            server.shutdown();
        }
    }

    @Test
    public void inputTextOpens() {
        InputTextActivity activity = start(InputTextActivity.class, new Intent());
        // Only checks that the screen starts from an empty intent and does not finish at once.
        assertFalse(activity.isFinishing());
    }
}
