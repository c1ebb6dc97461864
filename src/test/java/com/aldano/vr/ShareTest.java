/*
 * Exercises the share board inside a Robolectric screen and checks what it hands to the social
 * service, which it reads back from the "UMShareAPI" log tag. It also calls the server directly
 * for its time and for video and game share counts. Every board check goes through share().
 * share() needs the board to be showing, taps one platform button, advances the main looper, and
 * returns the single logged share line with its "share " prefix removed. Network calls report into
 * Answer objects, whose await() gives the reply's code and body.
 */
package com.aldano.vr;

import android.app.Activity;
import android.os.Looper;

import com.aldano.vr.server.api.API_Game;
import com.aldano.vr.server.api.API_Video;
import com.aldano.vr.server.entry.GameInfoResult;
import com.aldano.vr.server.entry.VideoInfoResult;
import com.aldano.vr.server.util.NetWorkUtil;
import com.aldano.vr.server.util.ServerTimeListener;
import com.aldano.vr.third.CustomShareBoard;
import com.aldano.vr.ui.activity.AboutUsActivity;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The share board, and the calls no screen makes yet. */
public class ShareTest extends AppTest {

    /** A screen opens the share board for a video, a link and an image and shares each. */
    @Test
    public void shareBoard() throws Exception {
        Activity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        CustomShareBoard board = new CustomShareBoard(screen, CustomShareBoard.ShareFrom.NORMAL);
        // A one-element array lets the anonymous listener change the count from inside; the final
        // assertion expects 3, one for each share.
        final int[] shared = {0};
        board.setOnShareSuccessListener(new CustomShareBoard.OnShareSuccessListener() {
            @Override
            public void onSuccess() {
                shared[0]++;
            }
        });
        board.shareVideo("雪山日出", "一起看日出", "http://v.example.com/1.mp4");
        // For a video share, the expected line has the stream address under media and a null url.
        assertEquals("QQ title=雪山日出 text=一起看日出 url=null media=video http://v.example.com/1.mp4",
                share(board, R.id.qq));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(board.isShowing());

        // share() asserts that the board is showing, and the previous share closed it. So
        // shareLink, and later shareImage, must open it again.
        board.shareLink("古城漫步", "好看", "http://www.example.com/v/2");
        assertEquals("QZONE title=古城漫步 text=好看 url=http://www.example.com/v/2 media=null", share(board, R.id.qzone));
        board.shareImage("海报", "看看", "http://img.example.com/3.png", "http://www.example.com/v/3");
        assertEquals("WEIXIN title=海报 text=看看 url=http://www.example.com/v/3 media=image http://img.example.com/3.png",
                share(board, R.id.wechat));
        // The WeChat share is still counted as a success although the toast reports WeChat as not
        // installed.
        assertTrue(ShadowToast.showedToast(RT.getString(R.string.uninstallWx)));
        assertEquals(3, shared[0]);
    }

    /**
     * Board texts: on demand each platform gets its template, Moments uses its text as the title,
     * Sina gets no link; a live anchor on QQ keeps the caller's (no) title and text.
     */
    @Test
    public void shareTexts() throws Exception {
        Activity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // onDemand builds a fresh board for each platform, and each board is filled with the name
        // 小明 and the count 42. The Qzone template puts both into the title and text.
        assertTrue(share(onDemand(screen), R.id.qzone).startsWith("QZONE title=小明的精彩视频 text=小明的视频已被观看42次 url=http://www.example.com/v/5 "));
        assertTrue(share(onDemand(screen), R.id.wechat_circle).startsWith("WEIXIN_CIRCLE title=小明的视频已被观看42次 text=小明的视频已被观看42次 url=http://www.example.com/v/5 "));
        // Sina gets its link inside the text, after the sentence, and a null url.
        assertTrue(share(onDemand(screen), R.id.sina).startsWith("SINA title=null text=我正在看小明的视频，快来看看吧 http://www.example.com/v/5 url=null "));

        CustomShareBoard live = new CustomShareBoard(screen, CustomShareBoard.ShareFrom.LIVING);
        // Empty title and text arguments reach QQ as null. setShareInfo is called again before the
        // WeChat share because that share needs a showing board.
        live.setShareInfo(true, "小红", 1200, 0, "", "", "http://www.example.com/live/1");
        assertTrue(share(live, R.id.qq).startsWith("QQ title=null text=null url=http://www.example.com/live/1 "));
        live.setShareInfo(true, "小红", 1200, 0, "", "", "http://www.example.com/live/1");
        // The live template puts the 1200 viewers into the WeChat text.
        assertTrue(share(live, R.id.wechat).startsWith("WEIXIN title=我正在直播 text=已有1200人在看，快来看看吧 "));
    }

