/*
 * Settings screen with links to the user protocol page and the about page, a cache size display
 * with clearing, and logout. Every action arrives through RippleView completion in onComplete.
 * Clearing and logout each ask for confirmation in a two-button NormalDialog first. Logout calls
 * the server, and only an OK reply runs exitAction. exitAction drops the local login, wipes stored
 * data on a background thread and returns CODE_2SYSTEM_RESULT before finishing.
 */
package com.aldano.vr.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomInExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.util.FileUtils;
import com.aldano.library.widget.RippleView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.db.dao.DaoFactory;
import com.aldano.vr.server.api.API_Login;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.third.UMLoginUtil;
import com.aldano.vr.util.DMG;

import java.io.File;

public class SystemActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {

    private static final String TAG = "SystemActivity";

    private TextView ssProtocol, ssAboutus;
    private Button ssExit;
    /**
     * Kept as a field so the button listeners can dismiss it, while the cache dialog is a final
     * local for the same reason.
     */
    private NormalDialog dialog1;
    private TextView cacheNum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system;
    }

    @Override
    public void initView() {
        ssProtocol = (TextView) findViewById(R.id.ss_protocol);
        ssAboutus = (TextView) findViewById(R.id.ss_aboutus);
        ssExit = (Button) findViewById(R.id.ss_exit);
        cacheNum = (TextView) findViewById(R.id.cache_num);
    }

    @Override
    public void initData() {
        ((RippleView) findViewById(R.id.ss_icon)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.ss_protocol_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.ss_aboutus_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.ss_clearcache_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.ss_exit_ripple)).setOnRippleCompleteListener(this);

        // The size string from FileUtils.getTotalCacheSize is shown in parentheses, matching the
        // "(0KB)" written after clearing.
        cacheNum.setText("(" + FileUtils.getTotalCacheSize(this) + ")");

    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.ss_icon:
                finish();
                break;
            case R.id.ss_protocol_ripple:
                Intent intent = new Intent(this, H5Activity.class);
                intent.putExtra("url", "http://203.0.113.10:888/vrapi/user/uprotocol");
                startActivity(intent);
                break;
            case R.id.ss_aboutus_ripple:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.ss_clearcache_ripple:
                // The first button clears the cache and the second only dismisses the dialog.
                final NormalDialog dialog2 = new NormalDialog(this);
                dialog2.style(NormalDialog.STYLE_TWO).title("提示").content("是否清除缓存？")
                        .btnText("是", "否")
                        .showAnim(new ZoomInEnter())
                        .dismissAnim(new ZoomInExit())
                        .show();
                dialog2.setOnBtnClickL(
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                // The label is reset at once, before the background clear has
                                // finished.
                                cacheNum.setText("(0KB)");
                                // Clearing runs on a new thread so file deletion stays off the UI
                                // thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtils.clearAllCache(SystemActivity.this);
                                    }
                                }).start();
                                dialog2.dismiss();
                            }
                        },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog2.dismiss();
                            }
                        }
                );
                break;
            case R.id.ss_exit_ripple:
                dialog1 = new NormalDialog(this);
                dialog1.style(NormalDialog.STYLE_TWO).title("提示").content("是否退出程序？")
                        .btnText("是", "否")
                        .showAnim(new ZoomInEnter())
                        .dismissAnim(new ZoomInExit())
                        .show();
                dialog1.setOnBtnClickL(
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                // The dialog closes straight after the request is sent. The
                                // outcome is handled later in exitApi's callback.
                                exitApi();
                                dialog1.dismiss();
                            }
                        },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog1.dismiss();
                            }
                        }
                );
                break;

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * The third-party auth is removed and the RT user cleared on the calling thread. Database
     * rows, download tasks and all DAO data are cleared on a new thread. setResult and finish do
     * not wait for that thread.
     */
    private void exitAction(){
        new UMLoginUtil(this).deleteAuth();
        RT.setUser(null);
        new Thread() {
            public void run() {
                DaoFactory.getResourceDao().clearData();
                RT.getDownloadManager().removeAllTask();
                try {
                    // Recreates the RT.defaultCache directory if it is missing. An exception here
                    // is printed and the thread still goes on to clearDataAll.
                    File file = new File(RT.defaultCache);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DaoFactory.clearDataAll(SystemActivity.this);
            }
        }.start();
        // Returns CODE_2SYSTEM_RESULT instead of a standard result code.
        setResult(AppKey.CODE_2SYSTEM_RESULT);
        finish();
    }

    private void exitApi(){
        // Logs out with the uid of the user currently held by RT.
        API_Login.ins().logout(RT.getUser().getUid(), TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                if (errcode == ResponseResult.ResultStatus.OK) {
                    exitAction();
                } else {
                    // Any non-OK reply shows a fixed "error" toast and leaves the user logged in.
                    DMG.showToast("error");
                }
                return false;
            }
        });
    }


}
