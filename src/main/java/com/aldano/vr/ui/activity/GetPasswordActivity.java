/*
 * Resets a forgotten password by phone. The user asks for a verification code, then submits the
 * phone number, the code and a new password typed twice. A successful code request starts a
 * 60-second countdown on the code button, which stays disabled until the timer finishes. A
 * successful reset returns the phone number and new password to the calling activity with
 * RESULT_OK and closes the screen.
 */
package com.aldano.vr.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.aldano.vr.server.net.SignRequestParams;
import com.aldano.vr.util.DMG;
import com.aldano.vr.util.SoftKeyboardUtil;

public class GetPasswordActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {
    private static final String TAG = "GetPasswordActivity";
    private EditText gpInputMobile;
    private EditText gpInputVertify;
    private EditText gpInputPsnew;
    private EditText gpInputPsnewAgain;
    private TextView gpGetVertify;
    private Button gpOk;
    private CountDownTimer timer;
    /**
     * True from a successful code request until the countdown finishes; onDestroy cancels the
     * timer only while it is true.
     */
    private boolean isTiming=false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_get_password;
    }

    @Override
    public void initView() {
        gpInputMobile = (EditText) findViewById(R.id.gp_input_mobile);

        gpInputVertify = (EditText) findViewById(R.id.gp_input_vertify);
        gpInputPsnew = (EditText) findViewById(R.id.gp_input_password);
        gpInputPsnewAgain = (EditText) findViewById(R.id.gp_input_password_again);

        gpGetVertify = (TextView) findViewById(R.id.gp_getvertify);
        gpOk = (Button) findViewById(R.id.gp_ok);
    }

    @Override
    public void initData() {
        // 60000 ms in all with a tick every 1000 ms; each tick shows whole seconds left, e.g.
        // 42500 ms left shows 42 followed by the text_section string.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long m) {
                gpGetVertify.setText((m/1000)+getString(R.string.text_section));
            }

            @Override
            public void onFinish() {
                // Restores the button text and enables it again so a new code can be requested.
                isTiming=false;
                gpGetVertify.setText(getString(R.string.rgs_getvertify));
                gpGetVertify.setEnabled(true);
            }
        };

        ((RippleView) findViewById(R.id.gp_getvertify_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.gp_ok_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.gp_icon)).setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // gp_icon closes the screen; the code ripple checks only the phone number before asking
        // for a code; the OK ripple runs every check before the reset.
        switch (rippleView.getId()) {
            case R.id.gp_icon:
                finish();
                break;
            case R.id.gp_getvertify_ripple:
                if (TextUtils.isEmpty(gpInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_empty));
                } else if (!StringUtil.checkMobilePhoneNo(gpInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_error));
                } else {
                    VertifyApi();
                }
                break;
            case R.id.gp_ok_ripple:
                if (checkData()) {
                    getPasswordApi();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoftKeyboardUtil.hideSoftKeyboard(gpInputVertify);
        if (timer != null && isTiming)
            timer.cancel();
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: phone empty,
     * phone format, code empty, password empty, repeat empty, then the two passwords must match.
     * Both are trimmed first, so "abc " and "abc" match.
     */
    private boolean checkData() {
        boolean result=false;
        if (TextUtils.isEmpty(gpInputMobile.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_mobile_empty));
        } else if (!StringUtil.checkMobilePhoneNo(gpInputMobile.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_mobile_error));
        } else if (TextUtils.isEmpty(gpInputVertify.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_mobile_vertify));
        } else if (TextUtils.isEmpty(gpInputPsnew.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_password));
        } else if (TextUtils.isEmpty(gpInputPsnewAgain.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_password_again));
        } else if (!TextUtils.equals(gpInputPsnew.getText().toString().trim(), gpInputPsnewAgain.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_password_nosame));
        } else {
            result=true;
        }
        return result;
    }

    /**
     * 重置密码接口
     */
    private void getPasswordApi() {
        // The new password goes through SignRequestParams.MDString before sending, while the
        // result intent below carries the trimmed text as typed.
        API_User.ins().resetPassword(gpInputMobile.getText().toString().trim(), gpInputVertify.getText().toString().trim(),
                SignRequestParams.MDString(gpInputPsnew.getText().toString().trim()),
                TAG, new StringResponseCallback() {
                    @Override
                    public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                        // Any answer hides the loading dialog; an error shows the message for its
                        // code and keeps the screen open for another try.
                        hideLoadingDialog();
                        if (ResponseResult.ResultStatus.OK != errcode) {
                            DMG.showToast(RT.getErrorMessage(errcode));
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("mobile", gpInputMobile.getText().toString().trim());
                            intent.putExtra("password", gpInputPsnew.getText().toString().trim());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        return false;
                    }
                });
    }

    /**
     * 获取验证码Api
     */
    private void VertifyApi() {
        // The countdown and the disabled code view start only after the server accepts the
        // request; on an error the button stays enabled.
        showLoadingDialog();
        API_Login.ins().getVerifyCode(gpInputMobile.getText().toString().trim(), AppKey.VERTIFY_GET_PASSWORD, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                hideLoadingDialog();
                if (ResponseResult.ResultStatus.OK != errcode) {
                    DMG.showToast(RT.getErrorMessage(errcode));
                } else {
                    gpGetVertify.setEnabled(false);
                    isTiming=true;
                    timer.start();
                }
                return false;
            }
        });
    }
}
