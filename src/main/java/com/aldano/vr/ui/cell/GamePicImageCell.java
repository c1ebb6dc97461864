/*
 * Shows one game screenshot in a list row: onGetData casts the item to GameInfoResult.ImageUrl and
 * loads its URL through BitmapLoader with the banner placeholder.
 */
package com.aldano.vr.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.aldano.library.widget.RatioImageView;
import com.aldano.vr.R;
import com.aldano.vr.server.entry.GameInfoResult;
import com.aldano.vr.util.BitmapLoader;

public class GamePicImageCell extends RelativeLayout implements ListCell {
    private RatioImageView riv_game_pic;

    public GamePicImageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up only after inflation, because onGetData needs this view to be non-null.
        riv_game_pic = (RatioImageView) findViewById(R.id.riv_game_pic);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {
        // Null items are ignored, leaving whatever image a recycled view already holds.
        if (data != null) {
            GameInfoResult.ImageUrl imageUrl = (GameInfoResult.ImageUrl) data;
            BitmapLoader.ins().loadImage(imageUrl.getImgUrl(), R.drawable.ic_def_banner, riv_game_pic);
        }
    }
}
