/*
 * Shows an advert page in the shared web screen and controls how the user leaves it. The static
 * helpers put the url, title and flags into a bundle and start this activity. Back presses go
 * through the page's own web history first. Once that history is empty, the user is sent to the
 * home page and this activity finishes. The title setters only act while the inherited title is
 * empty.
 */
package com.dalbenor.osportsapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.fy.common.utils.AndroidUtils;
import com.nornemex.shop.WebActivity;
import com.nornemex.shop.web.WapView;

public class AdvertActivity extends WebActivity {

    /**
     * 打开广告页面
     *
     * @param context
     * @param url
     * @param title
     */
    public static void openAdvertTitleWeb(Context context, String url, String title) {
        // Uses isEntry false and no request code, so a plain startActivity runs, with network
        // checking on.
        openAdvertWeb(context, url, title, false, 0, true);
    }

    /**
     * @param context
     * @param url
     * @param RequestType 大于0时用startActivityForResult打开
     */
    public static void openAdvertWeb(Context context, String url, String title, boolean isEntry, int RequestType, boolean needDetectNetworkStatus) {
        // A null or empty url does nothing and starts no activity.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, AdvertActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("isEntry", isEntry);
            //是否检测网络状态
            bundle.putBoolean("needDetectNetworkStatus", needDetectNetworkStatus);
            // The title is added only when non-empty, so a missing title leaves the "title" extra
            // absent rather than empty.
            if (!TextUtils.isEmpty(title))
                bundle.putString("title", title);
            intent.putExtras(bundle);
            // A request code of 0 or below uses startActivity. A positive one casts context, so
            // context must then be an Activity.
            if (RequestType <= 0) {
                context.startActivity(intent);
            } else {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, RequestType);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is consumed and only sets the flag; the actual navigation happens on
        // key-up.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                keyBackPressed = true;//要从网页回到首页的时候
                break;
            default:
                // Every key other than back keeps the superclass handling.
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    @Override
    public void setTitle(CharSequence title1) {
        // Any title already held is kept; an empty title1 is ignored.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(title1)) {
            actionBar.setTitle(title1);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // A resource id of 0 or below is treated as no title.
        if (TextUtils.isEmpty(title) && titleId > 0) {
            actionBar.setTitle(titleId);
        }
    }


    @Override
    public void onBack() {
        // Steps back one page while the web view has history, and leaves the advert only when none
        // is left.
        if (wapView != null && wapView.canGoback()) {
            wapView.onCmd(WapView.BACK);
        } else {
            advertBack();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Acts only when a matching key-down set the flag. Clearing it first gives exactly
                // one navigation per press.
                if (keyBackPressed) {
                    keyBackPressed = false;
                    if (wapView != null && wapView.canGoback()) {
                        wapView.onCmd(WapView.BACK);
                    } else {
                        advertBack();
                    }
                }
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }


    private void advertBack() {
        // The random query makes each home URL different, e.g. DOMAIN followed by "?rnd=" and the
        // random value.
        String rndUrl = "?rnd=" + AndroidUtils.getRandom();
        // Opens home as an entry page with request code 0, then finishes so the advert is not left
        // on the back stack.
        WebActivity.openWeb(this, WebActivity.DOMAIN + rndUrl, null, true, 0, true);
        finish();
    }


}
