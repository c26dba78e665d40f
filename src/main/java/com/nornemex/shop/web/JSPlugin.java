/*
 * Receives the page's exec call through a JavaScript interface, unpacks service, action,
 * callbackId and arguments, and hands them to PluginManager.
 */
package com.nornemex.shop.web;

import org.json.JSONArray;
import org.json.JSONException;

public class JSPlugin {

    private PluginManager pluginManager;

    public JSPlugin(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    @android.webkit.JavascriptInterface
    public final void exec(String args) {
        // A four-element JSON array is required; shorter or malformed input raises JSONException,
        // which is logged and the call dropped.
        if(args!=null && args.length()>2){
            try {
                JSONArray res = new JSONArray(args);
                String service = res.getString(0);
                String action = res.getString(1);
                String callbackId = res.getString(2);
                String actionArgs = res.getString(3);
                pluginManager.exec(service, action, callbackId, actionArgs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
