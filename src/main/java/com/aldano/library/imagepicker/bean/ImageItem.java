/*
 * Serializable so a list of these can travel in an Intent extra.
 */
package com.aldano.library.imagepicker.bean;

import java.io.Serializable;

/**
 * 选中的图片：path 为（裁剪后）图片文件的路径
 */
public class ImageItem implements Serializable {

    public String path;
}
