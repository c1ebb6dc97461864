package com.aldano.vr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.server.api.API_Login;
import com.aldano.vr.server.api.API_Regist;
import com.aldano.vr.server.entry.LoginResult;
import com.aldano.vr.server.entry.User;
import com.aldano.vr.server.net.SignRequestParams;
import com.google.gson.Gson;

import com.lzy.okhttputils.OkHttpUtils;

import com.karumi.dexter.Dexter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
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
    private static int phones = (int) (System.nanoTime() % 1000000);

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = VrApiServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
    }

    /**
     * Dexter keeps the application it was first given, and a request left open, for the life of the
     * JVM; each test gets it anew on its own application, as a new process would.
     */
    @Before
    public void restartDexter() throws Exception {
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Dexter.initialize(RT.application);
    }

    /** RT.getUserInfo() after a login must not land on the next test's user. */
    @After
    public void dropUserRefresh() {
        OkHttpUtils.getInstance().cancelTag("RT");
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

    /** A callback that keeps the server's answer; await() runs the looper until it has come. */
    public static class Answer extends StringResponseCallback {
        public String body;
        public int code;
        public boolean fromCache;
        private boolean done;

        @Override
        public boolean onStringResponse(String result, int code, String msg, int id, boolean fromCache) {
            this.body = result;
            this.code = code;
            this.fromCache = fromCache;
            done = true;
            return false;
        }

        public Answer await() throws Exception {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }

    /** A mobile number that no test has used yet. */
    public static String newPhone() {
        return "139" + String.format("%08d", ++phones);
    }

    /** Registers a new user with the code the server sent, logs it in and keeps it as RT's user. */
    public static User newUser(String phone, String password) throws Exception {
        Answer code = new Answer();
        API_Login.ins().getVerifyCode(phone, VrApiServer.CODE_REGISTER, "test", code);
        code.await();
        Answer register = new Answer();
        API_Regist.ins().phoneReg(phone, VrApiServer.lastCode(phone, VrApiServer.CODE_REGISTER),
                SignRequestParams.MDString(password), "test", register);
        register.await();
        Answer login = new Answer();
        API_Login.ins().login(phone, SignRequestParams.MDString(password), "test", login);
        User user = new Gson().fromJson(login.await().body, LoginResult.class).getData().getUser();
        RT.setUser(user);
        return user;
    }
}
