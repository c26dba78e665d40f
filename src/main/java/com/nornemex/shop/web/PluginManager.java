/*
 * Routes script calls from the web page to native plugins, keyed by service name. The constructor
 * registers two entries: "sytedexService" for the activity plugin and "other" as the fallback.
 * exec moves to the UI thread and refuses pages that isShopPage rejects. It then looks up the
 * service, and getPlugin asks the matching entry to create a plugin for the owning WapView on
 * every lookup. Both an unknown service and a plugin whose execute returns false are handed to
 * "other", so that entry must stay registered.
 */
package com.nornemex.shop.web;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;

public class PluginManager {
    private static String TAG = PluginManager.class.getSimpleName();

    /**
     * Keyed by service name, so adding a second entry with the same name replaces the first.
     */
    private final HashMap<String, PluginEntry> entries = new HashMap<String, PluginEntry>();

    /**
     * Set only by the constructor, so init registers the built-in entries exactly once.
     */
    private boolean firstRun;

    /**
     * Supplies the activity for the UI thread and the page check in exec; clearWebView sets it to
     * null, and exec needs it non-null.
     */
    private WapView app;

    public PluginManager(WapView app) {
        firstRun = true;
        this.app = app;
        init();
    }

    /**
     * Registers the built-in plugins on first run.
     */
    private void init() {
        if (this.firstRun) {
            //activity plugin
            PluginEntry activityEntry = new PluginEntry("sytedexService", ActivityPlugin.class.getName());
            this.addService(activityEntry);

            PluginEntry otherEntry = new PluginEntry("other", OtherPlugin.class.getName());
            this.addService(otherEntry);
            this.firstRun = false;
        }
    }

    /**
     * Add a plugin entry.
     *
     * @param entry
     */
    public void addService(PluginEntry entry) {
        // Replaces any entry already stored under the same service name.
        this.entries.put(entry.service, entry);
    }

    /**
     * 查找请求plugin，执行命令
     *
     * @param service       The name of the service.
     * @param action        Action to be run in plugin
     * @param callbackId    The callback id used when calling back into JavaScript.
     * @param rawArgs       The arguments passed to the exec
     */
    public void exec(final String service, final String action, final String callbackId, final String rawArgs) {
        // The page check runs inside the posted task, so it sees the page shown when the task
        // runs, not when exec was called.
        app.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pages off the shop's own host get no native actions.
                if (app.isShopPage())
                    execHelper(service, action, callbackId, rawArgs);
            }
        });
    }

    /**
     * 查找请求plugin，执行命令
     *
     * @param service       The name of the service.
     * @param action        Action to be run in plugin
     * @param callbackId    The callback id used when calling back into JavaScript.
     * @param rawArgs       The arguments passed to the exec
     */
    private void execHelper(final String service, final String action, final String callbackId, final String rawArgs) {
        // Unknown services and unhandled actions fall back to the "other" plugin
        CordovaPlugin plugin = this.getPlugin(service);
        // For an unknown service, the "other" plugin receives the service name in place of the
        // action.
        if (plugin == null) {
            Log.d(TAG, "exec() call to unknown plugin: " + service);

            CordovaPlugin other = this.getPlugin("other");
            try {
                other.execute(service, rawArgs, callbackId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A false result means the plugin did not handle the action; the same action, args
                // and callback id then go to "other".
                boolean retValue = plugin.execute(action, rawArgs, callbackId);
                if (!retValue) {
                    CordovaPlugin other = this.getPlugin("other");
                    other.execute(action, rawArgs, callbackId);
                }
            } catch (JSONException e) {
                // A JSONException from either the plugin or the "other" fallback lands here and is
                // reported through the first plugin's excuteError.
                plugin.excuteError(action, rawArgs, callbackId);
            }
        }
    }

    /**
     * 获取插件
     *
     * @param service
     * @return
     */
    public CordovaPlugin getPlugin(String service) {
        // Returns null for a name that was never registered; execHelper takes that as the signal
        // to use "other".
        PluginEntry entry = this.entries.get(service);
        if (entry == null) {
            return null;
        }
        return entry.createPlugin(this.app);
    }

    public void clearWebView() {
        app = null;
    }

}
