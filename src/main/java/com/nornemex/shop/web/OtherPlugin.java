/*
 * Fallback under service id "other": every action sends an error callback naming the action and
 * still returns true.
 */
package com.nornemex.shop.web;

import org.json.JSONException;

public class OtherPlugin extends CordovaPlugin {
    public static final String SERVICE_ID = "other";

    public OtherPlugin() {

    }

    @Override
    public boolean execute(String action, String rawArgs, String callbackId) throws JSONException {
        excuteError(action,rawArgs,callbackId);
        return true;
    }
}
