/*
 * Signs the user in, either with a phone number and password or through Sina, WeChat or QQ using
 * UMLoginUtil, and then stores the returned user in RT and closes. Both paths show a loading
 * dialog, call API_Login and handle the reply the same way, with error 1030 getting its own
 * message. The login ripple receives this activity as its listener only while the text watcher
 * finds input, so the login case in onComplete is reached only then. The forgot-password and
 * register screens are started with request code 100, and a RESULT_OK return fills in both fields
 * and logs in straight away.
 */
package com.aldano.vr.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.util.StringUtil;
import com.aldano.library.widget.RippleView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.callback.LoginCallBack;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.api.API_Login;
import com.aldano.vr.server.entry.LoginResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.net.SignRequestParams;
import com.aldano.vr.third.UMLoginUtil;
import com.aldano.vr.util.DMG;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginActivity extends BaseActivity implements RippleView.OnRippleCompleteListener{
    private static final String TAG = "LoginActivity";

    private TextView lgRegister;

    private EditText lgInputMobile;
    private EditText lgInputPassword;
    private TextView lgForgetPassword;
    private TextView lgLogin;
    private RelativeLayout lgSina, lgWx, lgQQ;

    private UMLoginUtil loginUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {

        lgInputMobile = (EditText) findViewById(R.id.lg_input_mobile);
        lgInputPassword = (EditText) findViewById(R.id.lg_input_vertify);
        lgForgetPassword = (TextView) findViewById(R.id.lg_getvertify);
        lgLogin = (TextView) findViewById(R.id.lg_login);
        lgRegister = (TextView) findViewById(R.id.lg_register);
        lgSina = (RelativeLayout) findViewById(R.id.lg_sina);
        lgWx = (RelativeLayout) findViewById(R.id.lg_wx);
        lgQQ = (RelativeLayout) findViewById(R.id.lg_qq);

        // Both fields share one watcher type, so typing in either field re-evaluates whether the
        // login button is enabled.
        lgInputMobile.addTextChangedListener(new MyTextChangedListener());
        lgInputPassword.addTextChangedListener(new MyTextChangedListener());

    }

    @Override
    public void initData() {

        loginUtil = new UMLoginUtil(this);
        // The social buttons and the agreement text go to onClick; the ripple views go to
        // onComplete after their animation.
        lgSina.setOnClickListener(this);
        lgWx.setOnClickListener(this);
        lgQQ.setOnClickListener(this);
        ((RippleView)findViewById(R.id.lg_getvertify_ripple)).setOnRippleCompleteListener(this);
        ((RippleView)findViewById(R.id.iv_icon)).setOnRippleCompleteListener(this);
        ((RippleView)findViewById(R.id.lg_register_ripple)).setOnRippleCompleteListener(this);
        findViewById(R.id.lgDescrib).setOnClickListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.iv_icon:
                finish();
                break;
            case R.id.lg_getvertify_ripple:
                Intent intent = new Intent(this, GetPasswordActivity.class);
                // Request code 100 is shared with the register screen, so onActivityResult treats
                // a return from either one the same way.
                startActivityForResult(intent, 100);
                break;
            case R.id.lg_login_ripple:
                // Checks run in order: phone not empty, phone format valid, password not empty.
                // Only the first failing check is reported.
                if(TextUtils.isEmpty(lgInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_empty));
                } else if(!StringUtil.checkMobilePhoneNo(lgInputMobile.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_mobile_error));
                } else if(TextUtils.isEmpty(lgInputPassword.getText().toString().trim())) {
                    DMG.showToast(RT.getString(R.string.error_password));
                } else {
                    loginMobileApi();
                }
                break;
            case R.id.lg_register_ripple:
                Intent intent1 = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent1, 100);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lg_sina:
                // The third-party SDK authorises the user, and the returned unionid and token are
                // then exchanged for an app account through loginThirdApi.
                loginUtil.login(SHARE_MEDIA.SINA, new LoginCallBack() {
                    @Override
                    public void onFailed(String msg) {
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String unionid, String name, String avatar, String token) {
                        loginThirdApi(unionid, token, name, avatar, AppKey.LOGIN_TYPE_SINA);
                    }
                });
                break;
            case R.id.lg_wx:
                loginUtil.login(SHARE_MEDIA.WEIXIN, new LoginCallBack() {
                    @Override
                    public void onFailed(String msg) {
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String unionid, String name, String avatar, String token) {
                        loginThirdApi(unionid, token, name, avatar, AppKey.LOGIN_TYPE_WX);
                    }
                });
                break;
            case R.id.lg_qq:
                loginUtil.login(SHARE_MEDIA.QQ, new LoginCallBack() {
                    @Override
                    public void onFailed(String msg) {
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String unionid, String name, String avatar, String token) {
                        loginThirdApi(unionid, token, name, avatar, AppKey.LOGIN_TYPE_QQ);
                    }
                });
                break;
            case R.id.lgDescrib:
                Intent intent = new Intent(this, H5Activity.class);
                // Opens the user agreement page in H5Activity, passing its address under the "url"
                // extra.
                intent.putExtra("url", "http://203.0.113.10:888/vrapi/user/uprotocol");
                startActivity(intent);
                break;
        }
    }

    /**
     * The trimmed password is sent only after SignRequestParams.MDString has transformed it, never
     * as typed. On OK the user from the reply is stored in RT, RT.getUserInfo is called and the
     * screen closes. Any other code leaves the screen open with a toast.
     */
    public void loginMobileApi(){
        showLoadingDialog();
        API_Login.ins().login(lgInputMobile.getText().toString().trim(),
                SignRequestParams.MDString(lgInputPassword.getText().toString().trim()), TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                hideLoadingDialog();
                LoginResult loginResult = new Gson().fromJson(result, LoginResult.class);
                if (ResponseResult.ResultStatus.OK != errcode) {
                    // Code 1030 gets a dedicated message instead of the generic error text from
                    // RT.getErrorMessage.
                    if (errcode == 1030) {
                        DMG.showToast(RT.getString(R.string.error_code_1030_register));
                    } else {
                        DMG.showToast(RT.getErrorMessage(errcode));
                    }
                } else {
                    RT.setUser(loginResult.getData().getUser());
                    RT.getUserInfo();
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Same reply handling as loginMobileApi, but the server is given the third-party id, token,
     * display name, avatar and a login type constant from AppKey instead of a password.
     */
    private void loginThirdApi(String openid, String access_token, String name, String headpic, int type) {
        showLoadingDialog();
        API_Login.ins().appLogin(type, openid, access_token, name, headpic, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                hideLoadingDialog();
                LoginResult loginResult = new Gson().fromJson(result, LoginResult.class);
                if (ResponseResult.ResultStatus.OK != errcode) {
                    if (errcode == 1030) {
                        DMG.showToast(RT.getString(R.string.error_code_1030_register));
                    } else {
                        DMG.showToast(RT.getErrorMessage(errcode));
                    }
                } else {
                    RT.setUser(loginResult.getData().getUser());
                    RT.getUserInfo();
                    finish();
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the register or forgot-password screen must carry "mobile" and
        // "password" extras; they fill the fields and trigger a login immediately.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            lgInputMobile.setText(data.getStringExtra("mobile"));
            lgInputPassword.setText(data.getStringExtra("password"));
            loginMobileApi();
        }
        // Every result is also forwarded to the UMeng share API, which is needed for the
        // third-party login flows to receive their callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private class MyTextChangedListener  implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The login button is disabled only when both fields are empty; if either has text it
            // is enabled and onComplete's checks report what is missing. For example, a phone
            // number with no password enables the button, and tapping it shows the password error.
            if(TextUtils.isEmpty(lgInputMobile.getText().toString().trim()) &&
                    TextUtils.isEmpty(lgInputPassword.getText().toString().trim())) {
                // Removing the listener as well as the ripple makes sure a tap on the greyed
                // button does nothing.
                lgLogin.setTextColor(getResources().getColor(R.color.text_black_40));
                ((RippleView)findViewById(R.id.lg_login_ripple)).setOnRippleCompleteListener(null);
                ((RippleView)findViewById(R.id.lg_login_ripple)).setEnableRipple(false);
            } else {
                lgLogin.setTextColor(getResources().getColor(R.color.text_black_80));
                ((RippleView)findViewById(R.id.lg_login_ripple)).setEnableRipple(true);
                ((RippleView)findViewById(R.id.lg_login_ripple)).setOnRippleCompleteListener(LoginActivity.this);
            }
        }
    }

}
