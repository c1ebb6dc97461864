package com.aldano.vr.constant;

public class EventTag {


    public static final int ON_VIDEO_PUBLISH_COMMENT = 8193;//视频评论发表
    public static final int ON_GAME_PUBLISH_COMMENT = 8194;//游戏评论发表

    public static final int ON_LOGIN = 12289;//登录

    /**
     * 8193 is 0x2001 and 12289 is 0x3001, so each tag sits in its own 0x1000 block and none of
     * them collide.
     */
    public static final int NET_STATE_CHANGE = 0x1001;

    public static final int ON_DOWNLOAD_TASK_DELETE = 0x4001;//删除下载任务

}
