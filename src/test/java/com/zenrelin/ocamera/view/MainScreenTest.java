/*
 * Checks how the main screen hosts its tabs: which fragment is visible at start, with the camera
 * start flag, after tab clicks and after recreation. It also tests how FragmentController removes
 * fragments, the two-press back exit, and that start-up requests reach five support endpoints.
 * Visibility is looked up by fragment tag, and a tab counts as selected when its label has exactly
 * the colour 0xff111111. Clicks go through MainTestSupport.click, so the main looper is idled
 * after each one.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.framework.FragmentController;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.fragment.GalleryFragment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Returns false both when no fragment has the tag and when one is added but hidden.
     */
    private static boolean shown(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    private static void click(MainActivity activity, int id) {
        MainTestSupport.click(activity.findViewById(id));
    }

    private static boolean selected(MainActivity activity, int id) {
        // Any other colour, including one that differs only in alpha, reads as unselected.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor() == 0xff111111;
    }

    @Test
    public void startsOnGallery() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity, "GalleryFragment"));
        assertTrue(selected(activity, R.id.tab_gallery));
    }

    @Test
    public void startsOnCameraWhenAsked() {
        // Set before the activity is built, since the start tab is chosen during setup.
        StorageManager.putBoolean(RuntimeEnvironment.getApplication(), "IS_START_CAMERA", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity, "CameraFragment"));
        assertFalse(shown(activity, "GalleryFragment"));
    }

    @Test
    public void switchesTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.tab_camera);
        assertTrue(shown(activity, "CameraFragment") && !shown(activity, "GalleryFragment"));
        click(activity, R.id.tab_video);
        assertTrue(shown(activity, "VideoFragment") && selected(activity, R.id.tab_video));
        // Choosing video removes the camera fragment instead of hiding it; the gallery check below
        // shows the same for video.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("CameraFragment"));
        click(activity, R.id.tab_gallery_view);
        assertTrue(shown(activity, "GalleryFragment") && selected(activity, R.id.tab_gallery));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("VideoFragment"));
    }

    @Test
    public void removeFragmentTakesOffShownAndStackedFragments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment gallery = activity.getSupportFragmentManager().findFragmentByTag("GalleryFragment");
        // First case: the gallery fragment shown at start-up.
        FragmentController.removeFragment(activity.getSupportFragmentManager(), gallery);
        assertFalse(gallery.isAdded());
        Fragment stacked = new Fragment();
        // Second case: a fragment added through addFragment into the home container.
        FragmentController.addFragment(activity.getSupportFragmentManager(), stacked, R.id.fl_activity_home_fragment_container);
        FragmentController.removeFragment(activity.getSupportFragmentManager(), stacked);
        assertFalse(stacked.isAdded());
        // No back stack entry is left behind by the add and remove.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void tabSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the full destroy and create cycle with saved state, as a configuration change does.
        controller.recreate();
        // The restored gallery is reused, not joined by a second one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GalleryFragment).count());
        click(controller.get(), R.id.tab_camera);
        controller.recreate();
        // The restored camera tab only settles after the main looper runs its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selected(controller.get(), R.id.tab_camera));
        assertTrue(shown(controller.get(), "CameraFragment"));
    }

    @Test
    public void backTwiceExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only warns; the second press is what finishes.
        activity.onBackPressed();
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startUpFetchersRun() throws Exception {
        // Concurrent set: the dispatcher adds from the server's threads while the test thread
        // reads the size, and repeated calls to one endpoint count once.
        final Set<String> paths = new ConcurrentSkipListSet<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The query string is cut off, so each endpoint counts once whatever parameters it
                // was called with.
                paths.add(request.getPath().replaceAll("\\?.*", ""));
                // The version endpoint gets a body with a numeric data.version; every other path
                // gets an empty JSON object.
                return new MockResponse().setBody(request.getPath().contains("version") ? "{\"data\":{\"version\":1}}" : "{}");
            }
        });
        server.start(8090);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Five distinct paths, one per endpoint checked below; times out after about 5 s.
            MainTestSupport.waitUntil(() -> paths.size() == 5);
        } finally {
            // Shut down in finally, so a timeout still frees port 8090 for later tests.
            server.shutdown();
        }
        // The path set is the failure message, so a missing endpoint shows what did arrive.
        assertTrue(paths.toString(), paths.containsAll(java.util.Arrays.asList("/v1/supports/version",
                "/v1/supports/filters", "/v1/supports/fonts", "/v1/supports/texts", "/v1/supports/ad")));
    }
}
