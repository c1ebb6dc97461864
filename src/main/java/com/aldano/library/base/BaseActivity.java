/*
 * Fixes the order in which subclasses are set up and torn down: registration with ActivityManager
 * comes first in onCreate, and removal comes last before the framework's onDestroy. initView runs
 * after the layout is set, so views can be found there, and initData runs after it. A single
 * loading dialog is built on the first show and shared by showLoadingDialog and hideLoadingDialog,
 * and both tolerate repeated calls.
 */
package com.aldano.library.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.aldano.library.runtime.ActivityManager;

/**
 * Base of every screen: onBeforeSetContentLayout, then the layout, then initView, then initData.
 * Registers itself with ActivityManager so that AppExit can close it.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.ins().addActivity(this);
        onBeforeSetContentLayout();
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected void onBeforeSetContentLayout() {
    }

    protected abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public void showLoadingDialog() {
        // A finishing activity gets no dialog, since its window is going away.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
        hideLoadingDialog();
        ActivityManager.ins().removeActivity(this);
        super.onDestroy();
    }
}
