/*
 * Callback contract for download requests: success, or failure with a message.
 */
package com.aldano.vr.util;

public interface DownloadResponseCallback {
    void onSuccess();

    void onFailed(String errorMsg);
}
