/*
 * Video grid cell that inflates cell_vedio_2_item into itself when constructed and fills a title,
 * a tag line, a duration and a cover image from one video entry through loadData. Both
 * constructors reach initView, so the child views exist before loadData runs. animOpen and
 * animClose show or hide the title together with the wrap view.
 */
package com.aldano.vr.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.library.util.TimeUtil;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.server.entry.VideoInfoResult;
import com.aldano.vr.server.entry.VideoResult;
import com.aldano.vr.util.BitmapLoader;

public class VedioItem2View extends RelativeLayout {

    private ImageView cviBackImage;
    private TextView cviTitle;
    private TextView cviDesLeft;
    private TextView cviCenter;
    private TextView cviDesRight;
    private View cviWrap;
    private VideoInfoResult videoInfoResult;

    public VedioItem2View(Context context) {
        this(context, null);
    }

    public VedioItem2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Shows the title and the wrap view together. animClose hides both with GONE, so they take no
     * layout space.
     */
    private void animOpen() {
        cviTitle.setVisibility(VISIBLE);
        cviWrap.setVisibility(VISIBLE);
    }

    private void animClose() {
        cviTitle.setVisibility(GONE);
        cviWrap.setVisibility(GONE);
    }

    private void initView() {
        // Inflates into this view itself, so the findViewById calls below search the children that
        // were just added.
        LayoutInflater.from(getContext()).inflate(R.layout.cell_vedio_2_item, this);
        cviBackImage = (ImageView) findViewById(R.id.cvi_cover);
        cviTitle = (TextView) findViewById(R.id.cvi_title);
        cviDesLeft = (TextView) findViewById(R.id.cvi_des_left);
        cviCenter = (TextView) findViewById(R.id.cvi_center);
        cviDesRight = (TextView) findViewById(R.id.cvi_des_right);

        cviWrap = findViewById(R.id.cvi_wrap);
    }


    /**
     * Uses the subtitle when the title is empty. If both are empty, the title is cleared. preData is
     * not read.
     */
    public void loadData(VideoResult.Item.Video data, VideoResult.Item.Video preData) {
        if (!TextUtils.isEmpty(data.getTitle())) {
            cviTitle.setText(RT.getString(R.string.title_pre, data.getTitle()));
        } else if (!TextUtils.isEmpty(data.getSubtitle())) {
            cviTitle.setText(RT.getString(R.string.title_pre, data.getSubtitle()));
        } else {
            // Clearing the title matters when the view is bound to another item, because otherwise
            // that item's title would remain.
            cviTitle.setText("");
        }

        cviDesLeft.setText(RT.getString(R.string.tag_pre, data.getTags()));
        // Treats the duration as seconds and converts it to milliseconds for formatTime2, so 90
        // becomes 90000. The 1000L literal makes the multiplication happen in long arithmetic.
        cviDesRight.setText(TimeUtil.formatTime2(data.getDuration() * 1000L));
        // Passes the poster address, the default cover drawable and the upload status to the
        // shared image loader.
        BitmapLoader.ins().loadImage(data.getVideoPoster(), R.drawable.ic_def_video_cover, cviBackImage, data.getUploadStatus());
    }

}
