/*
 * Registers an account by phone number. phoneReg posts telnum, the code telcode and password to
 * register/phone_reg through NetworkInterface with CacheMode.DEFAULT, and the outcome reaches the
 * caller only through the callback.
 */
package com.aldano.vr.server.api;

import com.lzy.okhttputils.cache.CacheMode;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.server.net.HttpMethod;
import com.aldano.vr.server.net.NetworkInterface;

import java.util.HashMap;

public class API_Regist {
    private static final String API_REGIST_SCHEME="register/";
    public static final String PHONE_REG="phone_reg";//手机号注册
    private static API_Regist api = null;

    private API_Regist(){}

    public static API_Regist ins(){
        if(api == null){
            api = new API_Regist();
        }
        return api;
    }

    /**手机号注册**/
    public void phoneReg(String telnum, String telcode, String password, String tag, StringResponseCallback callback) {
        String url = API_REGIST_SCHEME + PHONE_REG;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("telnum",telnum);
        params.put("telcode",telcode);
        params.put("password",password);
        // Values go out as given, with no empty or format check before posting.
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT,true, callback);
    }
}
