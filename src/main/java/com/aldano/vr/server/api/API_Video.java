/*
 * Wraps the video endpoints of the server in one shared instance. Each public method joins
 * "video/" with an action name to build a relative path, packs its arguments into a key-value map,
 * and passes both to NetworkInterface.ins().connected as a POST with CacheMode.DEFAULT. The only
 * state kept is the singleton reference. Results reach the caller only through its
 * StringResponseCallback, and strTag is passed through unchanged.
 */
package com.aldano.vr.server.api;

import com.lzy.okhttputils.cache.CacheMode;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.server.net.HttpMethod;
import com.aldano.vr.server.net.NetworkInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * It holds no per-request state, so one instance serves all callers; the constructor is private,
 * so ins() is the only way to obtain it.
 */
public class API_Video {
    /**
     * Each action name is appended to API_VIDEO_SCHEME to form a request path; they are public so
     * other code can refer to the same strings.
     */
    public static final String PLAY_VIDEO = "play_video";
    public static final String PLAY_END = "play_end";
    public static final String COMMENT_LIST = "comment_list";
    public static final String PUBLISH_COMMENT = "publish_comment";
    public static final String VIDEO_DETAIL = "video_detail";
    public static final String COLLECT_VIDEO = "collect_video";
    public static final String CANCEL_COLLECT = "cancel_collect";
    public static final String DOWNLOAD_VIDEO = "download_video";
    /**
     * Prefix for every path here; its trailing slash separates it from the action, e.g. "video/" +
     * COMMENT_LIST gives "video/comment_list".
     */
    private static final String API_VIDEO_SCHEME="video/";
    public static final String SHARE_VIDEO = "share_video";
    /**
     * The constant name and its value differ in word order; requests use the value, so the path is
     * "video/more_video_related".
     */
    public static final String GET_MORE_RELATED_VIDEO = "more_video_related";
    public static final String VIDEO_RELATED="video_related";
    /**
     * Filled lazily by ins() and never reset.
     */
    private static API_Video api = null;

    private API_Video() {
    }

    /**
     * ********************************* 公共方法 *******************************
     */


    /**
     * 获得视频接口单例对象
     *
     * @return API_Video
     */
    public static API_Video ins() {
        // Creates the instance on the first call only; later calls return the same object.
        if (api == null)
            api = new API_Video();
        return api;
    }

    /**
     * 播放视频
     *
     * @param strTag
     * @param callback
     */
    public void playVideo(int vid, String strTag, StringResponseCallback callback) {
        // Sends only vid. This method, playEnd, publishComment, collectVideo, cancelCollect,
        // downloadVideo and shareVideo pass true as the flag after CacheMode, while
        // getCommentList, getVideoDetailInfo, getRelatedVideo and getMoreRelatedVideo pass false.
        String url = API_VIDEO_SCHEME + PLAY_VIDEO;
        Map<String, Object> map = new HashMap();
        map.put("vid",vid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, strTag, map, CacheMode.DEFAULT, true, callback);
    }

    /**
     * 视频播放完成
     *
     * @param vid
     * @param uid
     * @param duration
     * @param strTag
     * @param callback
     */
    public void playEnd(int vid, int uid,long duration, String strTag, StringResponseCallback callback) {
        String url = API_VIDEO_SCHEME + PLAY_END;
        Map<String, Object> map = new HashMap();
        map.put("vid",vid);
        map.put("uid",uid);
        // duration is a long, so it goes into the map boxed as a Long, while vid and uid go in as
        // Integer.
        map.put("duration",duration);
        NetworkInterface.ins().connected(HttpMethod.POST, url, strTag, map, CacheMode.DEFAULT, true, callback);
    }

    /**
     * 获取评论列表
     *
     * @param vid
     * @param start
     * @param rows
     * @param strTag
     * @param callback
     */
    public void getCommentList(int vid,int start,int rows, String strTag, StringResponseCallback callback) {
        String url = API_VIDEO_SCHEME + COMMENT_LIST;
        Map<String, Object> map = new HashMap();
        map.put("vid",vid);
        // start and rows are sent as given with no range check, e.g. start=20, rows=10 puts vid,
        // start=20 and rows=10 in the map.
        map.put("start",start);
        map.put("rows",rows);
        NetworkInterface.ins().connected(HttpMethod.POST, url, strTag, map, CacheMode.DEFAULT, false,callback);
    }

