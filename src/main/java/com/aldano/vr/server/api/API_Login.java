/*
 * Sends login-related requests. Most methods post a HashMap of form fields through
 * NetworkInterface.ins().connected with CacheMode.DEFAULT and true for the flag before the
 * callback. getServiceTime instead issues a GET with empty HttpParams through connectedByGet. The
 * shared instance comes from ins(), and setAPI_Login can replace it, so every later ins() call
 * returns the replacement.
 */
package com.aldano.vr.server.api;

import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.model.HttpParams;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.RT;
import com.aldano.vr.server.net.HttpMethod;
import com.aldano.vr.server.net.NetworkInterface;
import com.aldano.vr.util.PhoneInfoUtil;

import java.util.HashMap;

public class API_Login {
    private static final String API_LOGIN_SCHEME="login/";
    public static final String LOGIN="do_login";//登录接口
    public static final String APP_LOGIN="app_login";//第三方登陆
    public static final String SEND_TELCODE="send_telcode";//手机号获取验证码
    public static final String LOGOUT="logout";//退出登录
    public static final String GET_SERVER_TIME="service_time";//获取服务器时间
    private static API_Login api = null;

    private API_Login(){}

    public static API_Login ins() {
        if (api == null) {
            api = new API_Login();
        }
        return api;
    }

    /**
     * Overwrites the shared instance; passing null makes the next ins() call build a fresh one.
     */
    public void setAPI_Login(API_Login api_login){
        api=api_login;
    }

    /**获取服务器时间**/
    public void getServiceTime(String tag, StringResponseCallback callback){
        String url = API_LOGIN_SCHEME + GET_SERVER_TIME;
        HttpParams params = new HttpParams();
        // No parameters are sent, and the server time comes back only through the callback.
        NetworkInterface.ins().connectedByGet(url, tag, params, CacheMode.DEFAULT, callback);
    }

    /**获取验证码**/
    public void getVerifyCode(String telnum, int type, String tag, StringResponseCallback callback) {
        String url = API_LOGIN_SCHEME + SEND_TELCODE;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("telnum", telnum);
        params.put("type", type);
        // telnum is not validated here, so an empty or malformed number is still posted.
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, true, callback);
    }

    /**登录**/
    public void login(String telnum, String password, String tag, StringResponseCallback callback) {
        String url = API_LOGIN_SCHEME + LOGIN;
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> initParams = PhoneInfoUtil.getInitParams(RT.application);
        params.put("telnum",telnum);
        params.put("password",password);
        // putAll runs after telnum and password are set, so if the device fields from
        // PhoneInfoUtil.getInitParams share a key with them, the device value wins.
        params.putAll(initParams);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, true, callback);
    }

    /**App登录**/
    public void appLogin(int type, String unionid, String token, String name, String headpic, String tag,
            StringResponseCallback callback) {
        String url = API_LOGIN_SCHEME + APP_LOGIN;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("unionid",unionid);
        params.put("token",token);
        params.put("name",name);
        params.put("headpic",headpic);
        params.put("type",type);
        // Unlike login, this third-party login does not add the device fields from PhoneInfoUtil.
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, true, callback);
    }

    /**登出**/
    public void logout(int uid, String tag, StringResponseCallback callback) {
        String url = API_LOGIN_SCHEME + LOGOUT;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, true, callback);
    }
}
