package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK's UMAuthListener. The stand-in signs in to no platform, so
 * its only answer is a cancel.
 */
public interface UMAuthListener {
    /**
     * The SDK's listener also has onStart, onComplete and onError.
     */
    void onCancel(SHARE_MEDIA platform);
}
