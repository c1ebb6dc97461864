package com.aldano.vr.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldano.vr.R;

/**
 * Switches a content view between four states: content, loading, empty and error. On creation the
 * content view is moved into a frame that takes its place (and its layout parameters and id), and
 * a state view is laid over it. The retry button shows in the error state and, for the detail
 * screens that report failure as empty, in the empty state too.
 */
public class EmptyLayout {
    private View contentView;
    private View stateView;
    private ProgressBar progressBar;
    private TextView stateText;
    private Button errorButton;
    private String loadingText = "";
    private String emptyText = "暂无数据";
    private String errorText = "加载失败";
    private boolean errorButtonShow;

    public EmptyLayout(Context context, View contentView) {
        this.contentView = contentView;
        ViewGroup parent = (ViewGroup) contentView.getParent();
        int index = parent.indexOfChild(contentView);
        FrameLayout frame = new FrameLayout(context);
        // The frame keeps the content's id so layout rules naming it still resolve; it saves no
        // state of its own, so the content's saved state under that id stays the content's.
        frame.setId(contentView.getId());
        frame.setSaveEnabled(false);
        parent.removeViewAt(index);
        parent.addView(frame, index, contentView.getLayoutParams());
        frame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout state = new LinearLayout(context);
        state.setOrientation(LinearLayout.VERTICAL);
        state.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        errorButton = new Button(context);
        errorButton.setText(context.getString(R.string.def_empty_button_retry));
        state.addView(progressBar);
        state.addView(stateText);
        state.addView(errorButton);
        stateView = state;
        frame.addView(stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showContent();
    }

    public void setLoadingText(String text) {
        loadingText = text;
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public void setErrorText(String text) {
        errorText = text;
    }

    public void setErrorButtonShow(boolean show) {
        errorButtonShow = show;
    }

    public void setErrorButtonText(String text) {
        errorButton.setText(text);
    }

    public void setErrorButtonClickListener(View.OnClickListener listener) {
        errorButton.setOnClickListener(listener);
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        stateView.setVisibility(View.GONE);
    }

    public void showLoading() {
        showState(true, loadingText, false);
    }

    public void showEmpty() {
        showState(false, emptyText, errorButtonShow);
    }

    public void showError() {
        showState(false, errorText, errorButtonShow);
    }

    private void showState(boolean loading, String text, boolean button) {
        contentView.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        stateText.setText(text);
        stateText.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        errorButton.setVisibility(button ? View.VISIBLE : View.GONE);
    }
}
