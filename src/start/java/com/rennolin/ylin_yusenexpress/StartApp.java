/*
 * Runs the app under Robolectric against a local TmsServer loaded from stubs/sample-data.txt, then
 * prints what the first real screen shows. The server's address goes into the default preferences
 * under server_url. SplashForm is then built and the main looper is advanced one second so its
 * delayed start fires. The intent it started is built as an activity, and that activity's visible
 * texts are printed.
 */
package com.rennolin.ylin_yusenexpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tms.TmsServer;

/**
 * Starts the app in its host, Robolectric (the README's start command): the TMS stand-in from
 * stubs/ on a loopback port, the app pointed at it, the launcher activity, the splash time run
 * out, then the screen that opened and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The URL below is built from server.port(), not from the 0 passed here.
        TmsServer server = TmsServer.start(0, Paths.get("stubs/sample-data.txt"));
        try {
            // commit() writes synchronously, so server_url is stored before SplashForm is created.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("server_url", "http://127.0.0.1:" + server.port()).commit();
            SplashForm splash = Robolectric.buildActivity(SplashForm.class).setup().get();
            System.out.println("Launched SplashForm; TMS stand-in at http://127.0.0.1:" + server.port());
            // Without advancing the main looper 1000 ms, the splash would not yet have started its
            // next screen and nextStarted would have nothing to return.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Intent next = TmsTestBase.nextStarted(splash);
            // The intent names its target only by class name, so the class is loaded reflectively;
            // the intent itself is passed on so the screen gets its extras.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("Screen opened: " + screen.getSimpleName());
            printTexts(opened.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with its
     * whole subtree. A TextView prints its text, or its hint in brackets when the text is empty.
     * Other groups recurse into their children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
