/*
 * Holds the width and height limits that BitmapDecoder compares against the sampled image size.
 */
package com.aldano.vr.util;

/**
 * 解码图片时的最大尺寸
 */
public class BitmapSize {

    private int width;
    private int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
