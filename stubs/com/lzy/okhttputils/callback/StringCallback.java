// Replacement (real work): the answer of BaseRequest.execute, always called on the main thread.
package com.lzy.okhttputils.callback;

public abstract class StringCallback {

    /** body of a 2xx answer, or the stored body when fromCache is true */
    public abstract void onSuccess(String body, boolean fromCache);

    /** httpCode: status of a non-2xx answer (e null), or -1 when the network failed */
    public abstract void onError(int httpCode, Exception e);
}
