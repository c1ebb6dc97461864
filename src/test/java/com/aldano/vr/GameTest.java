/*
 * Robolectric tests of the game screens on a tall 400x2400 dp screen; two tests lower it to 700 dp
 * high, where paging by scroll is needed. They compare what the screens show with what the test
 * server reports through direct API calls. Galleries and scroll views are driven frame by frame
 * because their motion reads the clock.
 */
package com.aldano.vr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.api.API_Game;
import com.aldano.vr.server.entry.BannerResult;
import com.aldano.vr.server.entry.CommentResult;
import com.aldano.vr.server.entry.GameInfoResult;
import com.aldano.vr.server.entry.User;
import com.aldano.vr.ui.activity.GameDetailActivity;
import com.aldano.vr.ui.activity.LoginActivity;
import com.aldano.vr.ui.activity.MainTabActivity;
import com.aldano.vr.ui.activity.MoreActivity;
import com.aldano.vr.ui.activity.PreviewActivity;
import com.aldano.vr.ui.view.BannerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game tab, the game detail page, the screenshot preview and the "more" lists. */
@Config(qualifiers = "w400dp-h2400dp")
public class GameTest extends AppTest {

    @Test
    public void gameTabListsGamesAndDownloadsOne() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The fragment is tagged with its tab title, so the title at index 2 finds the game tab's
        // fragment.
        final String tab = main.getResources().getStringArray(R.array.tab_titles)[2];
        final MainTabActivity host = main;
        // Waits until the fragment's view exists and shows every listed game.
        View list = shown(new Callable<View>() {
            @Override
            public View call() {
                Fragment games = host.getSupportFragmentManager().findFragmentByTag(tab);
                return games == null ? null : games.getView();
            }
        }, "丛林探险", "星际飞行员", "末日逃亡", "云端花园", "深海钓鱼", "方块迷宫", "天空骑士");
        Gallery banners = (Gallery) list.findViewById(R.id.gallery);
        assertEquals("丛林探险", ((BannerResult.Banner) banners.getSelectedItem()).getTitle());
        // Selected position plus one reads the banner after the selected one, which fixes the
        // banner order.
        assertEquals("云端花园", ((BannerResult.Banner) banners.getAdapter().getItem(banners.getSelectedItemPosition() + 1)).getTitle());

