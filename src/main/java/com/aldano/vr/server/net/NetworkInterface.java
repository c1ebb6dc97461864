package com.aldano.vr.server.net;

import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.server.entry.ResponseResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.Map;

/**
 * Sends the API requests to the server set by ServerAddressManager. The callback gets the body,
 * the body's "status" (200 success, -1 when the request failed), its "msg" and whether the body
 * came from the cache, on the main thread. A request cancelled by its tag never calls back.
 */
public class NetworkInterface {

    private static NetworkInterface ins = null;

    private NetworkInterface() {}

    public static NetworkInterface ins() {
        if (ins == null) {
            ins = new NetworkInterface();
        }
        return ins;
    }

    /**
     * isWrite marks the write actions (the API classes pass true for them); nothing here depends
     * on it, since caching is chosen by cacheMode. PUT and DELETE are not used by the API classes.
     */
    public void connected(HttpMethod method, String url, String tag, Map<String, Object> params,
                          CacheMode cacheMode, boolean isWrite, StringResponseCallback callback) {
        String address = ServerAddressManager.getHttpServerDomain() + url;
        BaseRequest request = method == HttpMethod.GET ? OkHttpUtils.get(address) : OkHttpUtils.post(address);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            request.params(param.getKey(), String.valueOf(param.getValue()));
        }
        request.tag(tag).cacheMode(cacheMode).execute(answer(callback));
    }

    public void connectedByGet(String url, String tag, HttpParams params, CacheMode cacheMode,
                               StringResponseCallback callback) {
        OkHttpUtils.get(ServerAddressManager.getHttpServerDomain() + url)
                .tag(tag).params(params).cacheMode(cacheMode).execute(answer(callback));
    }

    /** Multipart POST of the params' strings and files. */
    public void upload(String url, String tag, HttpParams params, StringResponseCallback callback) {
        OkHttpUtils.post(ServerAddressManager.getHttpServerDomain() + url)
                .tag(tag).params(params).execute(answer(callback));
    }

    private StringCallback answer(final StringResponseCallback callback) {
        return new StringCallback() {
            @Override
            public void onSuccess(String body, boolean fromCache) {
                ResponseResult result;
                try {
                    result = new Gson().fromJson(body, ResponseResult.class);
                } catch (JsonParseException e) {
                    result = null;
                }
                if (result == null) {
                    callback.onResponse(body, -1, "", 0, fromCache);
                } else {
                    callback.onResponse(body, result.getStatus(), result.getMsg(), 0, fromCache);
                }
            }

            /** The screens parse the body before they test the code, so a failure also gets a body with status -1. */
            @Override
            public void onError(int httpCode, Exception e) {
                ResponseResult failed = new ResponseResult();
                failed.setStatus(-1);
                failed.setMsg(e != null ? e.toString() : "HTTP " + httpCode);
                callback.onResponse(new Gson().toJson(failed), -1, failed.getMsg(), 0, false);
            }
        };
    }
}
