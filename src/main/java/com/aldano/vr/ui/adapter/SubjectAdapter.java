/*
 * Shows hot-topic entries as equal-width cells that together span the screen, each with a title
 * and an icon. When binding, the icon reload is skipped if the preData argument from the base
 * adapter carries the same icon URL, so the loader is called only when the icon differs.
 */
package com.aldano.vr.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.server.entry.HotDetailResult;
import com.aldano.vr.util.BitmapLoader;

import java.util.List;

public class SubjectAdapter extends BaseRecyclerAdapter<SubjectAdapter.SubjectViewHolder, HotDetailResult.Hot> {
    private Context mContext;

    public SubjectAdapter(Context context, List<HotDetailResult.Hot> data) {
        super(data);
        mContext = context;
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_subject, null);
        // Each cell's width is the screen width divided by the item count at the moment the view
        // is created. With 1080 pixels and 3 items each cell is 360 wide, and a null list falls
        // back to 4 (270 each). Views created earlier keep their width if the list later changes
        // size.
        int size = (getDataList() == null) ? 4 : getDataList().size();
        v.setLayoutParams(new LinearLayout.LayoutParams(RT.getScreenWidth()/size, ViewGroup.LayoutParams.WRAP_CONTENT));
        SubjectViewHolder holder = new SubjectViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position, HotDetailResult.Hot data, HotDetailResult.Hot preData) {
        if (data != null) {
            holder.tv_game.setText(data.getTitle());
            // TextUtils.equals treats two nulls as equal, so a null icon on both also skips the
            // load. A missing preData or a different URL triggers it.
            if (preData == null || !TextUtils.equals(preData.getIcon(), data.getIcon())) {
                BitmapLoader.ins().loadImage(data.getIcon(), R.drawable.ic_def_colum_cover, holder.rv_subject);
            }
        }
    }

    @Override
    public int getItemCount() {
        return getDataList() != null ? getDataList().size() : 0;
    }

    static class SubjectViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        RoundedImageView rv_subject;
        TextView tv_game;
        LinearLayout subject_layout;

        public SubjectViewHolder(View view) {
            super(view);
            subject_layout = (LinearLayout) view.findViewById(R.id.subject_layout);

            rv_subject = (RoundedImageView) view.findViewById(R.id.iv_game);
            tv_game = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
