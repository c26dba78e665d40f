package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's SHARE_MEDIA: the channels this app shares to. Pages send
 * them by name.
 */
public enum SHARE_MEDIA {
    /**
     * The SDK's enum has more values, such as QQ and QZONE.
     */
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    EMAIL
}
