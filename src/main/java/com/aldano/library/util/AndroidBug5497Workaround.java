/*
 * Once the activity's layout is set, assistActivity hooks the first child of the window's content
 * frame and, on every global layout pass, compares the visible window height with the last one
 * seen. When the height changes and more than a quarter of the root view is hidden, the hidden
 * part is taken as the keyboard: the child's height is set to what remains and the keyboard size
 * is reported. Otherwise the child goes back to MATCH_PARENT and the keyboard is reported closed.
 */
package com.aldano.library.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the content view to the part of the window the soft keyboard leaves visible (for
 * full-screen windows, where adjustResize does nothing) and reports the keyboard showing and closing.
 */
public class AndroidBug5497Workaround {

    public interface OnKeyboardToggleListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardClosed();
    }

    private final View childOfContent;
    private final OnKeyboardToggleListener listener;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity, OnKeyboardToggleListener listener) {
        // The instance is referenced only by the layout listener it registers, so it lives as long
        // as that view tree.
        new AndroidBug5497Workaround(activity, listener);
    }

    private AndroidBug5497Workaround(Activity activity, OnKeyboardToggleListener listener) {
        this.listener = listener;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // setContentView must already have run, or there is no child to hook.
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Layout passes that leave the visible height unchanged are ignored, which also keeps the
        // requestLayout below from looping.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int heightSansKeyboard = childOfContent.getRootView().getHeight();
        int keyboardSize = heightSansKeyboard - usableHeightNow;
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        // Quarter-height threshold: on a 1920 px root, 600 px hidden counts as a keyboard because
        // it exceeds 480, while a 100 px strip does not.
        if (keyboardSize > heightSansKeyboard / 4) {
            params.height = heightSansKeyboard - keyboardSize;
            listener.onKeyboardShown(keyboardSize);
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            listener.onKeyboardClosed();
        }
        childOfContent.requestLayout();
    }
}
