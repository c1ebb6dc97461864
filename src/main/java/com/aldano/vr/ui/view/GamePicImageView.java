/*
 * Shows game images in a DMGallery carousel with a sliding position indicator. For two or more
 * images TickerAdapter reports Integer.MAX_VALUE items and maps each position to an image by
 * modulo, so the gallery can keep scrolling. setData starts the selection at the first multiple of
 * the image count at or above Integer.MAX_VALUE / 2, and onItemSelected jumps back there if
 * position 0 is reached. It also keeps the indicator on position % count. startLoop and stopLoop
 * pass through to the gallery's automatic scrolling.
 */
package com.aldano.vr.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.aldano.library.base.LSAdapter;
import com.aldano.library.widget.DMGallery;
import com.aldano.library.widget.SlidingIndicator;
import com.aldano.vr.R;
import com.aldano.vr.server.entry.GameInfoResult;
import com.aldano.vr.ui.cell.GamePicImageCell;

import java.util.List;

public class GamePicImageView extends RelativeLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private DMGallery gallery;
    private RelativeLayout rl_head;
    private SlidingIndicator indicator;
    private List<GameInfoResult.ImageUrl> iamgeUrls;
    private TickerAdapter mAdapter;

    public GamePicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gallery = (DMGallery) findViewById(R.id.gallery);
        indicator = (SlidingIndicator) findViewById(R.id.indicator);
        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
    }

    public void setData(List<GameInfoResult.ImageUrl> iamgeUrls) {
        this.iamgeUrls = iamgeUrls;
        // A null or empty list hides rl_head and leaves the previous adapter in place.
        if (iamgeUrls != null && iamgeUrls.size() > 0) {
            show();
            mAdapter = new TickerAdapter();
            mAdapter.setData(iamgeUrls);
            indicator.setCount(iamgeUrls.size());
            indicator.onItemSelect(0);
            gallery.setAdapter(mAdapter);
            gallery.setSelection(0);
            int pos = 0;
            if (iamgeUrls.size() > 1) {
                // start near the middle of the virtual range, aligned to the first image
                pos = Integer.MAX_VALUE / 2;
                while (pos % iamgeUrls.size() != 0) {
                    pos++;
                }
                indicator.setVisibility(INVISIBLE);
            } else {
                indicator.setVisibility(INVISIBLE);
            }
            gallery.setSelection(pos);
            if (iamgeUrls.size() != 0)
                indicator.onItemSelect(pos % iamgeUrls.size());
        } else {
            hide();
        }
    }

    /**
     * Reports no focusable content, so focus is not passed into the gallery.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    public void hide() {
        rl_head.setVisibility(View.GONE);
    }

    public void show() {
        rl_head.setVisibility(View.VISIBLE);
    }

    public void startLoop() {
        if (gallery != null)
            gallery.startLoop();
    }

    public void stopLoop() {
        if (gallery != null)
            gallery.removeLoop();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (iamgeUrls != null) {
            // Position 0 is the start of the virtual range; jumping back to the aligned midpoint
            // keeps the gallery from reaching that edge.
            if (position == 0 && iamgeUrls.size() > 1) {
                int pos = Integer.MAX_VALUE / 2;
                while (pos % iamgeUrls.size() != 0) {
                    pos++;
                }

                gallery.setSelection(pos);
            }
            if (iamgeUrls.size() > 0) {
                int p = position % iamgeUrls.size();
                indicator.onItemSelect(p);
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GameInfoResult.ImageUrl iamgeUrl = (GameInfoResult.ImageUrl) parent.getAdapter().getItem(position);
        if (iamgeUrl != null) {
            // Builds shared-element options named "shareName" for the tapped view; the cast needs
            // this view's context to be an Activity.
            ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(), view, "shareName");
        }
    }

    class TickerAdapter extends LSAdapter<GameInfoResult.ImageUrl> {

        @Override
        public int getCount() {
            // With no images the gallery is empty, with one image it has exactly one item, and
            // with more it gets Integer.MAX_VALUE virtual items.
            return data == null || data.size() == 0 ? 0 : (data.size() == 1 ? 1 : Integer.MAX_VALUE);
        }

        @Override
        public GameInfoResult.ImageUrl getItem(int position) {
            // Maps a virtual position to a real image, e.g. position 7 with 3 images gives index
            // 1.
            return (data != null && data.size() > 0) ? data.get(position % data.size()) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A layout is inflated only when no recycled view is given, and it is bound only if it
            // turns out to be a GamePicImageCell.
            if (convertView == null)
                convertView = View.inflate(GamePicImageView.this.getContext(), R.layout.cell_game_pic_image, null);
            if (convertView instanceof GamePicImageCell) {
                ((GamePicImageCell) convertView).onGetData(getItem(position), position, this);
            }
            return convertView;
        }

    }
}
