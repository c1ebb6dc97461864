package com.aldano.library.runtime;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main looper, whatever thread creates it or posts to it.
 * removeCallbacksAndMessages(null) drops everything pending.
 */
public class WeakHandler extends Handler {

    public WeakHandler() {
        super(Looper.getMainLooper());
    }
}
