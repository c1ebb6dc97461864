/*
 * Drives the app's first screens under Robolectric: a splash that loads start-up data and the
 * saved user before handing over to the tab screen, then that screen's tab switching, menu button
 * and back handling. Each test finds fragments by tag: the tab tags are the entries of
 * R.array.tab_titles, and the person centre's tag is its class's simple name. The panel and shown
 * helpers let pending main-looper work or asynchronous loads finish before that lookup, so each is
 * called after the action whose effect is checked.
 */
package com.aldano.vr;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.entry.InitDataResult;
import com.aldano.vr.server.entry.User;
import com.aldano.vr.server.net.ServerAddressManager;
import com.aldano.vr.ui.activity.LoginActivity;
import com.aldano.vr.ui.activity.MainTabActivity;
import com.aldano.vr.ui.activity.SplashActivity;
import com.aldano.vr.ui.fragment.GameListFragment;
import com.aldano.vr.ui.fragment.HomeFragment;
import com.aldano.vr.ui.fragment.PersonCenterFragment;
import com.aldano.vr.ui.fragment.VideoPagerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start (splash to tabs) and the main tabs with the menu button and back. */
public class HomeTabsTest extends AppTest {

    /** The splash fetches the init data, refreshes the saved user and opens the tabs. */
    @Test
    public void splashLoadsInitDataAndUserThenOpensTabs() throws Exception {
        User user = newUser(newPhone(), "secret1");
        Answer rename = new Answer();
        // The name is changed on the server before the splash runs, so the username checked below
        // comes from the splash's refresh.
        API_User.ins().updateUserInfo(user.getUid(), "改过的名字", null, null, "test", rename);
        assertEquals(200, rename.await().code);
        // With the init data set to null before the splash, the service values read back below are
        // the ones the splash fetched.
        RT.setInitData(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainTabActivity main = next(splash, MainTabActivity.class);

        assertTrue(splash.isFinishing());
        InitDataResult.Service service = RT.getInitData().getService();
        // The fetched service address must end in /vrapi/ and must now be the HTTP domain, and the
        // play and download URLs the video domains.
        assertTrue(service.getService_ip().endsWith("/vrapi/"));
        assertEquals(service.getService_ip(), ServerAddressManager.getHttpServerDomain());
        assertEquals(service.getQiniu_video_play_url(), ServerAddressManager.getVideoServerDomain());
        assertEquals(service.getQiniu_video_download_url(), ServerAddressManager.getVideoDownloadServerDomain());
        // The user refresh completes asynchronously, so the name is polled until it matches rather
        // than asserted once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "改过的名字".equals(RT.getUser().getUsername());
            }
        });
        assertEquals(user.getUid(), RT.getUser().getUid());
        String home = main.getResources().getStringArray(R.array.tab_titles)[0];
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(home) instanceof HomeFragment);
    }

    /** The tabs switch; the menu opens login when logged out, else opens and closes the person centre. */
    @Test
    public void tabsSwitchAndMenuOpensLoginOrTogglesPersonCentre() throws Exception {
        // Starting with no user makes the first menu click below go to login.
        RT.setUser(null);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        String[] titles = main.getResources().getStringArray(R.array.tab_titles);
        assertTrue(shown(main, titles[0]) instanceof HomeFragment);
        // Robolectric's TabHost keeps the tab views itself, so the tab is chosen as its click would do
        host.setCurrentTab(2);
        assertTrue(shown(main, titles[2]) instanceof GameListFragment);
        host.setCurrentTab(1);
        assertTrue(shown(main, titles[1]) instanceof VideoPagerFragment);
        // Switching tabs hides the game list fragment without removing it, so its tag still finds
        // it but it is no longer visible.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(titles[2]).isVisible());

        View menu = main.findViewById(R.id.ib_menu);
        // Logged out, the click only starts LoginActivity; the shadow hands back that intent and
        // drops it from its queue.
        menu.performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        newUser(newPhone(), "secret2");
        menu.performClick();
        assertNotNull(panel(main));
        assertEquals(View.GONE, main.findViewById(R.id.main_logo).getVisibility());
        // Null here shows that the logged-in click started no activity.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        menu.performClick();
        // The second click closes the panel; the looper is advanced 400 ms so work posted with a
        // delay runs before the lookup.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(panel(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_logo).getVisibility());
    }

    /** Back closes an open person centre first; the app exits only on a second back within two seconds. */
    @Test
    public void backClosesPersonCentreThenExitsOnSecondPressWithinTwoSeconds() throws Exception {
        newUser(newPhone(), "secret3");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        String exit = main.getString(R.string.app_exit);
        main.findViewById(R.id.ib_menu).performClick();
        assertNotNull(panel(main));

        ShadowToast.reset();
        // With the panel open, back only closes it: no toast and no finish.
        main.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(panel(main));
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // The first back with the panel closed shows the exit toast.
        main.onBackPressed();
        assertEquals(exit, ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the rule reads the wall clock
        ShadowToast.reset();
        // More than two seconds after the last press this counts as a first press again, so it
        // toasts without finishing; the next back, right after it, finishes.
        main.onBackPressed();
        assertEquals(exit, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // open when the screen is made anew (turned): back still closes it
        ActivityController<MainTabActivity> turned = Robolectric.buildActivity(MainTabActivity.class).setup();
        turned.get().findViewById(R.id.ib_menu).performClick();
        // The result is unused; the call runs idle() so the panel's pending transaction applies
        // before the activity is recreated.
        panel(turned.get());
        turned.recreate().get().onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(panel(turned.get()));
    }

    private static Fragment panel(MainTabActivity main) {
        // Running pending main-looper work first lets committed fragment transactions apply; the
        // lookup returns null while the panel is closed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getSimpleName());
    }

    /** The tab's fragment once it is shown. */
    private static Fragment shown(final MainTabActivity main, final String tag) throws Exception {
        return waitFor(new Callable<Fragment>() {
            @Override
            public Fragment call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                return f != null && f.isVisible() ? f : null;
            }
        });
    }
}
