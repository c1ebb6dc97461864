/*
 * Keeps downloaded-video metadata in resource_table, keyed by the resource id column, and rebuilds
 * VideoInfoResult objects from its rows. Live download state is added from the download manager at
 * read time. Every method opens the DB, does its work and closes it in finally. A DaoException is
 * logged and becomes false, null, 0 or an empty list. Only addResource and the inherited
 * clearAllTable are synchronized. A successful deleteResource posts ON_DOWNLOAD_TASK_DELETE.
 */
package com.aldano.vr.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.aldano.library.log.DLOG;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.vr.RT;
import com.aldano.vr.constant.EventTag;
import com.aldano.vr.db.model.ResourceModel;
import com.aldano.vr.server.entry.VideoInfoResult;

import java.util.ArrayList;

public class ResourceDao extends GlobalHelperDao {


    public ResourceDao(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return "resource_table";
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    /**
     * Upserts by vid: if a row with this vid exists it is updated, otherwise one is inserted. A
     * null result returns true without touching the DB. Each save rewrites the time column to now,
     * so getVideoResource lists the most recently saved video first.
     */
    public synchronized boolean addResource(VideoInfoResult result) {
        boolean state = true;
        try {
            if(result==null){
                return state;
            }
            openWritableDB();
            Cursor cursor = null;
            StringBuilder sql = new StringBuilder();
            ContentValues cv = createContentValues(result);
            if (result != null) {
                sql.append("select * from ").append(getTableName()).append(" where ").append(ResourceModel.COLUMN_NAME[ResourceModel.RESOURCE_ID]).append(" = ").append("?");
                // The int vid is turned into a string because selection arguments are strings.
                cursor = query(sql.toString(), new String[]{"" + result.getData().getVid()});
                if (checkCursorAvaible(cursor)) {
                    //相应的资源已存在则需要先更新相应个记录
                    if (update("resource_table", cv, ResourceModel.COLUMN_NAME[ResourceModel.RESOURCE_ID] +
                            " = ?", new String[]{"" + result.getData().getVid()}) == -1) {
                        state = false;
                    }
                } else {
                    if (insert("resource_table", null, cv) == -1) {
                        state = false;
                    }
                }
            } else {//如果是第一次则执行插入操作
                if (insert("resource_table", null, cv) == -1) {
                    state = false;
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (DaoException e) {
            DLOG.d(TAG, e.toString());
            state = false;
        } finally {
            closeDB();
        }
        return state;
    }


    /**
     * Empty ids and the literal "null" count as absent. The stored row supplies the download URL,
     * whose task is removed from DownloadManager. The row itself is kept, and context is not read.
     */
    public void removeDownloadTaskByFileDelete(Context context, String vid) {
        if (TextUtils.isEmpty(vid) || "null".equals(vid)) {
            return;
        }
        VideoInfoResult resource = getVideoResourceById(vid);
        if (resource == null || resource.getData() == null) {
            return;
        }
        String url = resource.getData().getDownloadUrl();
        if (!TextUtils.isEmpty(url)) {
            DownloadManager.getInstance().removeTask(url);
        }

    }

    /**
     * Returns the first row matching the id, or null for an absent id, no match or a DaoException.
     */
    public VideoInfoResult getVideoResourceById(String videoid) {
        if (TextUtils.isEmpty(videoid) || "null".equals(videoid)) {
            return null;
        }
        VideoInfoResult message = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append(getTableName()).append(" where ").append(ResourceModel.COLUMN_NAME[ResourceModel.RESOURCE_ID]).append(" = ?");
            cursor = query(sql.toString(), new String[]{videoid});
            if (checkCursorAvaible(cursor)) {
                // A fresh cursor sits before the first row, so it must be moved before the columns
                // are read.
                cursor.moveToFirst();
                message = createVideoObject(cursor);

            }
        } catch (DaoException e) {
            DLOG.e(TAG, e.toString());
        } finally {
            if (cursor != null) cursor.close();
            closeDB();
        }
        return message;
    }

    /**
     * Newest saves come first, by the time column. On failure the list is empty rather than null.
     */
    public ArrayList<VideoInfoResult> getVideoResource() {
        ArrayList<VideoInfoResult> videoLists = new ArrayList<>();
        Cursor cursor = null;
        try {
            openReadableDB();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append(getTableName()).append(" order by ").append(
                    ResourceModel.COLUMN_NAME[ResourceModel.TIME]).append(" desc");
            cursor = query(sql.toString());
            if (checkCursorAvaible(cursor)) {
                while (cursor.moveToNext()) {
                    VideoInfoResult message = createVideoObject(cursor);
                    videoLists.add(message);
                }
            }

        } catch (DaoException e) {
            DLOG.e(TAG, e.toString());
        } finally {
            if (cursor != null) cursor.close();
            closeDB();
        }
        return videoLists;
    }

    /**
     * The event goes out only when delete reports success, so listeners hear only of rows that
     * were actually removed.
     */
    public boolean deleteResource(int resourceId) {
        boolean state = false;
        try {
            openWritableDB();
            state = delete(getTableName(), ResourceModel.COLUMN_NAME[ResourceModel.RESOURCE_ID] +
                    " = ?", new String[]{"" + resourceId});
            if(state){
                sendResourceDataChanged(resourceId);
            }
        } catch (DaoException e) {
            DLOG.d(TAG, e.toString());
        } finally {
            closeDB();
        }
        return state;
    }

    /**
     * Empties resource_table without posting an event or touching download tasks.
     */
    public boolean clearDownloadVideoData() {
        boolean resultValue = false;

        try {
            openWritableDB();
            resultValue = delete("resource_table", null, null);
        } catch (DaoException e) {
            DLOG.e(TAG, e.toString());
        } finally {
            closeDB();
        }

        return resultValue;
    }


    /**
     * count(*) yields a single row, and moveToNext lands on it. Any exception, not only
     * DaoException, leaves the result at 0.
     */
    public int getDownloadVideoCount() {
        int resultValue = 0;
        Cursor cursor = null;

        try {
            openWritableDB();
            StringBuilder sql = new StringBuilder();
            sql.append("select count(*) from ").append("resource_table");

            cursor = query(sql.toString());

            if (checkCursorAvaible(cursor)) {
                cursor.moveToNext();
                resultValue = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            closeDB();
        }

        return resultValue;
    }

    /**
     * Columns are read by ResourceModel index constants, so those indexes must follow the column
     * order that select * returns. State and path are not stored in the table. They come from the
     * download manager, and stay unset when no task exists for the URL.
     */
    static VideoInfoResult createVideoObject(Cursor cursor) {
        VideoInfoResult videoinfo = new VideoInfoResult();
        VideoInfoResult.Item item = new VideoInfoResult.Item();
        item.setVid(cursor.getInt(ResourceModel.RESOURCE_ID));
        item.setTitle(cursor.getString(ResourceModel.TITLE));
        item.setSubtitle(cursor.getString(ResourceModel.SUBTITLE));
        item.setTags(cursor.getString(ResourceModel.TAGS));
        item.setDownloadUrl(cursor.getString(ResourceModel.URL));
        item.setVideoPoster(cursor.getString(ResourceModel.VIDEOPOSTER));
        item.setStreamMd5(cursor.getString(ResourceModel.MD5));
        item.setTime(cursor.getString(ResourceModel.TIME));
        item.setDuration(cursor.getLong(ResourceModel.DURATION));
        item.setUploadStatus(cursor.getInt(ResourceModel.UPLOADSTATUS));

        if (!TextUtils.isEmpty(item.getDownloadUrl())) {
            DownloadInfo info = RT.getDownloadManager().getDownloadInfo(item.getDownloadUrl());
            if (info != null) {
                item.setDownloadState(info.getState());
                item.setPath(info.getTargetPath());
            }
        }
        videoinfo.setData(item);
        return videoinfo;
    }

    /**
     * Title and subtitle are put only when non-empty. On update this keeps the stored value
     * instead of blanking it; on insert the column is left out. All other fields are written as
     * given.
     */
    private ContentValues createContentValues(VideoInfoResult videoInfoResult) {
        ContentValues cv = new ContentValues();
        cv.put(ResourceModel.COLUMN_NAME[ResourceModel.RESOURCE_ID], videoInfoResult.getData().getVid());
        if (!TextUtils.isEmpty(videoInfoResult.getData().getTitle())){
            cv.put(ResourceModel.COLUMN_NAME[ResourceModel.TITLE], videoInfoResult.getData().getTitle());
        }
        if (!TextUtils.isEmpty(videoInfoResult.getData().getSubtitle())){
            cv.put(ResourceModel.COLUMN_NAME[ResourceModel.SUBTITLE], videoInfoResult.getData().getSubtitle());
        }
        cv.put(ResourceModel.COLUMN_NAME[ResourceModel.TAGS], videoInfoResult.getData().getTags());
        cv.put(ResourceModel.COLUMN_NAME[ResourceModel.URL], videoInfoResult.getData().getDownloadUrl());
        cv.put(ResourceModel.COLUMN_NAME[ResourceModel.VIDEOPOSTER], videoInfoResult.getData().getVideoPoster());
        cv.put(ResourceModel.COLUMN_NAME[ResourceModel.MD5], videoInfoResult.getData().getStreamMd5());
        // Records the save time, not a property of the video; getVideoResource sorts on it.
        cv.put(ResourceModel.COLUMN_NAME[ResourceModel.TIME], System.currentTimeMillis());
        cv.put(ResourceModel.COLUMN_NAME[ResourceModel.DURATION], videoInfoResult.getData().getDuration());
        cv.put(ResourceModel.COLUMN_NAME[ResourceModel.UPLOADSTATUS], videoInfoResult.getData().getUploadStatus());
        return cv;
    }

    /**
     * Listeners receive 0, 0 and the vid as the event's arguments.
     */
    public void sendResourceDataChanged(int vid){
        EventManager.ins().sendEvent(EventTag.ON_DOWNLOAD_TASK_DELETE,0,0,vid);
    }


}
