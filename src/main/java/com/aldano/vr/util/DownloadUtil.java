/*
 * Queues a video download after a storage-write permission check, and offers helpers to build a
 * download URL and compare a file's MD5. downloadResource validates the result, then starts a
 * worker thread that runs the permission check. On grant it records the resource through the DAO,
 * makes sure the download directory exists, and hands a GET request to the download manager.
 * Outcomes reach the caller through callbacks posted to the main thread.
 */
package com.aldano.vr.util;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.aldano.library.log.DLOG;
import com.aldano.vr.RT;
import com.aldano.vr.db.dao.DaoFactory;
import com.aldano.vr.server.entry.VideoInfoResult;
import com.aldano.vr.server.net.ServerAddressManager;
import com.aldano.vr.server.net.SignRequestParams;

import java.io.File;

public class DownloadUtil {

    /**
     * Bound to the main looper, so callback and toast work posted from the worker thread runs on
     * the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void downloadResource(final VideoInfoResult videoInfoResult, final DownloadListener listener,
                                        final DownloadResponseCallback callback) {
        // A null result, null data or empty URL returns at once with no callback, so a caller
        // waiting on onSuccess or onFailed hears nothing.
        if (videoInfoResult != null && videoInfoResult.getData() != null && !TextUtils.isEmpty(videoInfoResult.getData().getDownloadUrl())) {
            // While another Dexter request is running, the call is also dropped with no callback.
            if (!Dexter.isRequestOngoing()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The check blocks this worker thread, and the listener runs on it, so the
                        // DAO insert and task queueing stay off the UI thread.
                        Dexter.checkPermissionOnSameThread(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // onSuccess is posted before the resource is stored or queued, so
                                // it reports the grant, not a started download.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    }
                                });
                                //添加到下载列表
                                DaoFactory.getResourceDao().addResource(videoInfoResult);

                                // Runs before addTask so that RT.defaultDownload exists when the
                                // task is queued.
                                checkDownloadDirectory();

                                //进行下载操作
                                GetRequest request = OkHttpUtils.get(videoInfoResult.getData().getDownloadUrl());
                                // The same download URL is passed both as the task's first
                                // argument and as the GET target.
                                RT.getDownloadManager().addTask(videoInfoResult.getData().getDownloadUrl(), request, listener);
                            }

                            @Override
                            public void onPermissionDenied(final PermissionDeniedResponse response) {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            // The error message is the denied permission's name,
                                            // not a user-facing reason.
                                            callback.onFailed(response.getPermissionName().toString());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(final PermissionRequest permission, final PermissionToken token) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast("");
                                        // The request goes on to the system dialog, so it ends with an answer.
                                        token.continuePermissionRequest();
                                    }
                                });
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    }
                }).start();

            }

        }
    }

    /**
     * The boolean from mkdirs is not checked, and any exception is printed and swallowed, so
     * callers carry on either way.
     */
    private static void checkDownloadDirectory() {
        try {
            File file = new File(RT.defaultDownload);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain concatenation: no slash is added or removed, so the domain and the path must already
     * fit together.
     */
    public static String getRealDownloadUrl(String downloadUrl) {
        return ServerAddressManager.getVideoDownloadServerDomain() + downloadUrl;
    }

    /**
     * True only when both hashes are non-empty and equal as exact strings; null counts as empty,
     * and the comparison is case-sensitive, so "AB12" against "ab12" returns false.
     */
    public static boolean checkFile(String MD5, String localPath) {
        String localFileMd5 = SignRequestParams.getFileMD5Value(localPath);
        DLOG.e("http", "MD5 is " + MD5 + "   localPath MD5 is " + localFileMd5);
        if (TextUtils.isEmpty(localFileMd5)) {
            return false;
        } else if (TextUtils.isEmpty(MD5)) {
            return false;
        } else if (MD5.equals(localFileMd5)) {
            return true;
        } else {
            return false;
        }


    }

}
