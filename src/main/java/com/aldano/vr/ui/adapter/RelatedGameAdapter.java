/*
 * Shows related games in fixed-width cells, five to a screen width. Each cell shows the game's
 * icon, loaded from its icon URL, and its title, cut short to fit. The width is computed once from
 * screen metrics when a view is created, and binding only sets the text and starts the image load.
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
import com.aldano.vr.server.entry.GameListResult;
import com.aldano.vr.util.BitmapLoader;

import java.util.List;

public class RelatedGameAdapter extends BaseRecyclerAdapter<RelatedGameAdapter.RelatedGameViewHolder, GameListResult.Item.Game> {
    private Context mContext;

    public RelatedGameAdapter(Context context, List<GameListResult.Item.Game> data) {
        super(data);
        mContext = context;
    }

    @Override
    public RelatedGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_related_game_item, null);
        // Makes five cells per screen width after removing 15 density-scaled units on each side.
        // With a 1080-pixel screen and density 3, (1080 - 90) / 5 = 198 pixels per cell, and the
        // cast truncates any fraction.
        int width = (int) ((RT.getScreenWidth() - RT.getDensity() * 15 * 2) / 5);
        // The height wraps the icon and the name underneath it.
        v.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelatedGameViewHolder holder = new RelatedGameViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RelatedGameViewHolder holder, int position, GameListResult.Item.Game data, GameListResult.Item.Game preData) {
        if (data != null) {
            // The length check uses the trimmed title. A title over 4 characters is trimmed and
            // cut to 3 characters plus "...", so "Alpha" becomes "Alp...". Null, empty or short
            // titles are set unchanged.
            if (!TextUtils.isEmpty(data.getTitle()) && data.getTitle().trim().length() > 4) {
                holder.tv_game.setText(data.getTitle().toString().trim().substring(0, 3) + "...");
            } else {
                holder.tv_game.setText(data.getTitle());
            }
            // The ic_def_colum_cover drawable is handed to the loader together with the icon URL
            // and the target view.
            BitmapLoader.ins().loadImage(data.getGameIcon(), R.drawable.ic_def_colum_cover, holder.rv_subject);

        }
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero items.
        return getDataList() != null ? getDataList().size() : 0;
    }

    static class RelatedGameViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        RoundedImageView rv_subject;
        TextView tv_game;

        public RelatedGameViewHolder(View view) {
            super(view);

            // The field rv_subject holds the view with id iv_game, and tv_game holds tv_name.
            rv_subject = (RoundedImageView) view.findViewById(R.id.iv_game);
            tv_game = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
