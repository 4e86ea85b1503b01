/*
 * Each test builds a SplashActivity and lets its backend calls and timers finish. It then checks
 * that the splash started exactly one PackagePickerActivity and logged a Game Started event whose
 * UserID matches the Crashlytics user. Tests run with and without the local backend and read the
 * stored id back through RendererWrapper.ni_getUID.
 */
package com.melnonia.alliandmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class LaunchTest extends AppTest {
    private static final String BACKEND = Constants.protocol + "://" + Constants.server;

    /** Launches the splash, waits for its backend calls and lets its timers run out. */
    private Object launch(String expectedUid, int expectedDays) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs at most 400 rounds of 25 ms, about 10 s of real time, each running due main-looper
        // work, until the splash's count of pending calls is 0.
        for (int i = 0; i < 400 && splash.itsNumberOfAsyncCallsToWaitFor > 0; i++) {
            Thread.sleep(25);
            idle();
        }
        // Moves the main looper's clock 6 s, so anything the splash posted with a delay of up to 6
        // s runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        ShadowActivity shadow = shadowOf(splash);
        assertEquals(PackagePickerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A second started activity would show here; null means only the picker was started.
        assertNull(shadow.getNextStartedActivity());
        // Uses remove rather than get, so a second launch in the same test finds its own event at
        // index 0.
        AnswersEvent<?> started = Answers.getInstance().events.remove(0);
        assertEquals("Game Started", started.name);
        // The expected int is boxed to Integer, so the attribute must be stored as an Integer for
        // equals to hold.
        assertEquals(expectedDays, started.attributes.get("daysSinceInstall"));
        Object uid = started.attributes.get("UserID");
        assertEquals(uid, Crashlytics.userIdentifier);
        // A null expectedUid skips this check on a first launch, whose id comes from the backend
        // at random.
        if (expectedUid != null) {
            assertEquals(expectedUid, uid);
        }
        return uid;
    }

    @Test
    public void firstLaunchStoresTheIssuedIdAndTheNextKeepsIt() throws Exception {
        HttpServer backend = BackendServer.start(Integer.getInteger("backend.port"));
        try {
            Object uid = launch(null, 0);
            assertEquals(uid, new RendererWrapper(context).ni_getUID());
            launch(uid.toString(), 0);
            assertEquals(uid, new RendererWrapper(context).ni_getUID());
        } finally {
            backend.stop(0);
        }
    }

    @Test
    public void withNoServerTheSplashMovesOnAsNobody() throws Exception {
        // No server is started, so the splash reports the user as nobody with -1 days and stores
        // an empty id.
        launch("nobody", -1);
        assertEquals("", new RendererWrapper(context).ni_getUID());
    }

    @Test
    public void backendCallsGiveTheKeysValueOrNoResult() throws Exception {
        HttpServer backend = BackendServer.start(Integer.getInteger("backend.port"));
        try {
            // doInBackground is called directly on the test thread with a null first argument. The
            // one servergmt.php reply gives its gmt value for key gmt and NORESULT for key uid,
            // which the reply lacks.
            String gmt = new SimpleJSONRequestTask(null, "gmt", "gmt").doInBackground(BACKEND + "/servergmt.php");
            assertTrue(gmt, gmt.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertEquals("NORESULT", new SimpleJSONRequestTask(null, "uid", "uid").doInBackground(BACKEND + "/servergmt.php"));
        } finally {
            backend.stop(0);
        }
    }
}
