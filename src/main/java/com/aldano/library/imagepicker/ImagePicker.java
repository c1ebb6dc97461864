/*
 * Holds one process-wide set of picker options, created on the first getInstance and read by the
 * grid screen when it opens. The grid reads the thumbnail loader, whether the first cell is a
 * camera shortcut, the crop frame size in pixels and the output bitmap size. The loader has no
 * default, so setImageLoader must be called before the grid shows any photo. The two constants are
 * the result code and extra key under which the chosen image comes back.
 */
package com.aldano.library.imagepicker;

import com.aldano.library.imagepicker.loader.ImageLoader;
import com.aldano.library.imagepicker.view.CropImageView;

/**
 * 图片选择的共享配置，ImageGridActivity 打开时读取。
 * 选择结果：resultCode RESULT_CODE_ITEMS，extra EXTRA_RESULT_ITEMS 为 ArrayList&lt;ImageItem&gt;。
 */
public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean saveRectangle = true;
    private boolean multiMode = false;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    /**
     * Frame size in pixels handed to CropImageView.setFocusSize, which shrinks it proportionally
     * when it does not fit the view.
     */
    private int focusWidth = 500;
    private int focusHeight = 500;
    /**
     * Pixel size of the saved crop. The frame's content is stretched separately on each axis, so a
     * ratio that differs from focusWidth:focusHeight distorts the image.
     */
    private int outPutX = 800;
    private int outPutY = 800;

    /**
     * Created lazily under the class lock, so the settings last for the process and are shared by
     * every picker launch.
     */
    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** 只有单选且裁剪的方式：这三项被记下，选择页总是单选、裁剪并按矩形保存 */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
