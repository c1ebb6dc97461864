/*
 * Lays the header out directly above the content at a shared vertical offset, so changing the
 * offset slides both. track handles both intercepting and touch handling. It decides when a
 * downward drag starts, turns finger travel into offset through moveTo, and on release either
 * springs back or starts refreshing. animateTo drives the same moveTo for springs. refreshing
 * blocks new drags until refreshComplete clears it.
 */
package com.aldano.library.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one content child. Pulling down (when the handler allows it) moves the content and shows a
 * header above it; releasing past the header's height starts a refresh that refreshComplete() ends.
 */
public class PtrFrameLayout extends ViewGroup {
    /**
     * How far, in pixels, a move must go before it counts as sideways or as a pull.
     */
    private final int touchSlop;
    private final TextView header;
    private View content;
    private PtrHandler ptrHandler;
    private boolean disableWhenHorizontalMove;
    private boolean refreshing, dragging, horizontalMoved;
    private float downX, downY;
    private int offset;
    private ValueAnimator animator;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        int p = (int) (16 * getResources().getDisplayMetrics().density);
        header.setPadding(0, p, 0, p);
        header.setText("下拉刷新");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be read before the header is inserted at index 0; otherwise child 0
        // would be the header.
        content = getChildAt(0);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    /** Closes the header; does nothing when no refresh is running. */
    public void refreshComplete() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        animateTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // At offset 0 the header sits wholly above the frame's top edge.
        header.layout(0, offset - header.getMeasuredHeight(), r - l, offset);
        content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once dragging starts, returning true takes the gesture away from the children.
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Returning true keeps the rest of the gesture's events coming here.
        return true;
    }

    private boolean track(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                horizontalMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - downX), dy = y - downY;
                if (!dragging && !horizontalMoved && !refreshing) {
                    // With that option, a mostly sideways move past the slop blocks pulling until
                    // the next down event.
                    if (disableWhenHorizontalMove && dx > touchSlop && dx > Math.abs(dy)) {
                        horizontalMoved = true;
                    } else if (dy > touchSlop && dy > dx && ptrHandler != null
                            && ptrHandler.checkCanDoRefresh(this, content, header)) {
                        dragging = true;
                        // Resetting downY makes the pull start from 0 instead of jumping by the
                        // slop.
                        downY = y;
                    }
                }
                if (dragging) {
                    // The pull is halved: 300 px of finger travel gives an offset of 150.
                    moveTo((int) ((y - downY) / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                break;
        }
        return dragging;
    }

    private void release() {
        // The header's height is the threshold. ptrHandler is not null here, since a drag only
        // starts after it approved.
        if (offset < header.getHeight()) {
            animateTo(0);
            return;
        }
        refreshing = true;
        header.setText("正在刷新...");
        animateTo(header.getHeight());
        ptrHandler.onRefreshBegin(this);
    }

    private void moveTo(int to) {
        // The offset never goes negative, so dragging back up stops at the rest position.
        to = Math.max(0, to);
        // Both children move only by the change, without a relayout. onLayout uses the same
        // offset, so a later layout keeps them in place.
        header.offsetTopAndBottom(to - offset);
        content.offsetTopAndBottom(to - offset);
        offset = to;
        if (!refreshing) {
            header.setText(offset >= header.getHeight() ? "释放立即刷新" : "下拉刷新");
        }
        invalidate();
    }

    private void animateTo(int to) {
        if (animator != null) {
            // Cancelling the running animation keeps two animators from driving moveTo at once.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
