package com.aldano.vr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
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
import com.aldano.vr.ui.activity.MainTabActivity;
import com.aldano.vr.ui.activity.MoreActivity;
import com.aldano.vr.ui.activity.PreviewActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 7, 12, 13 and 14: the game tab, the game detail page, the screenshot preview and the "more" lists. */
@Config(qualifiers = "w400dp-h2400dp")
public class GameTest extends AppTest {

    @Test
    public void gameTabListsGamesAndDownloadsOne() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        final String tab = main.getResources().getStringArray(R.array.tab_titles)[2];
        final MainTabActivity host = main;
        View list = shown(main, new Callable<View>() {
            @Override
            public View call() {
                Fragment games = host.getSupportFragmentManager().findFragmentByTag(tab);
                return games == null ? null : games.getView();
            }
        }, "丛林探险", "天空骑士");
        assertTrue(texts(list).containsAll(Arrays.asList("星际飞行员", "末日逃亡", "云端花园", "深海钓鱼", "方块迷宫")));

        int downloads = detail(2).getData().getDownloadNum();
        row(list, "深海钓鱼").findViewById(R.id.game_donw).performClick();
        button("否").performClick();
        row(list, "星际飞行员").findViewById(R.id.game_donw).performClick();
        button("是").performClick();
        Intent web = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().endsWith("files/game_2.apk"));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(downloads + 1, serverDownloads(2, downloads + 1));
    }

    @Test
    public void gameDetailShowsInfoTakesCommentsCollectsAndDownloads() throws Exception {
        final User user = newUser(newPhone(), "game12");
        final GameDetailActivity page = open(2, 11);
        View head = shown(page, root(page), "星际飞行员", "驾驶战机穿越小行星带。", "2016年", "丛林探险", "末日逃亡");
        assertEquals(4, ((RecyclerView) head.findViewById(R.id.rvGamePic)).getAdapter().getItemCount());

        for (String text : new String[]{"画面很震撼", "操作有点难"}) {
            head.findViewById(R.id.rlCommentContainer).performClick();
            EditText input = (EditText) page.findViewById(R.id.et_input);
            assertTrue(input.isShown());
            input.setText(text);
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        }
        shown(page, root(page), "画面很震撼", "操作有点难");
        List<CommentResult.Comment> kept = comments(2);
        assertEquals("操作有点难", kept.get(0).getContent());
        assertEquals("画面很震撼", kept.get(1).getContent());
        assertEquals(user.getUsername(), kept.get(0).getUsername());

        TextView like = (TextView) head.findViewById(R.id.tvLike);
        int likes = detail(2).getData().getCollectNum();
        like.performClick();
        assertEquals(1, waitFor(collected(2, 1)).intValue());
        assertEquals(String.valueOf(likes + 1), like.getText().toString());
        like.performClick();
        assertEquals(0, waitFor(collected(2, 0)).intValue());
        assertEquals(String.valueOf(likes), like.getText().toString());

        int downloads = detail(2).getData().getDownloadNum();
        head.findViewById(R.id.tvGameDownload).performClick();
        button("是").performClick();
        assertTrue(Shadows.shadowOf(page).getNextStartedActivity().getDataString().endsWith("files/game_2.apk"));
        assertEquals(String.valueOf(downloads + 1), ((TextView) head.findViewById(R.id.tvDownload)).getText().toString());
        serverDownloads(2, downloads + 1);
    }

    @Test
    public void screenshotOpensPreviewThatSwipesThroughAll() throws Exception {
        GameDetailActivity page = open(1, 11);
        final RecyclerView pics = (RecyclerView) shown(page, root(page), "丛林探险").findViewById(R.id.rvGamePic);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pics.getChildCount() == 3;
            }
        });
        pics.getChildAt(1).performClick();
        PreviewActivity preview = next(page, PreviewActivity.class);
        Gallery gallery = (Gallery) preview.findViewById(R.id.gallery);
        assertTrue(shot(gallery).endsWith("game_1_shot_2.png"));
        swipe(gallery);
        assertTrue(shot(gallery).endsWith("game_1_shot_3.png"));
        swipe(gallery);
        assertTrue(shot(gallery).endsWith("game_1_shot_1.png"));
        gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
        assertTrue(preview.isFinishing());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void moreListsRelatedGamesAndPagesRelatedVideos() throws Exception {
        GameDetailActivity page = open(4, 12);
        shown(page, root(page), "云端花园").findViewById(R.id.tvMoreGame).performClick();
        MoreActivity games = next(page, MoreActivity.class);
        View list = shown(games, root(games), "相关游戏", "深海钓鱼", "方块迷宫", "丛林探险", "天空骑士");
        assertFalse(texts(list).contains("云端花园"));

        MoreActivity.startMoreActivity(games, 1, 1, MoreActivity.TYPE_MORE_VIDEO);
        final MoreActivity videos = next(games, MoreActivity.class);
        final RecyclerView rows = (RecyclerView) shown(videos, root(videos), "古城漫步").findViewById(R.id.rv_home);
        assertEquals(10, rows.getAdapter().getItemCount() - 1);
        rows.scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() - 1 == 11;
            }
        });
    }

    // ---- helpers

    static GameDetailActivity open(int gid, int typeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class);
        intent.putExtra(AppKey.GID, gid).putExtra(AppKey.TYPE_ID, typeId);
        return Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
    }

    static Callable<View> root(final Activity activity) {
        return new Callable<View>() {
            @Override
            public View call() {
                return activity.getWindow().getDecorView();
            }
        };
    }

    static String shot(Gallery gallery) {
        return ((BannerResult.Banner) gallery.getSelectedItem()).getVideoPoster();
    }

    /** Drags a finger slowly from the right edge of the view to its left, and lets it come to rest. */
    static void swipe(View view) {
        long start = SystemClock.uptimeMillis();
        float[] xs = {0.9f, 0.7f, 0.5f, 0.3f, 0.1f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 500, action, xs[i] * view.getWidth(), view.getHeight() / 2f, 0));
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The game's comments kept on the server, newest first. */
    static List<CommentResult.Comment> comments(int gid) throws Exception {
        Answer answer = new Answer();
        API_Game.ins().getCommentList(gid, 0, 100, "test", answer);
        return new Gson().fromJson(answer.await().body, CommentResult.class).getData().getList();
    }

    /** Waits for the server to say the game is (1) or is not (0) the user's collection. */
    static Callable<Integer> collected(final int gid, final int wanted) {
        return new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int is = detail(gid).getData().getIsCollect();
                return is == wanted ? is : null;
            }
        };
    }


    /** Waits until the view the call gives shows all the texts, and returns it. */
    static View shown(Activity activity, final Callable<View> view, final String... wanted) throws Exception {
        return waitFor(new Callable<View>() {
            @Override
            public View call() throws Exception {
                View v = view.call();
                return v != null && texts(v).containsAll(Arrays.asList(wanted)) ? v : null;
            }
        });
    }

    /** The list row (a direct child of a RecyclerView) that shows the text. */
    static View row(View root, String text) {
        if (root.getParent() instanceof RecyclerView && texts(root).contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button of the dialog shown last that reads the text. */
    static View button(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return find(dialog.getWindow().getDecorView(), text);
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The game's detail as the server gives it to the current user. */
    static GameInfoResult detail(int gid) throws Exception {
        Answer answer = new Answer();
        API_Game.ins().getGameDetailInfo(RT.getUser() != null ? RT.getUser().getUid() : 0, gid, "test", answer);
        return new Gson().fromJson(answer.await().body, GameInfoResult.class);
    }

    /** Waits for the server's download count of the game to reach the given one. */
    static int serverDownloads(final int gid, final int wanted) throws Exception {
        return waitFor(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int n = detail(gid).getData().getDownloadNum();
                return n >= wanted ? n : null;
            }
        });
    }
}
