/*
 * Draws a translucent circle that grows over the children on each tap, then reports when it ends.
 * onTouchEvent records the down point and performClick starts the animator. The animator grows
 * radius and invalidates, and dispatchDraw paints the circle. A non-null animator also marks a
 * ripple as running.
 */
package com.aldano.library.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Wraps its content; a tap plays a ripple from the touch point, then calls the listener.
 */
public class RippleView extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener onRippleCompleteListener;
    private boolean enableRipple = true;
    private ValueAnimator animator;
    /**
     * touchX below 0 means no touch point is recorded; a radius of 0 means nothing is drawn.
     */
    private float touchX = -1, touchY = -1, radius;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x40888888);
        // Clickable so that a tap reaches performClick even without a click listener.
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onRippleCompleteListener = listener;
    }

    public void setEnableRipple(boolean enableRipple) {
        this.enableRipple = enableRipple;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // A tap during a running ripple still clicks but starts no second ripple. The normal click
        // listener runs at once, while onComplete runs only after the 250 ms animation.
        if (enableRipple && animator == null) {
            startRipple();
        }
        return super.performClick();
    }

    private void startRipple() {
        // With no recorded point, as for a click not made by touch after an earlier ripple, the
        // circle starts at the centre.
        if (touchX < 0) {
            touchX = getWidth() / 2f;
            touchY = getHeight() / 2f;
        }
        // The end radius is the view's diagonal, so the circle covers the view from any start
        // point: a 300 by 400 view grows to 500.
        animator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                radius = 0;
                touchX = -1;
                invalidate();
                if (onRippleCompleteListener != null) {
                    onRippleCompleteListener.onComplete(RippleView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The circle is drawn after the children, so it lies on top of them.
        super.dispatchDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(touchX, touchY, radius, paint);
        }
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
