/*
 * Sends the account, device, collection, history and avatar requests for a user. Most methods
 * build a HashMap keyed by the server's field names and post it to "user/" plus an endpoint
 * through NetworkInterface.ins().connected. The flag before the callback is true for the reset,
 * bind, profile-update and delete calls and false for the rest. uploadHeadpic is the exception: it
 * shrinks and re-encodes the chosen image as a JPEG in a fixed temp file, then sends that file
 * with NetworkInterface.upload. The instance is created lazily by ins() and keeps no state between
 * calls.
 */
package com.aldano.vr.server.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.model.HttpParams;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.server.net.HttpMethod;
import com.aldano.vr.server.net.NetworkInterface;
import com.aldano.vr.util.BitmapDecoder;
import com.aldano.vr.util.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class API_User {

    private static final String API_USER_SCHEME="user/";
    public static final String RESET_PASSWORD="reset_password";//重置密码
    public static final String BIND_MOBILE="bind_phone";//绑定手机号
    public static final String UPDATE_USER="update_user";//修改用户信息
    public static final String UPLOAD_HEADPIC="upload_headpic";//设置头像信息
    public static final String USER_INFO="user_info";//获取用户信息
    public static final String USER_DEVICE="user_device";//获取用户的设备
    public static final String UPDATE_DEVICE="update_device";//修改用户默认的设备
    public static final String MY_COLLECTION="my_collection";//获取用户的收藏列表
    public static final String DELETE_COLLECTION="delete_collection";//删除用户收藏
    public static final String WATCH_HISTROY="watch_history";//用户观看历史列表
    public static final String DELETE_HISTORY="delete_watchrecord";//删除用户观看历史
    private static API_User api = null;

    private API_User(){}

    public static API_User ins(){
        if(api == null){
            api = new API_User();
        }
        return api;
    }

    /**重置密码**/
    public void resetPassword(String telnum, String telcode, String password, String tag, StringResponseCallback callback){
    	String url = API_USER_SCHEME + RESET_PASSWORD;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("telnum",telnum);
        params.put("telcode",telcode);
        params.put("password",password);
    	NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT,true,callback);
    }

    /**绑定手机**/
    public void bindMobile(String telnum, String telcode, int uid, String tag, StringResponseCallback callback) {
        String url = API_USER_SCHEME + BIND_MOBILE;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("telnum",telnum);
        params.put("telcode",telcode);
        params.put("uid",uid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT,true, callback);
    }

    /**修改用户信息**/
    public void updateUserInfo(int uid, String username, String headpic, String headpicthumb, String tag, StringResponseCallback callback) {
        String url = API_USER_SCHEME + UPDATE_USER;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        // TextUtils.isEmpty is true for both null and "", so a blank field is left out rather than
        // sent empty; with username "abc" and both picture values null, only uid and username are
        // posted.
        if (!TextUtils.isEmpty(username)) {
            params.put("username",username);
        }
        if (!TextUtils.isEmpty(headpic)) {
            params.put("headpic",headpic);
        }
        if (!TextUtils.isEmpty(headpicthumb)) {
            params.put("headpicthumb",headpicthumb);
        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT,true, callback);
    }

    /**获取我的设备**/
    public void getUserDevice(int uid, String tag, StringResponseCallback callback){
    	String url = API_USER_SCHEME + USER_DEVICE;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,false,callback);
    }

    /**获取我的信息**/
    public void getUserInfo(int uid, String tag, StringResponseCallback callback){
    	String url = API_USER_SCHEME + USER_INFO;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        // Only getUserInfo here uses REQUEST_FAILED_READ_CACHE, so a failed request can still be
        // answered from the cached reply; the other calls use CacheMode.DEFAULT.
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.REQUEST_FAILED_READ_CACHE,false,callback);
    }


    /**修改用户设备**/
    public void updateUserDevice(int uid, int deviceId, String tag, StringResponseCallback callback){
        String url = API_USER_SCHEME + UPDATE_DEVICE;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("deviceId",deviceId);
        // Passes false for the flag, unlike the other calls here that modify user data.
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,false,callback);
    }

    /**我的视频收藏**/
    public void myVideoCollection(int uid, int row, int start, String tag,StringResponseCallback callback){
        // Video and game collections share the my_collection endpoint and are told apart only by
        // the type field.
        String url = API_USER_SCHEME + MY_COLLECTION;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        // The row argument is sent under the key rows; start comes after row in this signature,
        // the reverse of the home-page list calls.
        params.put("rows",row);
        params.put("start",start);
        params.put("type",1);//视频
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,false,callback);
    }

    /**删除视频收藏**/
    public void deleteVideoCollection(int uid, String ids, String tag,StringResponseCallback callback) {
        String url = API_USER_SCHEME + DELETE_COLLECTION;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        // Video ids go under vids, while deleteGameCollection sends gids; ids is passed as a
        // single string exactly as given.
        params.put("vids",ids);
        params.put("type",1);//视频
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,true,callback);
    }

    /**我的游戏收藏**/
    public void myGameCollection(int uid, int row, int start, String tag, StringResponseCallback callback){
        String url = API_USER_SCHEME + MY_COLLECTION;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("rows",row);
        params.put("start",start);
        params.put("type",2);//游戏
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,false,callback);
    }
    /**删除游戏收藏**/
    public void deleteGameCollection(int uid, String ids, String tag,StringResponseCallback callback) {
        String url = API_USER_SCHEME + DELETE_COLLECTION;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("gids",ids);
        params.put("type",2);//游戏
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,true,callback);
    }
    /**用户观看历史列表**/
    public void watchHistory(int uid, int row, int start, String tag,StringResponseCallback callback){
        String url = API_USER_SCHEME + WATCH_HISTROY;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("rows",row);
        params.put("start",start);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,false,callback);
    }
    /**删除用户观看历史**/
    public void deleteHistory(int uid, String ids, String tag,StringResponseCallback callback) {
        String url = API_USER_SCHEME + DELETE_HISTORY;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        // History deletion also sends the ids under vids but sends no type.
        params.put("vids",ids);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,true,callback);
    }

    /**压缩图片后写入临时文件再上传头像**/
    public void uploadHeadpic(String tag, File file, final StringResponseCallback callback) {
        String url = API_USER_SCHEME + UPLOAD_HEADPIC;
        BitmapSize size = null;
        size = new BitmapSize(640, 1136);
        final Bitmap bmap = BitmapDecoder.decodeSampledBitmapFromFile(file.getAbsolutePath(), size, null);
        // On a null decode result, callback.onResponse gets null, -1, the upload-failed string, 0
        // and false, and the method returns without writing a file or sending anything.
        if (bmap == null) {
            callback.onResponse(null, -1, RT.getString(R.string.upload_picture_failed), 0, false);
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the image as JPEG at quality 80 into memory; the bitmap is recycled right
        // after because only the bytes are used from here on.
        bmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        bmap.recycle();
        byte[] temp = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The temp file name is fixed, so each call deletes and rewrites the same RT.defaultImage
        // + "temp.jpg", replacing whatever the previous call left.
        File f = new File(RT.defaultImage + "temp.jpg");
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fos = null;
        try {
            // Write failures are only printed here; the existence and length check below is what
            // catches them.
            f.createNewFile();
            fos = new FileOutputStream(f);
            fos.write(temp);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally so the file handle is released even when the
                // write throws.
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A missing or zero-length file means the write failed, and the same -1 failure response
        // is sent as for a failed decode.
        if (f == null || !f.exists() || f.length() <= 0) {
            callback.onResponse(null, -1, RT.getString(R.string.upload_picture_failed), 0, false);
            return;
        }
        HttpParams params = new HttpParams();
        // width and height are sent as the string "100", and the file sent is the re-encoded JPEG,
        // not the original file the caller passed.
        params.put("width", "100");
        params.put("height", "100");
        params.put("file", f);
        // upload takes HttpParams rather than a HashMap and no cache mode, unlike the other calls
        // in this class.
        NetworkInterface.ins().upload(url,tag,params,callback);
    }
}
