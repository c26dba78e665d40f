/*
 * Tests WebActivity as a user and its page would drive it, all through the Pages rule. Synthetic
 * touch events on the PullToRefreshWebView check the pull-to-refresh threshold. Toggling the
 * network checks the error view and its reload button, the file chooser's result is passed back to
 * the WebView callback, and the back key goes through history, the page's pageBack event and the
 * push page's return to home.
 */
package com.nornemex.shop;

import static com.nornemex.shop.Pages.HOME;
import static com.nornemex.shop.Pages.js;
import static com.nornemex.shop.Pages.next;
import static com.nornemex.shop.Pages.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.nornemex.shop.pullrefresh.PullToRefreshWebView;
import com.sytedex.webx.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The page's shell: pull to refresh, the error view, the file chooser and the back key. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Gives each test a connected network and a loopback DOMAIN, and closes the opened pages
     * afterwards.
     */
    @Rule
    public final Pages pages = new Pages();

    /**
     * Down at y 10, two moves to half and all of dy, then up, 10 ms apart; for dy 300 the y values
     * are 10, 160, 310 and 310.
     */
    private static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {10, 10 + dy / 2, 10 + dy, 10 + dy};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 10, ys[i], 0));
        }
    }

    private static void back(Activity page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pullDownAtTheTopPastTheThresholdReloads() {
        WebActivity page = pages.home();
        WebView web = web(page);
        PullToRefreshWebView ptr = (PullToRefreshWebView) web.getParent();
        // Marks the last loaded URL with a known value, so a reload shows up as HOME replacing it.
        web.loadUrl("javascript:void(0)");
        // With the page scrolled 50 down, even a 300 pull must leave the URL alone.
        web.scrollTo(0, 50);
        pull(ptr, 300);
        web.scrollTo(0, 0);
        // At the top, a 60 pull stays below the threshold and loads nothing.
        pull(ptr, 60);
        assertEquals("javascript:void(0)", js(page));
        pull(ptr, 300);
        assertEquals(HOME, js(page));
        // After a reload the WebView stays shifted down until onPageFinished puts it back at 0.
        assertTrue(web.getTranslationY() > 0);
        shadowOf(web).getWebViewClient().onPageFinished(web, HOME);
        assertEquals(0f, web.getTranslationY(), 0f);
    }

    @Test
    public void networkOffShowsTheErrorViewAndReloadBringsThePageBack() {
        // Turned off before the page opens, so the first load finds no network.
        Pages.network(false);
        WebActivity page = pages.home();
        View error = page.findViewById(R.id.network_exception);
        View panel = page.findViewById(R.id.wap_panel);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        // Nothing was loaded while offline.
        assertNull(js(page));
        page.findViewById(R.id.butn_reload).performClick();
        // Reloading while still offline keeps the error view.
        assertEquals(View.VISIBLE, error.getVisibility());

        Pages.network(true);
        page.findViewById(R.id.butn_reload).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(HOME, js(page));
    }

    @Test
    public void fileChosenForAnInputReachesThePage() throws Exception {
        WebActivity page = pages.home();
        WebView web = web(page);
        // A one-slot array, because the lambda can only assign into an effectively final variable.
        Uri[][] chosen = new Uri[1][];
        // True means the activity took over the file request and will answer through the callback.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File file = File.createTempFile("pick", ".txt");
        // A RESULT_OK answer whose data is one file URI reaches the callback as a one-element
        // array.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(1, chosen[0].length);
        assertEquals(Uri.fromFile(file), chosen[0][0]);
    }

    @Test
    public void backGoesBackInHistoryElseAsksThePageWhoseFallbackCloses() {
        WebActivity page = pages.home();
        WebView web = web(page);
        // With history, back calls goBack once.
        shadowOf(web).setCanGoBack(true);
        back(page);
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // Without history the page gets appCall.trigger('pageBack'), and the activity stays open
        // until the page answers.
        shadowOf(web).setCanGoBack(false);
        back(page);
        String js = js(page);
        assertTrue(js, js.startsWith("javascript:") && js.contains("appCall.trigger('pageBack')"));
        assertFalse(page.isFinishing());
        // Cuts out gap:[...] from the sent script, from just after its opening quote up to and
        // including the ].
        String gap = js.substring(js.indexOf("'gap:") + 1, js.indexOf("]'") + 1);
        // Prompting with that gap, as the page's fallback does, makes the activity finish.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, HOME, "", gap, new JsPromptResult(r -> { }));
        assertTrue(page.isFinishing());

        // On a push page, back starts a WebActivity entry page on DOMAIN with an rnd query and
        // finishes the push page.
        PushWebActivity push = pages.open(PushWebActivity.class, PushWebActivity.getPushWebIntent(page, "http://127.0.0.1:1/push"));
        back(push);
        Intent home = next();
        assertEquals(WebActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getStringExtra("url").startsWith(WebActivity.DOMAIN + "?rnd="));
        assertTrue(home.getBooleanExtra("isEntry", false));
        assertTrue(push.isFinishing());
    }
}
