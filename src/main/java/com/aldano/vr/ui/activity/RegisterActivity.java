/*
 * Drives the sign-up screen, where the user enters a mobile number, requests a verification code,
 * types a password twice and submits. Taps reach onComplete through RippleView callbacks for the
 * back icon, get-code and register, and reach onClick for the agreement link. The agreement
 * checkbox gates the register button. A successful code request starts a 60-second countdown, and
 * isTiming lets onDestroy cancel it only while it runs. A successful registration hands the mobile
 * and typed password back to the caller with RESULT_OK and closes the screen.
 */
package com.aldano.vr.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.aldano.vr.server.api.API_Regist;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.net.SignRequestParams;
import com.aldano.vr.util.DMG;
import com.aldano.vr.util.SoftKeyboardUtil;

public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, RippleView.OnRippleCompleteListener {

    private static final String TAG = "RegisterActivity";
    private EditText rgsInputMobile, rgsInputPassword, rgsInputPasswordAgain, rgsInputVertify;
    private CheckBox rgsAgree;
    private TextView rgsGetVertify;
    private Button rgsRegister;

    private CountDownTimer timer; // 验证码计时器
    private boolean isTiming = false; // true 计时中 。 false 计时结束

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        rgsInputMobile = (EditText) findViewById(R.id.rgs_input_mobile);
        rgsInputPassword = (EditText) findViewById(R.id.rgs_input_password);
        rgsInputPasswordAgain = (EditText) findViewById(R.id.rgs_input_password_again);
        rgsInputVertify = (EditText) findViewById(R.id.rgs_input_vertify);
        rgsGetVertify = (TextView) findViewById(R.id.rgs_getvertify);
        rgsAgree = (CheckBox) findViewById(R.id.rgs_agree);
        rgsRegister = (Button) findViewById(R.id.rgs_register);
    }

    @Override
    public void initData() {
        // Runs 60 seconds in 1-second ticks. onTick shows whole seconds left by integer division,
        // so 45800 ms remaining shows 45 followed by the text_section string.
        timer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                rgsGetVertify.setText(millisUntilFinished / 1000 + getString(R.string.text_section));
            }

            // Clears isTiming so onDestroy skips cancelling a finished timer, then restores the
            // label and re-enables the get-code view.
            public void onFinish() {
                isTiming = false;
                rgsGetVertify.setText(getString(R.string.rgs_getvertify));
                rgsGetVertify.setEnabled(true);
            }
        };

        ((RippleView) findViewById(R.id.rgs_getvertify_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) findViewById(R.id.rgs_register_ripple)).setOnRippleCompleteListener(this);
        rgsAgree.setOnCheckedChangeListener(this);
        ((RippleView) findViewById(R.id.iv_icon)).setOnRippleCompleteListener(this);
        // The agreement link uses a plain click listener, not a ripple, so it is handled in
        // onClick.
        findViewById(R.id.xieyi).setOnClickListener(this);
        // onCheckedChanged fires only on later changes, so the starting enabled state is copied
        // from the checkbox here.
        rgsRegister.setEnabled(rgsAgree.isChecked());
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.iv_icon:
                finish();
                break;
            case R.id.rgs_getvertify_ripple:
                // The empty check runs before the format check, so a blank field shows the
                // empty-number message. Each failure breaks out of the switch without sending a
                // request.
                if (TextUtils.isEmpty(rgsInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_empty));
                    break;
                }
                if (!StringUtil.checkMobilePhoneNo(rgsInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_error));
                    break;
                }
                VertifyApi();
                break;
            case R.id.rgs_register_ripple:
                // checkRegisterEnable toasts the first failing field and returns false, so no
                // request is sent until every check passes.
                if (checkRegisterEnable()) {
                    RegisterApi();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xieyi:
                Intent intent = new Intent(this, H5Activity.class);
                intent.putExtra("url", "http://203.0.113.10:888/vrapi/user/uprotocol");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any toggle of the agreement box hides the keyboard and sets the register button to the
        // new checked state.
        SoftKeyboardUtil.hideSoftKeyboard(rgsInputPasswordAgain);
        rgsRegister.setEnabled(isChecked);
    }

    /**
     * 检查注册按钮是否可点击
     */
    private boolean checkRegisterEnable() {
        // Checks run in a fixed order: mobile empty, mobile format, code, password, repeat
        // password, then equality. Only the first failure is reported. Every value is trimmed, so
        // "abc " and "abc" count as the same password.
        boolean result = false;
        if (TextUtils.isEmpty(rgsInputMobile.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_mobile_empty));
        } else if (!StringUtil.checkMobilePhoneNo(rgsInputMobile.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_mobile_error));
        } else if (TextUtils.isEmpty(rgsInputVertify.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_mobile_vertify));
        } else if (TextUtils.isEmpty(rgsInputPassword.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_password));
        } else if (TextUtils.isEmpty(rgsInputPasswordAgain.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_password_again));
        } else if (!TextUtils.equals(rgsInputPassword.getText().toString().trim(), rgsInputPasswordAgain.getText().toString().trim())) {
            DMG.showToast(RT.getString(R.string.error_password_nosame));
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoftKeyboardUtil.hideSoftKeyboard(rgsInputVertify);
        // Cancels only while a countdown runs, because onFinish has already cleared the flag once
        // time is up.
        if (timer != null && isTiming) {
            timer.cancel();
        }
    }

    /**
     * 获取验证码
     */
    private void VertifyApi() {
        // The loading dialog is hidden at the start of the callback, on both success and error.
        showLoadingDialog();
        // AppKey.VERTIFY_REGISTER tells getVerifyCode which purpose the code is for. TAG is passed
        // along with the request.
        API_Login.ins().getVerifyCode(rgsInputMobile.getText().toString().trim(), AppKey.VERTIFY_REGISTER, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                hideLoadingDialog();
                if (ResponseResult.ResultStatus.OK != errcode) {
                    DMG.showToast(RT.getErrorMessage(errcode));
                } else {
                    // The get-code view is disabled before the timer starts and stays disabled
                    // until onFinish, so the number cannot be re-requested during the 60 seconds.
                    rgsGetVertify.setEnabled(false);
                    isTiming = true;
                    timer.start();
                }
                return false;
            }
        });
    }

    /**
     * 注册
     */
    private void RegisterApi() {
        showLoadingDialog();
        // The password is passed through SignRequestParams.MDString before sending, while the raw
        // trimmed text is what goes back to the caller on success.
        API_Regist.ins().phoneReg(rgsInputMobile.getText().toString().trim(), rgsInputVertify.getText().toString().trim(), SignRequestParams.MDString(rgsInputPassword.getText().toString().trim()), TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                hideLoadingDialog();
                if (ResponseResult.ResultStatus.OK != errcode) {
                    // Error code 1029 gets the error_code_1015_register string. Every other error
                    // code is looked up through RT.getErrorMessage.
                    if (errcode == 1029) {
                        DMG.showToast(RT.getString(R.string.error_code_1015_register));
                    } else {
                        DMG.showToast(RT.getErrorMessage(errcode));
                    }
                } else {
                    Intent intent = new Intent();
                    // The caller receives the extras "mobile" and "password", read from the fields
                    // again at response time.
                    intent.putExtra("mobile",rgsInputMobile.getText().toString().trim());
                    intent.putExtra("password",rgsInputPassword.getText().toString().trim());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                return false;
            }
        });
    }

}
