/*
 * Does all decoding, drawing and saving on a new background thread for each call, then posts a
 * single onMark to the main thread once every path has been handled. All images in one call get
 * the same time stamp and the same base name, and the index keeps their file names apart.
 */
package com.fy.common.pictrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.fy.common.config.FilePathConfig;
import com.fy.common.utils.ImageUtils;
import com.fy.common.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片水印处理：在图片右下角写上当前时间，另存到小图目录，再把新图片的地址交给回调
 */
public class ImageWaterMarkHandler {
    /**
     * Watermarked copies are bounded to this size on both sides.
     */
    private static final int MAX_SIZE = 1280;

    public interface OnAddWaterMarkListener {
        /**
         * Runs on the main thread with the paths of the marked copies, in the order given; images
         * that cannot be read or written are left out.
         */
        void onMark(List<String> lists);
    }

    public static void mark(Context context, String path, OnAddWaterMarkListener listener) {
        // The single-path form is just the list form with one element, so the listener still
        // receives a list.
        mark(context, Collections.singletonList(path), listener);
    }

    public static void mark(Context context, final List<String> paths, final OnAddWaterMarkListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> marked = new ArrayList<String>();
                String time = TimeUtil.getDateFromTimeStamp(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                String name = ImageUtils.getTempFileName();
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    // Null or missing paths are skipped, but i still counts them. For example,
                    // paths [a, missing, c] give the files _0 and _2.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    Bitmap bitmap = ImageUtils.decodeFile(path, MAX_SIZE, MAX_SIZE);
                    if (bitmap == null) {
                        continue;
                    }
                    // Canvas needs a mutable bitmap. When decoding returned an immutable one, the
                    // text is drawn on a mutable ARGB_8888 copy instead.
                    Bitmap copy = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(copy);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.WHITE);
                    // Text size follows the image width, e.g. 1000 px gives 40. It never drops
                    // below 12, so a 250 px image gets 12 rather than 10.
                    paint.setTextSize(Math.max(12, copy.getWidth() / 25));
                    paint.setShadowLayer(2, 1, 1, Color.BLACK);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // With right alignment, x is the right edge of the text. The stamp's right
                    // edge and baseline therefore sit half a text size in from the right and
                    // bottom edges.
                    float margin = paint.getTextSize() / 2;
                    canvas.drawText(time, copy.getWidth() - margin, copy.getHeight() - margin, paint);
                    // The index keeps names apart when several images are marked at once.
                    String out = FilePathConfig.getSmallImagePath() + name + "_" + i + ".jpg";
                    try {
                        // The JPEG is written at quality 90. When the save fails, its path is left
                        // out of the result.
                        ImageUtils.saveImage(out, copy, 90, "jpg");
                        marked.add(out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Both bitmaps are recycled whether or not the save worked, which frees memory
                    // before the next image is decoded.
                    ImageUtils.recycleBitmap(copy);
                    ImageUtils.recycleBitmap(bitmap);
                }
                // This is posted once, after the loop, so the listener runs even when nothing was
                // marked and then receives an empty list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMark(marked);
                    }
                });
            }
        }).start();
    }
}
