/*
 * Walks the app screen by screen: each activity is built from the intent the previous one started.
 * The walk stops at the first PackagePickerActivity and prints its tiles. A screen that starts
 * nothing within 10 s fails the run.
 */
package com.melnonia.alliandmax;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start command (README), not a test: the app under Robolectric as the device, from the
 * manifest's launcher activity to the package picker, with the backend stand-in on this machine.
 */
public class AppStart extends AppTest {
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the started class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opening " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        // If backend.port is unset, getInteger gives null and unboxing it throws
        // NullPointerException.
        HttpServer backend = BackendServer.start(Integer.getInteger("backend.port"));
        Activity screen = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        while (!(screen instanceof PackagePickerActivity)) {
            Intent next = null;
            // Runs up to 100 rounds of 100 ms. The real sleeps let background work finish, and
            // idleFor moves the main looper's clock so that delayed posts run.
            for (int waited = 0; next == null && waited < 10000; waited += 100) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(screen).getNextStartedActivity();
            }
            assertNotNull(screen + " opened nothing", next);
            screen = open(next);
        }
        System.out.println("Package picker tiles: " + tiles(screen));
        backend.stop(0);
    }
}
