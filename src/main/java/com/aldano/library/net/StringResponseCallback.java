package com.aldano.library.net;

import android.os.Handler;
import android.os.Looper;

/**
 * A request's outcome: the body, its status code (200 for success, -1 for a local failure), the
 * message, the request id and whether the body came from the cache. The network layer calls
 * onResponse from any thread; onStringResponse always runs on the main thread.
 */
public abstract class StringResponseCallback {

    /** Returns true when the response was handled completely; false leaves nothing more to do here. */
    public abstract boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean fromCache);

    public void onResponse(final String result, final int errcode, final String errmsg, final int id, final boolean fromCache) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onStringResponse(result, errcode, errmsg, id, fromCache);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onStringResponse(result, errcode, errmsg, id, fromCache);
            }
        });
    }
}