        // Reads the count before downloading, so the server's increase can be checked.
        int downloads = detail(2).getData().getDownloadNum();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_home);
        row(rows, "深海钓鱼").findViewById(R.id.game_donw).performClick();
        // Answering 否 in the confirm dialog must start nothing; the single started intent checked
        // below confirms this.
        button("否").performClick();
        row(rows, "星际飞行员").findViewById(R.id.game_donw).performClick();
        button("是").performClick();
        // Only the 是 answer opens the APK URL in a viewer.
        Intent web = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().endsWith("files/game_2.apk"));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        // The server count is polled because the download report arrives later.
        assertEquals(downloads + 1, serverDownloads(2, downloads + 1));

        // A video banner with no value opens its vid.
        ((BannerView) list.findViewById(R.id.banner_view)).setData(Arrays.asList(
                new Gson().fromJson("{\"btype\":2,\"bvalue\":\"\",\"vid\":3}", BannerResult.Banner.class)));
        // Lets the banner view take in its new data before the click.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        banners.performItemClick(banners.getSelectedView(), 0, 0);
        assertEquals(3, Shadows.shadowOf(main).getNextStartedActivity().getIntExtra(AppKey.VID, 0));
    }

    @Test
    public void gameDetailShowsInfoTakesCommentsCollectsAndDownloads() throws Exception {
        // Commenting and collecting need a logged-in user.
        final User user = newUser(newPhone(), "game12");
        final GameDetailActivity page = open(2, 11);
        // Waits for the header to show the title, text, year and related games.
        View head = shown(root(page), "星际飞行员", "驾驶战机穿越小行星带。", "2016年", "丛林探险", "末日逃亡");
        // Game 2 has four screenshots on the server.
        assertEquals(4, ((RecyclerView) head.findViewById(R.id.rvGamePic)).getAdapter().getItemCount());

        // Each comment opens the input, is sent with the IME send action, and must then appear on
        // the page.
        for (String text : new String[]{"画面很震撼", "操作有点难"}) {
            head.findViewById(R.id.rlCommentContainer).performClick();
            EditText input = (EditText) page.findViewById(R.id.et_input);
            assertTrue(input.isShown());
            input.setText(text);
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            shown(root(page), text);
        }
        List<CommentResult.Comment> kept = comments(2);
        // The server lists comments newest first, so the second comment sent comes first.
        assertEquals("操作有点难", kept.get(0).getContent());
        assertEquals("画面很震撼", kept.get(1).getContent());
        assertEquals(user.getUsername(), kept.get(0).getUsername());

        TextView like = (TextView) head.findViewById(R.id.tvLike);
        int likes = detail(2).getData().getCollectNum();
        like.performClick();
        // Collecting raises the shown count by one and sets the server's isCollect to 1; a second
        // tap reverses both.
        toast("收藏成功");
        assertEquals(String.valueOf(likes + 1), like.getText().toString());
        assertEquals(1, detail(2).getData().getIsCollect());
        like.performClick();
        toast("取消收藏");
        assertEquals(String.valueOf(likes), like.getText().toString());
        assertEquals(0, detail(2).getData().getIsCollect());

        int downloads = detail(2).getData().getDownloadNum();
        head.findViewById(R.id.tvGameDownload).performClick();
        button("是").performClick();
        // The page opens the APK URL and shows the new download count at once, before the server
        // count is checked.
        assertTrue(Shadows.shadowOf(page).getNextStartedActivity().getDataString().endsWith("files/game_2.apk"));
        assertEquals(String.valueOf(downloads + 1), ((TextView) head.findViewById(R.id.tvDownload)).getText().toString());
        serverDownloads(2, downloads + 1);

        // the person centre, open when the page is made anew (turned), closes on back
        ActivityController<GameDetailActivity> turned = Robolectric.buildActivity(GameDetailActivity.class, page.getIntent()).setup();
        // iv_menu opens the person centre fragment on the rebuilt page.
        turned.get().findViewById(R.id.iv_menu).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity as a rotation would; back on the new instance must remove
        // the restored fragment.
        turned.recreate().get().onBackPressed();
        // 400 ms lets the fragment's removal finish before the tag lookup.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("PersonCenterFragment"));
    }

    @Test
    public void screenshotOpensPreviewThatSwipesThroughAll() throws Exception {
        // Game 1 has three screenshots; the wait ensures all three are laid out before the second
        // is clicked.
        GameDetailActivity page = open(1, 11);
        final RecyclerView pics = (RecyclerView) shown(root(page), "丛林探险").findViewById(R.id.rvGamePic);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pics.getChildCount() == 3;
            }
        });
        pics.getChildAt(1).performClick();
        PreviewActivity preview = next(page, PreviewActivity.class);
        Gallery gallery = (Gallery) preview.findViewById(R.id.gallery);
        // The preview opens on the tapped shot, and each swipe moves one forward, wrapping from
        // the third back to the first.
        assertTrue(shot(gallery).endsWith("game_1_shot_2.png"));
        swipe(gallery);
        assertTrue(shot(gallery).endsWith("game_1_shot_3.png"));
        swipe(gallery);
        assertTrue(shot(gallery).endsWith("game_1_shot_1.png"));
        gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
        // Tapping the selected shot closes the preview.
        assertTrue(preview.isFinishing());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void moreListsRelatedGamesAndPagesRelatedVideos() throws Exception {
        GameDetailActivity page = open(4, 12);
        shown(root(page), "云端花园").findViewById(R.id.tvMoreGame).performClick();
        MoreActivity games = next(page, MoreActivity.class);
        // The more list shows the related games and leaves out the game it was opened from.
        View list = shown(root(games), "相关游戏", "深海钓鱼", "方块迷宫", "丛林探险", "天空骑士");
        assertFalse(texts(list).contains("云端花园"));

        // Opens the more-videos list directly from the games screen.
        MoreActivity.startMoreActivity(games, 1, 1, MoreActivity.TYPE_MORE_VIDEO);
        final MoreActivity videos = next(games, MoreActivity.class);
        final RecyclerView rows = (RecyclerView) shown(root(videos), "古城漫步").findViewById(R.id.rv_home);
        // The minus one drops an extra item the adapter holds besides rows, so 10 rows make up the
        // first page.
        assertEquals(10, rows.getAdapter().getItemCount() - 1);
        // A large scroll reaches the end, which must load the one remaining video for 11 rows.
        rows.scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() - 1 == 11;
            }
        });
    }

    /** Comments load a page at a time from the offset shown, until the server has no next page. */
    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void commentsPageUntilTheServerHasNoNextPage() throws Exception {
        User user = newUser(newPhone(), "game3c");
        // Posting 23 comments ensures there are more than two pages of 10.
        for (int n = 1; n <= 23; n++) {
            Answer sent = new Answer();
            API_Game.ins().publishComment(user.getUid() + "", 3, "第" + n + "条评论", "test", sent);
            sent.await();
        }
        final List<CommentResult.Comment> kept = comments(3);
        final GameDetailActivity page = open(3, 11);
        final RecyclerView rows = (RecyclerView) page.findViewById(R.id.rvVideoComment);
        shown(root(page), "第23条评论");
        // Only the first page of 10 is loaded when the page opens.
        assertEquals(10, rows.getAdapter().getItemCount());
        // The no-comment footer must stay hidden while more pages remain.
        assertFalse(texts(page.getWindow().getDecorView()).contains(page.getString(R.string.noComment)));
        final NestedScrollView scroll = (NestedScrollView) page.findViewById(R.id.mynetstedscrollview);
        // a page that fails to come is asked for again on the next scroll
        failedPage(scroll);
        // Each poll scrolls to the bottom again, since a page loads only on a scroll, until the
        // list holds every server comment and noComment shows.
        shown(new Callable<View>() {
            @Override
            public View call() {
                scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
                return rows.getAdapter().getItemCount() >= kept.size() ? scroll : null;
            }
        }, page.getString(R.string.noComment));
        // Scrolling away and back to the end must load nothing more once the server has no next
        // page.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        settle();
        assertEquals(kept.size(), rows.getAdapter().getItemCount());
        // Every comment kept on the server appears in the list, so no page was skipped.
        for (CommentResult.Comment comment : kept) {
            assertTrue(texts(rows).contains(comment.getContent()));
        }
    }

    /** A guest is sent to login; an empty comment is not sent; the server's refusals are shown. */
    @Test
    public void guestsLoginFirstAndRefusalsAreShown() throws Exception {
        // Logged out, both like and comment send the guest to LoginActivity, and the input stays
        // hidden.
        RT.setUser(null);
        GameDetailActivity page = open(5, 12);
        View head = shown(root(page), "深海钓鱼");
        for (int id : new int[]{R.id.tvLike, R.id.tvComment}) {
            head.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(page.findViewById(R.id.ll_input).isShown());

        User user = newUser(newPhone(), "game5r");
        head.findViewById(R.id.tvComment).performClick();
        EditText input = (EditText) page.findViewById(R.id.et_input);
        // Sending with nothing typed leaves the input open, so nothing was sent.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(input.isShown());

        // collected elsewhere since the page loaded
        Answer collect = new Answer();
        // Collecting through the API makes the page's state out of date, so the page's tap is
        // refused by the server.
        API_Game.ins().collectGame(5, user.getUid(), "test", collect);
        collect.await();
        String likes = ((TextView) head.findViewById(R.id.tvLike)).getText().toString();
        head.findViewById(R.id.tvLike).performClick();
        // The refusal shows RT's message for code 4003, and the shown count stays the same.
        toast(RT.getErrorMessage(4003));
        assertEquals(likes, ((TextView) head.findViewById(R.id.tvLike)).getText().toString());

        // Game 99 doesn't exist on the server: the page toasts 内容不存在, shows the network error text
        // and hides the header.
        GameDetailActivity missing = open(99, 11);
        toast("内容不存在");
        assertTrue(texts(missing.getWindow().getDecorView()).contains("暂无网络，请稍后再试"));
        assertFalse(missing.findViewById(R.id.gameDetailHeader).isShown());
    }

    // ---- helpers

    /** Scrolls to the end while the server can't be reached, until the failure is shown, then back up. */
    static void failedPage(final NestedScrollView scroll) throws Exception {
        // cutOff keeps the server unreachable until the try block closes.
        try (AutoCloseable off = HomeTest.cutOff(false)) {
            // Reset so that only a toast caused by the failed page ends the wait.
            ShadowToast.reset();
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.shownToastCount() > 0;
                }
            });
        }
        // Scrolling back to the top lets the next scroll to the end count as a new one.
        scroll.scrollTo(0, 0);
    }

    /**
     * Matches only the latest toast, so a toast with the same text shown earlier satisfies it.
     */
    static void toast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Builds the detail page with the game id and type id as extras, already through setup.
     */
    static GameDetailActivity open(int gid, int typeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class);
        intent.putExtra(AppKey.GID, gid).putExtra(AppKey.TYPE_ID, typeId);
        return Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
    }

    /**
     * Returns the decor view lazily, so shown can poll the whole window.
     */
    static Callable<View> root(final Activity activity) {
        return new Callable<View>() {
            @Override
            public View call() {
                return activity.getWindow().getDecorView();
            }
        };
    }

    static String shot(Gallery gallery) {
        // Preview items are Banners whose videoPoster holds the screenshot URL.
        return ((BannerResult.Banner) gallery.getSelectedItem()).getVideoPoster();
    }

    /** Drags a finger slowly from the right edge of the view to its left, and lets it come to rest. */
    static void swipe(View view) throws InterruptedException {
        // Events are 500 ms apart at mid-height: a down at 90% of the width, three moves, then an
        // up at 10%.
        long start = SystemClock.uptimeMillis();
        float[] xs = {0.9f, 0.7f, 0.5f, 0.3f, 0.1f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 500, action, xs[i] * view.getWidth(), view.getHeight() / 2f, 0));
        }
        settle();
    }

    /**
     * Lets about a second pass, a frame at a time: the gallery's fling reposts itself at once until its
     * scroller, which reads the clock, is done, so the looper can't simply be idled.
     */
    static void settle() throws InterruptedException {
        // 100 frames of 16 ms advance the clock 1.6 s; each frame runs at most 20 tasks, so a
        // self-reposting task can't hang the loop.
        for (int frame = 0; frame < 100; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int task = 0; task < 20 && !Shadows.shadowOf(Looper.getMainLooper()).isIdle(); task++) {
                Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // The short real sleep gives background threads time to post their results.
            Thread.sleep(10);
        }
    }

    /** The game's comments kept on the server, newest first. */
    static List<CommentResult.Comment> comments(int gid) throws Exception {
        Answer answer = new Answer();
        // Fetches up to 100 comments from offset 0 in a single page.
        API_Game.ins().getCommentList(gid, 0, 100, "test", answer);
        return new Gson().fromJson(answer.await().body, CommentResult.class).getData().getList();
    }


    /** Waits until the view the call gives shows all the texts, and returns it. */
    static View shown(final Callable<View> view, final String... wanted) throws Exception {
        return waitFor(new Callable<View>() {
            @Override
            public View call() throws Exception {
                View v = view.call();
                // Null keeps waitFor polling until the view exists and contains every wanted text.
                return v != null && texts(v).containsAll(Arrays.asList(wanted)) ? v : null;
            }
        });
    }

    /** The row of the list, or the child of the dialog's button bar, that shows the text. */
    static View row(ViewGroup list, String text) {
        // Each child is compared by all the texts under it, so the first row containing the text
        // anywhere is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The button of the dialog shown last that reads the text (its buttons are the last row). */
    static View button(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        // The content root's last child is taken as the button bar, and its child showing the text
        // as the button.
        return row((ViewGroup) root.getChildAt(root.getChildCount() - 1), text);
    }

    /** The game's detail as the server gives it to the current user. */
    static GameInfoResult detail(int gid) throws Exception {
        Answer answer = new Answer();
        // Asks as the current user, or with uid 0 when none is set, so isCollect reflects that
        // user.
        API_Game.ins().getGameDetailInfo(RT.getUser() != null ? RT.getUser().getUid() : 0, gid, "test", answer);
        return new Gson().fromJson(answer.await().body, GameInfoResult.class);
    }

    /** Waits for the server's download count of the game to reach the given one. */
    static int serverDownloads(final int gid, final int wanted) throws Exception {
        return waitFor(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int n = detail(gid).getData().getDownloadNum();
                // Null keeps polling; the first count at or above the wanted one is returned.
                return n >= wanted ? n : null;
            }
        });
    }
}
