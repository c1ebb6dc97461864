/*
 * Integer event identifiers posted through the event manager; for example, ResourceDao posts
 * ON_DOWNLOAD_TASK_DELETE with the deleted video id.
 */
package com.aldano.vr.constant;

public class EventTag {


    public static final int ON_VIDEO_PUBLISH_COMMENT = 0x2001;//视频评论发表
    public static final int ON_GAME_PUBLISH_COMMENT = 0x2002;//游戏评论发表

    public static final int ON_LOGIN = 0x3001;//登录

    public static final int NET_STATE_CHANGE = 0x1001;

    public static final int ON_DOWNLOAD_TASK_DELETE = 0x4001;//删除下载任务

}
