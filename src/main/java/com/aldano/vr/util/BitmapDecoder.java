/*
 * Decodes an image file at a power-of-two sample size in two passes: a bounds-only pass reads the
 * image size, the loop picks the sample, and a second pass decodes the pixels.
 */
package com.aldano.vr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按采样率解码图片文件，减少内存占用
 */
public class BitmapDecoder {

    /**
     * 采样后的长宽仍不小于 maxSize（2 的幂次采样）；config 为 null 时用默认格式；文件不能解码时返回 null
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, BitmapSize maxSize, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles while the next halving still meets both limits. For example, a 4000x3000 image
        // with maxSize 1000x1000 gives 2000x1500 at 2, but 1000x750 at 4, so it stops at 2.
        while (options.outWidth / (options.inSampleSize * 2) >= maxSize.getWidth()
                && options.outHeight / (options.inSampleSize * 2) >= maxSize.getHeight()) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
