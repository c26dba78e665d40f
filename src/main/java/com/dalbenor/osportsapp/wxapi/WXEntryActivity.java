/*
 * Declares a WeChat callback activity in this package that adds nothing to WXCallbackActivity.
 */
package com.dalbenor.osportsapp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
