/*
 * Shows full-size images in a BannerView in preview mode, starting at a given position. initView
 * wraps each string from the datas extra in a Banner as its video poster, and onBackPressed adds a
 * zoom exit animation.
 */
package com.aldano.vr.ui.activity;

import android.view.View;

import com.aldano.library.base.BaseActivity;
import com.aldano.vr.R;
import com.aldano.vr.server.entry.BannerResult;
import com.aldano.vr.ui.view.BannerView;

import java.util.ArrayList;
import java.util.List;

//大图预览
public class PreviewActivity extends BaseActivity {

    private BannerView bannerView;
    private List<BannerResult.Banner> mData;


    {
        mData = new ArrayList<>();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    public void initView() {

        List<String> datas = getIntent().getStringArrayListExtra("datas");
        // Without the datas extra the method returns before bannerView is looked up, so the field
        // stays null and the banner is never filled.
        if (datas == null) return;
        for (String data : datas) {
            BannerResult.Banner banner = new BannerResult.Banner();
            banner.setVideoPoster(data);
            mData.add(banner);
        }

        bannerView = (BannerView) findViewById(R.id.banner_view);
        bannerView.setBannerSign(BannerView.TYPE_PREVIEW);
        bannerView.setData(mData);
        // A missing position extra defaults to 0, the first image.
        bannerView.setPosition(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so the closing screen exits with zoon_exit and the
        // screen behind it gets no enter animation.
        overridePendingTransition(0, R.anim.zoon_exit);
    }
}
