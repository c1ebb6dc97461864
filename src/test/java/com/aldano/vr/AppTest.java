package com.aldano.vr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.VrApiServer;

/**
 * Base of the tests: starts the stand-in VR API server once and points the app at it through the
 * JVM's proxy setting (the app's own addresses stay as written), and lets the main looper run
 * while the app waits for the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static VrApiServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = VrApiServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Opens the activity that the given one started last, once it has started one. */
    public static <A extends Activity> A next(final Activity from, Class<A> type) throws Exception {
        Intent intent = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return Shadows.shadowOf(from).getNextStartedActivity();
            }
        });
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown TextViews under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
