/*
 * Streams the body to a file on the network thread inside parseNetworkResponse, posting a progress
 * update to the main thread after every read. It then returns the File, which RequestCall passes
 * to onResponse.
 */
package com.fy.common.network.callback;

import com.fy.common.network.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the response body to destFileDir/destFileName, reporting progress, and hands the File on.
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            // If the folder still cannot be made, opening the FileOutputStream below throws, and
            // the call ends in onError.
            dir.mkdirs();
        }
        // An existing file of this name is overwritten from the start.
        File file = new File(dir, destFileName);
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buf = new byte[2048];
            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // This is the fraction received so far, e.g. 4096 of 10000 bytes gives 0.4096.
                final float progress = sum * 1.0f / total;
                OkHttpUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
        }
        return file;
    }
}
