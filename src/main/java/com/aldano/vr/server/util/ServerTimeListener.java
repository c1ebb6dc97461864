/*
 * Callback pair that receives the outcome of NetWorkUtil.getServerTime.
 */
package com.aldano.vr.server.util;

public interface ServerTimeListener {

    /** 后台时间返回 */
    void onSuccess(String time);
    void onFalied();
}
