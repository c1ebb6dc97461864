/*
 * Drives the person centre and the screens it opens under Robolectric against the server, checking
 * both what the views show and what the server keeps. Server state is read back through the same
 * API classes the app uses: serverUser for the profile and kept for collections and history.
 * Ripple rows and dialogs only run their listeners after the main looper is idled, which is why
 * tap and dialogButton idle it. List rows are read by binding each position into a fresh holder,
 * so off-screen rows can be checked. The cutOff blocks make requests fail while open, and later
 * steps in the same test retry once they close.
 */
package com.aldano.vr;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aldano.library.imagepicker.ImagePicker;
import com.aldano.library.imagepicker.bean.ImageItem;
import com.aldano.library.imagepicker.ui.ImageGridActivity;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.api.API_Game;
import com.aldano.vr.server.api.API_HomePage;
import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.api.API_Video;
import com.aldano.vr.server.entry.CollectionListResult;
import com.aldano.vr.server.entry.User;
import com.aldano.vr.server.entry.UserInfoResult;
import com.aldano.vr.ui.activity.AboutUsActivity;
import com.aldano.vr.ui.activity.CollectionActivity;
import com.aldano.vr.ui.activity.DevicesActivity;
import com.aldano.vr.ui.activity.H5Activity;
import com.aldano.vr.ui.activity.HistoryActivity;
import com.aldano.vr.ui.activity.MainTabActivity;
import com.aldano.vr.ui.activity.SystemActivity;
import com.aldano.vr.ui.fragment.PersonCenterFragment;
import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The person centre and the screens it opens. */
public class PersonTest extends AppTest {

    /** The centre shows the user, renames it, uploads a picked and cropped avatar and opens its screens. */
    @Test
    public void personCentre() throws Exception {
        // Each test makes its own user with a fresh phone number, so server-side lists start
        // empty.
        User user = newUser(newPhone(), "abc123");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View page = personCentre(main, user.getUsername());
        page.findViewById(R.id.name_user).performClick();
        EditText edit = (EditText) page.findViewById(R.id.name_inpu);
        edit.setText("新名字");
        // GO submits the rename; the name must then show on the page and be stored by the server.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        shown(page, "新名字");
        assertEquals("新名字", serverUser(user).getUsername());

        // A 300x200 picture is put in the gallery so the grid has a cell after the camera cell.
        gallery();
        ShadowActivity.IntentForResult pick = pickAvatar(main, page);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        gridOf(grid).performItemClick(null, 1, 1); // the first cell is the camera
        find(grid.getWindow().getDecorView(), "完成").performClick();
        ShadowActivity picked = Shadows.shadowOf(grid);
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) picked.getResultIntent().getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(items.get(0).path, size);
        // The gallery picture is 300x200, yet the picked item decodes to 800x800, so the result is
        // the cropped copy and not the original file.
        assertEquals(800, size.outWidth);
        assertEquals(800, size.outHeight);
        // The avatar before the upload is captured so the wait below can tell when the upload has
        // replaced it.
        final String old = RT.getUser().getHeadpic();
        // Hands the picker's result to the tabs screen as the system would, which starts the
        // upload.
        Shadows.shadowOf(main).receiveResult(pick.intent, picked.getResultCode(), picked.getResultIntent());
        String head = waitFor(new Callable<String>() {
            @Override
            public String call() {
                // Null while the avatar is unchanged, meaning not yet; once it changes, the new
                // value is returned and must match the server's.
                return old.equals(RT.getUser().getHeadpic()) ? null : RT.getUser().getHeadpic();
            }
        });
        assertEquals(head, serverUser(user).getHeadpic());

