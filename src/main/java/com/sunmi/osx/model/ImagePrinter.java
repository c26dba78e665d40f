/*
 * Carries one image print instruction. The url names its source, and PrintWorker attaches the
 * decoded bitmap before work sends it to the printer service along with the shared callback.
 */
package com.sunmi.osx.model;

import android.graphics.Bitmap;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class ImagePrinter implements Worker {
    private String url;// url	String	true	图片地址, http:// 下载, 否则为本地文件
    /**
     * Set by PrintWorker once the image has loaded; transient, so it is never read from JSON.
     */
    private transient Bitmap bitmap;

    public String getUrl() {
        return url;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * An image that failed to load (no bitmap) is skipped silently; remote errors are only logged.
     */
    @Override
    public void work(IWoyouService woyouService, ICallback callback) {
        if (woyouService != null && bitmap != null){
            try {
                woyouService.printBitmap(bitmap,callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
