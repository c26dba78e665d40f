/*
 * Builds the image folder paths from the external storage root each time they are asked for.
 * Nothing here creates the folders.
 */
package com.fy.common.config;

import android.os.Environment;

import java.io.File;

/**
 * Image folders on external storage, under the same sytedex folder that PrintWorker uses. Each path
 * ends with a separator.
 */
public class FilePathConfig {

    private static String getRootPath() {
        // The root path already ends with a separator, so callers can append a name directly, e.g.
        // getSmallImagePath() + name + "_0.jpg".
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sytedex" + File.separator;
    }

    public static String getLargeImagePath() {
        return getRootPath() + "image" + File.separator + "large" + File.separator;
    }

    public static String getSmallImagePath() {
        return getRootPath() + "image" + File.separator + "small" + File.separator;
    }
}
