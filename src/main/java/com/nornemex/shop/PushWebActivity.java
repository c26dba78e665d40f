/*
 * Web screen for pages opened from a push. The back key is tracked from press to release. While
 * the WapView has history, back goes back inside it; otherwise it opens the home page in a new
 * WebActivity and closes this screen. A title is only set while none is present.
 */
package com.nornemex.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.fy.common.utils.AndroidUtils;
import com.nornemex.shop.web.WapView;

public class PushWebActivity extends WebActivity{
	
	/**
	 * 推送webActivity
	 * @param context
	 * @param url
	 * @return
	 */
	public static Intent getPushWebIntent(Context context, String url) {
		// Unlike openPress, there is no check on the url; isEntry is false and network detection
		// is on.
		Intent intent = new Intent(context, PushWebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("isEntry", false);
		bundle.putBoolean("needDetectNetworkStatus", true);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * 推送跳转，返回到WebView的上一层。
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = true;
			
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only records the press; the navigation happens on release in onKeyUp.
			keyBackPressed = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		
		return isConsume;
	}
	
	/**
	 * 推送跳转，已有标题时不再更新标题
	 */
	@Override
	public void setTitle(CharSequence newTitle) {
		if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(newTitle)) {
			actionBar.setTitle(newTitle);
		}
	}
	
	@Override
	public void setTitle(int resid) {
		if (TextUtils.isEmpty(title) && resid > 0) {
			actionBar.setTitle(resid);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isconsume = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//点击返回键
			if(keyBackPressed){
				keyBackPressed = false;
				if(wapView != null && wapView.canGoback()){
					wapView.onCmd(WapView.BACK);
				}else{
					//推送进来的页面返回到首页
					pushWebBack();
				}
			}
			break;
		default:
			isconsume = super.onKeyUp(keyCode, event);
			break;
		}
		return isconsume;
	}
	
	/**
	 * 推送进来的页面返回到首页
	 */
	private void pushWebBack() {
		// The random rnd parameter gives each home URL a distinct value.
		String url = DOMAIN + "?rnd=" + AndroidUtils.getRandom(); 
		WebActivity.openWeb(this, url, null, true, 0, true);
		// Closes this screen after starting the home page, so the pushed page does not stay behind
		// it.
		finish();
	}
}
