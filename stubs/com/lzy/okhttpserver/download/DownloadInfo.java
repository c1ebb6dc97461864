// Replacement (real work): one download task's record; DownloadManager keeps it (Gson, non-transient
// fields) in the target folder, so it survives a restart.
package com.lzy.okhttpserver.download;

import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.request.BaseRequest;

public class DownloadInfo {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    String url;
    String targetPath;
    int state = NONE;
    float progress;
    long totalLength;
    long downloadLength;
    transient BaseRequest request;
    transient DownloadListener listener;
    /** the run now in charge of this task; an older run stops quietly */
    transient DownloadManager.Run run;

    public int getState() {
        return state;
    }

    public float getProgress() {
        return progress;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
