/*
 * Robolectric tests that start the real App and let three startup network jobs run against a
 * MockWebServer: the recommended-text request with its headers, the filter list and its LUT
 * download, and the choice and download of the welcome image. setUp and tearDown start and stop
 * the server around each test. Downloads go through FileDownloader's service, which
 * bindDownloadService binds in process. await polls the stored results while running the main
 * looper.
 */
package com.zenrelin.ocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.umeng.socialize.sina.helper.MD5;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.FilterDownloadUtil;
import com.zenrelin.ocamera.model.WelcomeImageDataModel;
import com.zenrelin.ocamera.util.RecommendTextUtil;
import com.zenrelin.ocamera.util.WelcomeImageUtil;
import com.zenrelin.ocamera.util.StorageManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // A fixed port, because the URLs the tests expect and serve are built on it; setUp fails
        // if the port is taken.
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
        // Stored before the request so that the Visitor-Id header checked below can echo it.
        StorageManager.putString(app, "Visitor_Id", "visitor-1");
        // A queued response is consumed by the first request, here the one for the texts.
        server.enqueue(new MockResponse().setBody("{\"data\":[\"一\",\"二\"]}"));

        RecommendTextUtil.getRecommendText(app);
        // Returns null after 5 s without a request, and the next line then fails with a
        // NullPointerException.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/v1/supports/texts", request.getPath());
        assertEquals("Ocamera/Android/1.16", request.getHeader("User-Agent"));
        assertEquals("YOUR_SECRET_KEY", request.getHeader("Secret-Key"));
        assertEquals("visitor-1", request.getHeader("Visitor-Id"));
        // The text is stored asynchronously, so the test waits until the stored value is
        // non-empty.
        await(() -> !StorageManager.getString(app, "recommendText").isEmpty());
        // The whole data array is kept as its JSON text.
        assertEquals("[\"一\",\"二\"]", StorageManager.getString(app, "recommendText"));
    }

    @Test
    public void filterListIsCachedAndItsLutDownloadsOnWifi() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(App.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, the condition this test's LUT download runs
        // under.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        bindDownloadService(app);
        final String lut = "http://localhost:8090/files/lut.png";
        // A dispatcher answers by path: the filter list gets one filter whose lut_image points
        // back at this server, and any other request (the LUT) gets the body LUT.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v1/supports/filters")) {
                    return new MockResponse().setBody("{\"data\":[{\"id\":\"20001\",\"name\":\"原色\",\"lut_image\":\"" + lut + "\"}]}");
                }
                return new MockResponse().setBody("LUT");
            }
        });

        FilterDownloadUtil.getFilterInfo(app);
        // The new-filter guide flag, keyed by the filter's name, is the sign this test waits for.
        await(() -> "1".equals(StorageManager.getString(app, "guideNewFilter原色")));
        assertTrue(StorageManager.getString(app, "filterInfo").contains("20001"));
        // The LUT is stored under the filter folder as the MD5 hex of its URL plus .ocm.
        assertEquals("LUT", new String(java.nio.file.Files.readAllBytes(
                new File(FileUtil.getFilterFilePath(), MD5.hexdigest(lut) + ".ocm").toPath()), "UTF-8"));
    }

    @Test
    public void welcomeImageOfTheCurrentAdIsCachedAndDownloaded() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        bindDownloadService(app);
        final String url = "http://localhost:8090/files/welcome.png";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v1/supports/ad")) {
                    // Ad 1 ended at end_time 1 and ad 2 ends far in the future, so only ad 2 is
                    // current and the model below must carry id 2.
                    return new MockResponse().setBody("{\"data\":{\"ads\":["
                            + "{\"id\":1,\"url\":\"http://localhost:8090/files/old.png\",\"begin_time\":0,\"end_time\":1},"
                            + "{\"id\":2,\"url\":\"" + url + "\",\"begin_time\":0,\"end_time\":4102444800}]}}");
                }
                // Every other request gets a real PNG, so the downloaded file can be decoded into
                // a bitmap.
                return new MockResponse().setBody(new okio.Buffer().write(png()));
            }
        });

        WelcomeImageUtil.getLastWelcomeImage(app);
        // Cached as the MD5 hex of the URL plus .jpg, although the bytes are PNG.
        final File image = new File(FileUtil.getWelcomeImagePath(), MD5.hexdigest(url) + ".jpg");
        // length() is 0 while the file is missing, so this also waits for the file to appear.
        await(() -> image.length() > 0);
        WelcomeImageDataModel model = WelcomeImageUtil.getLoadImage(app);
        assertEquals(2, model.id);
        assertNotNull(model.bitmap);
    }

    private static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A transparent 4×4 bitmap; PNG is lossless, so the quality value has no effect.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * FileDownloader runs its downloads in a service: hand its binder to bindService. In one process
     * the service's messages must reach FileDownloader's own gate, which it sets only on its first
     * use in the JVM; a new service takes them over.
     */
    public static void bindDownloadService(Application app) {
        // The service is created inside the test's process, and its binder is what bindService
        // returns for that component.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        // Points the snapshot flow at a new gate, so this service's messages reach
        // FileDownloader's callbacks.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /**
     * Checks the condition first, then up to 250 rounds of a 20 ms sleep plus a main-looper idle,
     * about 5 s at most. It returns quietly on timeout, so the caller's assertions report the
     * failure.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
