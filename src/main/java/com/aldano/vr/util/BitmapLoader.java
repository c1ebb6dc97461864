/*
 * Wraps the universal-image-loader singleton. Every load uses options that show the given resource
 * while loading, on failure and for an empty URI, and that cache in memory and on disk. One
 * overload prefixes relative URLs with an image server from RT's init data. loadBitmap fetches
 * without a view and replaces a missing bitmap with the decoded resource.
 */
package com.aldano.vr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.aldano.vr.RT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.entry.InitDataResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载（universal-image-loader）：加载中、失败和地址为空时显示默认图
 */
public class BitmapLoader {

    private static BitmapLoader instance;

    /**
     * Lazily creates the one shared instance; synchronized so two first callers can't each build
     * one.
     */
    public static synchronized BitmapLoader ins() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * Built anew on each call because the placeholder resource differs by caller.
     */
    private DisplayImageOptions options(int defaultResId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void loadImage(String url, int defaultResId, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, options(defaultResId));
    }

    /**
     * uploadStatus 为图片来源：相对地址按来源拼上初始化数据里的图片服务地址
     * （AppKey.PIC_TYPE_QINIU 用 qiniu_pic_service，其他用 pic_service），完整地址原样使用
     */
    public void loadImage(String url, int defaultResId, ImageView view, int uploadStatus) {
        // Prefixes only when the URL is non-empty, doesn't start with "http" and init data has
        // loaded. For example, "a/b.png" with PIC_TYPE_QINIU becomes the qiniu prefix plus
        // "a/b.png"; in every other case the URL is passed on unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http") && RT.getInitData() != null) {
            InitDataResult.Service service = RT.getInitData().getService();
            String prefix = uploadStatus == AppKey.PIC_TYPE_QINIU ? service.getQiniu_pic_service() : service.getPic_service();
            if (prefix != null) {
                url = prefix + url;
            }
        }
        loadImage(url, defaultResId, view);
    }

    /**
     * 不显示到控件，位图通过 onLoadingComplete 返回；失败或地址为空时返回默认图
     */
    public void loadBitmap(String url, final int defaultResId, final ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, options(defaultResId), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    loadedImage = BitmapFactory.decodeResource(RT.application.getResources(), defaultResId);
                }
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failures reuse the completion path with a null bitmap, so the caller's listener
                // gets the default image instead of a failure callback.
                onLoadingComplete(imageUri, view, null);
            }
        });
    }
}
