// Replacement (real work): a request with tag, params and cache mode, built into an OkHttp request
// and run asynchronously by execute(); also the request type DownloadManager.addTask takes.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Only REQUEST_FAILED_READ_CACHE reads or writes the cache in this stub, and any other mode goes
 * to the network alone, while the library's own FIRST_CACHE_THEN_REQUEST and IF_NONE_CACHE_REQUEST
 * modes also read its cache.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {

    protected String url;
    protected Object tag;
    protected HttpParams params = new HttpParams();
    protected CacheMode cacheMode = CacheMode.DEFAULT;
    protected String cacheKey;

    public BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.urlParamsMap.putAll(params.urlParamsMap);
        this.params.fileParamsMap.putAll(params.fileParamsMap);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /** The OkHttp request (method, url, params, tag). */
    public abstract Request build();

    public void execute(final StringCallback callback) {
        final Request request = build();
        final String key = cacheKey != null ? cacheKey
                : request.method() + " " + url + " " + new TreeMap<String, String>(params.urlParamsMap);
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Call call = utils.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(-1, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    fail(-1, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    fail(response.code(), null);
                    return;
                }
                if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE) utils.putCache(key, body);
                utils.deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body, false);
                    }
                });
            }

            private void fail(final int code, final Exception e) {
                final String cached = cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE ? utils.getCache(key) : null;
                utils.deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        if (cached != null) callback.onSuccess(cached, true);
                        else callback.onError(code, e);
                    }
                });
            }
        });
    }
}
