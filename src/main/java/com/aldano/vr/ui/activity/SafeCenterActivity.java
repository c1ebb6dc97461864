/*
 * Shows whether the current user has a bound phone, and lets a user without one bind a mobile
 * number with a verification code. initContentView reads RT.getUser().getPhone() to choose between
 * the unbound form and the bound number. It runs again after a successful bind so the screen
 * switches views. The get-code and confirm buttons use plain clicks, while the back icon and
 * change-password row use RippleView completion. A code request starts a 60-second countdown, and
 * isTiming tells onDestroy whether to cancel it.
 */
package com.aldano.vr.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.util.StringUtil;
import com.aldano.library.widget.RippleView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.api.API_Login;
import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.entry.User;
import com.aldano.vr.util.DMG;
import com.aldano.vr.util.SoftKeyboardUtil;

public class SafeCenterActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {

    private static final String TAG = "SafeCenterActivity";

    /**
     * BindLayout shows the bound number, and scTitle switches between the bind and already-bound
     * titles.
     */
    private TextView BindLayout, scGetVertify, scChangePassword, scTitle;
    private RelativeLayout noBindLayout;
    private EditText scInputMobile, scInpuVertify;

    private Button scOk;
    private boolean isTiming = false;
    private CountDownTimer timer; // 验证码计时器

    @Override
    protected int getLayoutId() {
        return R.layout.activity_safe_center;
    }

    @Override
    public void initView() {

        noBindLayout = (RelativeLayout) findViewById(R.id.no_bind);
        BindLayout = (TextView) findViewById(R.id.bind);

        scInputMobile = (EditText) findViewById(R.id.sc_input_mobile);
        scInpuVertify = (EditText) findViewById(R.id.sc_input_vertify);
        scGetVertify = (TextView) findViewById(R.id.sc_getvertify);
        scChangePassword = (TextView) findViewById(R.id.sc_action);
        scTitle = (TextView) findViewById(R.id.sc_title2);

        scOk = (Button) findViewById(R.id.sc_ok);
        initContentView();
    }

    private void initContentView() {
        // TextUtils.isEmpty treats null as empty, so a missing phone shows the no_bind form. The
        // two visibilities use opposite conditions, so exactly one of the two views is visible.
        noBindLayout.setVisibility(TextUtils.isEmpty(RT.getUser().getPhone())?View.VISIBLE:View.GONE);
        BindLayout.setVisibility(!TextUtils.isEmpty(RT.getUser().getPhone())?View.VISIBLE:View.GONE);

        scTitle.setText(TextUtils.isEmpty(RT.getUser().getPhone()) ? RT.getString(R.string.sc_bingmobile) : RT.getString(R.string.sc_bingmobile_));
        // The bound number is written only when present, so the unbound case leaves the text view
        // untouched.
        if (!TextUtils.isEmpty(RT.getUser().getPhone())) {
            BindLayout.setText(RT.getUser().getPhone());
        }
    }

    @Override
    public void initData() {
        // Same 60-second, 1-second-tick countdown as on the sign-up screen. Integer division means
        // 45800 ms shows 45.
        timer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                scGetVertify.setText(millisUntilFinished / 1000 + getString(R.string.text_section));
            }

            // Clears isTiming so onDestroy skips a finished timer, then restores the label and
            // re-enables the button.
            public void onFinish() {
                isTiming = false;
                scGetVertify.setText(getString(R.string.rgs_getvertify));
                scGetVertify.setEnabled(true);
            }
        };

        // These two views are handled in onClick, while the back icon and password row below go to
        // onComplete.
        scGetVertify.setOnClickListener(this);
        scOk.setOnClickListener(this);

        ((RippleView) findViewById(R.id.sc_action_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.sc_icon)).setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.sc_icon:
                finish();
                break;
            case R.id.sc_action_ripple:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sc_getvertify:
                // Validates the number as empty first, then by format, and breaks without
                // requesting a code on either failure.
                if (TextUtils.isEmpty(scInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_empty));
                    break;
                }
                if (!StringUtil.checkMobilePhoneNo(scInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_error));
                    break;
                }
                VertifyApi();
                break;
            case R.id.sc_ok:
                // Confirm requires a non-empty, well-formed number and a non-empty code before
                // bindMobile sends anything.
                if (TextUtils.isEmpty(scInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_empty));
                    break;
                }
                if (!StringUtil.checkMobilePhoneNo(scInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_error));
                    break;
                }
                if (TextUtils.isEmpty(scInpuVertify.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_vertify));
                    break;
                }
                bindMobile();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoftKeyboardUtil.hideSoftKeyboard(scInpuVertify);
        // Cancels only a countdown that is still running.
        if (timer != null && isTiming) {
            timer.cancel();
        }
    }

    /**
     * 获取验证码
     */
    private void VertifyApi() {
        showLoadingDialog();
        // AppKey.VERTIFY_BIND marks the code as a phone-binding code for getVerifyCode.
        API_Login.ins().getVerifyCode(scInputMobile.getText().toString().trim(), AppKey.VERTIFY_BIND, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                hideLoadingDialog();
                if (ResponseResult.ResultStatus.OK != errcode) {
                    DMG.showToast(RT.getErrorMessage(errcode));
                } else if (!isFinishing()) {
                    // A screen already left starts no countdown, which onDestroy could not cancel.
                    scGetVertify.setEnabled(false);
                    isTiming = true;
                    timer.start();
                }
                return false;
            }
        });
    }

    /**
     * 绑定手机号
     */
    private void bindMobile() {
        showLoadingDialog();
        // Sends the number, the code and the uid of the user currently held by RT.
        API_User.ins().bindMobile(scInputMobile.getText().toString().trim(), scInpuVertify.getText().toString().trim(), RT.getUser().getUid(), TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                hideLoadingDialog();
                if (ResponseResult.ResultStatus.OK != errcode) {
                    DMG.showToast(RT.getErrorMessage(errcode));
                } else {
                    // On success, the cached user gets the entered number and is stored back
                    // through RT.setUser. initContentView then re-reads it to show the bound view.
                    User user = RT.getUser();
                    user.setPhone(scInputMobile.getText().toString().trim());
                    RT.setUser(user);
                    initContentView();
                }
                return false;
            }
        });
    }


}
