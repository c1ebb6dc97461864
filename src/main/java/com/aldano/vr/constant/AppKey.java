/*
 * Shared string keys for intent extras and bundle entries, used by the navigation helpers and the
 * screens they open. Also holds integer codes for verification flows, third-party login types,
 * orientation, request codes, banner and item types, and picture sources.
 */
package com.aldano.vr.constant;

public class AppKey {

    public static final String THIRD_PLATFORM = "third_platform";

    public static final String PIC_URL = "picUrl";
    public static final String VIDEO_TITLE = "title";
    public static final String VIDEO_PATH = "path";
    public static final String IS_LOCAL = "is_local";
    public static final String VIDEO_ID = "vid";
    /**
     * VID and VIDEO_ID share the string "vid", so a value written under one reads back under the
     * other.
     */
    public static final String VID = "vid";
    public static final String TYPE_ID = "type_id";
    public static final String GID = "gid";

    // params
    public static final String UPROTOCOL = "http://203.0.113.10:888/vrapi/user/uprotocol";
    // data
    public static int PAGE_SIZE = 10;
    /**
     * PAGE_SIZE and DELAY_TIME are not final, so a change at run time affects every reader.
     */
    public static int DELAY_TIME = 1000;

    // login
    public final static int VERTIFY_REGISTER = 1;
    public final static int VERTIFY_GET_PASSWORD = 2;
    public final static int VERTIFY_BIND = 3;
    public final static int VERTIFY_LOGIN = 4;

    //  第三放登录参数
    public final static int LOGIN_TYPE_QQ = 2;
    public final static int LOGIN_TYPE_WX = 3;
    public final static int LOGIN_TYPE_SINA = 4;

    //  横竖屏
    public final static int TYPE_LANDSCAPE = 1;
    public final static int TYPE_ORIENTATION = 2;

    //上传状态
    public final static String UPLOAD_STATE = "upload_state";

    //跳转requestCode
    public static final int CODE_LOGIN2REGISTER = 100;
    public static final int CODE_2SYSTEM = 101;
    /**
     * Derived from CODE_2SYSTEM: 101 * 10 + 1 = 1011.
     */
    public static final int CODE_2SYSTEM_RESULT = CODE_2SYSTEM * 10 + 1;

    //列表轮播广告的类型
    public static final int TYPE_BANNER_HOT = 1;
    public static final int TYPE_BANNER_VIDEO = 2;
    public static final int TYPE_BANNER_GAME = 3;


    /**
     * Spelled "typeid", unlike TYPE_ID's "type_id", so the two are not interchangeable as keys.
     */
    public static final String STR_TYPEID = "typeid";

    //item类型
    public static final int TYPE_GAME = 1;
    public static final int TYPE_VIDEO = 2;

    // tag
    public static final String HTTP_TAG = "http";

    public final static int PIC_TYPE_QINIU = 2;
    public final static int PIC_TPYE_SERVER = 1;

    public static final String ACTIVITY_ANIM="activity_anim";

    public static final int LIST_ROWS = 10;
}
