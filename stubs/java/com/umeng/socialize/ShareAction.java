package com.umeng.socialize;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng share SDK's ShareAction. It shares through Android's own send intent,
 * offered in the system chooser, and answers the listener.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        String text = web.getUrl();
        if (!TextUtils.isEmpty(web.getDescription())) {
            text = web.getDescription() + "\n" + text;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TITLE, web.getTitle());
        send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (web.getThumb() != null) {
            // The chooser shows the clip's uri as the share's thumbnail.
            send.setClipData(ClipData.newRawUri(web.getTitle(), Uri.parse(web.getThumb().getUrl())));
        }
        // The chooser opens whatever platform was set, unlike the SDK, which shares to that
        // platform.
        activity.startActivity(Intent.createChooser(send, web.getTitle()));
        if (listener != null) {
            // onResult fires as the chooser opens, before any share; onError and onCancel never
            // fire.
            listener.onResult(platform);
        }
    }
}
