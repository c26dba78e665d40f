/*
 * Checks how shares leave the app: shareToSocial prompts from the page, the page menu,
 * SocialWorker's share calls and its channel dialog. Every path ends in an activity started on the
 * WebActivity, either an ACTION_SEND intent inside an ACTION_CHOOSER or, for mail, an
 * ACTION_SENDTO mailto intent. The sign-in calls report a cancel back to their listener, and the
 * callback screens finish as soon as they open.
 */
package com.sytedex.webx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.dalbenor.osportsapp.wxapi.WXEntryActivity;
import com.nornemex.shop.WebActivity;
import com.sytedex.webx.presenter.SocialWorker;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets its own freshly set up
     * WebActivity.
     */
    private final WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();

    /** The page's prompt through the WebView's own chrome client, as the bridge receives it. */
    private void pageShares(String json) throws Exception {
        WebView view = web.findViewById(R.id.wap_webview);
        // The page is reported as started on DOMAIN, then the share arrives as the URL-encoded
        // arguments of a shareToSocial prompt; idling runs the work the bridge posted.
        shadowOf(view).getWebViewClient().onPageStarted(view, WebActivity.DOMAIN, null);
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "", URLEncoder.encode(json, "utf-8"),
                "gap:[\"sytedexService\",\"shareToSocial\",\"cb\"]", new JsPromptResult(r -> { }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The send intent the last share started, out of its chooser. */
    private static Intent sent(Activity activity) {
        // Asserts that the started activity is a chooser wrapping an ACTION_SEND intent, and
        // returns that inner intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareToSocialSharesToTheChannelOrMails() throws Exception {
        // WEIXIN: the title becomes the subject, the text holds both the content and the URL, and
        // the image URI goes into the clip data.
        pageShares("{\"channal\":\"WEIXIN\",\"title\":\"Tea\",\"content\":\"Green tea\","
                + "\"url\":\"http://127.0.0.1/tea\",\"image\":\"http://127.0.0.1/tea.png\"}");
        Intent send = sent(web);
        assertEquals("Tea", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Green tea") && text.contains("http://127.0.0.1/tea"));
        assertEquals("http://127.0.0.1/tea.png", send.getClipData().getItemAt(0).getUri().toString());

        // EMAIL starts a mailto ACTION_SENDTO with the title and the content only, without a
        // chooser.
        pageShares("{\"channal\":\"EMAIL\",\"title\":\"Tea\",\"content\":\"Green tea\",\"url\":\"http://127.0.0.1/tea\"}");
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Tea", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Green tea", mail.getStringExtra(Intent.EXTRA_TEXT));

        // A channel the app does not know shares nothing.
        pageShares("{\"channal\":\"QQ\",\"title\":\"Tea\",\"url\":\"http://127.0.0.1/tea\"}");
        // Null means no activity was started.
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void menuSharesThePage() {
        Application app = RuntimeEnvironment.getApplication();
        // openWeb starts its intent on the application, and the page is built from that intent.
        WebActivity.openWeb(app, "http://127.0.0.1/shop/tea", null, false, 0, false);
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Menu command 1 shares the page's own URL as the text.
        page.onMenuCmd(1);
        assertEquals("http://127.0.0.1/shop/tea", sent(page).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void socialWorkerSharesTheUrlAndSignInIsCancelled() {
        // A share to SINA still goes through a chooser, with the URL as its text.
        SocialWorker.share(web, "http://127.0.0.1/a", SHARE_MEDIA.SINA);
        assertEquals("http://127.0.0.1/a", sent(web).getStringExtra(Intent.EXTRA_TEXT));

        SocialWorker.selectShareChannal(web, "http://127.0.0.1/b");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's items are clicked by SHARE_MEDIA ordinal; WEIXIN_CIRCLE shares the second
        // URL.
        shadowOf(dialog).clickOnItem(SHARE_MEDIA.WEIXIN_CIRCLE.ordinal());
        assertEquals("http://127.0.0.1/b", sent(web).getStringExtra(Intent.EXTRA_TEXT));

        final List<SHARE_MEDIA> cancelled = new ArrayList<>();
        // cancelled::add compiles as a UMAuthListener, so each sign-in call reports its platform
        // through that one method; the list shows both calls in order.
        UMAuthListener listener = cancelled::add;
        SocialWorker.authVerify(web, SHARE_MEDIA.WEIXIN, listener);
        SocialWorker.getAuthInfo(web, SHARE_MEDIA.SINA, listener);
        assertEquals("[WEIXIN, SINA]", cancelled.toString());
    }

    @Test
    public void callbackScreensOpenAndClose() {
        // Each callback screen finishes during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
    }
}
