package com.aldano.vr.callback;

/**
 * Reports a login result: token, openid, nickname and picture on success, or a message on failure.
 */
public interface LoginCallBack {
    void onSuccess(String access_token, String openid, String nickname, String picture);
    void onFailed(String msg);
}
