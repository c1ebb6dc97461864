/*
 * Robolectric tests that drive the account screens against the test server. They type into fields,
 * tap ripples, and wait for toasts, logged-in users or finished screens, then cross-check results
 * with direct API calls. Social sign-in is steered through umeng.* system properties, which are
 * cleared after each test, and every test starts logged out.
 */
package com.aldano.vr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldano.vr.server.api.API_Login;
import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.entry.LoginResult;
import com.aldano.vr.server.entry.User;
import com.aldano.vr.server.entry.UserInfoResult;
import com.aldano.vr.server.net.SignRequestParams;
import com.aldano.vr.ui.activity.GetPasswordActivity;
import com.aldano.vr.ui.activity.LoginActivity;
import com.aldano.vr.ui.activity.ModifyPasswordActivity;
import com.aldano.vr.ui.activity.RegisterActivity;
import com.aldano.vr.ui.activity.SafeCenterActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.VrApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login by phone or social platform, register, forgotten password, safe centre. */
public class AccountTest extends AppTest {

    /**
     * Starts every test with no user, so loggedIn can only pass on a login the test itself made.
     */
    @Before
    public void loggedOut() {
        RT.setUser(null);
    }

    /**
     * signInAs sets these properties; clearing them keeps one test's social account out of the
     * next.
     */
    @After
    public void clearSocialAccount() {
        for (String key : new String[]{"umeng.uid", "umeng.name", "umeng.iconurl", "umeng.token"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        String phone = newPhone();
        newUser(phone, "pass15");
        // newUser leaves the new account logged in, so it is cleared before the login screen
        // opens.
        RT.setUser(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.lg_input_mobile, phone);
        type(login, R.id.lg_input_vertify, "wrong15");
        tap(login, R.id.lg_login_ripple);
        // A wrong password must show the server's message and leave no user set.
        awaitToast("密码错误");
        assertNull(RT.getUser());
        // Only the password field changes; the same screen retries with the right password.
        type(login, R.id.lg_input_vertify, "pass15");
        tap(login, R.id.lg_login_ripple);
        assertEquals(phone, loggedIn(login).getPhone());
    }

    @Test
    public void loginThroughSocialPlatforms() throws Exception {
        // nanoTime gives an openid that earlier tests against the same long-lived server have not
        // used.
        String openid = "open" + System.nanoTime();
        signInAs(openid, "小鱼", "http://img.example.com/fish.png", "token-a");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking lg_qq signs in with the account set by signInAs.
        login.findViewById(R.id.lg_qq).performClick();
        int uid = loggedIn(login).getUid();
        Answer info = new Answer();
        // Reads the user back from the server to check that the social name and avatar were
        // stored.
        API_User.ins().getUserInfo(uid, "test", info);
        User kept = new Gson().fromJson(info.await().body, UserInfoResult.class).getData();
        assertEquals("小鱼", kept.getUsername());
        assertEquals("http://img.example.com/fish.png", kept.getHeadpic());

        // the same QQ account with a new token is the same user; WeChat is another account
        RT.setUser(null);
        signInAs(openid, "小鱼", "http://img.example.com/fish.png", "token-b");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.lg_qq).performClick();
        assertEquals(uid, loggedIn(login).getUid());
        RT.setUser(null);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Same openid and properties, yet a different uid, so accounts are keyed by platform as
        // well as by openid.
        login.findViewById(R.id.lg_wx).performClick();
        assertNotEquals(uid, loggedIn(login).getUid());
    }

    @Test
    public void registerThenBackToLoginLoggedIn() throws Exception {
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register ripple starts RegisterActivity; next builds it from the intent that was
        // started.
        tap(login, R.id.lg_register_ripple);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.rgs_input_mobile, phone);
        tap(register, R.id.rgs_getvertify_ripple);
        // The code is read from the server's record instead of a text message.
        String code = awaitCode(phone, VrApiServer.CODE_REGISTER);
        final View getCode = register.findViewById(R.id.rgs_getvertify);
        // Waits until the get-code button has turned disabled after the request before filling in
        // the form.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !getCode.isEnabled();
            }
        });
        type(register, R.id.rgs_input_vertify, code);
        type(register, R.id.rgs_input_password, "pass17");
        type(register, R.id.rgs_input_password_again, "pass17");
        tap(register, R.id.rgs_register_ripple);
        // RegisterActivity finishes with a result that LoginActivity needs in order to end logged
        // in; returnResult delivers it by hand.
        returnResult(register, login);
        assertEquals(phone, loggedIn(login).getPhone());
    }

    @Test
    public void forgottenPasswordReset() throws Exception {
        String phone = newPhone();
        newUser(phone, "old18");
        RT.setUser(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // lg_getvertify_ripple on the login screen opens the password reset screen.
        tap(login, R.id.lg_getvertify_ripple);
        GetPasswordActivity reset = next(login, GetPasswordActivity.class);
        type(reset, R.id.gp_input_mobile, phone);
        tap(reset, R.id.gp_getvertify_ripple);
        type(reset, R.id.gp_input_vertify, awaitCode(phone, VrApiServer.CODE_PASSWORD));
        type(reset, R.id.gp_input_password, "new18");
        type(reset, R.id.gp_input_password_again, "new18");
        tap(reset, R.id.gp_ok_ripple);
        returnResult(reset, login);
        assertEquals(phone, loggedIn(login).getPhone());
        Answer old = new Answer();
        // The old password, hashed the way the app hashes it, must now be refused with code 1008.
        API_Login.ins().login(phone, SignRequestParams.MDString("old18"), "test", old);
        assertEquals(1008, old.await().code);
    }

    @Test
    public void safeCentreBindPhoneAndChangePassword() throws Exception {
        Answer social = new Answer();
        // Signs in through appLogin with an empty avatar to get a user with no bound phone, which
        // no_bind must then show.
        API_Login.ins().appLogin(2, "open" + System.nanoTime(), "token", "无手机", "", "test", social);
        RT.setUser(new Gson().fromJson(social.await().body, LoginResult.class).getData().getUser());
        SafeCenterActivity safe = Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, safe.findViewById(R.id.no_bind).getVisibility());
        String phone = newPhone();
        type(safe, R.id.sc_input_mobile, phone);
        safe.findViewById(R.id.sc_getvertify).performClick();
        type(safe, R.id.sc_input_vertify, awaitCode(phone, VrApiServer.CODE_BIND));
        safe.findViewById(R.id.sc_ok).performClick();
        // The bind view turns visible only after the server accepts the code, so the wait covers
        // the round trip.
        awaitShown(safe, R.id.bind);
        assertEquals(phone, ((TextView) safe.findViewById(R.id.bind)).getText().toString());
        assertEquals(View.GONE, safe.findViewById(R.id.no_bind).getVisibility());

        // The same phone, now bound, receives a password code that the modify screen uses.
        tap(safe, R.id.sc_action_ripple);
        ModifyPasswordActivity modify = next(safe, ModifyPasswordActivity.class);
        type(modify, R.id.mp_input_mobile, phone);
        tap(modify, R.id.mp_getvertify_ripple);
        type(modify, R.id.mp_input_vertify, awaitCode(phone, VrApiServer.CODE_PASSWORD));
        type(modify, R.id.mp_input_password, "pass19");
        type(modify, R.id.mp_input_password_again, "pass19");
        tap(modify, R.id.mp_save_ripple);
        awaitToast("修改成功");
        // The modify screen closes itself after success.
        assertTrue(modify.isFinishing());
        Answer login = new Answer();
        // A fresh login with the new password shows that the change reached the server.
        API_Login.ins().login(phone, SignRequestParams.MDString("pass19"), "test", login);
        assertEquals(200, login.await().code);
    }

    @Test
    public void loginAndRegisterInputChecksRefuseBeforeAsking() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.lg_login_ripple);
        // Checked before any other toast is shown, so the null really comes from this tap.
        assertNull("login stays off while both fields are empty", ShadowToast.getTextOfLatestToast());
        // Each row passes every check before its expected one: phone present, then phone format,
        // then password present.
        String[][] loginCases = {{"", "pw", "请输入手机号"}, {"12345", "pw", "手机号格式不正确"},
                {"13900000000", "", "请输入密码"}};
        for (String[] c : loginCases) {
            type(login, R.id.lg_input_mobile, c[0]);
            type(login, R.id.lg_input_vertify, c[1]);
            tap(login, R.id.lg_login_ripple);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = newPhone();
        // Replacing the leading 1 with 2 keeps 11 digits but fails the starts-with-1 format check.
        type(register, R.id.rgs_input_mobile, "2" + phone.substring(1));
        tap(register, R.id.rgs_getvertify_ripple);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // Rows walk the register checks in order (phone, format, code, password, repeat, match),
        // and each row passes every check before the one whose toast it expects.
        String[][] registerCases = {{"", "", "", "", "请输入手机号"},
                {"1390000", "", "", "", "手机号格式不正确"}, {phone, "", "pw", "pw", "请输入验证码"},
                {phone, "123456", "", "pw", "请输入密码"}, {phone, "123456", "pw", "", "请再次输入密码"},
                {phone, "123456", "pw", "pw2", "两次输入的密码不一致"}};
        for (String[] c : registerCases) {
            type(register, R.id.rgs_input_mobile, c[0]);
            type(register, R.id.rgs_input_vertify, c[1]);
            type(register, R.id.rgs_input_password, c[2]);
            type(register, R.id.rgs_input_password_again, c[3]);
            tap(register, R.id.rgs_register_ripple);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // The earlier get-code tap used the 2-prefixed number, so no code for this phone shows
        // that every refusal above happened on the device.
        assertNull("no code was asked for", VrApiServer.lastCode(phone, VrApiServer.CODE_REGISTER));
        ((CheckBox) register.findViewById(R.id.rgs_agree)).setChecked(false);
        assertFalse(register.findViewById(R.id.rgs_register).isEnabled());
    }

    @Test
    public void wrongCodeRefused() throws Exception {
        String phone = newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.rgs_input_mobile, phone);
        tap(register, R.id.rgs_getvertify_ripple);
        String code = awaitCode(phone, VrApiServer.CODE_REGISTER);
        // Picks a six-digit code certain to differ from the real one.
        type(register, R.id.rgs_input_vertify, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.rgs_input_password, "pw");
        type(register, R.id.rgs_input_password_again, "pw");
        tap(register, R.id.rgs_register_ripple);
        awaitToast("验证码错误");
        // The screen stays open for another try.
        assertFalse(register.isFinishing());
        Answer login = new Answer();
        API_Login.ins().login(phone, SignRequestParams.MDString("pw"), "test", login);
        // Login answers 1030 for the phone, showing that no account was created.
        assertEquals("not registered", 1030, login.await().code);
    }

    @Test
    public void registeredAndUnregisteredPhoneMessages() throws Exception {
        String taken = newPhone();
        newUser(taken, "pw");
        // newUser keeps the account as RT's user; it is cleared so the screens run as a guest.
        RT.setUser(null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.rgs_input_mobile, taken);
        tap(register, R.id.rgs_getvertify_ripple);
        // The get-code request is refused for a phone that is already registered.
        awaitToast("该手机号已注册");
        type(register, R.id.rgs_input_vertify, "123456");
        type(register, R.id.rgs_input_password, "pw");
        type(register, R.id.rgs_input_password_again, "pw");
        // Reset so the next wait needs a toast from the register tap, not the one left over from
        // the get-code tap.
        ShadowToast.reset();
        tap(register, R.id.rgs_register_ripple);
        awaitToast("该手机号已注册");

        String free = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.lg_input_mobile, free);
        type(login, R.id.lg_input_vertify, "pw");
        tap(login, R.id.lg_login_ripple);
        // Login and password reset each check registration, and an unknown phone gets a
        // screen-specific message.
        awaitToast("该账号未注册，请先注册");
        GetPasswordActivity reset = Robolectric.buildActivity(GetPasswordActivity.class).setup().get();
        type(reset, R.id.gp_input_mobile, free);
        tap(reset, R.id.gp_getvertify_ripple);
        awaitToast("该手机号未注册");
        // The refused request leaves the get-code button enabled.
        assertTrue(reset.findViewById(R.id.gp_getvertify).isEnabled());
    }

    @Test
    public void socialSignInFailureSaysWhy() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No umeng.* properties are set, so the lg_sina sign-in fails with a message and leaves no
        // user.
        login.findViewById(R.id.lg_sina).performClick();
        awaitToast("未配置登录账号");
        assertNull(RT.getUser());
        assertFalse(login.isFinishing());
    }

    /**
     * Sets the account that the next social button click signs in as, through the umeng.* system
     * properties.
     */
    private static void signInAs(String uid, String name, String icon, String token) {
        System.setProperty("umeng.uid", uid);
        System.setProperty("umeng.name", name);
        System.setProperty("umeng.iconurl", icon);
        System.setProperty("umeng.token", token);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view and lets its ripple play to the end. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Work posted more than 300 ms of looper time after the click is not run by this idle.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * A login counts as done only when a user is set and the screen is finishing, so a user alone
     * never passes.
     */
    private static User loggedIn(final Activity login) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RT.getUser() != null && login.isFinishing();
            }
        });
        return RT.getUser();
    }

    /**
     * Polls the server's record of the last code sent to the phone for that purpose until one
     * exists.
     */
    private static String awaitCode(final String phone, final int type) throws Exception {
        return waitFor(new Callable<String>() {
            @Override
            public String call() {
                return VrApiServer.lastCode(phone, type);
            }
        });
    }

    /**
     * Compares only the latest toast, so an older toast with the same text passes at once unless
     * ShadowToast was reset.
     */
    private static void awaitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Polls visibility because the server's answer arrives asynchronously.
     */
    private static void awaitShown(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits for the screen to finish with its result and hands that to the one that opened it. */
    private static void returnResult(final Activity from, Activity to) throws Exception {
        // Reads the result from the shadow once finishing is true.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return from.isFinishing();
            }
        });
        ShadowActivity shadow = Shadows.shadowOf(from);
        // The request intent targets the finished screen's class, so the opener's shadow can match
        // it to the request it made.
        Shadows.shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadow.getResultCode(),
                shadow.getResultIntent());
    }
}
