/*
 * Takes all of its behavior from the social library's inherited callback activity.
 */
package com.aldano.vr.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
