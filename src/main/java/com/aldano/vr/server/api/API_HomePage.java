/*
 * Sends the home-screen list requests. Each method prefixes an endpoint name with "home/", puts
 * its values in a HashMap and posts them through NetworkInterface.ins().connected with the
 * caller's tag and callback. Every call here uses CacheMode.REQUEST_FAILED_READ_CACHE, which in
 * okhttputils answers from the cached response when the network request fails, and every call
 * passes false for the flag before the callback. The instance is created lazily by ins() and holds
 * no request state.
 */
package com.aldano.vr.server.api;

import com.lzy.okhttputils.cache.CacheMode;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.vr.server.net.HttpMethod;
import com.aldano.vr.server.net.NetworkInterface;

import java.util.HashMap;

public class API_HomePage {
	
	private static final String API_HOMEPAGE_SCHEME="home/";
	public static final String GAME_LIST = "game_list";
	public static final String VIDEO_LIST = "video_list";
	public static final String COLUMN_VIDEO_LIST = "column_video";
	public static final String HOT_COLUMN = "hot_column";
	public static final String MORE_COLUMN = "more_column";
	public static final String BANNER_LIST = "banner_list";
	public static final String RECOMMEND_LIST = "recommend_list";
	/**
	 * Used by getHomePageList, which fetches the home list from type_list with a type field.
	 */
	public static final String TYPE_LIST = "type_list";
	private static API_HomePage api = null;

	private API_HomePage(){}

	/**
	 * Returns one shared instance, created on the first call.
	 */
	public static API_HomePage ins(){
		if(api == null){
			api = new API_HomePage();
		}
		return api;
	}

	/**获取首页游戏/视频列表**/
	public void getHomePageList(int type,String tag,StringResponseCallback callback) {
		String url = API_HOMEPAGE_SCHEME + TYPE_LIST;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("type", type);
		// The type value is sent as given, with no check here.
		NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.REQUEST_FAILED_READ_CACHE,false,callback);
	}
	/**获取视频列表**/
	public void getVideoList(int typeId, int start, int rows, String tag,StringResponseCallback callback) {
		String url = API_HOMEPAGE_SCHEME + VIDEO_LIST;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("typeId", typeId);
		params.put("start", start);
		params.put("rows", rows);
		// Every list call here follows the start/rows pattern and forwards both unchanged, so a
		// caller loading the next page must advance start itself.
		NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.REQUEST_FAILED_READ_CACHE,false,callback);
	}

	/**获取专栏视频列表**/
	public void getColumnVideoList(int columnId,int start,int rows, String tag,StringResponseCallback callback) {
		String url = API_HOMEPAGE_SCHEME + COLUMN_VIDEO_LIST;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("columnId", columnId);
		params.put("start", start);
		params.put("rows", rows);
		// Same shape as getVideoList, but keyed by columnId instead of typeId.
		NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.REQUEST_FAILED_READ_CACHE,false,callback);
	}

	/**获取游戏列表**/
	public void getGameList(int start,int rows, String tag,StringResponseCallback callback) {
		String url = API_HOMEPAGE_SCHEME + GAME_LIST;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("start", start);
		params.put("rows", rows);
		NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.REQUEST_FAILED_READ_CACHE,false,callback);
	}

	/**获取首页热播栏目**/
	public void getHotColumn(int start,int rows, String tag,StringResponseCallback callback) {
		String url = API_HOMEPAGE_SCHEME + HOT_COLUMN;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("start", start);
		params.put("rows", rows);
		NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.REQUEST_FAILED_READ_CACHE,false,callback);
	}

	/**获取更多热播栏目**/
	public void getMoreHotColumn(int start,int rows, String tag,StringResponseCallback callback) {
		// Takes the same start and rows as getHotColumn; only the endpoint, more_column, differs.
		String url = API_HOMEPAGE_SCHEME + MORE_COLUMN;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("start", start);
		params.put("rows", rows);
		NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.REQUEST_FAILED_READ_CACHE,false,callback);
	}

	/**获取Banner列表**/
	public void getBannerList(int channelType, String tag,StringResponseCallback callback) {
		String url = API_HOMEPAGE_SCHEME + BANNER_LIST;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("channelType", channelType);
		// Only channelType is sent, so the banner list has no paging.
		NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.REQUEST_FAILED_READ_CACHE,false,callback);
	}

	/**获取首页推荐列表**/
	public void getRecommenList(int start, int rows, String tag,
			StringResponseCallback callback) {
		// Apart from the split signature, this is identical to getGameList except for the
		// endpoint.
		String url = API_HOMEPAGE_SCHEME + RECOMMEND_LIST;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("start", start);
		params.put("rows", rows);
		NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.REQUEST_FAILED_READ_CACHE,false,callback);
	}

	
}
