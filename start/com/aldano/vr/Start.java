package com.aldano.vr;

import android.support.v4.app.Fragment;
import android.view.View;

import com.aldano.vr.ui.activity.MainTabActivity;
import com.aldano.vr.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The start (README: mvn -q test -Pstart): the stand-in server is started, then the app runs in
 * Robolectric from its launcher, SplashActivity, to MainTabActivity, and what the home tab shows
 * is printed.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainTabActivity main = next(splash, MainTabActivity.class);
        System.out.println("已打开 " + main.getClass().getSimpleName() + "，服务器地址 "
                + RT.getInitData().getService().getService_ip());
        final String home = main.getResources().getStringArray(R.array.tab_titles)[0];
        Fragment fragment = waitFor(new Callable<Fragment>() {
            @Override
            public Fragment call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(home);
                View title = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recomment_title);
                return title != null && title.isShown() ? f : null;
            }
        });
        System.out.println("首页显示：");
        for (String text : texts(fragment.getView())) {
            System.out.println("  " + text);
        }
    }
}
