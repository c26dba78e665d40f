/*
 * Keeps one process-wide loader whose fixed-size thread pool decodes images scaled to the view's
 * width and posts each bitmap back to the main thread. Task order comes from the queue's offer:
 * once every thread is busy, the executor queues new work through offer. Under LIFO, new work
 * therefore goes to the head, and the cells requested last load first.
 */
package com.fy.common.pictrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.fy.common.utils.ImageUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本地图片加载类：在后台线程按比例解码图片，再在主线程设置到 ImageView 上
 */
public class SdcardImageLoader {
    /**
     * FIFO loads in request order; LIFO loads the latest request first (the cells now on screen).
     */
    public enum Type {
        FIFO, LIFO
    }

    private static SdcardImageLoader instance;
    private final ThreadPoolExecutor executor;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SdcardImageLoader(int threadCount, final Type type) {
        BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                // The pool takes tasks from the head, so offerFirst makes the newest task the next
                // one to run.
                return type == Type.LIFO ? offerFirst(runnable) : offerLast(runnable);
            }
        };
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // threadCount and no task is rejected.
        executor = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
    }

    /**
     * The first call fixes the thread count and the order; later calls return the same loader.
     */
    public static synchronized SdcardImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new SdcardImageLoader(threadCount, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        // The tag marks the path the view wants now; a recycled view drops an older path's bitmap.
        imageView.setTag(path);
        // Clearing the image first keeps a recycled view from showing the previous cell's picture
        // while this one decodes.
        imageView.setImageBitmap(null);
        int width = imageView.getWidth();
        // The width is 0 before layout, so a third of the screen width is used instead, e.g. 360
        // on a screen 1080 px wide.
        final int size = width > 0 ? width : imageView.getResources().getDisplayMetrics().widthPixels / 3;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtils.decodeFile(path, size, size);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This also runs when decoding failed, and a null bitmap then leaves the
                        // view empty.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
