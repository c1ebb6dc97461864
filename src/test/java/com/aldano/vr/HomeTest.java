/*
 * Checks the home tab, the more-columns screen, a column's video list and the video tab against
 * the test server's data, by driving real activities under Robolectric and reading what their
 * views show. Most checks first wait, through home, shownList or rowTitles, until an asynchronous
 * load has filled a view, then tap items and read the started intent through started. Network
 * failure is simulated two ways: ConnectivityManager's shadow reports no network, or cutOff points
 * the JVM's proxy port at a local server that answers empty or at a closed port, and the
 * AutoCloseable it returns must be closed to restore the earlier port.
 */
package com.aldano.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.api.API_HomePage;
import com.aldano.vr.server.entry.BannerResult;
import com.aldano.vr.server.entry.RecommentResult;
import com.aldano.vr.server.entry.VideoResult;
import com.aldano.vr.ui.activity.GameDetailActivity;
import com.aldano.vr.ui.activity.MainTabActivity;
import com.aldano.vr.ui.activity.MoreColumnActivity;
import com.aldano.vr.ui.activity.VideoDetailActivity;
import com.aldano.vr.ui.activity.VideoListActivity;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home, more columns, a column's video list and the video tab. */
public class HomeTest extends AppTest {

    /** Home shows banners, hot columns and recommended rows; taps open detail pages and lists. */
    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void homeShowsBannersColumnsAndRecommendedAndOpensThem() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View home = home(main);

        Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
        int first = gallery.getSelectedItemPosition();
        Adapter banners = gallery.getAdapter();
        // The fourth title repeating the first shows the gallery cycles through three banners from
        // the selected position.
        assertEquals(Arrays.asList("雪山日出", "珊瑚礁的一天", "星际飞行员", "雪山日出"), Arrays.asList(
                title(banners, first), title(banners, first + 1), title(banners, first + 2), title(banners, first + 3)));
        // The first banner opens a video detail with id 1; the third, two positions on, opens a
        // game detail with id 2.
        gallery.performItemClick(gallery.getSelectedView(), first, first);
        assertEquals(1, started(main, VideoDetailActivity.class).getIntExtra(AppKey.VID, 0));
        gallery.performItemClick(gallery.getSelectedView(), first + 2, first + 2);
        assertEquals(2, started(main, GameDetailActivity.class).getIntExtra(AppKey.GID, 0));

