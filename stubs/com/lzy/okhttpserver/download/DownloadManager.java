// Replacement (real work): downloads files over OkHttp into the target folder (".tmp" file, resumed
// with a Range header, renamed when complete), one task per key, states 0-5, listeners called on the
// main thread; the tasks are kept in <target folder>/download_tasks.json (Gson) and reloaded, tasks that
// were waiting or running come back paused (3).
package com.lzy.okhttpserver.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttpserver.task.ExecutorWithListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okio.ByteString;
import okio.Okio;

public class DownloadManager {

    private static DownloadManager instance;

    private String targetFolder = Environment.getExternalStorageDirectory() + "/download/";
    private List<DownloadInfo> tasks = new ArrayList<DownloadInfo>();
    private DownloadThreadPool threadPool = new DownloadThreadPool();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
            instance.load();
        }
        return instance;
    }

    /**
     * Unlike the library, changing the folder here reloads the task list from that folder's
     * download_tasks.json and drops the tasks held in memory, without stopping their runs.
     */
    public synchronized void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
        load();
    }

    public DownloadThreadPool getThreadPool() {
        return threadPool;
    }

    /**
     * A task is found by comparing the key with its stored url, because addTask stores the key
     * itself as the url; the library keeps a separate task key and takes the url from the request.
     */
    public synchronized DownloadInfo getDownloadInfo(String key) {
        for (DownloadInfo info : tasks) {
            if (info.url.equals(key)) return info;
        }
        return null;
    }

    /** A key that has a task keeps it: the newer request and listener take over, and it runs again unless finished. */
    public synchronized void addTask(String key, BaseRequest request, DownloadListener listener) {
        DownloadInfo info = getDownloadInfo(key);
        if (info == null) {
            info = new DownloadInfo();
            info.url = key;
            // The file name comes only from the key, as its last path segment without query or
            // fragment, or the MD5 hex of the key when that segment is empty; the library can take
            // the name from the server's response instead.
            info.targetPath = new File(targetFolder, fileName(key)).getAbsolutePath();
            tasks.add(info);
        }
        info.request = request;
        info.listener = listener;
        if (info.state != DownloadInfo.FINISH) start(info);
    }

    public synchronized void pauseTask(String key) {
        DownloadInfo info = getDownloadInfo(key);
        stop(info);
        if (info.state == DownloadInfo.WAITING || info.state == DownloadInfo.DOWNLOADING) {
            info.state = DownloadInfo.PAUSE;
            save();
            report(info, false, null, null);
        }
    }

    public synchronized void restartTask(String key) {
        DownloadInfo info = getDownloadInfo(key);
        stop(info);
        new File(info.targetPath + ".tmp").delete();
        info.progress = 0;
        info.downloadLength = 0;
        start(info);
    }

    public synchronized void removeTask(String key) {
        DownloadInfo info = getDownloadInfo(key);
        if (info == null) return;
        stop(info);
        new File(info.targetPath + ".tmp").delete();
        tasks.remove(info);
        save();
    }

    public synchronized void removeAllTask() {
        for (DownloadInfo info : tasks) {
            stop(info);
            new File(info.targetPath + ".tmp").delete();
        }
        tasks.clear();
        save();
    }

    private void start(DownloadInfo info) {
        stop(info);
        info.run = new Run(info);
        info.state = DownloadInfo.WAITING;
        save();
        report(info, false, null, null);
        threadPool.getExecutor().execute(info.run);
    }

    private void stop(DownloadInfo info) {
        if (info.run != null) info.run.cancel();
        info.run = null;
    }

    private static String fileName(String url) {
        String name = url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.length() > 0 ? name : ByteString.encodeUtf8(url).md5().hex();
    }

    /**
     * Tasks persist as one JSON array rewritten on every change, where the library keeps them in a
     * SQLite database; a failed write is only printed, so the file may then lag behind memory.
     */
    private void save() {
        try {
            new File(targetFolder).mkdirs();
            OutputStream out = new FileOutputStream(new File(targetFolder, "download_tasks.json"));
            out.write(new Gson().toJson(tasks).getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void load() {
        File file = new File(targetFolder, "download_tasks.json");
        tasks = new ArrayList<DownloadInfo>();
        if (!file.exists()) return;
        try {
            tasks = new Gson().fromJson(Okio.buffer(Okio.source(file)).readUtf8(),
                    new TypeToken<ArrayList<DownloadInfo>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (DownloadInfo info : tasks) {
            if (info.state == DownloadInfo.WAITING || info.state == DownloadInfo.DOWNLOADING) info.state = DownloadInfo.PAUSE;
        }
    }

    /** On the main thread: onProgress, then onFinish or onError, to the listener the task has then. */
    private void report(final DownloadInfo info, final boolean finish, final String errorMsg, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = info.listener;
                if (listener == null) return;
                listener.onProgress(info);
                if (finish) listener.onFinish(info);
                if (errorMsg != null) listener.onError(info, errorMsg, e);
            }
        });
    }

    public static class DownloadThreadPool {
        private ExecutorWithListener executor = new ExecutorWithListener(3);

        public ExecutorWithListener getExecutor() {
            return executor;
        }
    }

    /** One run of a task; cancel() (pause, restart, remove, a newer addTask) makes it stop without a word. */
    class Run implements Runnable {
        private final DownloadInfo info;
        private volatile boolean cancelled;
        private volatile Call call;

        Run(DownloadInfo info) {
            this.info = info;
        }

        void cancel() {
            cancelled = true;
            if (call != null) call.cancel();
        }

        @Override
        public void run() {
            File tmp = new File(info.targetPath + ".tmp");
            long done = tmp.length();
            synchronized (DownloadManager.this) {
                if (cancelled) return;
                info.state = DownloadInfo.DOWNLOADING;
                report(info, false, null, null);
                BaseRequest request = info.request != null ? info.request : new GetRequest(info.url);
                call = OkHttpUtils.getInstance().getOkHttpClient().newCall(
                        request.build().newBuilder().header("Range", "bytes=" + done + "-").build());
            }
            try {
                Response response = call.execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new Exception("HTTP " + response.code());
                }
                if (response.code() != 206) done = 0;
                long length = response.body().contentLength();
                info.totalLength = length < 0 ? -1 : done + length;
                tmp.getParentFile().mkdirs();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(tmp, done > 0);
                try {
                    byte[] buffer = new byte[8192];
                    long last = 0;
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        info.downloadLength = done;
                        if (info.totalLength > 0) info.progress = (float) done / info.totalLength;
                        if (System.currentTimeMillis() - last > 300) {
                            last = System.currentTimeMillis();
                            report(info, false, null, null);
                        }
                    }
                } finally {
                    out.close();
                    response.close();
                }
                synchronized (DownloadManager.this) {
                    if (cancelled) return;
                    File target = new File(info.targetPath);
                    target.delete();
                    tmp.renameTo(target);
                    info.progress = 1;
                    info.state = DownloadInfo.FINISH;
                    info.run = null;
                    save();
                    report(info, true, null, null);
                }
            } catch (Exception e) {
                synchronized (DownloadManager.this) {
                    if (cancelled) return;
                    info.state = DownloadInfo.ERROR;
                    info.run = null;
                    save();
                    report(info, false, "下载失败", e);
                }
            }
        }
    }
}
