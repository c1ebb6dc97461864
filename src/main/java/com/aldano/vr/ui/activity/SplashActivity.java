/*
 * Full-screen launch screen that fetches start-up data once, then moves on to MainTabActivity. The
 * init request's callback stores the data on success or toasts the error otherwise. In both cases
 * it triggers user info loading and posts ENTER_MAIN_TAB to mHandler, which opens the main tab
 * with a fade and finishes. onDestroy cancels requests tagged with TAG and drops pending messages,
 * so a closed splash does not launch the main tab.
 */
package com.aldano.vr.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.server.api.API_Init;
import com.aldano.vr.server.entry.InitDataResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.util.DMG;

public class SplashActivity extends BaseActivity{

    private static final String TAG = "SplashActivity";
    /**
     * Message code the handler uses to leave the splash screen.
     */
    private static final int ENTER_MAIN_TAB = 1;
    private ImageView iv_splash;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        //因为先显示欢迎页面，所以要在setContentView之前进行该设置
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);//隐藏掉标题栏

        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        iv_splash = (ImageView) findViewById(R.id.iv_splash);
        // The image has a click listener, but onClick is empty, so tapping it does nothing.
        iv_splash.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initDataApi();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Navigation goes through this handler so onDestroy can discard a pending ENTER_MAIN_TAB with
     * removeCallbacksAndMessages.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ENTER_MAIN_TAB:
                    startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
                    //设置进入、退出的过渡动画、淡入淡出等效果；
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any init request still in flight, matched by the TAG given to initApi.
        OkHttpUtils.getInstance().cancelTag(TAG);
        if (mHandler != null){
            // A null argument removes every pending callback and message on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void initDataApi(){
        API_Init.ins().initApi(TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {

                // The body is parsed before errcode is checked, and getData is read only when the
                // code is OK.
                InitDataResult initDataResult = new Gson().fromJson(result, InitDataResult.class);
                if (errcode == ResponseResult.ResultStatus.OK){
                    RT.setInitData(initDataResult.getData());
                }else {
                    DMG.showToast(RT.getErrorMessage(errcode));
                }
                // Runs on both the success and the error branch, so user info is loaded even when
                // init fails.
                RT.getUserInfo(); // 加载用户信息
                // Reaching this line always leads on to the main tab, whatever errcode was.
                mHandler.sendEmptyMessage(ENTER_MAIN_TAB);
                return false;
            }
        });
    }

}