    /**
     * 发布评论
     *
     * @param uid
     * @param content
     * @param strTag
     * @param callback
     */
    public void publishComment(int vid, String uid, String content, String strTag, StringResponseCallback callback) {
        String url = API_VIDEO_SCHEME + PUBLISH_COMMENT;
        Map<String, Object> map = new HashMap();
        // Here uid is a String, unlike the int uid in playEnd, getVideoDetailInfo, collectVideo
        // and cancelCollect, so it reaches the map as text.
        map.put("uid",uid);
        map.put("vid",vid);
        map.put("content",content);
        NetworkInterface.ins().connected(HttpMethod.POST, url, strTag, map, CacheMode.DEFAULT, true, callback);
    }

    /**
     * 获取视频详情信息
     *
     * @param vid
     * @param strTag
     * @param callback
     */
    public void getVideoDetailInfo(int uid, int vid, String strTag, StringResponseCallback callback) {
        String url = API_VIDEO_SCHEME + VIDEO_DETAIL;
        Map<String, Object> map = new HashMap();
        // A uid of 0 leaves the key out entirely, so uid=0, vid=7 sends only vid=7, while uid=3,
        // vid=7 sends both keys.
        if (uid!=0){
            map.put("uid",uid);
        }
        map.put("vid", vid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, strTag, map, CacheMode.DEFAULT, false,callback);
    }

    /**
     * 收藏视频
     *
     * @param vid
     * @param strTag
     * @param callback
     */
    public void collectVideo(int vid, int uid,String strTag, StringResponseCallback callback) {
        String url = API_VIDEO_SCHEME + COLLECT_VIDEO;
        Map<String, Object> map = new HashMap();
        // Same keys as cancelCollect; only the action name in the path differs.
        map.put("vid",vid);
        map.put("uid",uid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, strTag, map, CacheMode.DEFAULT, true, callback);
    }

    /**
     * 取消收藏
     *
     * @param vid
     * @param strTag
     * @param callback
     */
    public void cancelCollect(int vid,int uid, String strTag, StringResponseCallback callback) {
        String url = API_VIDEO_SCHEME + CANCEL_COLLECT;
        Map<String, Object> map = new HashMap();
        map.put("vid",vid);
        map.put("uid",uid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, strTag, map, CacheMode.DEFAULT, true, callback);
    }

    /**
     * 下载视频信息
     *
     * @param vid
     * @param strTag
     * @param callback
     */
    public void downloadVideo(int vid,String strTag,StringResponseCallback callback){
        String url = API_VIDEO_SCHEME + DOWNLOAD_VIDEO;
        Map<String, Object> map = new HashMap();
        map.put("vid",vid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, strTag, map, CacheMode.DEFAULT, true, callback);
    }

    /**
     * 分享视频
     *
     * @param vid
     * @param strTag
     * @param callback
     */
    public void shareVideo(int vid,String strTag,StringResponseCallback callback){
        String url = API_VIDEO_SCHEME + SHARE_VIDEO;
        Map<String, Object> map = new HashMap();
        map.put("vid",vid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, strTag, map, CacheMode.DEFAULT, true, callback);
    }

    /**
     * 获取相关视频
     *
     * @param typeId
     * @param start
     * @param rows
     * @param strTag
     * @param callback
     */
    public void getRelatedVideo(int vid,int typeId,int start,int rows,String strTag,StringResponseCallback callback){
        String url=API_VIDEO_SCHEME+VIDEO_RELATED;
        Map<String, Object> map = new HashMap();
        // Sends the same four keys as getMoreRelatedVideo; the two differ only in the action name.
        map.put("vid",vid);
        map.put("typeId",typeId);
        map.put("start",start);
        map.put("rows",rows);
        NetworkInterface.ins().connected(HttpMethod.POST,url,strTag,map,CacheMode.DEFAULT,false,callback);
    }

    /**
     * 获得更多相关视频
     *
     * @param typeId
     * @param start
     * @param rows
     * @param strTag
     * @param callback
     */
    public void getMoreRelatedVideo(int vid,int typeId,int start,int rows,String strTag,StringResponseCallback callback){
        String url=API_VIDEO_SCHEME+GET_MORE_RELATED_VIDEO;
        Map<String, Object> map = new HashMap();
        map.put("vid",vid);
        map.put("typeId",typeId);
        map.put("start",start);
        map.put("rows",rows);
        NetworkInterface.ins().connected(HttpMethod.POST,url,strTag,map,CacheMode.DEFAULT,false,callback);
    }

}
