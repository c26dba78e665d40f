/*
 * Maps a service name to a plugin class loaded by name. The plugin is built lazily, bound to a
 * WapView, and cached for later calls.
 */
package com.nornemex.shop.web;

/**
 * A service name and the plugin class that answers it. The plugin is made on first use and the
 * same one is handed back afterwards.
 */
public class PluginEntry {

    public final String service;

    private final String pluginClass;

    private CordovaPlugin plugin;

    public PluginEntry(String service, String pluginClass) {
        this.service = service;
        this.pluginClass = pluginClass;
    }

    public CordovaPlugin createPlugin(WapView wapView) {
        if (plugin == null) {
            try {
                // This needs a public no-argument constructor. If lookup or construction fails,
                // the trace is printed, null is returned, and the next call tries again.
                plugin = (CordovaPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                plugin.initialize(wapView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return plugin;
    }
}
