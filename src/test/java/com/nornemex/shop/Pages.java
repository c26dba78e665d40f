/*
 * Provides a JUnit rule for Robolectric tests that opens WebActivity pages, acts for the page's
 * JavaScript, and reads back what the app sent to it. before() turns the network on and points
 * WebActivity.DOMAIN at loopback. after() restores the domain and destroys every page that open()
 * recorded. Static helpers reach the activity's WebView through R.id.wap_webview: prompt and call
 * go in through the installed chrome client, and js and sent read the last URL the WebView was
 * asked to load.
 */
package com.nornemex.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.sytedex.webx.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Opens pages with the network on, drives them as their page would, and closes them after the test. */
class Pages extends ExternalResource {
    /**
     * Port 1 on loopback; tests compare this value with the WebView's last loaded URL.
     */
    static final String HOME = "http://127.0.0.1:1/home";
    static final String SERVICE = "sytedexService";

    /**
     * Every controller that open() built, in opening order; after() walks it newest first.
     */
    private final List<ActivityController<? extends WebActivity>> opened = new ArrayList<>();
    /**
     * Read when the rule is constructed, before before() changes the static field, so after() can
     * put the app's own domain back.
     */
    private final String domain = WebActivity.DOMAIN;

    /** The network is on, and the shop is on the host of the pages, this machine. */
    @Override
    protected void before() {
        network(true);
        WebActivity.DOMAIN = "http://127.0.0.1:1/android";
    }

    @Override
    protected void after() {
        WebActivity.DOMAIN = domain;
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Pages already destroyed by a test or by destroyFinished are skipped.
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).destroy();
            }
        }
    }

    /** Destroys the finished pages as Android does, until no finished page is left. */
    void destroyFinished() {
        // Each pass destroys every finishing page, and another pass follows whenever one was
        // destroyed, so a page that starts finishing during another's teardown is still caught;
        // the loop ends after a pass that destroyed nothing.
        for (boolean more = true; more; ) {
            more = false;
            for (ActivityController<? extends WebActivity> page : opened) {
                if (page.get().isFinishing() && !page.get().isDestroyed()) {
                    page.pause().stop().destroy();
                    more = true;
                }
            }
        }
    }

    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // On gives a connected wifi network; off leaves no active network, so getActiveNetworkInfo
        // returns null.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    <T extends WebActivity> T open(Class<T> kind, Intent intent) {
        // setup() takes the activity through create, start and resume, so the WebView and its
        // clients exist before the test drives them.
        ActivityController<T> controller = Robolectric.buildActivity(kind, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    WebActivity home() {
        return open(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", HOME).putExtra("isEntry", true));
    }

    static WebView web(Activity page) {
        return page.findViewById(R.id.wap_webview);
    }

    /** The page's prompt(args, "gap:[service,action,callbackId]"). */
    static boolean prompt(Activity page, String gap, String args) {
        WebView web = web(page);
        // The JsPromptResult drops whatever the app confirms; the return value tells whether the
        // chrome client took the prompt.
        return shadowOf(web).getWebChromeClient().onJsPrompt(web, HOME, args, gap, new JsPromptResult(r -> { }));
    }

    /** A page action on the app's service, as the page's prompt calls it. */
    static boolean call(Activity page, String action, String callbackId, String args) {
        // For example, call(page, "print", "cb", args) prompts with
        // gap:["sytedexService","print","cb"].
        return prompt(page, "gap:[\"" + SERVICE + "\",\"" + action + "\",\"" + callbackId + "\"]", args);
    }

    static String js(Activity page) {
        // Idling runs loadUrl calls the app posted to the main looper; the result is null when
        // nothing was loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    /** The quoted arguments of the last javascript call the page got: [json] or [event, json]. */
    static String[] sent(Activity page) {
        String js = js(page);
        // Reads the single-quoted JavaScript strings as the page does: a backslash escapes the next character.
        String[] parts = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')")).split("','", 2);
        for (int i = 0; i < parts.length; i++) {
            // Each backslash pair becomes its second character, so \' turns back into '.
            parts[i] = parts[i].replaceAll("\\\\(.)", "$1");
        }
        return parts;
    }

    static Intent next() {
        // Pops the next activity started through the application; null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
