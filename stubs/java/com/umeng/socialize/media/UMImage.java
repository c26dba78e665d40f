package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's UMImage: an image named by its url.
 */
public class UMImage {
    private final String url;

    /**
     * The SDK also builds images from a File, Bitmap or resource id.
     */
    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