    /** The server's time, and sharing a video and a game twice raises their share counts by two. */
    @Test
    public void serverTimeAndShareCounts() throws Exception {
        // The clock is in seconds, so the server's value must fall between the readings taken
        // before and after the call.
        long before = System.currentTimeMillis() / 1000;
        String time = serverTime();
        assertTrue(Long.parseLong(time) >= before && Long.parseLong(time) <= System.currentTimeMillis() / 1000);

        // The counts are read first, so the check stays relative: two rounds must add exactly two
        // to each.
        int videoShares = videoShares(4);
        int gameShares = gameShares(6);
        for (int i = 0; i < 2; i++) {
            Answer video = new Answer();
            API_Video.ins().shareVideo(4, "test", video);
            assertEquals(200, video.await().code);
            Answer game = new Answer();
            API_Game.ins().shareGame(6, "test", game);
            assertEquals(200, game.await().code);
        }
        assertEquals(videoShares + 2, videoShares(4));
        assertEquals(gameShares + 2, gameShares(6));
    }

    /** Failures: without the server the time call says it failed; a missing video or game is not counted. */
    @Test
    public void callsThatFail() throws Exception {
        Answer video = new Answer();
        API_Video.ins().shareVideo(999, "test", video);
        // Id 999 names no video, and its error code maps to the "not found" message; the game call
        // is checked the same way.
        assertEquals("请求的内容不存在", RT.getErrorMessage(video.await().code));
        Answer game = new Answer();
        API_Game.ins().shareGame(999, "test", game);
        assertEquals("请求的内容不存在", RT.getErrorMessage(game.await().code));

        String port = System.getProperty("http.proxyPort");
        // Binding port 0 gets a free port, and closing it leaves nothing listening there. The
        // proxy property then points at that dead port.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        free.close();
        // Pooled connections are dropped so that the time call must open a new connection, which
        // fails.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        try {
            assertEquals("failed", serverTime());
        } finally {
            // The proxy port is restored even when the assertion throws, so later tests reach the
            // server again.
            System.setProperty("http.proxyPort", port);
        }
    }

    private static CustomShareBoard onDemand(Activity screen) {
        CustomShareBoard board = new CustomShareBoard(screen, CustomShareBoard.ShareFrom.DOMAND);
        board.setShareInfo(false, "小明", 0, 42, "", "", "http://www.example.com/v/5");
        return board;
    }

    /** Taps the platform on the shown board; what the social service was given, once the board has closed. */
    private static String share(CustomShareBoard board, int platform) throws Exception {
        assertTrue(board.isShowing());
        ShadowLog.clear();
        board.getContentView().findViewById(platform).performClick();
        // 300 ms of main-looper time lets the posted share and the board's closing run before the
        // log is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMShareAPI");
        assertEquals(1, logs.size());
        assertFalse(board.isShowing());
        return logs.get(0).msg.substring("share ".length());
    }

    private static String serverTime() throws Exception {
        // The listener writes the result into this slot. waitFor keeps polling the slot, and it
        // stays null until one of the callbacks runs.
        final String[] time = {null};
        NetWorkUtil.getServerTime("test", new ServerTimeListener() {
            @Override
            public void onSuccess(String t) {
                time[0] = t;
            }

            @Override
            public void onFalied() {
                time[0] = "failed";
            }
        });
        return waitFor(new Callable<String>() {
            @Override
            public String call() {
                return time[0];
            }
        });
    }

    private static int videoShares(int vid) throws Exception {
        Answer detail = new Answer();
        API_Video.ins().getVideoDetailInfo(0, vid, "test", detail);
        // The detail reply is parsed with Gson, and its share count is read from the data part.
        return new Gson().fromJson(detail.await().body, VideoInfoResult.class).getData().getShareNum();
    }

    private static int gameShares(int gid) throws Exception {
        Answer detail = new Answer();
        API_Game.ins().getGameDetailInfo(0, gid, "test", detail);
        return new Gson().fromJson(detail.await().body, GameInfoResult.class).getData().getShareNum();
    }
}
