/*
 * Resolves the base addresses the app talks to: a state-server address picked by the build's
 * RT.HOST environment, and three addresses (API, video play, replay download) read from the
 * server's init data. Each of the three getters caches the init-data value in a static field on
 * first use. While init data is still null, a getter returns its hard-coded default and leaves the
 * field empty, so a later call can still pick up the server value.
 */
package com.aldano.vr.server.net;

import android.text.TextUtils;

import com.aldano.vr.RT;

/**
 *  服务器地址管理
 */
public class ServerAddressManager {

    // 视频播放默认地址
    private static final String DEFAULT_VIDEO_ADDRESS = ("http://video.cdn.example/");
    // 视频回看下载默认地址
    private static final String DEFAULT_VIDEO_DOWNLOAD_ADDRESS = ("http://download.cdn.example/");
    // 请求主地址默认地址
    private static final String DEFAULT_BASE_ADDRESS =("http://203.0.113.10:8080/vrapi/");;

    /**
     * Empty means "not resolved yet". Once filled from init data, the value is kept for the life
     * of the process.
     */
    private static String videoDownloadServerDomain = "";
    private static String videoServerDomain="";
    private static String httpServerDomain="";

    /**
     * Not cached. Every call switches on RT.HOST again, and an environment with no matching case
     * yields an empty string.
     */
    public static String getServerStateDomain() {
        String stateServerDomain="";
        switch (RT.HOST) {
            case DEVELOP: // 开发
                stateServerDomain = "http://192.168.1.136:8888/vr/";
                break;
            case DEBUG: // 外网测试
                stateServerDomain = "http://203.0.113.20:888/vrapi/";
                break;
            case PUBLISH: // 正式服务器
                stateServerDomain = "http://203.0.113.10:8080/vrapi/";
                break;

            default:
                break;

        }
        return stateServerDomain;
    }


    /** 服务器域名 */
    public static String getHttpServerDomain() {
        // The first branch runs when nothing is cached and init data exists. The value is stored
        // and returned exactly as read, so the default below is used only while init data is null.
        if(TextUtils.isEmpty(httpServerDomain)&&RT.getInitData()!=null){
            httpServerDomain=RT.getInitData().getService().getService_ip();
        }else if(TextUtils.isEmpty(httpServerDomain)){
            return DEFAULT_BASE_ADDRESS;
        }
        return httpServerDomain;
    }

    /**视频播放地址*/
    public static String getVideoServerDomain(){
        // Uses the same cache-or-default rule as getHttpServerDomain, reading the video play
        // address from init data.
        if(TextUtils.isEmpty(videoServerDomain)&&RT.getInitData()!=null){
            videoServerDomain=RT.getInitData().getService().getQiniu_video_play_url();
        }else if(TextUtils.isEmpty(videoServerDomain)){
            return DEFAULT_VIDEO_ADDRESS;
        }
        return videoServerDomain;
    }

    /**回看视频下载地址*/
    public static String getVideoDownloadServerDomain(){
        // Uses the same cache-or-default rule, reading the replay download address from init data.
        if(TextUtils.isEmpty(videoDownloadServerDomain)&&RT.getInitData()!=null){
//        获取服务器下发的
            videoDownloadServerDomain=RT.getInitData().getService().getQiniu_video_download_url();
        }else if(TextUtils.isEmpty(videoDownloadServerDomain)){
//        使用默认服务器地址
            return DEFAULT_VIDEO_DOWNLOAD_ADDRESS;
        }
        return videoDownloadServerDomain;
    }

}
