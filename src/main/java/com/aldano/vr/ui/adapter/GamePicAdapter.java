/*
 * Binds a list of game screenshots into cells that each hold one rounded image. The showType given
 * at construction fixes each cell's size once, when the view is created. Binding then only loads
 * the entry's image URL into the cached image view, passing the ic_def_game_pic drawable along
 * with it.
 */
package com.aldano.vr.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.server.entry.GameInfoResult;
import com.aldano.vr.util.BitmapLoader;

import java.util.List;

public class GamePicAdapter extends BaseRecyclerAdapter<GamePicAdapter.GamePicViewHolder, GameInfoResult.ImageUrl> {
    private Context mContext;
    /**
     * Sets the cell size mode: 1 fills the parent and 2 gives half-screen tiles. The constructor
     * always replaces this initial 2, and any other value leaves the layout params unset.
     */
    private int showType = 2;

    public GamePicAdapter(Context context, List<GameInfoResult.ImageUrl> data, int showType) {
        super(data);
        mContext = context;
        this.showType = showType;
    }

    @Override
    public GamePicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_game_pic_item, null);
        if (1 == showType) {
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (2 == showType) {
            // Fits two tiles per row after taking 150 pixels off the screen width, with a height
            // 1.5 times the width. On a 1080-pixel screen that is (1080 - 150) / 2 = 465 wide and
            // (int)(465 * 1.5) = 697 high.
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    (RT.getScreenWidth() - 150) / 2,
                    (int) (((RT.getScreenWidth() - 150) / 2) * 1.5)));
        }
        GamePicViewHolder holder = new GamePicViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(GamePicViewHolder holder, int position, GameInfoResult.ImageUrl data, GameInfoResult.ImageUrl preData) {
        if (data != null) {
            BitmapLoader.ins().loadImage(data.getImgUrl(), R.drawable.ic_def_game_pic, holder.iv_game_pic);
        }
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero items instead of throwing.
        return getDataList() != null ? getDataList().size() : 0;
    }

    static class GamePicViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        RoundedImageView iv_game_pic;

        public GamePicViewHolder(View view) {
            super(view);
            // The image view is found once here, so each bind only touches the cached field.
            iv_game_pic = (RoundedImageView) view.findViewById(R.id.iv_game_pic);
        }
    }
}
