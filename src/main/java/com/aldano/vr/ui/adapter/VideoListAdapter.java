/*
 * Shows one video per cell. Each element is a single video bound into the cell's VedioItem2View,
 * which also receives the base adapter's preData argument for that position. The two-per-row
 * adapter passes null there instead.
 */
package com.aldano.vr.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.vr.R;
import com.aldano.vr.server.entry.VideoResult;
import com.aldano.vr.ui.view.VedioItem2View;

import java.util.List;

public class VideoListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, VideoResult.Item.Video> {
    private Context mContext;

    public VideoListAdapter(Context context, List<VideoResult.Item.Video> data) {
        super(data);
        mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_1, null);
        VideoViewHolder holder = new VideoViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, VideoResult.Item.Video data, VideoResult.Item.Video preData) {
        // A null entry skips binding, so a reused cell keeps its previous contents.
        if (data != null) {
            ((VideoViewHolder) holder).vedioItemView.loadData(data, preData);

        }
    }

    static class VideoViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public VedioItem2View vedioItemView;

        public VideoViewHolder(View view) {
            super(view);
            // The item view is found once, when the holder is created.
            vedioItemView = (VedioItem2View) view.findViewById(R.id.iv_cover);
        }
    }
}