        // The two arrays are paired by index: each row must start the screen at the same position.
        int[] rows = {R.id.collection_user_ripple, R.id.mydevice_ripple, R.id.lookhistory_ripple, R.id.systemsetting_ripple};
        Class[] screens = {CollectionActivity.class, DevicesActivity.class, HistoryActivity.class, SystemActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(page.findViewById(rows[i]));
            // getNextStartedActivity consumes the started intent, so each check sees only the
            // start caused by this tap.
            assertEquals(screens[i].getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The devices list, two taps, and the last one kept on the server when leaving. */
    @Test
    public void devices() throws Exception {
        newUser(newPhone(), "abc123");
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        // The grid is only used once all three devices have loaded.
        GridView grid = deviceGrid(devices);
        TextView current = (TextView) devices.findViewById(R.id.current_device);
        // Before any choice the current-device label has nothing after its prefix.
        assertEquals("当前设备： ", current.getText().toString());
        grid.performItemClick(null, 0, 0);
        // Two taps, on items 0 and 2: only the last choice counts, so the label names item 2.
        grid.performItemClick(null, 2, 2);
        assertEquals("当前设备：纸盒眼镜", current.getText().toString());
        TextView chosen = (TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.de_content);
        TextView other = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.de_content);
        // The chosen item is drawn in a different text colour from the others.
        assertNotEquals(chosen.getCurrentTextColor(), other.getCurrentTextColor());
        // Leaving saves the choice while a dialog shows; waiting until the dialog is no longer
        // showing means the save has ended.
        devices.onBackPressed();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // A new screen loads the choice from the server, proving it was kept and not only held in
        // memory.
        DevicesActivity again = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        deviceGrid(again);
        assertEquals("当前设备：纸盒眼镜", ((TextView) again.findViewById(R.id.current_device)).getText().toString());

        // an answer with an empty body shows the error and its retry
        try (AutoCloseable off = HomeTest.cutOff(true)) {
            DevicesActivity failed = Robolectric.buildActivity(DevicesActivity.class).setup().get();
            // The error toast is the message for code -1, and the page shows the load-failed text
            // next to the retry button.
            awaitToast(RT.getErrorMessage(-1));
            assertTrue(texts(failed.getWindow().getDecorView()).containsAll(Arrays.asList("加载失败", failed.getString(R.string.def_empty_button_retry))));
        }
    }

    /** Collected videos (two pages) and games listed; two videos deleted in edit mode. */
    @Test
    public void collections() throws Exception {
        User user = newUser(newPhone(), "abc123");
        // Collects videos 1 to 11 and games 1 and 2, awaiting each call so the server's order is
        // the order of collection.
        for (int id = 1; id <= 11; id++) {
            Answer answer = new Answer();
            API_Video.ins().collectVideo(id, user.getUid(), "test", answer);
            answer.await();
            if (id <= 2) {
                answer = new Answer();
                API_Game.ins().collectGame(id, user.getUid(), "test", answer);
                answer.await();
            }
        }
        // The server's own order of collected videos, used as the expected order of rows.
        List<String> videos = kept(user, 1);
        CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        RecyclerView list = list(pager, 0);
        // The first page holds 10 of the 11 videos.
        assertEquals(videos.subList(0, 10), rows(list, 10, R.id.cvi_title));
        // Opening a row starts the player with that row's video id and type.
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // the newest, vid 11 of type 4
        Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(11, open.getIntExtra(AppKey.VID, 0));
        assertEquals(4, open.getIntExtra(AppKey.TYPE_ID, 0));
        // Scrolling far past the end asks for the next page, which brings the eleventh row.
        list.scrollBy(0, 100000);
        assertEquals(videos, rows(list, 11, R.id.cvi_title));
        // The second pager page lists the two collected games in the server's order.
        assertEquals(kept(user, 2), rows(list(pager, 1), 2, R.id.game_name));

        tap(screen.findViewById(R.id.collection_edit_ripple));
        check(list, 0, R.id.cvi_check);
        check(list, 1, R.id.cvi_check);
        tap(screen.findViewById(R.id.collection_ok_ripple));
        // Deleting rows 0 and 1 of 11 leaves rows 2 to 10, 9 rows, both on screen and on the
        // server.
        assertEquals(videos.subList(2, 11), rows(list, 9, R.id.cvi_title));
        assertEquals(videos.subList(2, 11), kept(user, 1));

        // A recreated screen must still enter edit mode and delete; one more delete leaves 8 rows.
        screen = Robolectric.buildActivity(CollectionActivity.class).setup().recreate().get(); // as on rotation
        tap(screen.findViewById(R.id.collection_edit_ripple));
        list = list((ViewPager) screen.findViewById(R.id.viewpager), 0);
        assertEquals(videos.subList(2, 11), rows(list, 9, R.id.cvi_title));
        check(list, 0, R.id.cvi_check);
        tap(screen.findViewById(R.id.collection_ok_ripple));
        assertEquals(videos.subList(3, 11), rows(list, 8, R.id.cvi_title));

        try (AutoCloseable off = HomeTest.cutOff(true)) { // empty answers: both pages offer retry
            final View failed = Robolectric.buildActivity(CollectionActivity.class).setup().get().getWindow().getDecorView();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both pager pages fail, so the load-failed text must appear exactly twice.
                    return Collections.frequency(texts(failed), "加载失败") == 2;
                }
            });
            pager = (ViewPager) failed.findViewById(R.id.viewpager);
        }
        // The retries run after the block has closed, so they reach the server and refill both
        // pages.
        find(page(pager, 0), "点击重试").performClick();
        find(page(pager, 1), "点击重试").performClick();
        assertEquals(videos.subList(3, 11), rows(list(pager, 0), 8, R.id.cvi_title));
        assertEquals(kept(user, 2), rows(list(pager, 1), 2, R.id.game_name));
    }

    /** The watched videos listed newest first; two deleted in edit mode. */
    @Test
    public void history() throws Exception {
        User user = newUser(newPhone(), "abc123");
        // Three videos are watched for 60 seconds each, so history holds exactly three.
        for (int vid : new int[]{3, 5, 7}) {
            Answer answer = new Answer();
            API_Video.ins().playEnd(vid, user.getUid(), 60, "test", answer);
            answer.await();
        }
        List<String> watched = kept(user, 3);
        assertEquals(3, watched.size());
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_home);
        assertEquals(watched, rows(list, 3, R.id.cvi_title));
        tap(screen.findViewById(R.id.history_edit_ripple));
        check(list, 0, R.id.cvi_check);
        check(list, 2, R.id.cvi_check);
        tap(screen.findViewById(R.id.history_ok_ripple));
        // Deleting rows 0 and 2 of three leaves only the middle one, on screen and on the server.
        assertEquals(watched.subList(1, 2), rows(list, 1, R.id.cvi_title));
        assertEquals(watched.subList(1, 2), kept(user, 3));
    }

    /** A failed first load offers retry; history pages on from the rows held after a delete or a failed page. */
    @Test
    public void historyPages() throws Exception {
        User user = newUser(newPhone(), "abc123");
        // Twelve watched videos give more than one page of history.
        for (int vid = 1; vid <= 12; vid++) {
            Answer answer = new Answer();
            API_Video.ins().playEnd(vid, user.getUid(), 60, "test", answer);
            answer.await();
        }
        List<String> watched = kept(user, 3);
        HistoryActivity screen;
        // The first load fails while requests are cut off, so the page shows its load-failed view.
        try (AutoCloseable off = HomeTest.cutOff(true)) {
            screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
            GameTest.shown(GameTest.root(screen), "加载失败");
        }
        // Retrying after the block closes loads the first 10 rows.
        find(screen.getWindow().getDecorView(), "点击重试").performClick();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_home);
        assertEquals(watched.subList(0, 10), rows(list, 10, R.id.cvi_title));
        tap(screen.findViewById(R.id.history_edit_ripple));
        check(list, 0, R.id.cvi_check);
        check(list, 1, R.id.cvi_check);
        tap(screen.findViewById(R.id.history_ok_ripple));
        // Deleting two of the 10 rows leaves 8 held on screen, while the server now keeps 10.
        assertEquals(watched.subList(2, 10), rows(list, 8, R.id.cvi_title));

        // Clears older toasts so the error toast checked below can only come from this page
        // request.
        ShadowToast.reset();
        try (AutoCloseable off = HomeTest.cutOff(false)) {
            list.scrollBy(0, 100000);
            // The next page fails and shows the error toast, but the list already shown stays
            // visible.
            GameTest.toast(RT.getErrorMessage(-1));
        }
        assertTrue(list.isShown());
        // Scrolling up and down again asks for the next page once more.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        // The next page starts after the 8 rows held, not after the 10 first fetched, so it brings
        // the two remaining ones: 10 rows, titles 2 to 11.
        assertEquals(watched.subList(2, 12), rows(list, 10, R.id.cvi_title));
    }

    /** Settings open the user protocol and about pages, clear the cache and log out. */
    @Test
    public void settings() throws Exception {
        newUser(newPhone(), "abc123");
        // A 3000-byte file in the cache directory ensures the shown cache size is not zero.
        File junk = new File(RT.application.getCacheDir(), "junk");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[3000]);
        out.close();
        SystemActivity screen = Robolectric.buildActivity(SystemActivity.class).setup().get();
        TextView cache = (TextView) screen.findViewById(R.id.cache_num);
        assertNotEquals("(0KB)", cache.getText().toString());

        tap(screen.findViewById(R.id.ss_protocol_ripple));
        H5Activity h5 = next(screen, H5Activity.class);
        String shown = Shadows.shadowOf((WebView) h5.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The user protocol page loads a server path ending in this suffix.
        assertTrue(shown.endsWith("/vrapi/user/uprotocol"));
        tap(screen.findViewById(R.id.ss_aboutus_ripple));
        AboutUsActivity about = next(screen, AboutUsActivity.class);
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        tap(screen.findViewById(R.id.ss_clearcache_ripple));
        // Clearing is confirmed through the dialog's yes button; the label drops to zero at once.
        dialogButton("是");
        assertEquals("(0KB)", cache.getText().toString());
        final File gone = junk;
        // The HTTP response cache directory must go too, along with the junk file.
        final File responses = new File(RT.application.getCacheDir(), "okhttputils");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !gone.exists() && !responses.exists();
            }
        });
        Answer banners = new Answer();
        API_HomePage.ins().getBannerList(1, "settings", banners);
        // A new request must recreate the response cache after clearing, so caching keeps working.
        assertTrue(banners.await().code == 200 && responses.list().length > 0);

        tap(screen.findViewById(R.id.ss_exit_ripple));
        // Logging out clears the user, finishes the screen and leaves result code 1011 for its
        // caller.
        dialogButton("是");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RT.getUser() == null;
            }
        });
        assertEquals(1011, Shadows.shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /**
     * Name rules: past 14 bytes an edit is rolled back, emoji are stripped, an empty field is told,
     * a blank name is never sent, and leaving the page drops an unsent edit.
     */
    @Test
    public void nameRules() throws Exception {
        User user = newUser(newPhone(), "abc123");
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        View page = personCentre(main.get(), user.getUsername());
        TextView name = (TextView) page.findViewById(R.id.name_user);
        name.performClick();
        EditText edit = (EditText) page.findViewById(R.id.name_inpu);
        // Seven characters are accepted; appending an eighth is rolled back to the seven and a
        // toast tells the limit.
        edit.setText("一二三四五六七");
        edit.setSelection(7);
        edit.getText().append("八");
        assertEquals("一二三四五六七", edit.getText().toString());
        assertEquals(RT.getString(R.string.txt_info_name), ShadowToast.getTextOfLatestToast());
        edit.setText("ab");
        edit.setSelection(2);
        // An emoji as a surrogate pair is removed as it is typed, leaving the text as it was.
        edit.getText().append("\uD83D\uDE00");
        assertEquals("ab", edit.getText().toString());
        assertEquals(RT.getString(R.string.disable_emoji), ShadowToast.getTextOfLatestToast());
        edit.setText("");
        // Emptying the field only shows a toast; nothing is sent.
        assertEquals(RT.getString(R.string.txt_name_nonull), ShadowToast.getTextOfLatestToast());
        edit.setText("   ");
        // A name of spaces is submitted but never sent: the server keeps the old name and the
        // field stays open.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(user.getUsername(), serverUser(user).getUsername());
        assertTrue(edit.isShown());
        // Pausing the tabs screen closes the field and puts the unsent edit back to the shown
        // name.
        main.pause();
        assertFalse(edit.isShown());
        assertEquals(user.getUsername(), name.getText().toString());
    }

    /**
     * Picker: a permission refused before is asked for again, a cancelled photo is taken out of the
     * gallery, a taken one is cropped, cancelling the crop goes back to the grid, and leaving the grid
     * uploads nothing.
     */
    @Test
    public void pickerRules() throws Exception {
        User user = newUser(newPhone(), "abc123");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View page = personCentre(main, user.getUsername());
        // refused before: the system is asked again, and once granted the picker opens
        Shadows.shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        page.findViewById(R.id.avatar_user).performClick();
        final DexterActivity ask = next(main, DexterActivity.class);
        // The request made through the permission screen is captured so its code can be answered.
        ShadowActivity.PermissionsRequest request = waitFor(new Callable<ShadowActivity.PermissionsRequest>() {
            @Override
            public ShadowActivity.PermissionsRequest call() {
                return Shadows.shadowOf(ask).getLastRequestedPermission();
            }
        });
        Shadows.shadowOf(RT.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Answering with a grant lets the permission library open the picker.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        final ShadowActivity shadow = Shadows.shadowOf(main);
        ShadowActivity.IntentForResult pick = waitFor(new Callable<ShadowActivity.IntentForResult>() {
            @Override
            public ShadowActivity.IntentForResult call() {
                ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                return started == null || started.intent.getAction() != null ? null : started; // not the system's ask
            }
        });
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        GridView cells = gridOf(grid);
        // Cell 0 is the camera; its intent carries the uri the photo would be written to.
        cells.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(grid).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Shadows.shadowOf(grid).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled photo leaves no gallery row behind at its uri.
        Cursor row = grid.getContentResolver().query(photo, null, null, null, null);
        assertEquals(0, row.getCount());
        row.close();

        cells.performItemClick(null, 0, 0);
        camera = Shadows.shadowOf(grid).getNextStartedActivityForResult();
        // This time a picture is written to the uri before the camera reports success, so a crop
        // screen opens.
        writePicture((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Shadows.shadowOf(grid).receiveResult(camera.intent, Activity.RESULT_OK, null);
        find(grid.getWindow().getDecorView(), "取消").performClick();
        // Cancelling the crop returns to the same grid view instead of building a new one.
        assertEquals(cells, gridOf(grid));
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
        // The grid's result code is passed back with no data, as when the user leaves the grid.
        Shadows.shadowOf(main).receiveResult(pick.intent, Shadows.shadowOf(grid).getResultCode(), null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of idling, the avatar is unchanged both locally and on the server.
        assertEquals(user.getHeadpic(), RT.getUser().getHeadpic());
        assertEquals(user.getHeadpic(), serverUser(user).getHeadpic());
    }

    /** Deleting: with nothing ticked nothing is sent; deleting every row leaves edit mode and shows the empty view. */
    @Test
    public void deleteRules() throws Exception {
        User user = newUser(newPhone(), "abc123");
        Answer answer = new Answer();
        API_Game.ins().collectGame(3, user.getUid(), "test", answer);
        answer.await();
        CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // Page 1 holds the games, where the single collected game is listed.
        pager.setCurrentItem(1);
        RecyclerView games = list(pager, 1);
        rows(games, 1, R.id.game_name);
        tap(screen.findViewById(R.id.collection_edit_ripple));
        tap(screen.findViewById(R.id.collection_ok_ripple));
        // Confirming with nothing ticked shows no dialog, so no delete request starts.
        assertNull(ShadowDialog.getLatestDialog());
        check(games, 0, R.id.game_check);
        tap(screen.findViewById(R.id.collection_ok_ripple));
        rows(games, 0, R.id.game_name);
        // Once every row is deleted, both edit controls hide and the empty text shows.
        assertEquals(View.GONE, screen.findViewById(R.id.collection_ok).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.collection_edit).getVisibility());
        assertTrue(texts(page(pager, 1)).contains("暂无数据"));
        assertEquals(0, kept(user, 2).size());
    }

    /** A user the server doesn't know: devices show its error, logging out is refused and keeps the user. */
    @Test
    public void unknownUserRefused() throws Exception {
        // A user with an id the server doesn't know, built directly from JSON without logging in.
        RT.setUser(new Gson().fromJson("{\"uid\":987654,\"username\":\"无名\"}", User.class));
        Robolectric.buildActivity(DevicesActivity.class).setup();
        awaitToast("用户不存在");
        SystemActivity screen = Robolectric.buildActivity(SystemActivity.class).setup().get();
        tap(screen.findViewById(R.id.ss_exit_ripple));
        dialogButton("是");
        // The refused logout shows the server's error and keeps the user, and the screen doesn't
        // finish.
        awaitToast("error");
        assertEquals(987654, RT.getUser().getUid());
        assertFalse(screen.isFinishing());
        // The made-up user is cleared at the end of the test.
        RT.setUser(null);
    }

    // ---- helpers

    private static void awaitToast(final String text) throws Exception {
        // Waits until the latest toast shows exactly this text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Opens the person centre from the tabs' menu button once it shows the name. */
    private static View personCentre(final MainTabActivity main, String name) throws Exception {
        // The tabs' menu button adds the person centre fragment, found by its class's simple name
        // as tag; its view is null until it has been created.
        main.findViewById(R.id.ib_menu).performClick();
        View page = waitFor(new Callable<View>() {
            @Override
            public View call() {
                PersonCenterFragment f = (PersonCenterFragment) main.getSupportFragmentManager()
                        .findFragmentByTag(PersonCenterFragment.class.getSimpleName());
                return f == null ? null : f.getView();
            }
        });
        shown(page, name);
        return page;
    }

    private static void shown(View page, final String name) throws Exception {
        // Waits until the name label is visible and shows the expected text.
        final TextView text = (TextView) page.findViewById(R.id.name_user);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.isShown() && name.equals(text.getText().toString());
            }
        });
    }

    /** Taps the avatar with the storage permission granted; the picker's start, once asked for. */
    private static ShadowActivity.IntentForResult pickAvatar(MainTabActivity main, View page) throws Exception {
        // The permission is granted first, so no system request is needed and the picker's start
        // can be awaited.
        Shadows.shadowOf(RT.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page.findViewById(R.id.avatar_user).performClick();
        next(main, DexterActivity.class);
        final ShadowActivity shadow = Shadows.shadowOf(main);
        return waitFor(new Callable<ShadowActivity.IntentForResult>() {
            @Override
            public ShadowActivity.IntentForResult call() {
                return shadow.getNextStartedActivityForResult();
            }
        });
    }

    /** A 300x200 picture added to the gallery. */
    private static void gallery() throws Exception {
        // Inserts a gallery row first so the content resolver gives a uri to write the picture
        // into.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = RT.application.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        writePicture(uri);
    }

    private static void writePicture(Uri uri) throws Exception {
        OutputStream out = RT.application.getContentResolver().openOutputStream(uri);
        // Writes a 300x200 PNG at full quality into the given uri.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static GridView gridOf(Activity grid) {
        // The picker grid is the first child of the activity's content view.
        return (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static GridView deviceGrid(Activity devices) throws Exception {
        final GridView grid = (GridView) ((ViewGroup) devices.findViewById(R.id.grid_divice)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The device grid counts as loaded only once it has all three devices.
                return grid.getAdapter().getCount() == 3;
            }
        });
        return grid;
    }

    /** A ripple row: its listener runs once the ripple has played. */
    private static void tap(View view) {
        // Ripple rows run their listener only after the ripple, so the main looper is idled for
        // 300 ms.
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void dialogButton(String text) {
        // Clicks the button with this text in the latest dialog and idles so its action runs.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View find(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given text; null if none
        // matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View page(ViewPager pager, int page) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    private static RecyclerView list(ViewPager pager, int page) {
        return (RecyclerView) page(pager, page).findViewById(R.id.rv_home);
    }

    /** The titles of the list's rows (bound one by one), once it has that many and its footer. */
    private static List<String> rows(final RecyclerView list, final int count, int titleId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter counts one footer row beyond the data, so count rows are loaded when
                // the item count is count + 1.
                return list.getAdapter().getItemCount() == count + 1;
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
        List<String> out = new ArrayList<String>();
        for (int p = 0; p < count; p++) {
            out.add(((TextView) bind(list, p).findViewById(titleId)).getText().toString());
        }
        return out;
    }

    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds a new holder for the position instead of using the laid-out one, so rows off
        // screen can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Ticks the row's box, as a user does in edit mode. */
    private static void check(RecyclerView list, int position, int boxId) {
        View box = bind(list, position).findViewById(boxId);
        // The tick box is visible only in edit mode, so this also checks that edit mode is on.
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
    }

    private static User serverUser(User user) throws Exception {
        Answer info = new Answer();
        API_User.ins().getUserInfo(user.getUid(), "test", info);
        // Reads the user back from the server, to compare with what the screen shows.
        return new Gson().fromJson(info.await().body, UserInfoResult.class).getData();
    }

    /** The titles the server keeps for the user: 1 collected videos, 2 collected games, 3 watched. */
    private static List<String> kept(User user, int kind) throws Exception {
        Answer answer = new Answer();
        if (kind == 3) {
            // A limit of 100 from offset 0 fetches all the rows these tests make in one page.
            API_User.ins().watchHistory(user.getUid(), 100, 0, "test", answer);
        } else if (kind == 2) {
            API_User.ins().myGameCollection(user.getUid(), 100, 0, "test", answer);
        } else {
            // Kind 1 and any kind other than 2 or 3 read collected videos.
            API_User.ins().myVideoCollection(user.getUid(), 100, 0, "test", answer);
        }
        List<String> out = new ArrayList<String>();
        for (CollectionListResult.Item.History h : new Gson().fromJson(answer.await().body, CollectionListResult.class).getData().getList()) {
            out.add(h.getTitle());
        }
        return out;
    }
}
