package com.aldano.vr.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldano.library.base.BaseActivity;
import com.aldano.vr.R;

/**
 * Shows the web page named by the "url" extra (the user protocol). Links open in the same view;
 * back goes back through the pages, then closes the screen.
 */
public class H5Activity extends BaseActivity {
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    public void initView() {
        findViewById(R.id.vl_icon).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vl_icon:
                finish();
                break;
        }
    }
}
