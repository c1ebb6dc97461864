package com.aldano.vr.third;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * description: 新浪微博分享的回调页面
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
