/*
 * Web screen with a fixed title and a close button in place of the home action. openPress puts
 * url, isEntry and needDetectNetworkStatus into the intent extras. After the base setup, onCreate
 * restyles the action bar, and any menu command closes the screen.
 */
package com.nornemex.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fy.common.BaseActivity;
import com.sytedex.webx.R;

public class PressWebActivity extends WebActivity {

	public static final String ID = "press";
	public static void openPress(Context context, String url) {
		// Defaults: not an entry page, request code 0 so a plain start, and network status
		// checked.
		openPress(context, url, false, 0, true);
	}
	
	public static void openPress(Context context, String url, boolean isEntry, int requestCode, boolean
			needDetectNetworkStatus) {
		// A null or empty url starts nothing.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(context, PressWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putBoolean("isEntry", isEntry);
			bundle.putBoolean("needDetectNetworkStatus", needDetectNetworkStatus);
			intent.putExtras(bundle);
			
			// A positive request code asks for a result, and the context must then be an Activity
			// or the cast throws.
			if (requestCode <= 0) {
				context.startActivity(intent);
			} else {
				((Activity)context).startActivityForResult(intent, requestCode);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actionBar.clearHomeAction();
		actionBar.addAction(new BaseActivity.TitleAction(1, R.drawable.action_close, 0));
		actionBar.setBackgroundColor(0xffeaebed);
		actionBar.setVisibility(View.VISIBLE);
        TextView textView = actionBar.getTitleTextView();
        // Widening the title view to full width lets horizontal centring put the text in the
        // middle of the bar.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText("东体电子报");
	}
	
	@Override
	public void onMenuCmd(int menu) {
		finish();
	}

	/**
	 * Left empty, so titles passed here are ignored and the one from onCreate stays.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}
	
}
