/*
 * Base for native plugins. initialize stores the WapView, and execute parses raw arguments into a
 * JSONArray and, unless overridden, reports the action unhandled. excuteOk and excuteError send a
 * JSON result to a page callback.
 */
package com.nornemex.shop.web;

import android.text.TextUtils;

import com.fy.common.utils.GsonUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CordovaPlugin {

    public WapView wapView;

    protected NativeToWebJS callbackJs;


    /**
     * 初始化
     */
    public void initialize(WapView wapView) {
        this.wapView = wapView;
    }

    public boolean execute(String action, String rawArgs, String callbackId) throws JSONException {
        // Throws JSONException when rawArgs is not JSON array text, e.g. "abc".
        JSONArray args = new JSONArray(rawArgs);
        return execute(action, args, callbackId);
    }

    public boolean execute(String action, JSONArray rawArgs, String callbackId) throws JSONException {
        return false;
    }

    public final void excuteError(String action, String rawArgs, String callbackId) {
        if (!TextUtils.isEmpty(callbackId)) {
            // NativeToWebJS is created on first use and then reused by both reply methods.
            if (callbackJs == null) {
                callbackJs = new NativeToWebJS(wapView);
            }
            // LinkedHashMap keeps keys in insertion order, so the JSON reads e.g.
            // {"result":"error","errorMsg":"not find foo","msg":...}; nothing is sent when
            // callbackId is empty.
            Map<String, String> result = new LinkedHashMap<String, String>();
            result.put("result", "error");
            result.put("errorMsg", "not find " + action);
            result.put("msg", rawArgs);
            callbackJs.onNativeToJsMessageAvailable(callbackId, GsonUtils.toJson(result));
        }
    }

    public final void excuteOk(String action, String rawArgs, String callbackId) {
        if (!TextUtils.isEmpty(callbackId)) {
            if (callbackJs == null) {
                callbackJs = new NativeToWebJS(wapView);
            }
            Map<String, String> result = new LinkedHashMap<String, String>();
            result.put("result", "ok");
            result.put("msg", rawArgs);
            callbackJs.onNativeToJsMessageAvailable(callbackId, GsonUtils.toJson(result));
        }
    }
}
