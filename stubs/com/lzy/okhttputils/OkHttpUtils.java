// Replacement (real work) for the okhttputils entry point, on OkHttp 3.14.9: shared client, request
// factories, delivery on the main thread, cancel by tag and the response cache for
// CacheMode.REQUEST_FAILED_READ_CACHE (memory, plus files under the cache folder after init).
package com.lzy.okhttputils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okio.ByteString;
import okio.Okio;

public class OkHttpUtils {

    private static OkHttpUtils instance = new OkHttpUtils();
    private static File cacheDir;

    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private Handler handler = new Handler(Looper.getMainLooper());
    private final List<Call> pending = new ArrayList<Call>();
    private final Map<String, String> memoryCache = new HashMap<String, String>();

    public static void init(Application app) {
        cacheDir = new File(app.getCacheDir(), "okhttputils");
        cacheDir.mkdirs();
    }

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void cancelTag(Object tag) {
        synchronized (pending) {
            for (Call call : pending) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
        }
    }

    /** Keeps the call cancellable by tag until its answer is delivered. */
    public Call newCall(okhttp3.Request request) {
        Call call = client.newCall(request);
        synchronized (pending) {
            pending.add(call);
        }
        return call;
    }

    /** Runs the answer on the main thread, unless the call was cancelled meanwhile. */
    public void deliver(final Call call, final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    pending.remove(call);
                }
                if (!call.isCanceled()) answer.run();
            }
        });
    }

    public synchronized void putCache(String key, String body) {
        memoryCache.put(key, body);
        if (cacheDir == null) return;
        cacheDir.mkdirs(); // Clear cache may have deleted it since init
        try {
            FileOutputStream out = new FileOutputStream(cacheFile(key));
            out.write(body.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getCache(String key) {
        String body = memoryCache.get(key);
        if (body != null || cacheDir == null || !cacheFile(key).exists()) return body;
        try {
            return Okio.buffer(Okio.source(new FileInputStream(cacheFile(key)))).readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    private File cacheFile(String key) {
        return new File(cacheDir, ByteString.encodeUtf8(key).md5().hex());
    }
}
