/*
 * Reads the whole body into a String on the network thread, so onResponse gets plain text on the
 * main thread.
 */
package com.fy.common.network.callback;

import okhttp3.Response;

/**
 * Gives the response body as a String.
 */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
