/*
 * Subclasses Umeng's Weibo share callback activity unchanged, inside this app's package.
 */
package com.sytedex.webx;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
