// Replacement (real work): a two-button confirm dialog (title, content, left/right buttons calling
// their OnBtnClickL), views built in code, shown and dismissed with the given zoom animations.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomInExit;
import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {

    /** title and content centred */
    public static final int STYLE_TWO = 1;

    private int style;
    private String title = "";
    private String content = "";
    private String[] btnTexts = {"确定", "取消"};
    private ZoomInEnter showAnim;
    private ZoomInExit dismissAnim;
    private OnBtnClickL[] listeners = new OnBtnClickL[0];
    private LinearLayout root;
    private boolean dismissing;

    public NormalDialog(Context context) {
        super(context);
    }

    public NormalDialog style(int style) {
        this.style = style;
        return this;
    }

    public NormalDialog title(String title) {
        this.title = title;
        return this;
    }

    public NormalDialog content(String content) {
        this.content = content;
        return this;
    }

    public NormalDialog btnText(String... btnTexts) {
        this.btnTexts = btnTexts;
        return this;
    }

    public NormalDialog showAnim(ZoomInEnter showAnim) {
        this.showAnim = showAnim;
        return this;
    }

    public NormalDialog dismissAnim(ZoomInExit dismissAnim) {
        this.dismissAnim = dismissAnim;
        return this;
    }

    /** left button first; a button without a listener dismisses the dialog */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = getContext().getResources().getDisplayMetrics().density;
        int gravity = style == STYLE_TWO ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL;

        root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable back = new GradientDrawable();
        back.setColor(Color.WHITE);
        back.setCornerRadius(5 * dp);
        root.setBackground(back);

        TextView tvTitle = text(title, 18, Color.BLACK, gravity, (int) (15 * dp));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(tvTitle);
        root.addView(text(content, 15, Color.DKGRAY, gravity, (int) (15 * dp)));
        View line = new View(getContext());
        line.setBackgroundColor(Color.LTGRAY);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(getContext());
        for (int i = 0; i < btnTexts.length; i++) {
            final int index = i;
            TextView btn = text(btnTexts[i], 15, Color.rgb(0x33, 0x99, 0xff), Gravity.CENTER, (int) (12 * dp));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < listeners.length && listeners[index] != null) listeners[index].onBtnClick();
                    else dismiss();
                }
            });
            buttons.addView(btn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);

        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView text(String s, int sp, int color, int gravity, int padding) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(gravity);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    @Override
    public void show() {
        super.show();
        dismissing = false;
        if (showAnim != null) showAnim.start(root);
    }

    @Override
    public void dismiss() {
        if (dismissing) return;
        if (dismissAnim == null || root == null || !isShowing()) {
            super.dismiss();
            return;
        }
        dismissing = true;
        dismissAnim.start(root, new Runnable() {
            @Override
            public void run() {
                NormalDialog.super.dismiss();
            }
        });
    }
}
