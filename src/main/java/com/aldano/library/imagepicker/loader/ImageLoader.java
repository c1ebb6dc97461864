/*
 * Draws the image at a file path into an ImageView at the given pixel size.
 */
package com.aldano.library.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 选择页用来显示缩略图的加载器
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
