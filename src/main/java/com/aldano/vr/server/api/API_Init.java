/*
 * Requests the app's startup data. initApi posts an empty parameter map to init/init_data through
 * NetworkInterface, using the cache mode that falls back to a stored reply when the network fails,
 * and reports only through the callback. The instance is created lazily and shared.
 */
package com.aldano.vr.server.api;

import com.lzy.okhttputils.cache.CacheMode;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.server.net.HttpMethod;
import com.aldano.vr.server.net.NetworkInterface;

import java.util.HashMap;

public class API_Init {
    private static final String API_INIT_SCHEME="init/";
    public static final String INIT_DATA="init_data";//初始化数据
    private static API_Init api = null;

    private API_Init(){}

    public static API_Init ins(){
        if(api == null){
            api = new API_Init();
        }
        return api;
    }

    /**初始化数据**/
    public void initApi(String tag, StringResponseCallback callback){
        String url = API_INIT_SCHEME + INIT_DATA;
        HashMap<String, Object> params = new HashMap<String, Object>();
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.REQUEST_FAILED_READ_CACHE,false,callback);
    }
}
