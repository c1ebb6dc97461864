/*
 * Shows a bitmap behind a fixed, centered crop frame that the user pans with one finger and zooms
 * with two. A single Matrix maps bitmap pixels to view pixels. reset sets it so the image just
 * covers the frame, gestures post-multiply it, and fit corrects it after each change so the image
 * keeps covering the frame. onDraw paints through that matrix and darkens everything outside the
 * frame, and getCropBitmap reuses the matrix to render the frame's content at an output size.
 */
package com.aldano.library.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 裁剪视图：居中的矩形裁剪框，图片可拖动、双指缩放，始终铺满裁剪框。
 * 裁剪框按 setFocusSize 的像素大小显示，屏幕放不下时等比缩小。
 */
public class CropImageView extends View {

    public enum Style {
        RECTANGLE
    }

    private Bitmap bitmap;
    /**
     * Bitmap-to-view transform shared by drawing, gestures and cropping.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Crop frame in view coordinates, set by reset.
     */
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private int focusWidth = 500, focusHeight = 500;
    /**
     * Previous pointer position, used to turn each move into a delta.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        maskPaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' midpoint, and fit then undoes any zoom-out that would
                // leave the frame uncovered.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fit();
                return true;
            }
        });
    }

    public void setFocusSize(int width, int height) {
        focusWidth = width;
        focusHeight = height;
        // Calls made before layout are deferred: reset returns early until a bitmap, a width and a
        // height all exist, and onSizeChanged calls it again.
        reset();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /** 裁剪框居中，图片缩放到刚好铺满裁剪框 */
    private void reset() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Frame scale of at most 1, otherwise the largest that fits 90% of each side. A 500 x 500
        // frame in a 400 x 800 view gets s = 360/500 = 0.72, which gives a 360 x 360 frame.
        float s = Math.min(1f, Math.min(getWidth() * 0.9f / focusWidth, getHeight() * 0.9f / focusHeight));
        float fw = focusWidth * s, fh = focusHeight * s;
        frame.set((getWidth() - fw) / 2, (getHeight() - fh) / 2, (getWidth() + fw) / 2, (getHeight() + fh) / 2);
        // The larger ratio makes the image cover the frame on both axes. A 1000 x 500 bitmap in a
        // 360 frame scales by max(0.36, 0.72) = 0.72 to 720 x 360, with the excess on the sides.
        float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        invalidate();
    }

    /** 缩放、平移后让图片仍覆盖整个裁剪框 */
    private void fit() {
        // Current image bounds in view coordinates.
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        if (r.width() < frame.width() || r.height() < frame.height()) {
            // Scales up about the frame center by the factor the short side lacks. A 300 x 400
            // image on a 360 x 360 frame is scaled by 1.2 to 360 x 480.
            float s = Math.max(frame.width() / r.width(), frame.height() / r.height());
            matrix.postScale(s, s, frame.centerX(), frame.centerY());
            r.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(r);
        }
        // Closes a gap at the left or right edge: if the image's left edge is 10 px inside the
        // frame, dx = -10. The image is at least frame-sized here, so only one side can have a
        // gap.
        float dx = r.left > frame.left ? frame.left - r.left : (r.right < frame.right ? frame.right - r.right : 0);
        float dy = r.top > frame.top ? frame.top - r.top : (r.bottom < frame.bottom ? frame.bottom - r.bottom : 0);
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // Single-finger moves pan. During a pinch, or with several fingers down, moves only update
        // the last position.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            fit();
        }
        // 一个手指抬起时，从仍按着的手指继续拖动
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Updated on every event, including DOWN, so the first move produces a true delta.
        lastX = event.getX(index);
        lastY = event.getY(index);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        Path mask = new Path();
        // EVEN_ODD with the frame inside the full view rectangle fills only the area outside the
        // frame.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(frame, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    /** 裁剪框内的图像，缩放为 outX × outY */
    public Bitmap getCropBitmap(int outX, int outY) {
        Bitmap out = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix(matrix);
        // Maps bitmap pixels to output pixels: view coordinates are shifted so the frame's corner
        // is the origin, then stretched by outX over the frame width and outY over the frame
        // height. An 800 output from a 360 frame gives a factor of about 2.22.
        m.postTranslate(-frame.left, -frame.top);
        m.postScale(outX / frame.width(), outY / frame.height());
        new Canvas(out).drawBitmap(bitmap, m, paint);
        return out;
    }
}
