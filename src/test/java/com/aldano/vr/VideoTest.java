/*
 * Drives the video detail page, the VR player and the downloads list in Robolectric against the
 * test server, and checks the screens against the server's own answers. Helpers at the end do the
 * waiting: shows, waitForToast, finished and dexter poll through waitFor, while idleFor advances
 * the main looper by hand. Screen state is read as text from view trees (comments, row, texts),
 * and server state comes from direct API calls (info, serverComments, videos, items). Init data is
 * fetched before each test unless RT already holds it.
 */
package com.aldano.vr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.db.dao.DaoFactory;
import com.aldano.vr.db.dao.ResourceDao;
import com.aldano.vr.server.api.API_Init;
import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.api.API_Video;
import com.aldano.vr.server.entry.InitDataResult;
import com.aldano.vr.server.entry.User;
import com.aldano.vr.server.entry.VideoInfoResult;
import com.aldano.vr.ui.activity.DownloadListActivity;
import com.aldano.vr.ui.activity.LoginActivity;
import com.aldano.vr.ui.activity.VRPlayerActivity;
import com.aldano.vr.ui.activity.VideoDetailActivity;
import com.aldano.vr.util.DownloadUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.karumi.dexter.DexterActivity;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttputils.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Video detail, the player, downloading a video and the downloads list. */
public class VideoTest extends AppTest {

    @Before
    public void initData() throws Exception {
        // Init data is fetched only when RT has none.
        if (RT.getInitData() == null) {
            Answer init = new Answer();
            API_Init.ins().initApi("test", init);
            RT.setInitData(new Gson().fromJson(init.await().body, InitDataResult.class).getData());
        }
    }

