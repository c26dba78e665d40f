/*
 * Tests the bridge between pages in the WebView and native code: the prompt channel, js-call: urls
 * and the JSPlugin JavaScript interface, reached through the helpers of the Pages rule. Each
 * native action answers by loading javascript into the page; js returns the last script and sent
 * splits it into parts that the tests parse as JSON. Besides the bridge itself it covers the stack
 * of page levels, links, device facts, the scanner, the camera with crop and the photo upload to
 * DOMAIN.
 */
package com.nornemex.shop;

import static com.nornemex.shop.Pages.call;
import static com.nornemex.shop.Pages.js;
import static com.nornemex.shop.Pages.next;
import static com.nornemex.shop.Pages.prompt;
import static com.nornemex.shop.Pages.sent;
import static com.nornemex.shop.Pages.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fy.common.config.FilePathConfig;
import com.fy.common.titlebar.ActionBar;
import com.nornemex.shop.web.JSPlugin;
import com.sun.net.httpserver.HttpServer;
import com.sytedex.webx.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/** The page's calls through prompt, js-call: urls and the JSPlugin, and what the page gets back. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Rule
    public final Pages pages = new Pages();

    /**
     * sent[0] must be the event name and sent[1] its JSON payload.
     */
    private static JSONObject message(Activity page, String event) throws Exception {
        String[] sent = sent(page);
        assertEquals(event, sent[0]);
        return new JSONObject(sent[1]);
    }

    @Test
    public void promptJsCallAndJsPluginReachThePluginsAndAnswerWithJson() throws Exception {
        WebActivity page = pages.home();
        ActionBar bar = page.findViewById(R.id.titlebar);
        assertTrue(call(page, "setTitle", "cb1", "Shop of the week"));
        // The bar shows only the first 12 characters, "Shop of the week" becoming "Shop of the ",
        // while msg carries the full text back.
        assertEquals("Shop of the ", bar.getTitleTextView().getText().toString());
        // The callback id names the window function the answer calls.
        assertTrue(js(page).contains("window.cb1('"));
        JSONObject ok = new JSONObject(sent(page)[0]);
        assertEquals("ok", ok.getString("result"));
        assertEquals("Shop of the week", ok.getString("msg"));
        // Quotes of both kinds reach the page inside one single-quoted string, as JSON that parses back.
        call(page, "setTitle", "cb0", "Joe's \"Top\" Deal");
        // Only the two quotes around the argument may be single quotes, so the apostrophe inside
        // must reach the page escaped.
        assertEquals(2, js(page).chars().filter(ch -> ch == '\'').count());
        assertEquals("Joe's \"Top\" Deal", new JSONObject(sent(page)[0]).getString("msg"));

        WebView web = web(page);
        // A js-call: url in the form "js-call:action:argument;" is consumed, returning true, and
        // performs the action.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call:setTitle:Cart;"));
        assertEquals("Cart", bar.getTitleTextView().getText().toString());

        // exec must carry @JavascriptInterface for the page to call it through the WebView.
        assertTrue(JSPlugin.class.getMethod("exec", String.class).isAnnotationPresent(JavascriptInterface.class));
        ((JSPlugin) shadowOf(web).getJavascriptInterface("JSPlugin")).exec("[\"nosuch\",\"go\",\"cb2\",\"{\\\"qty\\\":2}\"]");
        assertTrue(js(page).contains("window.cb2('"));
        JSONObject error = new JSONObject(sent(page)[0]);
        assertEquals("error", error.getString("result"));
        assertEquals("not find nosuch", error.getString("errorMsg"));
        assertEquals("{\"qty\":2}", error.getString("msg"));

        // A malformed gap: message is not handled, so prompt returns false.
        assertFalse(prompt(page, "gap:[broken", "x"));

        // A page off the shop's host, such as one a link led to, gets no native action.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://news.example/today", null);
        call(page, "setTitle", "cb3", "Elsewhere");
        assertEquals("Cart", bar.getTitleTextView().getText().toString());
        assertFalse(js(page).contains("cb3"));
    }

    @Test
    public void pagesOpenThroughTheBridgeAndCloseByLevel() throws Exception {
        WebActivity home = pages.home();
        call(home, "popupPageFromUrlString", "", "http://127.0.0.1:1/a");
        // The opening page is told through pageAppear with result 1.
        assertEquals(1, message(home, "pageAppear").getInt("result"));
        Intent toA = next();
        assertEquals(WebActivity.class.getName(), toA.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/a", toA.getStringExtra("url"));
        WebActivity a = pages.open(WebActivity.class, toA);

        call(a, "navPushPageFromJsonString", "", "{\"webId\":\"press\",\"url\":\"http://127.0.0.1:1/p\"}");
        Intent toB = next();
        assertEquals(PressWebActivity.class.getName(), toB.getComponent().getClassName());
        WebActivity b = pages.open(PressWebActivity.class, toB);
        call(b, "navPushPageFromJsonString", "", "{\"webId\":\"video\",\"url\":\"http://127.0.0.1:1/v\"}");
        Intent toC = next();
        assertEquals(VideoWebActivity.class.getName(), toC.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/v", toC.getStringExtra("url"));
        WebActivity c = pages.open(VideoWebActivity.class, toC);

        // Popping to level 1 from c closes only c, a and b stay, and home.level falls to 2.
        call(c, "navPopPageToLevel", "", "1");
        assertTrue(c.isFinishing());
        pages.destroyFinished();
        assertFalse(a.isFinishing() || b.isFinishing());
        assertEquals(2, home.level);

        call(b, "navPushPageFromJsonString", "", "{\"webId\":\"video\",\"url\":\"http://127.0.0.1:1/v\"}");
        // Popping to level 2 from a new video page above b closes both, leaving home.level at 1.
        call(pages.open(VideoWebActivity.class, next()), "navPopPageToLevel", "", "2");
        pages.destroyFinished();
        assertTrue(b.isDestroyed());
        assertFalse(a.isFinishing());
        assertEquals(1, home.level);

        // A page the user closes lowers the count of the pages below it by one.
        call(a, "popupPageFromUrlString", "", "http://127.0.0.1:1/d");
        // Closing d brings a to 0 and home to 1, the level home had before d opened.
        call(pages.open(WebActivity.class, next()), "close", "", "");
        pages.destroyFinished();
        assertEquals(0, a.level);
        assertEquals(1, home.level);
        // navPopRootPage finishes a but never home.
        call(a, "navPopRootPage", "", "");
        assertTrue(a.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void linksBrowserScannerAndDeviceFactsReachTheirEnds() throws Exception {
        WebActivity page = pages.home();
        WebView web = web(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link with target=_blank is consumed and opens a new page with that url; a plain link
        // returns false, loads in place and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:1/b?target=_blank"));
        assertEquals("http://127.0.0.1:1/b?target=_blank", next().getStringExtra("url"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:1/c"));
        assertNull(next());
        call(page, "browseUrl", "", "http://127.0.0.1:1/d");
        Intent browse = next();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:1/d"), browse.getData());

        call(page, "getAppInfo", "", "");
        JSONObject info = message(page, "getAppInfo");
        // 99 is the success code here, against 10 for a cancelled scan below.
        assertEquals(99, info.getInt("customeCode"));
        JSONObject device = info.getJSONObject("data");
        assertEquals("android", device.getString("deviceType"));
        assertEquals(page.getPackageName(), device.getString("appName"));
        assertEquals(Build.VERSION.RELEASE, device.getString("OSVersion"));
        call(page, "getAppVersion", "", "");
        JSONObject version = message(page, "getAppVersion").getJSONObject("data");
        assertEquals("1.0", version.getString("buildVersion"));
        assertEquals(page.getPackageName(), version.getString("bundleId"));

        // An empty scan value counts as cancel: code 10 and "cancel" in message instead of data.
        for (String value : new String[]{"QR-42", ""}) {
            call(page, "scanQRCode", "", "");
            ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
            assertEquals("com.summi.scan", scan.intent.getAction());
            HashMap<String, String> code = new HashMap<>();
            code.put("VALUE", value);
            ArrayList<HashMap<String, String>> codes = new ArrayList<>();
            codes.add(code);
            // The scanner's answer is a list of maps whose VALUE entry holds the code.
            shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", (Serializable) codes));
            JSONObject answer = message(page, "scanQRCode");
            assertEquals(value.isEmpty() ? 10 : 99, answer.getInt("customeCode"));
            assertEquals(value.isEmpty() ? "cancel" : "QR-42", answer.getString(value.isEmpty() ? "message" : "data"));
        }

        // With no app for a link or a browsed url, the page stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:1/e?target=_system"));
        call(page, "browseUrl", "", "http://127.0.0.1:1/f");
        assertFalse(page.isFinishing());
    }

    /**
     * Writes a 64 by 64 JPEG at the Uri's path, making the parent folders first.
     */
    private static void photo(Uri uri) throws IOException {
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static String selectedPath(Activity page) throws Exception {
        JSONArray paths = new JSONArray(message(page, "selectPhoto").getString("data"));
        assertEquals(1, paths.length());
        return paths.getString(0);
    }

    @Test
    public void cameraPhotoIsCroppedOrScaledAndReachesThePage() throws Exception {
        WebActivity page = pages.home();
        ShadowActivity shadow = shadowOf(page);
        call(page, "takePhotoFromCamera", "", "");
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        photo(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // After the camera result a crop is started, writing to its own output Uri, and that path
        // reaches the page.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(cropped);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(cropped.getPath(), selectedPath(page));

        // No crop app: the photo is scaled at once and that file reaches the page.
        call(page, "takePhotoFromCamera", "", "");
        camera = shadow.getNextStartedActivityForResult();
        photo(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // With no crop activity resolvable, the photo is scaled at once into the small image
        // folder, and no second activity is started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNull(shadow.getNextStartedActivityForResult());
        String scaled = selectedPath(page);
        assertTrue(scaled, !scaled.equals(cropped.getPath()) && scaled.startsWith(FilePathConfig.getSmallImagePath())
                && new File(scaled).length() > 0);
    }

    /**
     * The upload answers asynchronously, so js is polled for a new script for up to about 10 s.
     */
    private static JSONObject upload(Activity page, String args) throws Exception {
        String before = js(page);
        call(page, "uploadPhotosToServer", "", args);
        for (int i = 0; i < 500 && js(page).equals(before); i++) {
            Thread.sleep(20);
        }
        return message(page, "uploadPhotosToServer");
    }

    @Test
    public void uploadPostsTheFilesToDomainAndTheAnswerReachesThePage() throws Exception {
        StringBuffer seen = new StringBuffer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records method, URI and body of each request, then answers 200 with "stored:1".
        server.createContext("/", exchange -> {
            seen.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI()).append('\n')
                    .append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "stored:1".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String domain = WebActivity.DOMAIN;
        WebActivity.DOMAIN = "http://127.0.0.1:" + server.getAddress().getPort() + "/android";
        try {
            WebActivity page = pages.home();
            File photo = File.createTempFile("shop", ".jpg");
            Files.write(photo.toPath(), "JPEG-BYTES".getBytes(StandardCharsets.UTF_8));
            // A missing file is skipped, so only the real photo is posted, in a part named File.
            String args = new JSONArray().put(photo.getPath()).put("/no/such.jpg").toString();
            JSONObject answer = upload(page, args);
            assertEquals(99, answer.getInt("customeCode"));
            assertEquals("stored:1", answer.getString("data"));
            String request = seen.toString();
            // The upload posts to DOMAIN's own path, /android.
            assertTrue(request, request.startsWith("POST /android\n"));
            assertTrue(request, request.contains("name=\"File\"; filename=\"" + photo.getName() + "\"")
                    && request.contains("JPEG-BYTES") && !request.contains("such.jpg"));

            server.stop(0);
            // With the server stopped the page gets code -1.
            assertEquals(-1, upload(page, args).getInt("customeCode"));
        } finally {
            // Restores DOMAIN even when an assertion fails, so later tests are not left on this
            // server's port.
            WebActivity.DOMAIN = domain;
            server.stop(0);
        }
    }
}
