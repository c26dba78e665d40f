/*
 * Reads images from files, shrinks them, and writes them back as JPEG or PNG. It also frees
 * bitmaps once they are no longer needed. compressBitmap relies on decodeFile for the size limit
 * and on recycleBitmap to release the decoded copy.
 */
package com.fy.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static String getTempFileName() {
        return FileUtils.getTempFileName();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are ignored, so calling this twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Rewrites the file as a JPEG within maxWidth by maxHeight, lowering the quality until it is at
     * most maxKB.
     */
    public static void compressBitmap(String path, int maxKB, int maxWidth, int maxHeight) throws IOException {
        Bitmap bitmap = decodeFile(path, maxWidth, maxHeight);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops in steps of 10 and stops at 10 even if the file is still too big. For
        // example, with maxKB 200 the limit is 204800 bytes. Sizes of 500 KB at 100, 300 KB at 90
        // and 190 KB at 80 stop the loop at 80.
        while (out.size() > maxKB * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The JPEG bytes are already in out, so the bitmap can be freed before the file is
        // overwritten.
        recycleBitmap(bitmap);
        try (FileOutputStream file = new FileOutputStream(path)) {
            out.writeTo(file);
        }
    }

    public static Bitmap getBitmapByPath(String path) {
        // Decodes at full size and answers null when the file cannot be read.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file scaled down, keeping its ratio, to fit within width by height.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In bounds-only mode only outWidth and outHeight are filled. An unreadable file leaves
        // them negative, so the loop below never runs.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles only while half the image still covers the target in both
        // directions. For 4000x3000 into 1000x1000, sample 2 gives 2000x1500, and 4 would give 750
        // rows (under 1000), so it stays at 2.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio fits both sides. Continuing the example, min(0.5, 0.667) turns
        // 2000x1500 into 1000x750. A scale of 1 or more is left alone, so images are never
        // enlarged.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1) {
            // Math.max keeps each side at least 1 pixel for very thin images.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            recycleBitmap(bitmap);
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Saves the bitmap to path as "png", or otherwise as JPEG.
     */
    public static void saveImage(String path, Bitmap bitmap, int quality, String format) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap for " + path);
        }
        File parent = new File(path).getParentFile();
        // A bare file name has no parent, so nothing is created for it.
        if (parent != null) {
            parent.mkdirs();
        }
        // The format check ignores case. The PNG encoder ignores quality.
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(compressFormat, quality, out);
        }
    }

    /**
     * Scales the bitmap to the given width, keeping its ratio.
     */
    public static Bitmap zoomBitmapNo(Bitmap bitmap, int width) {
        // The height follows the width ratio and is rounded. For example, 800x600 at width 400
        // gives 300.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