    @Test
    public void videoDetail() throws Exception {
        User user = newUser(newPhone(), "123456");
        // Twenty-one comments fill more than one page. The first page shows 10 rows, with the
        // newest, 第21条, on top.
        for (int n = 1; n <= 21; n++) {
            Answer a = new Answer();
            API_Video.ins().publishComment(9, user.getUid() + "", "第" + n + "条", "test", a);
            a.await();
        }
        final VideoDetailActivity detail = openDetail(9, 3);
        shows(detail.findViewById(R.id.rvVideoComment), "第21条");
        assertTrue(texts(detail.findViewById(R.id.videoDetailHeader)).contains("机甲少年"));
        assertEquals(10, comments(detail).size());
        // a page that fails to come is asked for again on the next scroll
        GameTest.failedPage((NestedScrollView) detail.findViewById(R.id.mynetstedscrollview));
        // scrolled to the end, page by page: every comment once, newest first
        final int all = serverComments(9).size();
        // Each poll scrolls to the bottom of the scroll view's content, which asks for the next
        // page. Polling stops once the shown count reaches the server's count.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NestedScrollView sv = (NestedScrollView) detail.findViewById(R.id.mynetstedscrollview);
                sv.scrollTo(0, sv.getChildAt(0).getHeight());
                return comments(detail).size() >= all;
            }
        });
        // The full list must equal the server's list in order, so there are no repeats and the
        // newest is first.
        assertEquals(serverComments(9), comments(detail));

        detail.findViewById(R.id.tvComment).performClick();
        send(detail, "星星真多");
        shows(detail.findViewById(R.id.rvVideoComment), "星星真多");
        assertEquals("星星真多", comments(detail).get(0));
        assertEquals("星星真多", serverComments(9).get(0));

        // Each tap on tvLike toggles collection, and each result is checked against the server's
        // collection list.
        detail.findViewById(R.id.tvLike).performClick();
        waitForToast("收藏成功");
        assertTrue(videos(user, true).contains("9"));
        detail.findViewById(R.id.tvLike).performClick();
        waitForToast("取消收藏");
        assertFalse(videos(user, true).contains("9"));

        // the person centre, open when the page is made anew (turned), closes on back
        ActivityController<VideoDetailActivity> turned = Robolectric.buildActivity(VideoDetailActivity.class, detail.getIntent()).setup();
        // The menu opens the person centre. recreate() rebuilds the screen, and back must close
        // the centre; 400 ms of looper time lets the removal finish.
        turned.get().findViewById(R.id.iv_menu).performClick();
        idleFor(0);
        turned.recreate().get().onBackPressed();
        idleFor(400);
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("PersonCenterFragment"));
    }

    @Test
    public void playVideo() throws Exception {
        final User user = newUser(newPhone(), "123456");
        VideoDetailActivity detail = openDetail(4, 2);
        // The clock threads are counted before playing, so the count after closing can be compared
        // with it.
        final int clocks = clocks();
        detail.findViewById(R.id.rlVideoPicContainer).performClick();
        ActivityController<VRPlayerActivity> player = player(Shadows.shadowOf(detail).getNextStartedActivity(), "00:00:10");
        TextView time = (TextView) player.get().findViewById(R.id.video_toolbar_time_tv);
        // Four seconds of looper time advance the shown position by four seconds. After the
        // ivVideoPlay tap, three more seconds leave it at 00:00:04.
        idleFor(4000);
        assertEquals("00:00:04/00:00:10", time.getText().toString());
        player.get().findViewById(R.id.ivVideoPlay).performClick();
        idleFor(3000);
        assertEquals("00:00:04/00:00:10", time.getText().toString());
        player.get().findViewById(R.id.iv_back).performClick();
        player.pause().stop().destroy();
        // once closed, a network change reaches no released player, and the clock thread ends
        RT.application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After destroy, the watch history must hold video 4 and the clock-thread count must fall
        // back to the count taken before playing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return videos(user, false).contains("4") && clocks() == clocks;
            }
        });

        // a local file of 1,500,000 bytes plays 12 seconds
        File file = write("local.mp4", new byte[1500000]);
        ViewGT.gotoVrPlayerActivity(RT.application, file.getPath(), 5, true, "本地视频");
        player(Shadows.shadowOf(RT.application).getNextStartedActivity(), "00:00:12").pause().stop().destroy();
    }

    @Test
    public void downloadVideo() throws Exception {
        newUser(newPhone(), "123456");
        // With the permission already granted, the Dexter screen still has to be opened before the
        // toast comes.
        Shadows.shadowOf(RT.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download count is read before the download, for the +1 check at the end.
        int before = info(6).getData().getDownloadNum();
        VideoDetailActivity detail = openDetail(6, 2);
        detail.findViewById(R.id.tvVideoDownload).performClick();
        dexter();
        waitForToast("已添加到下载列表");
        assertEquals("已缓存", ((TextView) detail.findViewById(R.id.tvVideoDownload)).getText().toString());
        // the success is posted before the worker stores the record and queues the file
        VideoInfoResult record = waitFor(new Callable<VideoInfoResult>() {
            @Override
            public VideoInfoResult call() {
                return DaoFactory.getResourceDao().getVideoResourceById("6");
            }
        });
        assertEquals("极光之下", record.getData().getTitle());
        DownloadInfo file = finished(url(record));
        // checkFile compares the finished file against the stream MD5 in the stored record.
        assertTrue(DownloadUtil.checkFile(record.getData().getStreamMd5(), file.getTargetPath()));
        assertEquals(before + 1, info(6).getData().getDownloadNum());
    }

    @Test
    public void downloadList() throws Exception {
        ResourceDao dao = DaoFactory.getResourceDao();
        DownloadManager manager = RT.getDownloadManager();
        VideoInfoResult done = info(7), paused = info(8);
        // Both records are stored straight through the DAO, without the detail page.
        dao.addResource(done);
        dao.addResource(paused);
        manager.addTask(url(done), OkHttpUtils.get(url(done)), null);
        finished(url(done));
        // The add and the pause run while this thread holds the manager's monitor, so code that
        // locks on the manager cannot run between them.
        synchronized (manager) {
            manager.addTask(url(paused), OkHttpUtils.get(url(paused)), null);
            manager.pauseTask(url(paused));
        }
        final DownloadListActivity list;
        // the stored videos are read off the UI thread: the screen opens before they are listed
        synchronized (DownloadManager.class) {
            list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
            assertNull(row(list, "机甲少年"));
        }
        shows(list.findViewById(R.id.rv_home), "10:00");
        assertTrue(texts(row(list, "机甲少年")).contains("10:00"));
        assertTrue(texts(row(list, "森林精灵")).contains("已暂停"));

        // resumed and paused again before the worker got to it, then resumed to the end
        synchronized (manager) {
            row(list, "森林精灵").findViewById(R.id.cvi_downloading).performClick();
            row(list, "森林精灵").findViewById(R.id.cvi_downloading).performClick();
        }
        idleFor(100);
        // Two taps inside the lock leave the task paused, and the row still says so.
        assertEquals(DownloadInfo.PAUSE, manager.getDownloadInfo(url(paused)).getState());
        assertTrue(texts(row(list, "森林精灵")).contains("已暂停"));
        row(list, "森林精灵").findViewById(R.id.cvi_downloading).performClick();
        shows(list.findViewById(R.id.rv_home), "09:00");

        // a finished file plays from the disk
        row(list, "机甲少年").performClick();
        Intent play = Shadows.shadowOf(list).getNextStartedActivity();
        // The player intent carries the downloaded file's target path in the "path" extra.
        assertEquals(manager.getDownloadInfo(url(done)).getTargetPath(), play.getStringExtra("path"));
        player(play, "00:00:10").pause().stop().destroy();

        // edit, tick one, delete: its record, file and task go
        String path = manager.getDownloadInfo(url(paused)).getTargetPath();
        list.findViewById(R.id.download_edit_ripple).performClick();
        idleFor(300);
        row(list, "森林精灵").findViewById(R.id.cvi_check).performClick();
        list.findViewById(R.id.download_ok_ripple).performClick();
        idleFor(300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "森林精灵") == null;
            }
        });
        // The delete removes the record, the file and the task, and it leaves the other row in
        // place.
        assertNull(dao.getVideoResourceById("8"));
        assertFalse(new File(path).exists());
        assertNull(manager.getDownloadInfo(url(paused)));
        assertTrue(row(list, "机甲少年") != null);
    }

    /** A ticked video whose task is gone is deleted; a video with no download address takes its row. */
    @Test
    public void downloadListGaps() throws Exception {
        ResourceDao dao = DaoFactory.getResourceDao();
        DownloadManager manager = RT.getDownloadManager();
        VideoInfoResult bare = info(5), lost = info(3);
        // An empty download address gives this video no task. The 5 ms sleep gives the two records
        // different store times.
        bare.getData().setDownloadUrl("");
        dao.addResource(bare);
        Thread.sleep(5);
        dao.addResource(lost);
        synchronized (manager) {
            manager.addTask(url(lost), OkHttpUtils.get(url(lost)), null);
            manager.pauseTask(url(lost));
        }
        final DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        // The paused task's row appearing means the list has loaded.
        shows(list.findViewById(R.id.rv_home), "已暂停");
        list.findViewById(R.id.download_edit_ripple).performClick();
        idleFor(300);
        row(list, "草原星河").findViewById(R.id.cvi_check).performClick();
        // its file was deleted: the task goes, the record stays
        dao.removeDownloadTaskByFileDelete(list, "3");
        list.findViewById(R.id.download_ok_ripple).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "草原星河") == null;
            }
        });
        // Even with its task gone, the ticked video's record is deleted.
        assertNull(dao.getVideoResourceById("3"));
    }

    /** A guest is sent to login; an empty comment is not sent; the server's refusal is shown. */
    @Test
    public void detailRefusals() throws Exception {
        RT.setUser(null);
        VideoDetailActivity detail = openDetail(2, 1);
        // For a guest, each of the three buttons starts LoginActivity instead of acting.
        for (int id : new int[]{R.id.tvComment, R.id.tvLike, R.id.tvVideoDownload}) {
            detail.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(),
                    Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
        User user = newUser(newPhone(), "123456");
        int comments = serverComments(2).size();
        detail.findViewById(R.id.tvComment).performClick();
        // An empty comment leaves the server's count unchanged, and the input stays open.
        send(detail, "");
        assertEquals(comments, serverComments(2).size());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_input).getVisibility());

        // collected elsewhere since the page loaded
        Answer a = new Answer();
        // The video is collected through the API behind the page's back. The tap then collects it
        // again, and the toast shows the message for the server's code 2003.
        API_Video.ins().collectVideo(2, user.getUid(), "test", a);
        a.await();
        detail.findViewById(R.id.tvLike).performClick();
        waitForToast(RT.getErrorMessage(2003));
    }

    /** The download table updates a video's row in place; a delete resets the open detail page. */
    @Test
    public void resourceTable() throws Exception {
        ResourceDao dao = DaoFactory.getResourceDao();
        VideoInfoResult a = info(10);
        // Storing the same video again updates its row, so the count stays the same.
        assertTrue(dao.addResource(a));
        assertTrue(dao.addResource(info(11)));
        int count = dao.getDownloadVideoCount();
        // The sleep lets the updated record sort first. Its stored title survives the empty one,
        // while its tags take the new value.
        Thread.sleep(5);
        a.getData().setTitle("");
        a.getData().setTags("新标签");
        assertTrue(dao.addResource(a));
        assertEquals(count, dao.getDownloadVideoCount());
        VideoInfoResult top = dao.getVideoResource().get(0);
        assertEquals("翼装飞行", top.getData().getTitle());
        assertEquals("新标签", top.getData().getTags());

        // With a task present, the detail page shows the video as downloaded.
        RT.getDownloadManager().addTask(url(a), OkHttpUtils.get(url(a)), null);
        TextView button = (TextView) openDetail(10, 4).findViewById(R.id.tvVideoDownload);
        assertEquals("已下载", button.getText().toString());
        // A delete returns true once and then false, and the open page's button returns to 下载 once
        // the looper runs.
        assertTrue(dao.deleteResource(10));
        idleFor(0);
        assertEquals("下载", button.getText().toString());
        assertFalse(dao.deleteResource(10));
        assertEquals(count - 1, dao.getDownloadVideoCount());
    }

    /** Without the storage permission nothing is kept; checkFile holds a file to its MD5. */
    @Test
    public void downloadChecks() throws Exception {
        newUser(newPhone(), "123456");
        View download = openDetail(12, 4).findViewById(R.id.tvVideoDownload);
        download.performClick();
        // Denying the permission shows the failure toast and stores neither a record nor a task.
        DexterActivity dexter = dexter();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(dexter).getLastRequestedPermission();
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitForToast("添加下载失败");
        assertNull(DaoFactory.getResourceDao().getVideoResourceById("12"));
        assertNull(RT.getDownloadManager().getDownloadInfo(url(info(12))));
        // denied before: after the reason the system asks again, and the answer comes back
        Shadows.shadowOf(RT.application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Shadows.shadowOf(RT.application).clearNextStartedActivities();
        download.performClick();
        final DexterActivity again = dexter();
        // The second request is polled for, because it comes only after the rationale step.
        request = waitFor(new Callable<ShadowActivity.PermissionsRequest>() {
            @Override
            public ShadowActivity.PermissionsRequest call() {
                return Shadows.shadowOf(again).getLastRequestedPermission();
            }
        });
        again.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitForToast("添加下载失败");

        String path = write("check.mp4", "VR".getBytes("UTF-8")).getPath();
        // The digest is read as a positive BigInteger and printed as zero-padded hex, giving all
        // 32 digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("VR".getBytes("UTF-8"))));
        assertTrue(DownloadUtil.checkFile(md5, path));
        // Dropping the first digit and appending 0 keeps the length but changes the hash, so it
        // fails. A missing file and an empty hash fail too.
        assertFalse(DownloadUtil.checkFile(md5.substring(1) + "0", path));
        assertFalse(DownloadUtil.checkFile(md5, path + ".none"));
        assertFalse(DownloadUtil.checkFile("", path));
    }

    /** The player starts again at the end and tells of a missing local file. */
    @Test
    public void playerRules() throws Exception {
        String path = write("short.mp4", new byte[1000]).getPath();
        ViewGT.gotoVrPlayerActivity(RT.application, path, 1, true, "");
        ActivityController<VRPlayerActivity> player = player(Shadows.shadowOf(RT.application).getNextStartedActivity(), "00:00:10");
        // The file reports 10 seconds. After 12 seconds the position shows 2, because playback
        // reached 10 and started again from 0.
        idleFor(12000);
        assertEquals("00:00:02/00:00:10", ((TextView) player.get().findViewById(R.id.video_toolbar_time_tv)).getText().toString());
        // a surface made again after a pause keeps the place
        player.pause().resume();
        // The surface is rebuilt after a pause and resume. One more second then shows 3, so the
        // position was kept.
        player.get().createEnv(null);
        idleFor(1000);
        assertEquals("00:00:03/00:00:10", ((TextView) player.get().findViewById(R.id.video_toolbar_time_tv)).getText().toString());
        player.pause().stop().destroy();

        ViewGT.gotoVrPlayerActivity(RT.application, path + ".none", 1, true, "");
        Robolectric.buildActivity(VRPlayerActivity.class, Shadows.shadowOf(RT.application).getNextStartedActivity()).setup();
        // A path with no file behind it produces the "file does not exist" toast.
        waitForToast("文件不存在");
    }

    // ---- helpers

    static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitForToast(final String text) throws Exception {
        // Polls until the latest toast has exactly this text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void shows(final View view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(view).contains(text);
            }
        });
    }

    static File write(String name, byte[] data) throws Exception {
        // Files are written under RT.defaultDownload.
        File file = new File(RT.defaultDownload, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** Opens a video's detail page once its info and related videos have come. */
    static VideoDetailActivity openDetail(int vid, int typeId) throws Exception {
        // The vid and type_id extras are passed to the page through its intent.
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(RT.application, VideoDetailActivity.class).putExtra("vid", vid).putExtra("type_id", typeId))
                .setup().get();
        final View head = detail.findViewById(R.id.videoDetailHeader);
        final String title = info(vid).getData().getTitle();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page counts as ready when its header shows the title and the related-video
                // section has some text.
                return texts(head).contains(title) && !texts(head.findViewById(R.id.bvRelatedVideo)).isEmpty();
            }
        });
        return detail;
    }

    /** Types into the comment input that a tap opened, and sends. */
    static void send(Activity detail, String text) {
        // Runs pending looper work first, so the input that the tap opened is in place before the
        // text is set.
        idleFor(0);
        EditText input = (EditText) detail.findViewById(R.id.et_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** The comment texts shown, top first. */
    static List<String> comments(Activity detail) {
        ViewGroup rv = (ViewGroup) detail.findViewById(R.id.rvVideoComment);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            List<String> row = texts(rv.getChildAt(i));
            // The last text in each row is taken as the comment itself.
            out.add(row.get(row.size() - 1));
        }
        return out;
    }

    /** The downloads list's row showing the title, or null. */
    static View row(Activity list, String title) {
        // the list is the first child of the frame that the empty view puts in its place
        ViewGroup rv = (ViewGroup) ((ViewGroup) list.findViewById(R.id.rv_home)).getChildAt(0);
        // Returns the first row whose texts include the title, or null when no row matches.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(title)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the screen Dexter started to ask for the storage permission. */
    static DexterActivity dexter() throws Exception {
        Intent intent = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return Shadows.shadowOf(RT.application).getNextStartedActivity();
            }
        });
        // The started activity must be Dexter's permission screen.
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
    }

    /** Starts the player and waits until the video is ready, showing its length. */
    static ActivityController<VRPlayerActivity> player(Intent intent, String total) throws Exception {
        ActivityController<VRPlayerActivity> player = Robolectric.buildActivity(VRPlayerActivity.class, intent).setup();
        // 00:00:00 over the given total is the signal that the player is ready.
        shows(player.get().findViewById(R.id.video_toolbar_time_tv), "00:00:00/" + total);
        return player;
    }

    /** The player clock threads still running. */
    static int clocks() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only live TimeThread instances among all the threads are counted.
            if (t instanceof VRPlayerActivity.TimeThread && t.isAlive()) {
                n++;
            }
        }
        return n;
    }

    static DownloadInfo finished(final String url) throws Exception {
        return waitFor(new Callable<DownloadInfo>() {
            @Override
            public DownloadInfo call() {
                DownloadInfo info = RT.getDownloadManager().getDownloadInfo(url);
                // Returns null until the task reaches FINISH, so waitFor keeps polling.
                return info != null && info.getState() == DownloadInfo.FINISH ? info : null;
            }
        });
    }

    static String url(VideoInfoResult video) {
        return video.getData().getDownloadUrl();
    }

    static VideoInfoResult info(int vid) throws Exception {
        Answer a = new Answer();
        API_Video.ins().getVideoDetailInfo(0, vid, "test", a);
        // The detail reply is parsed whole with Gson.
        return new Gson().fromJson(a.await().body, VideoInfoResult.class);
    }

    static List<String> serverComments(int vid) throws Exception {
        Answer a = new Answer();
        API_Video.ins().getCommentList(vid, 0, 1000, "test", a);
        return items(a, "content");
    }

    /** The vids of the user's collected videos or watch history, as the server keeps them. */
    static List<String> videos(User user, boolean collected) throws Exception {
        Answer a = new Answer();
        if (collected) {
            API_User.ins().myVideoCollection(user.getUid(), 100, 0, "test", a);
        } else {
            API_User.ins().watchHistory(user.getUid(), 100, 0, "test", a);
        }
        return items(a, "vid");
    }

    /** One field of each item in the answer's list. */
    static List<String> items(Answer answer, String field) throws Exception {
        List<String> out = new ArrayList<String>();
        for (JsonElement item : JsonParser.parseString(answer.await().body).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("list")) {
            // Reads data.list from the reply and takes the named field of each item as a string.
            out.add(item.getAsJsonObject().get(field).getAsString());
        }
        return out;
    }
}
