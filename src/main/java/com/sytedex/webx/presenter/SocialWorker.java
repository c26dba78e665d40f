/*
 * Static wrappers over the Umeng share SDK for sharing a web link and for platform authorization.
 * selectShareChannal offers every SHARE_MEDIA constant by name in a dialog and shares to the
 * chosen one through share. authVerify and getAuthInfo hand the listener to UMShareAPI, and
 * onActivityResult passes the host activity's results on to UMShareAPI.
 */
package com.sytedex.webx.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class SocialWorker {

    public static void share(Activity activity,String url, SHARE_MEDIA platform){
        new ShareAction(activity).setPlatform(platform).withMedia(new UMWeb(url)).share();
    }

    public static void selectShareChannal(Activity activity,String url){
        // The names array is built in the same order as channals, so the index the dialog reports
        // picks the matching platform.
        final SHARE_MEDIA[] channals = SHARE_MEDIA.values();
        String[] names = new String[channals.length];
        for (int i = 0; i < channals.length; i++) {
            names[i] = channals[i].name();
        }
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share(activity, url, channals[which]);
            }
        }).show();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode,resultCode,data);
    }
    public static void authVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener umAuthListener){
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        mShareAPI.doOauthVerify(activity, platform, umAuthListener);
    }

    public static void getAuthInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener umAuthListener){
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        mShareAPI.getPlatformInfo(activity, platform, umAuthListener);
    }
}
