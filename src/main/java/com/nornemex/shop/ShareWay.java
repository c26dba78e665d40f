/*
 * Holds the share request fields read from JSON. Gson maps channal by enum constant name and
 * leaves it null when the name matches no constant.
 */
package com.nornemex.shop;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * What a page asks to share (shareToSocial), read with Gson from its JSON. The page names the
 * channel by its SHARE_MEDIA name.
 */
public class ShareWay {
    private SHARE_MEDIA channal;
    private String title;
    private String content;
    private String url;
    private String image;

    public SHARE_MEDIA getChannal() {
        return channal;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
