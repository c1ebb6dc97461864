/*
 * Shows one comment row: it inflates its own layout in the constructor and fills avatar, name,
 * time and text from a Comment. Each field is set only when its value is present, so a missing
 * value leaves whatever the view showed before, and a null comment changes nothing.
 */
package com.aldano.vr.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.roundimg.RoundedImageView;
import com.aldano.vr.R;
import com.aldano.vr.server.entry.CommentResult;
import com.aldano.vr.util.BitmapLoader;

public class CommentItemView extends RelativeLayout {



    private RoundedImageView rivCommentAvatar;
    private TextView tvCommentTime;
    private TextView tvCommentName;
    private TextView tvCommentContent;

    public CommentItemView(Context context) {
        this(context,null);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children directly under this
        // RelativeLayout, so the findViewById calls below work right away.
        LayoutInflater.from(getContext()).inflate(R.layout.cell_comment_item,this);
        rivCommentAvatar = (RoundedImageView) findViewById(R.id.rivCommentAvatar);
        tvCommentTime = (TextView) findViewById(R.id.tvCommentTime);
        tvCommentName = (TextView) findViewById(R.id.tvCommentName);
        tvCommentContent = (TextView) findViewById(R.id.tvCommentContent);
    }

    public void loadComment(CommentResult.Comment data) {
        if (data !=null) {
            // The comment time is in seconds; multiplying by 1000L turns it into milliseconds in
            // long arithmetic, so large second values cannot overflow int.
            if(data.getCommentTime()>0)
                tvCommentTime.setText(TimeUtil.formatFeedTime(getContext(),data.getCommentTime()*1000L));
            if(!TextUtils.isEmpty(data.getUsername()))
                tvCommentName.setText(data.getUsername());
            if(!TextUtils.isEmpty(data.getContent()))
                tvCommentContent.setText(data.getContent());
            // ic_def_avatar is passed to BitmapLoader as the default image for the avatar.
            if (!TextUtils.isEmpty(data.getHeadpicthumb()))
                BitmapLoader.ins().loadImage(data.getHeadpicthumb(), R.drawable.ic_def_avatar,rivCommentAvatar);
        }

    }

}
