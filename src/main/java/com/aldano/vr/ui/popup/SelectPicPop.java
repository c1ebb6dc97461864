/*
 * A focusable popup of fixed width that offers two choices, film (type 0) and 360 (type 1). A
 * click reports the type to the registered SelectListener, recolors the two labels to mark the
 * choice and closes the popup. setListener must be called first, because without a listener clicks
 * do nothing.
 */
package com.aldano.vr.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldano.vr.R;
import com.aldano.vr.RT;

public class SelectPicPop extends PopupWindow implements View.OnClickListener{
    private SelectListener listener;
    private TextView tvFilm;
    private TextView tv360;
    private View rootView;

    public SelectPicPop(Context context) {
        super(context);
        // Width is 300 pixels, and the height follows the inflated content.
        setWidth(300);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is needed for the outside-touch dismissal set above to take effect
        // on older platform versions.
        setBackgroundDrawable(new ColorDrawable());
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_select_layout, null);
        tvFilm = (TextView) rootView.findViewById(R.id.tvFilm);
        tv360 = (TextView) rootView.findViewById(R.id.tv360);
        setContentView(rootView);

        tvFilm.setOnClickListener(this);
        tv360.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tvFilm:
                // The listener is told before the label colors change and the popup closes; with
                // no listener the popup stays open and unchanged.
                if (listener != null) {
                    listener.onSelect(0);
                    updateSelectStated(0);
                    dismiss();
                }
                break;
            case R.id.tv360:
                if (listener != null) {
                    listener.onSelect(1);
                    updateSelectStated(1);
                    dismiss();
                }
                break;
        }
    }

    /**
     * 0是2d   1是360
     * 改变状态 被选中和不被选中
     */
    public void updateSelectStated(int type) {
        // The chosen label turns fully white and the other dims to white_40; any type other than 0
        // or 1 leaves both colors as they were.
        if (type == 0) {
            tvFilm.setTextColor(RT.application.getResources().getColor(R.color.white));
            tv360.setTextColor(RT.application.getResources().getColor(R.color.white_40));
        } else if (1 == type) {
            tv360.setTextColor(RT.application.getResources().getColor(R.color.white));
            tvFilm.setTextColor(RT.application.getResources().getColor(R.color.white_40));
        }
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public interface SelectListener {
        void onSelect(int type);
    }
}
