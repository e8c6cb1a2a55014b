/*
 * Runs the app's main screen as a plain program and shows what it displays. main hands the
 * Launcher class to JUnitCore, so the Robolectric runner builds the Android environment, and the
 * process exit code reports the result. The single test installs WifiFixture data, creates
 * MainActivity and lets it poll for about four seconds. It then prints every visible text and
 * writes a PNG of the whole window.
 */
package com.quasarel.wifiinfoclassic;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts MainActivity under Robolectric with the stand-in Wi-Fi data, lets a few poll cycles run,
 * prints the texts on the screen and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2400dp")
public class Launcher {

    public static void main(String[] args) {
        // runClasses honours @RunWith, so start() runs inside Robolectric even when launched from
        // main.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 1 on any failure, including an exception thrown by start, after the failure
        // traces have been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Walks the view tree depth-first in child order, so texts print in layout order. Hidden or
     * empty TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        // Installed before the activity is built, so its very first poll already sees the
        // connection.
        WifiFixture.install(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Forty rounds of a 100 ms sleep followed by idle give about 4 s. The sleep gives
        // background work real time, and idle runs the main-thread callbacks it has posted.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = controller.get().getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's size after setup() laid it out. The tall qualifier in
        // @Config sets that size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        // Ends the lifecycle so the activity does not keep polling after the screenshot, as the
        // GUI tests' base class also does.
        controller.pause().stop().destroy();
    }
}
