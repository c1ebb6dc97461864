/*
 * Static helpers that open the app's content screens. Each builds an Intent for the target
 * activity, stores the identifiers as extras under AppKey names and starts it. The video and game
 * detail helpers take optional transition options, and they merge the extras into the options
 * bundle. The list helpers hand off to MoreActivity with a mode value. The preview helper flattens
 * image entries into a string list and always animates from the tapped view.
 */
package com.aldano.vr.businessutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.entry.GameInfoResult;
import com.aldano.vr.ui.activity.GameDetailActivity;
import com.aldano.vr.ui.activity.MoreActivity;
import com.aldano.vr.ui.activity.PreviewActivity;
import com.aldano.vr.ui.activity.VRPlayerActivity;
import com.aldano.vr.ui.activity.VideoDetailActivity;
import com.aldano.vr.ui.activity.VideoListActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewGT {

    /**
     * When options are given, the extras go into the options bundle itself, so one bundle serves
     * both as the intent extras and as the activity options. A non-Activity context drops the
     * animation and uses a plain start. Without options, a fresh bundle is used and the start is
     * always plain, even from an Activity.
     */
    public static void gotoVideoPage(Context context, int vid, int typeid, String url, int upload_state, ActivityOptionsCompat options) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        // NEW_TASK lets a non-Activity context such as the application context start the screen.
        // CLEAR_TOP reuses an existing instance and clears the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (options != null) {
            Bundle bundle = options.toBundle();
            // toBundle may return null, for example on older platforms, so an empty bundle keeps
            // the extras path working.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(AppKey.VID, vid);
            bundle.putInt(AppKey.TYPE_ID, typeid);
            bundle.putInt(AppKey.UPLOAD_STATE, upload_state);
            bundle.putString(AppKey.PIC_URL, url);
            intent.putExtras(bundle);
            if (context instanceof Activity) {
                ActivityCompat.startActivity((Activity) context, intent, bundle);
            } else {
                context.startActivity(intent);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt(AppKey.VID, vid);
            bundle.putInt(AppKey.TYPE_ID, typeid);
            bundle.putInt(AppKey.UPLOAD_STATE, upload_state);
            bundle.putString(AppKey.PIC_URL, url);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Unlike gotoVideoPage, both branches go through ActivityCompat when the context is an
     * Activity. Without options, the extras bundle is also passed as the options argument.
     */
    public static void getoGamePage(Context context, int gid, int typeid, ActivityOptionsCompat options) {
        Intent intent = new Intent(context, GameDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (options != null) {
            Bundle bundle = options.toBundle();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(AppKey.GID, gid);
            bundle.putInt(AppKey.TYPE_ID, typeid);
            intent.putExtras(bundle);
            if ((context instanceof Activity)) {
                ActivityCompat.startActivity((Activity) context, intent, bundle);
            } else {
                context.startActivity(intent);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt(AppKey.GID, gid);
            bundle.putInt(AppKey.TYPE_ID, typeid);
            intent.putExtras(bundle);
            if ((context instanceof Activity)) {
                ActivityCompat.startActivity((Activity) context, intent, bundle);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Opens VideoListActivity filtered by type id, with the title passed for display.
     */
    public static void gotoVideoListActivity(Context context, int typeid, String title) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra(AppKey.TYPE_ID, typeid);
        intent.putExtra(AppKey.VIDEO_TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same arguments as gotoGameListActivity; the only difference is the mode value 0 passed to
     * MoreActivity.
     */
    public static void gotoVideoListActivity(Context context, int id, int typeid) {
    MoreActivity.startMoreActivity(context,id,typeid, 0);
    }

    public static void gotoGameListActivity(Context context, int id, int typeid) {
        MoreActivity.startMoreActivity(context,id,typeid, 1);
    }

    /**
     * The boolean is stored under IS_LOCAL. The receiver reads all four extras by these AppKey
     * names.
     */
    public static void gotoVrPlayerActivity(Context context, String path, int vid,boolean land,String title) {
        Intent intent = new Intent(context, VRPlayerActivity.class);
        intent.putExtra(AppKey.VIDEO_PATH, path);
        intent.putExtra(AppKey.VIDEO_ID, vid);
        intent.putExtra(AppKey.IS_LOCAL,land);
        intent.putExtra(AppKey.VIDEO_TITLE,title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity, and itemStrs must be
     * non-null. The extras use the literal keys "datas" and "position" rather than AppKey
     * constants.
     */
    public static void gotoPreviewActivity(Context context, View view, List<GameInfoResult.ImageUrl> itemStrs, int position) {
        // The scale-up starts from the view's centre at zero size. For a 200x100 view it grows
        // from point (100, 50).
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view,
                view.getWidth() / 2, view.getHeight() / 2,
                0, 0);
        Intent intent = new Intent(context, PreviewActivity.class);
        ArrayList<String> arrayList = new ArrayList<>();
        for (GameInfoResult.ImageUrl url:itemStrs) {
          arrayList.add(url.getImgUrl());
        }
        intent.putStringArrayListExtra("datas", arrayList);
        intent.putExtra("position", position);
        ActivityCompat.startActivity((Activity) context, intent, options.toBundle());
    }

}
