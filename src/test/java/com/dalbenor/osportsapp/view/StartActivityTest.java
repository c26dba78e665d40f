/*
 * Runs the splash screen, StartActivity, under Robolectric against a local HTTP server that serve
 * starts by reflection from the package-less ShopServer class, and points WebActivity.DOMAIN at
 * that server for each test. The looper helpers advance the main looper in 20 ms steps alongside
 * real sleeps, because the network replies and the countdown come in real time while the looper's
 * clock is simulated. Each test builds the activity and waits for the advert to appear or to fail.
 * It then reads the next started activity through assertHomeOpened, which also requires that
 * StartActivity is finishing.
 */
package com.dalbenor.osportsapp.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenor.osportsapp.R;
import com.nornemex.shop.WebActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Captured before any test runs so that tearDown can restore the static DOMAIN, which serve
     * overwrites; otherwise later tests in the same JVM would keep aiming at a stopped port.
     */
    private final String defaultDomain = WebActivity.DOMAIN;
    private HttpServer server;
    private StartActivity start;

    @Before
    public void setUp() throws Exception {
        serve(new File("stubs/server/www"));
    }

    @After
    public void tearDown() {
        server.stop(0);
        WebActivity.DOMAIN = defaultDomain;
    }

    private void serve(File folder) throws Exception {
        // ShopServer (stubs/server) has no package, so a packaged class reaches it by name.
        server = (HttpServer) Class.forName("ShopServer").getMethod("start", int.class, File.class).invoke(null, 0, folder);
        WebActivity.DOMAIN = "http://127.0.0.1:" + server.getAddress().getPort() + "/android";
    }

    private static ShadowLooper main() {
        return shadowOf(Looper.getMainLooper());
    }

    /** Runs the main looper in step with real time (network answers and the countdown timer are real). */
    private List<String> runSplash(long ms) throws Exception {
        TextView sec = start.findViewById(R.id.sec);
        List<String> seen = new ArrayList<>();
        // Stops as soon as the activity finishes, so the last entry of seen is the last label
        // shown before home opened; the ms bound only guards against a hang.
        for (long end = System.currentTimeMillis() + ms; !start.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            main().idleFor(Duration.ofMillis(20));
            String text = sec.getText().toString();
            // Records only changes and skips empty text, so a label held for many steps is listed
            // once: the texts "", A, A, B give [A, B].
            if (!text.isEmpty() && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text))) {
                seen.add(text);
            }
        }
        return seen;
    }

    private void runUntilAdvertShown() throws Exception {
        ImageView advert = start.findViewById(R.id.advert);
        // Fails the test instead of hanging if the advert view is still not VISIBLE after 30 s of
        // wall time.
        for (long end = System.currentTimeMillis() + 30000; advert.getVisibility() != View.VISIBLE; ) {
            assertTrue("advert shown in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            main().idleFor(Duration.ofMillis(20));
        }
    }

    private void assertHomeOpened() {
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), home.getComponent().getClassName());
        // The dots in DOMAIN are escaped so the regex matches them literally, and the url must be
        // DOMAIN plus "?rnd=" and digits only, e.g. ".../android?rnd=1234".
        assertTrue(home.getStringExtra("url"), home.getStringExtra("url").matches(WebActivity.DOMAIN.replace(".", "\\.") + "\\?rnd=\\d+"));
        assertTrue(home.getBooleanExtra("isEntry", false));
        assertTrue(start.isFinishing());
    }

    @Test
    public void advertCountsDownThenOpensHomeAndSavesToken() throws Exception {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        List<String> seen = runSplash(30000);

        // A stalled machine may skip showing a step, never the first or the last.
        assertTrue(seen.toString(), Arrays.asList("\u8df3\u8fc73", "\u8df3\u8fc72", "\u8df3\u8fc71").containsAll(seen));
        assertEquals("\u8df3\u8fc73", seen.get(0));
        assertEquals("\u8df3\u8fc71", seen.get(seen.size() - 1));
        assertNotNull(((ImageView) start.findViewById(R.id.advert)).getDrawable());
        // The advertLayout background must be a ColorDrawable with full alpha, so an advert colour
        // with no alpha part of its own shows as opaque.
        assertEquals(0xFFE84C3D, ((ColorDrawable) start.findViewById(R.id.advertLayout).getBackground()).getColor());
        assertHomeOpened();
        // Runs any tasks still queued after home opened; the token file is read only after that.
        main().idle();
        File token = new File(Environment.getExternalStorageDirectory(), "dalbenor/token.txt");
        assertFalse(new String(Files.readAllBytes(token.toPath())).trim().isEmpty());
    }

    @Test
    public void tapOnSkipOpensHomeAtOnce() throws Exception {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        runUntilAdvertShown();
        // The countdown label is also the skip control, so a click on it must open home without
        // waiting for the count to end.
        start.findViewById(R.id.sec).performClick();
        main().idle();
        assertHomeOpened();
    }

    @Test
    public void advertTapOpensAdvertPageWhoseBackOpensHome() throws Exception {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        runUntilAdvertShown();
        // A tap on the image leaves the splash for AdvertActivity instead of home, passing the
        // promo url and a title from the advert data.
        start.findViewById(R.id.advert).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdvertActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(WebActivity.DOMAIN + "/promo?rnd="));
        assertEquals("\u672c\u5468\u7279\u60e0", page.getStringExtra("title"));
        assertTrue(start.isFinishing());

        start = null;
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, page).setup().get();
        // Back is sent as a down and up pair, as a real key press would send it; the
        // AdvertActivity must then open home and finish.
        advert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getStringExtra("url").startsWith(WebActivity.DOMAIN + "?rnd="));
        assertTrue(advert.isFinishing());
    }

    /** No server, an advert that is not JSON, or an image the server lacks: home after 3 s, no advert. */
    @Test
    public void withoutAdvertOpensHomeAfterThreeSeconds() throws Exception {
        File folder = Files.createTempDirectory("shop").toFile();
        // Three failures in turn: null means no server at all, "<html>" is an answer that is not
        // JSON, and the last is valid JSON whose image the server does not have.
        for (String json : new String[]{null, "<html>", "{\"sec\":3,\"bgcolor\":\"000000\",\"image\":\"http://{host}/none.png\"}"}) {
            server.stop(0);
            if (json == null) {
                // Binding port 0 reserves a free port and closing the socket releases it, so
                // DOMAIN points at a port where nothing listens.
                try (ServerSocket free = new ServerSocket(0)) {
                    WebActivity.DOMAIN = "http://127.0.0.1:" + free.getLocalPort() + "/android";
                }
            } else {
                Files.write(new File(folder, "advert.json").toPath(), json.getBytes("UTF-8"));
                serve(folder);
            }
            start = Robolectric.buildActivity(StartActivity.class).setup().get();
            main().idleFor(Duration.ofMillis(1000));
            long closeAt;
            // Polls until the looper's last scheduled task lies at least 2 s beyond the looper
            // clock, which happens once the advert attempt has ended and home is queued; 30 s of
            // wall time is the limit.
            for (long end = System.currentTimeMillis() + 30000;
                 (closeAt = main().getLastScheduledTaskTime().toMillis()) < SystemClock.uptimeMillis() + 2000; ) {
                assertTrue(json + ": answer in time", System.currentTimeMillis() < end);
                Thread.sleep(20);
                main().idle();
            }
            // The answer may come while the looper's clock still moves on, so home is due at most 3 s from now.
            long wait = closeAt - SystemClock.uptimeMillis();
            // Home must be due within 3 s; a smaller wait means part of the delay already passed
            // on the looper clock while the answer came.
            assertTrue(json + ": " + wait, wait <= 3000);
            // Idles to 1 ms before the due time and checks that nothing has started, then the
            // final 1 ms opens home: a wait of 2990 idles 2989 and then 1.
            main().idleFor(Duration.ofMillis(wait - 1));
            assertNull(json, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            main().idleFor(Duration.ofMillis(1));
            assertHomeOpened();
            // In every failure case the advert view stays INVISIBLE.
            assertEquals(View.INVISIBLE, start.findViewById(R.id.advert).getVisibility());
        }
    }
}
