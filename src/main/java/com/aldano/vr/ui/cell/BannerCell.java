/*
 * Renders one banner row in a list: after inflation it looks up its image and text views, and each
 * onGetData call fills them from a BannerResult.Banner. The last bound banner is kept so that a
 * recycled cell reloads its image only when the poster or image URL has changed. An image-only
 * mode loads just the poster and skips all text.
 */
package com.aldano.vr.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.RatioImageView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.entry.BannerResult;
import com.aldano.vr.util.BitmapLoader;

public class BannerCell extends RelativeLayout implements ListCell {
    private RatioImageView iv_banner;
    private TextView iv_title;
    private TextView iv_des_left;
    private TextView iv_des_right;
    /**
     * Banner bound by the previous full onGetData call, compared with the new one to skip
     * reloading an unchanged image; null until the first full bind.
     */
    private BannerResult.Banner bannerData;
    private boolean isImageOnly = false;

    public BannerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Must be set before onGetData; when true only the poster is loaded, with the column-cover
     * placeholder, and the text views are left untouched.
     */
    public void setImageOnly(boolean isImageOnly){
        this.isImageOnly = isImageOnly;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so the views are looked up here; onGetData
        // relies on them being non-null.
        iv_banner = (RatioImageView) findViewById(R.id.iv_banner);
        iv_title = (TextView) findViewById(R.id.iv_title);
        iv_des_left = (TextView) findViewById(R.id.iv_des_left);
        iv_des_right = (TextView) findViewById(R.id.iv_des_right);
    }

    @Override
    public void onGetData(Object data, int position, BaseAdapter adapter) {
        if (data != null) {
            BannerResult.Banner banner = (BannerResult.Banner) data;
            // This branch returns before bannerData is updated, so in image-only mode the poster
            // is reloaded on every bind.
            if(isImageOnly){
                BitmapLoader.ins().loadImage(banner.getVideoPoster(), R.drawable.ic_def_colum_cover, iv_banner,((BannerResult.Banner)data).getUploadStatus());
                return;
            }
            // Video and hot banners load the video poster with the banner's upload status; every
            // other type loads the image URL and passes 1 as that last argument.
            if (AppKey.TYPE_BANNER_VIDEO== banner.getBannerType()) {
                if (bannerData == null || !TextUtils.equals(banner.getVideoPoster(), bannerData.getVideoPoster())) {
                    BitmapLoader.ins().loadImage(banner.getVideoPoster(), R.drawable.ic_def_banner, iv_banner,((BannerResult.Banner)data).getUploadStatus());
                }
            } else if(AppKey.TYPE_BANNER_HOT==banner.getBannerType()) {
                if (bannerData == null || !TextUtils.equals(banner.getVideoPoster(), bannerData.getVideoPoster()))
                    BitmapLoader.ins().loadImage(banner.getVideoPoster(), R.drawable.ic_def_banner, iv_banner,((BannerResult.Banner)data).getUploadStatus());
            }else {
                if (bannerData == null || !TextUtils.equals(banner.getImgUrl(), bannerData.getImgUrl()))
                    BitmapLoader.ins().loadImage(banner.getImgUrl(), R.drawable.ic_def_banner, iv_banner,1);
            }
            // Recorded after the load decision so the next bind compares against this banner.
            bannerData = banner;
            iv_title.setText(RT.getString(R.string.title_pre, banner.getTitle()));
            // Btype 4 hides the tag and duration row; other types set it visible again below,
            // since a recycled view may have had it hidden.
            if(((BannerResult.Banner)data).getBtype()==4){
                findViewById(R.id.iv_linear).setVisibility(GONE);
                return;
            }
           findViewById(R.id.iv_linear).setVisibility(VISIBLE);
            iv_des_left.setText(RT.getString(R.string.tag_pre, ((BannerResult.Banner)data).getTags()));
            // Btype 2 shows a time: a non-empty DuratSize, read as seconds, takes precedence over
            // duration, so "90" becomes 90000 ms for formatTime2; a non-numeric DuratSize makes
            // Integer.valueOf throw NumberFormatException.
            if(((BannerResult.Banner)data).getBtype()==2){
                if(TextUtils.isEmpty(((BannerResult.Banner)data).getDuratSize())){
                    iv_des_right.setText(TimeUtil.formatTime2(((BannerResult.Banner) data).getDuration() * 1000L));
                }else {
                    iv_des_right.setText(TimeUtil.formatTime2(Integer.valueOf(((BannerResult.Banner) data).getDuratSize())* 1000));
                }
            }else  if(((BannerResult.Banner)data).getBtype()==1){
                // Btype 1 shows DuratSize as a size string; any other btype leaves the right text
                // as the recycled view last had it.
                iv_des_right.setText(RT.getString(R.string.size_pre, ((BannerResult.Banner)data).getDuratSize()));
            }
        }
    }
}
