/*
 * Shows a list of comments through the shared base recycler adapter: each cell is inflated from
 * the comment layout, and its CommentItemView receives the whole comment object to draw.
 */
package com.aldano.vr.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.vr.R;
import com.aldano.vr.server.entry.CommentResult;
import com.aldano.vr.ui.view.CommentItemView;

import java.util.List;

public class CommentAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, CommentResult.Comment> {
    private Context mContext;

    public CommentAdapter(Context context, List<CommentResult.Comment> data) {
        super(data);
        mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout's root LayoutParams are not applied, and
        // none are set here afterwards.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_comment, null);
        CommentViewHolder holder = new CommentViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder viewholder, int position, CommentResult.Comment data, CommentResult.Comment preData) {
        // A null entry skips binding, so a reused cell keeps whatever it showed last.
        if (data != null) {
            CommentViewHolder holder = ((CommentViewHolder) viewholder);
            // The item view is looked up by id on every bind rather than being cached in the
            // holder.
            CommentItemView itemView = (CommentItemView) holder.itemView.findViewById(R.id.iv_comment);
            itemView.loadComment(data);
        }
    }

    static class CommentViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        public CommentViewHolder(View view) {
            super(view);
        }
    }
}
