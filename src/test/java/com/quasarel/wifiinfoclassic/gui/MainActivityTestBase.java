/*
 * Base for the GUI tests, which share one setup and teardown. Each test first gets WifiFixture
 * data. start builds MainActivity and waits until the first poll has filled the SSID line.
 * stopMonitor then ends the lifecycle. controller and activity are set only by start, so teardown
 * skips tests that never started the activity.
 */
package com.quasarel.wifiinfoclassic.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jjoe64.graphview.f;
import com.quasarel.wifiinfoclassic.MainActivity;
import com.quasarel.wifiinfoclassic.WifiFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity on the stand-in Wi-Fi data and stops its monitor afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainActivityTestBase {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void installWifi() throws Exception {
        WifiFixture.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopMonitor() {
        // Null when the test built its view without starting the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The "SSID: " prefix shows the monitor has updated the screen at least once.
        await(() -> text(com.quasarel.wifiinfoclassic.R.id.textViewSsid).startsWith("SSID: "));
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, for at most 8 s.
     */
    static void await(BooleanSupplier condition) {
        // At most 320 rounds × 25 ms of sleep, about 8 s. The condition is checked before each
        // round, so a condition that already holds costs nothing.
        for (int i = 0; i < 320 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // After a timeout this fails with no message, so the caller's condition is the only clue.
        assertTrue(condition.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    f graph(int frameId) {
        // Casts the frame's first child to f. A frame with no child gives null.
        return (f) ((FrameLayout) activity.findViewById(frameId)).getChildAt(0);
    }
}
