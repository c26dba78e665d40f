/*
 * Every builder's call runs on the single static client held here, so all requests share its
 * connection pool and settings. get() and post() each return a fresh builder.
 */
package com.fy.common.network;

import android.os.Handler;
import android.os.Looper;

import com.fy.common.network.builder.GetBuilder;
import com.fy.common.network.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP client: one shared OkHttpClient, and the main-thread delivery of
 * callbacks.
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static void runOnMain(Runnable runnable) {
        // A new Handler on each call is enough: all of them post to the main Looper, and runnables
        // posted there run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
