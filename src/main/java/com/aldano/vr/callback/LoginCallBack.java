package com.aldano.vr.callback;

/**
 * Reports a login result: unionid, name, avatar and token on success, or a message on failure.
 */
public interface LoginCallBack {
    void onSuccess(String unionid, String name, String avatar, String token);
    void onFailed(String msg);
}
