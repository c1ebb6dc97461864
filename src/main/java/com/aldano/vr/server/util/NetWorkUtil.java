/*
 * Fetches the server clock through API_Login and hands the result to a ServerTimeListener. The raw
 * response string is parsed with Gson into TimeResult. The listener gets onSuccess with the time
 * string only when the status is OK and the time is non-empty. Every other outcome ends in
 * onFalied: a null response, a non-OK status, an empty time, or any exception while parsing.
 */
package com.aldano.vr.server.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.aldano.library.log.DLOG;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.server.api.API_Login;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.entry.TimeResult;

public class NetWorkUtil {

    public static void getServerTime(final String tag,  final ServerTimeListener listener)
	{
		// The tag is passed straight through to the request.
		API_Login.ins().getServiceTime(tag,new StringResponseCallback() {
			@Override
			public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean fromcache) {
                // A null result takes the else branch and reports failure without parsing.
                if(result!=null){
                    // Gson returns null for an empty body, and getData() may be null. Either way
                    // the NullPointerException lands in the catch and becomes onFalied instead of
                    // escaping the callback.
                    try {
	            		Gson gson=new Gson();
                        TimeResult timeResult = gson.fromJson(result, TimeResult.class);
                        if (ResponseResult.ResultStatus.OK == timeResult.getStatus()) {
                            String time=timeResult.getData().getTime();
                            // The listener may be null. Every notification is guarded, so a caller
                            // can fire the request without a listener.
                            if (!TextUtils.isEmpty(time)&&listener!=null) {
                                listener.onSuccess(time);
                            } else if (listener!=null) {
                                listener.onFalied();
                            }
                        }else{
                            if (listener!=null) {
                                listener.onFalied();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        DLOG.d("getServerTime exception " + e.getMessage());
                        if (listener!=null) {
                            listener.onFalied();
                        }
                    }
                }else {
                    if (listener!=null) {
                        listener.onFalied();
                    }
                }
                // The same value is returned on every path, success or failure.
                return false;
			}
		});
	}

}
