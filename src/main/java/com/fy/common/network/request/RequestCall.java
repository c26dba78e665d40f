/*
 * Turns the OtherRequest into an OkHttp Request, queues it on the shared client and relays the
 * result to the Callback. Failures while building, sending or parsing all go through sendError.
 * Both outcomes post onAfter right after the outcome method. Since everything is posted to the
 * main Looper, onBefore, then the outcome, then onAfter arrive in that order.
 */
package com.fy.common.network.request;

import com.fy.common.network.OkHttpUtils;
import com.fy.common.network.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a request without blocking. Every callback arrives on the main thread, and each call ends
 * in exactly one of onResponse and onError; an answer outside 2xx is an error.
 */
public class RequestCall {
    private final OtherRequest okHttpRequest;

    RequestCall(OtherRequest request) {
        this.okHttpRequest = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final int id = okHttpRequest.getId();
        final Request request;
        try {
            request = okHttpRequest.generateRequest();
        } catch (Exception e) {
            // A request that cannot be built never reaches the network and skips onBefore. The
            // call passed to onError is null in that case.
            sendError(null, e, callback, id);
            return;
        }
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, id);
            }
        });
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code is " + response.code());
                    }
                    // Parsing runs on OkHttp's thread, so body reads and file writes stay off the
                    // main thread. An exception thrown by the parser becomes onError.
                    final T result = callback.parseNetworkResponse(response, id);
                    OkHttpUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback, id);
                } finally {
                    // Closing in finally releases the connection on every path. A parser must
                    // therefore read everything it needs before it returns.
                    response.close();
                }
            }
        });
    }

    private static void sendError(final Call call, final Exception e, final Callback<?> callback, final int id) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }
}
