package com.zenrelin.ocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenrelin.ocamera.util.RecommendTextUtil;
import com.zenrelin.ocamera.util.StorageManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start(8090);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void appStartsAndRequestsCarryHeaders() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull(app.getDefaultFont());
        StorageManager.putString(app, "Visitor_Id", "visitor-1");
        server.enqueue(new MockResponse().setBody("{\"data\":[\"一\",\"二\"]}"));

        RecommendTextUtil.getRecommendText(app);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/v1/supports/texts", request.getPath());
        assertEquals("Ocamera/Android/1.16", request.getHeader("User-Agent"));
        assertEquals("YOUR_SECRET_KEY", request.getHeader("Secret-Key"));
        assertEquals("visitor-1", request.getHeader("Visitor-Id"));
        for (int i = 0; i < 100 && StorageManager.getString(app, "recommendText").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[\"一\",\"二\"]", StorageManager.getString(app, "recommendText"));
    }
}
