/*
 * Shows videos two per row. Each element is a VideoInfoArrayResult holding a left and a right
 * video, bound into the two VedioItem2View halves of one cell. Tapping a half opens
 * VideoDetailActivity with that video's id, type id, upload state and poster URL, plus an
 * animation marker. It uses a slide transition when the adapter was built with an Activity
 * context. The right video may be absent, in which case only the left half shows content.
 */
package com.aldano.vr.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.vr.R;
import com.aldano.vr.server.entry.VideoInfoArrayResult;
import com.aldano.vr.server.entry.VideoResult;
import com.aldano.vr.ui.activity.VideoDetailActivity;
import com.aldano.vr.ui.view.VedioItem2View;

import java.util.List;

public class VideoList2Adapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, VideoInfoArrayResult> {
    private Context mContext;

    public VideoList2Adapter(Context context, List<VideoInfoArrayResult> data) {
        super(data);
        mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_2, null);
        VideoViewHolder holder = new VideoViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final VideoInfoArrayResult data,
                                 VideoInfoArrayResult preData) {
        if (data != null) {
            // These are final so the click listeners can capture them. Because each bind installs
            // new listeners, a reused view opens the video it currently shows.
            final VideoResult.Item.Video leftData = data.getDataLeft();
            final VideoResult.Item.Video rightData = data.getDataRight();
            // Holders are reused, so visibility is set on every bind; otherwise a cell last bound
            // to a row without a right video would keep its right half hidden. INVISIBLE still
            // reserves the half's space, so the left video stays in its own column.
            if (rightData != null) {
                ((VideoViewHolder) holder).vedioItemViewRight.setVisibility(View.VISIBLE);
                ((VideoViewHolder) holder).vedioItemViewRight.
                        loadData(rightData, null);
                ((VideoViewHolder) holder).vedioItemViewRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, VideoDetailActivity.class);
                        // NEW_TASK is needed to start an activity from a non-Activity context such
                        // as the application context. CLEAR_TOP removes any activities above an
                        // existing VideoDetailActivity in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle options = new Bundle();
                        options.putInt("vid", rightData.getVid());
                        options.putInt("type_id", rightData.getTypeId());
                        options.putInt("upload_state", rightData.getUploadStatus());
                        options.putString("picUrl", rightData.getVideoPoster());
                        // The value 2 marks a launch from the right half; the left half sends 1.
                        options.putInt("activity_anim", 2);
                        intent.putExtras(options);
                        // Without an Activity there is no transition to override, so the intent is
                        // started directly. With one, it starts through ActivityCompat with the
                        // same bundle as options and then sets a slide in from the right.
                        if (!(mContext instanceof Activity)) {
                            mContext.startActivity(intent);
                        } else {
                            ActivityCompat.startActivity((Activity) mContext, intent, options);
                            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });
            } else {
                ((VideoViewHolder) holder).vedioItemViewRight.setVisibility(View.INVISIBLE);
            }
            ((VideoViewHolder) holder).vedioItemViewLeft.setVisibility(View.VISIBLE);
            ((VideoViewHolder) holder).vedioItemViewLeft.loadData(leftData, null);
            ((VideoViewHolder) holder).vedioItemViewLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle options = new Bundle();
                    options.putInt("vid", leftData.getVid());
                    options.putInt("type_id", leftData.getTypeId());
                    options.putInt("upload_state", leftData.getUploadStatus());
                    options.putString("picUrl", leftData.getVideoPoster());
                    // Mirrors the right half, but sends 1 and uses the platform slide-in-left and
                    // slide-out-right animations.
                    options.putInt("activity_anim", 1);
                    intent.putExtras(options);
                    if (!(mContext instanceof Activity)) {
                        mContext.startActivity(intent);
                    } else {
                        ActivityCompat.startActivity((Activity) mContext, intent, options);
                        ((Activity) mContext).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }
                }
            });
        }
    }

    static class VideoViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public VedioItem2View vedioItemViewLeft;
        public VedioItem2View vedioItemViewRight;

        public VideoViewHolder(View view) {
            super(view);
            // Both halves are found once, so binding only touches the cached fields.
            vedioItemViewLeft = (VedioItem2View) view.findViewById(R.id.iv_cover_left);
            vedioItemViewRight = (VedioItem2View) view.findViewById(R.id.iv_cover_right);
        }
    }
}
