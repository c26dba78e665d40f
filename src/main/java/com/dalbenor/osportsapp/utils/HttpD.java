/*
 * Runs a small embedded HTTP server on the port given at construction, using the supplied context
 * only to start activities. A request to "/ping" gets a plain-text "OK", and a request to
 * "/launch_app" opens StartActivity and also returns "OK". Every other URI goes to NanoHTTPD's
 * default serve.
 */
package com.dalbenor.osportsapp.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalbenor.osportsapp.view.StartActivity;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;

public final class HttpD extends NanoHTTPD {


    private Context mContex;
    public HttpD(Context context,int port) {
        super(port);
        mContex =context;
    }

    @Override
    public Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        Response ret;
        if (TextUtils.equals(uri,"/ping")) {
            ret = newFixedLengthResponse(Response.Status.OK, "text/plain", "OK");
        } else if (TextUtils.equals(uri,"/launch_app")) {
            Intent intent = new Intent(mContex, StartActivity.class);
            // Starting an activity from a context that may not be an Activity requires the
            // new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContex.startActivity(intent);
            ret = newFixedLengthResponse(Response.Status.OK, "text/plain", "OK");
        } else {
            // Unknown paths get whatever the base server returns.
            ret =super.serve(uri, method, headers, parms, files);
        }
        return ret;
    }
}
