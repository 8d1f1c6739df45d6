/*
 * Drives the feedback screen through Robolectric against a MockWebServer on port 8090. Each test
 * opens the screen from the settings screen's feedback entry, fills the edit fields and clicks
 * submit. It then checks the request, the toast and whether the screen finished: a success needs a
 * queued JSON body, a server error a 500, and an empty form must send nothing.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenrelin.ocamera.R;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final MockWebServer server = new MockWebServer();
    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        // Fixed port, where these tests expect the app's requests to go; start throws if a server
        // from another test still holds it.
        server.start(8090);
        // Opened from the settings screen, as the user does.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivityTest.click(settings, "意见反馈");
        // The intent started by the settings click is reused, so the feedback screen gets whatever
        // extras settings passes.
        Intent open = shadowOf(settings).getNextStartedActivity();
        activity = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Lets ButterKnife's click debouncer re-enable itself, or later tests' clicks are dropped.
        shadowOf(Looper.getMainLooper()).idle();
        server.shutdown();
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        // Queued before the click; with nothing queued, the default dispatcher would leave the
        // request waiting.
        server.enqueue(new MockResponse().setBody("{}"));
        activity.contentEdit.setText("很好用");
        activity.mobileEdit.setText("13800000000");
        activity.findViewById(R.id.submit_text).performClick();

        // The request is sent off the main thread, so this waits up to 5 s for it.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /v1/supports/feedbacks HTTP/1.1", request.getRequestLine());
        JSONObject form = new JSONObject(request.getBody().readUtf8());
        assertEquals("很好用", form.getString("content"));
        assertEquals("13800000000", form.getString("mobile"));
        assertEquals("16", form.getString("version"));
        // Finishing happens once the response is posted back to the main looper, so the test idles
        // until then instead of asserting at once.
        SettingsActivityTest.idleUntil(() -> activity.isFinishing());
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        activity.findViewById(R.id.submit_text).performClick();
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        // Zero requests shows the empty check runs before any network call.
        assertEquals(0, server.getRequestCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aServerErrorShowsItsMessageAndKeepsTheScreen() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        activity.contentEdit.setText("闪退");
        activity.findViewById(R.id.submit_text).performClick();
        // The failure toast arrives asynchronously; only its status prefix is checked, and the
        // full text is the assertion message.
        SettingsActivityTest.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("HTTP 500"));
        assertFalse(activity.isFinishing());
    }
}
