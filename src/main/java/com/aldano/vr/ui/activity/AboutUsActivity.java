/*
 * Shows the app's version name in a formatted label and closes the screen when the icon's ripple
 * animation finishes.
 */
package com.aldano.vr.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.aldano.library.base.BaseActivity;
import com.aldano.library.widget.RippleView;
import com.aldano.vr.R;
import com.aldano.vr.util.PhoneInfoUtil;

/**
 * description: 关于我们
 */
public class AboutUsActivity extends BaseActivity implements RippleView.OnRippleCompleteListener{

    private TextView tv_version;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {
        tv_version = (TextView) findViewById(R.id.tv_version);
        RippleView close=(RippleView) findViewById(R.id.au_icon);
        close.setOnRippleCompleteListener(this);
    }

    @Override
    public void initData() {
        // about_version is a format string, and the app's version name is filled into its
        // placeholder.
        String currentversion = getString(R.string.about_version, PhoneInfoUtil.getAppVersionName(this));
        tv_version.setText(currentversion);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            // The screen closes only after the ripple completes, not on the first touch.
            case R.id.au_icon:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }
}
