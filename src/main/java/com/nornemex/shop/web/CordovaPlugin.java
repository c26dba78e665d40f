package com.nornemex.shop.web;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public WapView wapView;

    protected NativeToWebJS callbakJs;


    /**
     * 初始化
     */
    public void initialize(WapView wapView) {
        this.wapView = wapView;
    }

    public boolean execute(String action, String rawArgs, String callbackId) throws JSONException {
        JSONArray args = new JSONArray(rawArgs);
        return execute(action, args, callbackId);
    }

    public boolean execute(String action, JSONArray rawArgs, String callbackId) throws JSONException {
        return false;
    }

    public final void excuteError(String action, String rawArgs, String callbackId) {
        if (!TextUtils.isEmpty(callbackId)) {
            if (callbakJs == null) {
                callbakJs = new NativeToWebJS(wapView);
            }
            String result = "{\"result\":\"error\",\"errorMsg\":\"not find " + action + "\",\"msg\":\"" + rawArgs + "\"}";
            callbakJs.onNativeToJsMessageAvailable(callbackId, result);
        }
    }

    public final void excuteOk(String action, String rawArgs, String callbackId) {
        if (!TextUtils.isEmpty(callbackId)) {
            if (callbakJs == null) {
                callbakJs = new NativeToWebJS(wapView);
            }
            String result = "{\"result\":\"ok\",\"msg\":\"" + rawArgs + "\"}";
            callbakJs.onNativeToJsMessageAvailable(callbackId, result);
        }
    }
}
