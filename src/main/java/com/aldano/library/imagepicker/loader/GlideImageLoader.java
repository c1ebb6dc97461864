/*
 * Loads a local file into a thumbnail with Glide, decoding it at the requested size,
 * center-cropping it and showing light gray while it loads.
 */
package com.aldano.library.imagepicker.loader;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 用 Glide 加载本地图片缩略图
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Tied to the activity's lifecycle, so pending loads stop when the activity is destroyed.
        Glide.with(activity)
                .load(new File(path))
                .placeholder(new ColorDrawable(Color.LTGRAY))
                .override(width, height)
                .centerCrop()
                .into(imageView);
    }
}
