/*
 * Defines the hooks that RequestCall drives: onBefore before the request is sent, inProgress
 * during a download, then either onResponse or onError, and onAfter last. Subclasses must supply
 * only the parser and the two outcome methods.
 */
package com.fy.common.network.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives a call's events on the main thread. parseNetworkResponse runs on the network thread.
 */
public abstract class Callback<T> {
    public void onBefore(Request request, int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    public void onAfter(int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
