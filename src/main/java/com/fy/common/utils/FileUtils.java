/*
 * Writes bytes to external storage, makes unique-looking file names, and turns file or content
 * Uris into file paths, logging failures through FLog.
 */
package com.fy.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileUtils {

    private static final Random random = new Random();

    /**
     * Writes data to dir/name on external storage, creating the folder.
     */
    public static boolean writeFile(Context context, byte[] data, String dir, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // The result is not checked. If the folder cannot be made, the stream below throws and the
        // method answers false.
        folder.mkdirs();
        // FileOutputStream truncates an existing file of the same name.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
            return true;
        } catch (Exception e) {
            FLog.e("writeFile " + e);
            return false;
        }
    }

    public static String getTempFileName() {
        // This is a 17-digit timestamp followed by 0 to 999 without padding, so names run from 18
        // to 20 characters. Two calls in the same millisecond can still collide.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + random.nextInt(1000);
    }

    /**
     * The file path behind a file or content Uri, or null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] columns = {MediaStore.MediaColumns.DATA};
            // Try-with-resources accepts a null cursor, and the check below covers that case. Any
            // other scheme, no row, or an error all fall through to null.
            try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(columns[0]));
                }
            } catch (Exception e) {
                FLog.e("getPath " + e);
            }
        }
        return null;
    }
}
