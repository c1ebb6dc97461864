/*
 * Builds a title-less dialog entirely in code: a vertical layout holding a centered message and a
 * row of two equal-width buttons that stay hidden until configured. setTextDes fills the message.
 * setButton1 and setButton2 each reveal one button, set its label and route its clicks to the
 * caller's listener together with this dialog. Nothing here dismisses the dialog on a click.
 */
package com.aldano.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A prompt with a message and two buttons, built in code. Each button hands itself and the
 * dialog to its listener, which decides whether to dismiss.
 */
public class NormalDialog extends Dialog {

    public interface DialogButtonOnClickListener {
        void onClick(View button, NormalDialog dialog);
    }

    private TextView tvDes;
    private Button button1;
    private Button button2;

    public NormalDialog(Context context) {
        super(context);
        // Must come before setContentView, because the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sixteen density-independent pixels converted to device pixels, used for the outer
        // padding and the space above and below the message. At density 2.0 this is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        tvDes = new TextView(context);
        tvDes.setGravity(Gravity.CENTER);
        tvDes.setPadding(0, pad, 0, pad);
        root.addView(tvDes);
        LinearLayout buttons = new LinearLayout(context);
        button1 = addButton(buttons);
        button2 = addButton(buttons);
        root.addView(buttons);
        setContentView(root);
    }

    private Button addButton(LinearLayout parent) {
        Button button = new Button(getContext());
        button.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row evenly between the visible buttons. A GONE button
        // takes no share, so a single bound button fills the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setTextDes(String text) {
        tvDes.setText(text);
    }

    public void setButton1(String text, DialogButtonOnClickListener listener) {
        bind(button1, text, listener);
    }

    public void setButton2(String text, DialogButtonOnClickListener listener) {
        bind(button2, text, listener);
    }

    private void bind(Button button, String text, final DialogButtonOnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the clicked view and this dialog on every click, and the listener decides
                // whether to dismiss.
                listener.onClick(v, NormalDialog.this);
            }
        });
    }
}
