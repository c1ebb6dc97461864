/*
 * Binds a device name into a list row, coloring the text by the device's checked flag and hiding
 * the divider on every third position.
 */
package com.aldano.vr.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.vr.R;
import com.aldano.vr.server.entry.DeviceResult;

public class DeviceCell extends RelativeLayout implements  ListCell {
    private TextView deContent;
    private View line;

    public DeviceCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        deContent = (TextView) findViewById(R.id.de_content);
        line = findViewById(R.id.line);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {

        // Positions 2, 5, 8 and so on hide the divider; this runs before the null check so a
        // recycled row always gets its visibility reset.
        if(position%3==2){
            line.setVisibility(GONE);
        }else {
            line.setVisibility(VISIBLE);
        }
        if (data != null) {
            DeviceResult.Item.Device  device=(DeviceResult.Item.Device)data;
            deContent.setText(((DeviceResult.Item.Device)data).getDname());
            // Checked devices show in full black, unchecked ones in the black_40 color.
            if(device.isChecked){
                deContent.setTextColor(getResources().getColor(R.color.black));
            }else {
                deContent.setTextColor(getResources().getColor(R.color.black_40));
            }
        }
    }
}
