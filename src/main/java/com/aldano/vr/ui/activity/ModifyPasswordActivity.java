/*
 * Drives the change-password form: the user enters a mobile number, requests a verification code,
 * then types the code and the new password twice before saving. Taps arrive through RippleView
 * completion callbacks, not onClick, and onComplete routes them by view id to getting a code,
 * saving or closing. A code request starts the 60-second CountDownTimer only after the server
 * answers OK, and the get-code button stays disabled until the timer finishes. isTiming records
 * whether the timer is running, so onDestroy cancels only a live timer. Saving checks every field
 * locally first and closes the screen only when the reset succeeds.
 */
package com.aldano.vr.ui.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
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

/**
 * 修改密码页
 */
public class ModifyPasswordActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {

    private static final String TAG = "RegisterActivity";

    private CountDownTimer timer;
    /**
     * Set true only when a code request succeeds and set false in onFinish; onDestroy reads it to
     * decide whether cancel is needed.
     */
    private boolean isTiming = false;

    private EditText mpInputMobile;
    private EditText mpInputPassword;
    private EditText mpInputPasswordAgain;
    private EditText mpInputVertify;
    private TextView mpGetVertify;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    public void initView() {
        mpInputMobile = (EditText) findViewById(R.id.mp_input_mobile);
        mpInputPassword = (EditText) findViewById(R.id.mp_input_password);
        mpInputPasswordAgain = (EditText) findViewById(R.id.mp_input_password_again);
        mpInputVertify = (EditText) findViewById(R.id.mp_input_vertify);
        mpGetVertify = (TextView) findViewById(R.id.mp_getvertify);

    }

    @Override
    public void initData() {
        // Counts down 60 s in 1 s steps; initData must run before any code response arrives,
        // because the response handler calls timer.start.
        timer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left followed by the text_section string; for example,
                // 59000 ms left shows 59.
                mpGetVertify.setText(millisUntilFinished / 1000 + getString(R.string.text_section));
            }

            public void onFinish() {
                isTiming = false;
                mpGetVertify.setText(getString(R.string.rgs_getvertify));
                // The button is re-enabled only here, so it stays disabled for the full 60 s after
                // a successful request.
                mpGetVertify.setEnabled(true);
            }
        };
        ((RippleView) findViewById(R.id.mp_getvertify_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.mp_icon)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.mp_save_ripple)).setOnRippleCompleteListener(this);
    }

    /**
     * Left empty because the ripple views report their taps through onComplete instead.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.mp_save_ripple:
                if (checkRegisterEnable()) {
                    modifyAPi();
                }
                break;
            case R.id.mp_icon:
                finish();
                break;
            case R.id.mp_getvertify_ripple:
                // The mobile number is checked for emptiness and then for format before any
                // network call; checkRegisterEnable repeats the same first two checks.
                if (TextUtils.isEmpty(mpInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_empty));
                } else if (!StringUtil.checkMobilePhoneNo(mpInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_error));
                } else {
                    VertifyApi();
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order: mobile empty, mobile format, code, password, repeated password,
     * match. The first failure shows its toast and returns false. All values are trimmed, so
     * passwords that differ only in leading or trailing spaces count as equal.
     */
    private boolean checkRegisterEnable() {
        if (TextUtils.isEmpty(mpInputMobile.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_mobile_empty));
            return false;
        } else if (!StringUtil.checkMobilePhoneNo(mpInputMobile.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_mobile_error));
            return false;
        } else if (TextUtils.isEmpty(mpInputVertify.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_mobile_vertify));
            return false;
        } else if (TextUtils.isEmpty(mpInputPassword.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_password));
            return false;
        } else if (TextUtils.isEmpty(mpInputPasswordAgain.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_password_again));
            return false;
        } else if (!TextUtils.equals(mpInputPassword.getText().toString().trim(), mpInputPasswordAgain.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_password_nosame));
            return false;
        } else return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoftKeyboardUtil.hideSoftKeyboard(mpInputVertify);
        // cancel is skipped when no countdown is running.
        if (timer != null && isTiming) {
            timer.cancel();
        }
    }

    private void VertifyApi() {
        showLoadingDialog();
        // Requests a code for the trimmed number with the VERTIFY_GET_PASSWORD purpose, and TAG is
        // passed along with the request.
        API_Login.ins().getVerifyCode(mpInputMobile.getText().toString().trim(), AppKey.VERTIFY_GET_PASSWORD, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                hideLoadingDialog();
                // On failure the button stays enabled so the user can retry at once; the loading
                // dialog is hidden on both outcomes.
                if (ResponseResult.ResultStatus.OK != errcode) {
                    DMG.showToast(RT.getErrorMessage(errcode));
                } else {
                    mpGetVertify.setEnabled(false);
                    isTiming = true;
                    timer.start();
                }
                return false;
            }
        });
    }


    private void modifyAPi() {
        showLoadingDialog();
        // Sends the trimmed mobile number and code, with the trimmed new password passed through
        // SignRequestParams.MDString instead of the raw text.
        API_User.ins().resetPassword(mpInputMobile.getText().toString().trim(), mpInputVertify.getText().toString().trim(),
                SignRequestParams.MDString(mpInputPassword.getText().toString().trim()), TAG, new StringResponseCallback() {
                    @Override
                    public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                        hideLoadingDialog();
                        if (ResponseResult.ResultStatus.OK != errcode) {
                            DMG.showToast(RT.getErrorMessage(errcode));
                        } else {
                            DMG.showToast("修改成功");
                            // The screen closes only after the server reports OK; on any error it
                            // stays open with the inputs intact.
                            finish();
                        }
                        return false;
                    }
                });
    }
}
