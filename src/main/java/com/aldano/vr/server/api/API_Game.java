/*
 * Builds and sends the game-page requests. Each method joins the "game/" prefix with an endpoint
 * name to make a relative URL, fills a HashMap with form fields, and passes both to
 * NetworkInterface.ins().connected with POST, CacheMode.DEFAULT, the caller's tag and the
 * callback. Results arrive only through that callback, since nothing is returned or stored here.
 * The single instance is created lazily by ins() and keeps no per-request state, so the methods
 * can be called in any order.
 */
package com.aldano.vr.server.api;

import com.lzy.okhttputils.cache.CacheMode;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.server.net.HttpMethod;
import com.aldano.vr.server.net.NetworkInterface;

import java.util.HashMap;

public class API_Game {
    private static final String API_GAME_SCHEME="game/";
    /**
     * Endpoint names are appended to API_GAME_SCHEME, so GAME_DETAIL becomes the relative path
     * game/game_detail.
     */
    public static final String GAME_DETAIL="game_detail";//游戏详情接口
    public static final String COMMENT_LIST="comment_list";//评论列表
    public static final String PUBLISH_COMMENT="publish_comment";//发表评论
    public static final String COLLECT_GAME="collect_game";//收藏游戏
    public static final String DOWNLOAD_GAME="download_game";//下载游戏
    public static final String CANCEL_COLLECT="cancel_collect";//取消收藏
    public static final String SHARE_GAME="share_game";//分享游戏
    public static final String GAME_RELATED="game_related";//相关推荐
    public static final String GET_MORE_RELATED="more_game_related";//相关推荐
    private static API_Game api = null;

    private API_Game(){}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static API_Game ins(){
        if(api == null){
            api = new API_Game();
        }
        return api;
    }

    /**获取评论列表**/
    public void getCommentList(int gid, int start, int rows, String tag, StringResponseCallback callback) {
        String url = API_GAME_SCHEME + COMMENT_LIST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid", gid);
        params.put("start", start);
        params.put("rows", rows);
        // start and rows are sent unchanged and are not range-checked, so the caller does the
        // paging arithmetic.
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**发表评论**/
    public void publishComment(String uid, int gid, String content, String tag, StringResponseCallback callback) {
        String url = API_GAME_SCHEME + PUBLISH_COMMENT;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("gid",gid);
        params.put("content",content);
        // Passes true for the flag before the callback, as collectGame, cancelCollect,
        // downloadGame and shareGame do; the comment list, detail and related-game reads pass
        // false.
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT,true, callback);
    }

    /**游戏详情页数据**/
    public void getGameDetailInfo(int uid, int gid, String tag, StringResponseCallback callback) {
        String url = API_GAME_SCHEME + GAME_DETAIL;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A uid of 0 counts as no user and is left out, so for gid 5 and uid 0 the body holds only
        // gid=5; any other uid, including a negative one, is sent.
        if (uid != 0) {
            params.put("uid", uid);
        }
        params.put("gid", gid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**用户收藏游戏**/
    public void collectGame(int gid, int uid, String tag, StringResponseCallback callback){
        String url = API_GAME_SCHEME + COLLECT_GAME;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid",gid);
        params.put("uid",uid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT,true, callback);
    }
    /**用户取消收藏**/
    public void cancelCollect(int gid, int uid, String tag, StringResponseCallback callback) {
        String url = API_GAME_SCHEME + CANCEL_COLLECT;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid",gid);
        params.put("uid",uid);
        // Takes the same gid and uid fields as collectGame and differs only in the endpoint name.
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT,true, callback);
    }
    /**下载游戏**/
    public void downloadGame(int gid, String tag, StringResponseCallback callback) {
        String url = API_GAME_SCHEME + DOWNLOAD_GAME;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid",gid);
        // Only gid is posted, with no user id, and the same applies to shareGame.
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT,true, callback);
    }

    /**分享游戏**/
    public void shareGame(int gid, String tag, StringResponseCallback callback) {
        String url = API_GAME_SCHEME + SHARE_GAME;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid",gid);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT,true, callback);
    }

    /**根据分类获取相关推荐**/
    public void getRelatedGame(int gid, int typeId, int start, int rows, String tag, StringResponseCallback callback) {
        String url = API_GAME_SCHEME + GAME_RELATED;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid",gid);
        params.put("typeId",typeId);
        params.put("start",start);
        params.put("rows",rows);
        // Sends the same four fields as getMoreRelatedGame; only the endpoint differs,
        // game_related here and more_game_related there.
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT,false, callback);
    }

    /**更多相关推荐**/
    public void getMoreRelatedGame(int gid, int typeId, int start, int rows, String tag, StringResponseCallback callback) {
        String url = API_GAME_SCHEME + GET_MORE_RELATED;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid",gid);
        params.put("typeId",typeId);
        params.put("start",start);
        params.put("rows",rows);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT,false, callback);
    }


}
