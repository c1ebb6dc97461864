/*
 * Contract for blurring a bitmap by radius, naming its supported bitmap config, and releasing
 * resources.
 */
package com.aldano.vr.ui.blurview;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public interface BlurAlgorithm {
    Bitmap blur(Bitmap bitmap, float blurRadius);
    @NonNull
    Bitmap.Config getSupportedBitmapConfig();
    boolean canModifyBitmap();
    void destroy();
}
