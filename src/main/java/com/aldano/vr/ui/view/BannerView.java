/*
 * Plays a list of banners in a looping DMGallery inside a header strip, with a SlidingIndicator
 * marking the current one. setData picks one of three adapters by bannerSign. With two or more
 * banners each adapter reports Integer.MAX_VALUE items and maps a position back by modulo, so the
 * gallery can scroll without end. The start selection is placed near the middle of that range, and
 * onItemSelected moves back there if position 0 is reached. Depending on bannerSign and the
 * banner's fields, a click opens a video or game page, closes the preview activity, or shows a
 * toast.
 */
package com.aldano.vr.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.aldano.library.base.LSAdapter;
import com.aldano.library.widget.DMGallery;
import com.aldano.library.widget.SlidingIndicator;
import com.aldano.vr.R;
import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.entry.BannerResult.Banner;
import com.aldano.vr.ui.activity.PreviewActivity;
import com.aldano.vr.ui.cell.BannerCell;
import com.aldano.vr.util.DMG;

import java.util.List;

public class BannerView extends RelativeLayout implements  AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Values for bannerSign: ordinary banner, related-content banner and preview screen.
     */
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_RELATIVE = 1;
    public static final int TYPE_PREVIEW = 2;

    private DMGallery gallery;
    private SlidingIndicator indicator;
    private List<Banner> banners;
    private LSAdapter mAdapter;
    private RelativeLayout rl_head;
    /**
     * Passed to each banner before it is drawn, and compared with AppKey.TYPE_BANNER_VIDEO on
     * click; set by setBannerType.
     */
    private int bannerType = 0;
    /**
     * Chooses the adapter, the cell layout and the click behavior; it must be set before setData
     * to affect which adapter is built.
     */
    private int  bannerSign=TYPE_BANNER;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerSign(int bannerSign) {
        this.bannerSign = bannerSign;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These children come from the inflated layout, so setData, show and hide need
        // onFinishInflate to have run first.
        gallery = (DMGallery) findViewById(R.id.gallery);
        indicator = (SlidingIndicator) findViewById(R.id.indicator);
        rl_head=(RelativeLayout)findViewById(R.id.rl_head);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
    }

    public void setPosition(int position) {
        // The position is a raw gallery index; with two or more banners the adapter maps it to a
        // banner by modulo.
        if(gallery!=null)
            gallery.setSelection(position);
    }

    public void setData(List<Banner> banners) {
        this.banners = banners;
        // A null or empty list hides the whole header instead of showing an empty gallery.
        if(this.banners!=null && this.banners.size() > 0){
            show();
            if (bannerSign==TYPE_BANNER) {
                mAdapter = new TickerAdapter();
            }else if(bannerSign==TYPE_PREVIEW){
                mAdapter = new PreviewAdapter();
            }else {
                mAdapter = new RelativeAdapter();
            }
            mAdapter.setData(banners);
            indicator.setCount(banners.size());
            // The indicator is reset to the first dot and the gallery selected at 0 before the
            // middle position is computed.
            indicator.onItemSelect(0);
            gallery.setAdapter(mAdapter);
            gallery.setSelection(0);
            int pos = 0;
            // Starts from the middle of the endless range and rounds up to a multiple of the list
            // size, so the first banner shows with room to scroll both ways. For 4 banners,
            // Integer.MAX_VALUE / 2 is 1073741823, which leaves remainder 3, so one step gives
            // 1073741824 and dot 0. A single banner stays at 0 with the indicator hidden.
            if (banners.size() > 1) {
                pos = Integer.MAX_VALUE / 2;
                while (pos % banners.size() != 0) {
                    pos++;
                }
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
            gallery.setSelection(pos);
            if (!(banners.size()==0)) {
                indicator.onItemSelect(pos % banners.size());
            }
        }else{
            hide();
        }
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }


    /**
     * Draws banners with the preview cell layout and shows the image only.
     */
    class PreviewAdapter extends LSAdapter<Banner> {

        @Override
        public int getCount() {
            // Zero items for no data, one for a single banner, and Integer.MAX_VALUE otherwise so
            // the gallery never reaches an end; getItem maps any position back with modulo.
            return data == null || data.size() == 0 ? 0 : data.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public Banner getItem(int position) {
            return data != null && data.size() > 0 ? data.get(position % data.size()) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.cell_preview_banner, null);
            }
            // A view that was not inflated as a BannerCell is returned without data bound;
            // otherwise the banner takes this view's bannerType before the cell draws it.
            if (convertView instanceof BannerCell) {
                Banner banner = getItem(position);
                banner.setBannerType(getBannerType());
                ((BannerCell) convertView).setImageOnly(true);
                ((BannerCell) convertView).onGetData(getItem(position), position, this);
            }
            return convertView;
        }
    }

    /**
     * Counts items the same endless way as PreviewAdapter, drawn with the related-content cell
     * layout.
     */
    class RelativeAdapter extends LSAdapter<Banner> {
        @Override
        public int getCount() {
            return data == null || data.size() == 0 ? 0 : data.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public Banner getItem(int position) {
            return data != null && data.size() > 0 ? data.get(position % data.size()) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.cell_relative_banner, null);
            }
            if (convertView instanceof BannerCell) {
                Banner banner = getItem(position);
                banner.setBannerType(getBannerType());
                ((BannerCell) convertView).onGetData(getItem(position), position, this);
            }
            return convertView;
        }
    }

    /**
     * Counts items the same endless way, drawn with the standard banner cell layout; used for
     * TYPE_BANNER.
     */
    class TickerAdapter extends LSAdapter<Banner> {

        @Override
        public int getCount() {
            return data == null || data.size() == 0 ? 0 : data.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public Banner getItem(int position) {
            return data != null && data.size() > 0 ? data.get(position % data.size()) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.cell_banner, null);
            }
            if (convertView instanceof BannerCell) {
                Banner banner = getItem(position);
                banner.setBannerType(getBannerType());
                ((BannerCell) convertView).onGetData(getItem(position), position, this);
            }
            return convertView;
        }

    }
    /**
     * Toggles the whole header container; GONE also frees its layout space.
     */
    public void hide(){
        rl_head.setVisibility(GONE);
    }
    public void show(){
        rl_head.setVisibility(VISIBLE);
    }

    /**
     * Loop control is handed to the gallery; this and stopLoop do nothing before inflation has set
     * it.
     */
    public void startLoop(){
        if(gallery!=null)
            gallery.startLoop();
    }

    public void stopLoop(){
        if(gallery!=null)
            gallery.removeLoop();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(banners != null){
            // Reaching index 0 with two or more banners would hit the start of the range, so the
            // selection jumps back to the aligned middle, which shows the same first banner.
            if(position==0 && banners.size()>1){
                int pos = Integer.MAX_VALUE / 2;
                while (pos % banners.size() != 0) {
                    pos++;
                }
                gallery.setSelection(pos);
            }
            if (banners.size()>0) {
                // The dot is the raw position modulo the list size; position 1073741825 with 4
                // banners lights dot 1.
                int p = position % banners.size();
                indicator.onItemSelect(p);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The banner comes from the current adapter, so the modulo mapping already applies to the
        // raw position.
        Banner banner = (Banner) parent.getAdapter().getItem(position);
        if (banner != null) {
            if (bannerSign == TYPE_BANNER){
                // Only the TYPE_BANNER path passes a shared-element transition from the banner
                // image, and it needs the context to be an Activity.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        ((Activity) getContext()), view.findViewById(R.id.iv_banner), "shareName");
                // An empty bvalue falls back to the vid, or for a game to the toast below. Other
                // text that is not numeric makes Integer.valueOf throw NumberFormatException.
                if (AppKey.TYPE_BANNER_VIDEO == getBannerType()) {
                    // A bannerType of TYPE_BANNER_VIDEO opens the banner's own vid; otherwise
                    // btype 2 opens a video and btype 1 with a bvalue opens a game.
                    ViewGT.gotoVideoPage(getContext(), banner.getVid(), banner.getTypeId(), banner.getVideoPoster(),
                            banner.getUploadStatus(), options);
                } else if (2 == banner.getBtype()) {
                    ViewGT.gotoVideoPage(getContext(), TextUtils.isEmpty(banner.getBvalue()) ? banner.getVid()
                            : Integer.valueOf(banner.getBvalue()), banner.getTypeId(), banner.getVideoPoster(), banner.getUploadStatus(), options);
                } else if (1 == banner.getBtype() && !TextUtils.isEmpty(banner.getBvalue())) {
                    ViewGT.getoGamePage(getContext(), Integer.valueOf(banner.getBvalue()), banner.getTypeId(), options);
                } else {
                    DMG.showToast("其它!");
                }
            }else if (bannerSign == TYPE_PREVIEW){
                ((PreviewActivity) getContext()).onBackPressed();
            }else {
                // Makes the same choices as the TYPE_BANNER path, but passes no transition
                // options.
                if (AppKey.TYPE_BANNER_VIDEO == getBannerType()) {
                    ViewGT.gotoVideoPage(getContext(), banner.getVid(), banner.getTypeId(), banner.getVideoPoster(),
                            banner.getUploadStatus(), null);
                } else if (2 == banner.getBtype()) {
                    // As on the TYPE_BANNER path, an empty bvalue falls back to the banner's vid.
                    ViewGT.gotoVideoPage(getContext(), TextUtils.isEmpty(banner.getBvalue()) ? banner.getVid()
                            : Integer.valueOf(banner.getBvalue()), banner.getTypeId(), banner.getVideoPoster(), banner.getUploadStatus(), null);
                } else if (1 == banner.getBtype() && !TextUtils.isEmpty(banner.getBvalue())) {
                    ViewGT.getoGamePage(getContext(), Integer.valueOf(banner.getBvalue()), banner.getTypeId(), null);
                } else {
                    DMG.showToast("其它!");
                }
            }
        }
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }
}