        RecyclerView columns = (RecyclerView) home.findViewById(R.id.rv_subject);
        assertEquals(Arrays.asList("环游世界", "深海探秘", "热血动画", "极速体验"), texts(columns));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rv_more).getVisibility());
        // The second hot column (index 1) opens its list with type id 2 and its title as extras.
        columns.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent list = started(main, VideoListActivity.class);
        assertEquals(2, list.getIntExtra(AppKey.TYPE_ID, 0));
        assertEquals("深海探秘", list.getStringExtra(AppKey.VIDEO_TITLE));

        RecyclerView rows = (RecyclerView) home.findViewById(R.id.rv_home);
        // Position 0 of the home list is a header, so position 1 is the first row of two videos.
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(Arrays.asList("雪山日出", "古城漫步"), titles(row));
        // The right cover opens the right video (id 2), the left cover the left one (id 1).
        row.findViewById(R.id.iv_cover_right).performClick();
        assertEquals(2, started(main, VideoDetailActivity.class).getIntExtra(AppKey.VID, 0));
        row.findViewById(R.id.iv_cover_left).performClick();
        assertEquals(1, started(main, VideoDetailActivity.class).getIntExtra(AppKey.VID, 0));
    }

    /** "More" on home lists every column, hot or not; a tap opens the column's list. */
    @Test
    public void moreColumnsListsEveryColumnAndOpensOne() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        home(main).findViewById(R.id.rv_more).performClick();
        MoreColumnActivity more = next(main, MoreColumnActivity.class);
        final RecyclerView grid = (RecyclerView) more.findViewById(R.id.rv_home);
        // The grid fills asynchronously, so the test waits for all six column names before
        // checking them.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(grid).size() == 6;
            }
        });
        assertEquals(Arrays.asList("环游世界", "深海探秘", "热血动画", "极速体验", "星空之夜", "经典回顾"), texts(grid));
        // The last column (index 5) has type id 6, so hidden columns open the same way as hot
        // ones.
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent list = started(more, VideoListActivity.class);
        assertEquals(6, list.getIntExtra(AppKey.TYPE_ID, 0));
        assertEquals("经典回顾", list.getStringExtra(AppKey.VIDEO_TITLE));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, started(more, VideoListActivity.class).getIntExtra(AppKey.TYPE_ID, 0));
    }

    /** A column's list shows the column's videos under its title; taps open them. */
    @Test
    public void columnVideoListShowsItsVideosAndOpensThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra(AppKey.TYPE_ID, 1).putExtra(AppKey.VIDEO_TITLE, "环游世界");
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        // shownList waits until four video titles are visible inside the activity's replace_fram
        // container.
        RecyclerView list = shownList(activity.findViewById(R.id.replace_fram), 4);
        assertEquals("环游世界", ((TextView) activity.findViewById(R.id.vl_title_sub)).getText().toString());
        assertEquals(Arrays.asList("雪山日出", "古城漫步", "草原星河", "山地速降"), titles(list));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(12, started(activity, VideoDetailActivity.class).getIntExtra(AppKey.VID, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, started(activity, VideoDetailActivity.class).getIntExtra(AppKey.VID, 0));

        // Pulling the list's refresh layout while every answer is empty must not clear the four
        // videos already shown.
        try (AutoCloseable off = cutOff(true)) { // a refresh that gets an empty answer keeps the videos shown
            pull((View) activity.findViewById(R.id.load_more).getParent());
            GameTest.toast(RT.getErrorMessage(-1));
        }
        assertTrue(list.isShown());
        // A fresh activity whose first load gets an empty answer shows the failure view; the retry
        // tap after the block runs with the real server restored.
        try (AutoCloseable off = cutOff(true)) { // a first load that gets one offers retry
            activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
            GameTest.shown(GameTest.root(activity), "加载失败");
        }
        withText(activity.getWindow().getDecorView(), "点击重试").performClick();
        assertEquals(Arrays.asList("雪山日出", "古城漫步", "草原星河", "山地速降"), titles(shownList(activity.findViewById(R.id.replace_fram), 4)));
    }

    /** The video tab has a tab per channel type, each page listing that type's videos. */
    @Test
    public void videoTabShowsChannelTabsEachWithItsVideos() throws Exception {
        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        final String tag = main.getResources().getStringArray(R.array.tab_titles)[1];
        // The fragment, its view, the pager and its adapter may each still be missing, so the
        // check yields null until all exist.
        final ViewPager pager = waitFor(new Callable<ViewPager>() {
            @Override
            public ViewPager call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                ViewPager p = f == null || f.getView() == null ? null : (ViewPager) f.getView().findViewById(R.id.viewpager);
                return p != null && p.getAdapter() != null ? p : null;
            }
        });
        // The tab strip is a sibling of the pager under the same parent.
        View tabs = ((View) pager.getParent()).findViewById(R.id.tab_layout);
        assertEquals(Arrays.asList("风景", "纪录片", "动漫", "极限运动"), texts(tabs));
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(Arrays.asList("雪山日出", "古城漫步", "草原星河"), titles(shownList(pages.getItem(0).getView(), 3)));

        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        RecyclerView list = shownList(pages.getItem(2).getView(), 3);
        assertEquals(Arrays.asList("机甲少年", "森林精灵", "星际旅行"), titles(list));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(9, started(main, VideoDetailActivity.class).getIntExtra(AppKey.VID, 0));
    }

    /**
     * Recommended videos come two to a row, the next page starting after the videos already shown;
     * a short page ends load-more; pull to refresh starts over from the first page.
     */
    @Test
    public void recommendedRowsPairVideosLoadMoreAddsTheRestOnceAndRefreshStartsOver() throws Exception {
        Answer all = new Answer();
        // Fetching up to 100 recommended videos directly gives the expected titles in server
        // order, independent of the app's paging.
        API_HomePage.ins().getRecommenList(0, 100, "test", all);
        List<String> expected = new ArrayList<String>();
        for (VideoResult.Item.Video v : new Gson().fromJson(all.await().body, RecommentResult.class).getData().getVideoList()) {
            expected.add(v.getTitle());
        }
        assertEquals(11, expected.size()); // a full page of 10, then one video alone in its row

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View home = home(main);
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_home);
        // The first page of 10 videos fills 5 rows; scrolling to the bottom loads the 11th, which
        // sits alone in a sixth row.
        assertEquals(expected.subList(0, 10), rowTitles(rv, 5));
        rv.scrollBy(0, 100000);
        assertEquals(expected, rowTitles(rv, 6));
        // Scrolling up and down again reaches the end a second time; because the last page was
        // short, the footer now reports no more instead of loading again.
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 100000);
        assertEquals("没有更多了", footer(rv));

        rv.scrollBy(0, -100000);
        // After a refresh the list holds just the first page again, and load-more once more adds
        // only the 11th video.
        pull((View) home.findViewById(R.id.load_more).getParent());
        assertEquals(expected.subList(0, 10), rowTitles(rv, 5));
        rv.scrollBy(0, 100000);
        assertEquals(expected, rowTitles(rv, 6));
    }

    /** Offline, home shows the network error and its retry only toasts; once online, retry loads home. */
    @Test
    public void offlineHomeShowsNetErrorAndRetryLoadsOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the original info is kept to
        // restore it later.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        String tag = main.getResources().getStringArray(R.array.tab_titles)[0];
        View home = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        String netError = main.getString(R.string.error_net_error);
        // Offline, the home fragment shows only the error text and the retry label.
        assertEquals(Arrays.asList(netError, "点击重试"), texts(home));

        View retry = withText(home, "点击重试");
        // Retrying while still offline shows the error as a toast and leaves the view as it was.
        retry.performClick();
        assertEquals(netError, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(netError, "点击重试"), texts(home));
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        home(main);
        // Once online, the same retry view loads home with its first page of 10 videos in 5 rows.
        assertEquals(10, rowTitles((RecyclerView) home.findViewById(R.id.rv_home), 5).size());

        // Even with 200 answers that have no body, the chain of home requests ends in the failure
        // view rather than stalling.
        try (AutoCloseable off = cutOff(true)) { // empty answers: the chain still ends in the error view
            main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            GameTest.shown(GameTest.root(main), "加载失败");
        }
        withText(main.getWindow().getDecorView(), "点击重试").performClick();
        assertEquals(10, rowTitles((RecyclerView) home(main).findViewById(R.id.rv_home), 5).size());
    }

    /** Pulls the refresh layout down far enough to refresh. */
    private static void pull(View refresh) {
        // All events share one down time; the drag runs from y 50 to y 700, 650 px in 20 ms steps,
        // then lifts at 700.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 90, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 700, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** Home's view once the chain banners, columns, recommended has come back. */
    private static View home(final MainTabActivity main) throws Exception {
        final String tag = main.getResources().getStringArray(R.array.tab_titles)[0];
        return waitFor(new Callable<View>() {
            @Override
            public View call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                View title = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recomment_title);
                // The recommended title is the last part of the chain to appear, so its being
                // shown means banners and columns have come back too.
                return title != null && title.isShown() ? f.getView() : null;
            }
        });
    }

    /** The video titles that home's rows show, left then right, once there are that many rows. */
    private static List<String> rowTitles(final RecyclerView rv, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting on the adapter count, for example 8 items for 6 rows, covers a load-more
                // that appends its row asynchronously.
                return rv.getAdapter().getItemCount() == rows + 2; // a header and the load-more footer
            }
        });
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> out = new ArrayList<String>();
        // Each row is bound into a new holder instead of read from the screen, so rows scrolled
        // out of view are still read.
        for (int p = 1; p <= rows; p++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(p));
            adapter.bindViewHolder(holder, p);
            out.addAll(titles(holder.itemView));
        }
        return out;
    }

    /** The shown video titles under the view. */
    private static List<String> titles(View view) {
        List<String> out = new ArrayList<String>();
        // Skipping any view not VISIBLE drops a hidden right cell, so a row with one video yields
        // one title.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view.getId() == R.id.cvi_title) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(titles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The list under the view once it shows that many videos. */
    private static RecyclerView shownList(View root, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_home);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equality, not at least, so the wait also fails to end if more titles are shown
                // than expected.
                return titles(list).size() == count;
            }
        });
        return list;
    }

    /**
     * Until closed, the app's requests go to a server that answers each with an empty body (empty)
     * or to a port where nothing answers.
     */
    static AutoCloseable cutOff(final boolean empty) throws Exception {
        // Port 0 lets the system pick a free loopback port, and backlog 0 asks for the default
        // queue length.
        final HttpServer blank = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        blank.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 200 status with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        blank.start();
        int port = blank.getAddress().getPort();
        // When not empty, the server is stopped at once so its port exists but nothing answers on
        // it.
        if (!empty) {
            blank.stop(0);
        }
        final String server = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Pooled connections are evicted so the next request connects through the new port rather
        // than reusing an old connection; the same is done on close.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        return new AutoCloseable() {
            @Override
            public void close() {
                if (empty) {
                    blank.stop(0);
                }
                System.setProperty("http.proxyPort", server);
                OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
            }
        };
    }

    private static String footer(RecyclerView rv) {
        // The last laid-out child is the footer only when the list is scrolled to its end, as it
        // is in the one test that calls this.
        View box = rv.getChildAt(rv.getChildCount() - 1);
        return ((TextView) ((ViewGroup) box).getChildAt(0)).getText().toString();
    }

    /** The shown view under the given one with that text. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // The search is depth first and returns the first shown match, or null when none matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String title(Adapter banners, int position) {
        return ((BannerResult.Banner) banners.getItem(position)).getTitle();
    }

    /** The intent of the activity that the given one started last, checked to open the given screen. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        // The shadow returns the oldest start not yet read and removes it, so successive calls see
        // successive starts.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
