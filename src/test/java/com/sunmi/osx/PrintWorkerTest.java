/*
 * Runs PrintWorker, the printer demo screen and the WebActivity print bridge against a
 * ReceiptPrinter binder, which logs each printer call as one receipt line. setUp starts a local
 * file server for images and binds the printer's component to that logger. A print then runs on
 * its own thread while the test thread idles the main looper, where bindings and downloads answer,
 * and the receipt is compared line by line. The tests cover instruction order, out-of-range or
 * unloadable entries being dropped, a second job waiting for the first to finish, and the demo's
 * button.
 */
package com.sunmi.osx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenor.osportsapp.R;
import com.nornemex.shop.WebActivity;
import com.sun.net.httpserver.HttpServer;
import com.sytedex.webx.view.MyPrinterDemoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.ReceiptPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrintWorkerTest {
    /**
     * The image URL inside the demo's JSON sample; demoJson swaps it for the local server's
     * advert.png.
     */
    private static final String DEMO_IMAGE = "http://pic120.nipic.com/file/20170113/1529049_114929377000_2.jpg";
    /** The demo's sample as printed: its qrcode (module size 100) is out of range, its image is advert.png. */
    private static final String DEMO_RECEIPT = "init\nimage 240x320\nwrap 2\nbarcode 8 100 2 2 2015112910\nwrap 1\n"
            + "table 姓名/6/0 年龄/6/0 性别/6/0\nalign 1\ntext 26.0  这是一行26号字体居中\nwrap 4\n";

    private HttpServer server;
    private String image;
    /**
     * Bound in setUp as the binder for the printer service's component; getReceipt returns the
     * calls logged so far.
     */
    private final ReceiptPrinter printer = new ReceiptPrinter();

    @Before
    public void setUp() throws Exception {
        // ShopServer sits in the unnamed package, which a named package cannot import, so it is
        // reached by reflection; port 0 lets the system pick a free port.
        server = (HttpServer) Class.forName("ShopServer").getMethod("start", int.class, File.class)
                .invoke(null, 0, new File("stubs/server/www"));
        // Built from the port the server actually got.
        image = "http://127.0.0.1:" + server.getAddress().getPort() + "/advert.png";
        // Any bindService to this component now receives printer as its binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.ReceiptPrinter"), printer);
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Idles the main looper (where bindings and downloads answer) while the print threads work; a
     * device's binding comes after the print thread has begun, so the looper first waits a while.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20 s, idling every 10 ms; if time runs out the method just returns and the
        // caller's assertion reports it.
        Thread.sleep(300);
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever the step that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field demoContent() throws Exception {
        // content is private, so the field is opened by reflection for both reading and writing.
        Field content = MyPrinterDemoActivity.class.getDeclaredField("content");
        content.setAccessible(true);
        return content;
    }

    private String demoJson() throws Exception {
        // get() without setup() builds the activity without running its lifecycle, and the sample
        // is read from that bare instance.
        MyPrinterDemoActivity demo = Robolectric.buildActivity(MyPrinterDemoActivity.class).get();
        return ((String) demoContent().get(demo)).replace(DEMO_IMAGE, image);
    }

    private String printAndWait(String json) throws InterruptedException {
        // A plain activity serves as the context the worker binds from.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PrintWorker worker = new PrintWorker();
        worker.connected(activity);
        final boolean[] ended = new boolean[1];
        // Only printEnd is used, as the signal that the job finished.
        worker.setOnPrintListener(new onPrintListener() {
            public void setCanPrint(boolean canPrint) { }
            public void printEnd() { ended[0] = true; }
        });
        // print runs on its own thread so the test thread stays free to idle the looper that
        // answers the binding and downloads.
        new Thread(() -> worker.print(json)).start();
        idleUntil(() -> ended[0]);
        assertTrue("printEnd", ended[0]);
        return printer.getReceipt();
    }

    @Test
    public void pagesFirstPrintGivesEveryValidInstructionInOrder() throws Exception {
        // An entry of unknown name between valid ones is left out; so is the demo's out-of-range qrcode.
        String json = demoJson().replace("{\"name\":\"wrap\",\"value\":{\"n\":1}}",
                "{\"name\":\"cut\",\"value\":{\"n\":1}},{\"name\":\"wrap\",\"value\":{\"n\":1}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wap_webview);
        // The page is reported as started on WebActivity.DOMAIN before its prompt arrives.
        shadowOf(web).getWebViewClient().onPageStarted(web, WebActivity.DOMAIN, null);

        final String[] answer = new String[1];
        // The arguments go in URL-encoded, as the page sends them; the overridden confirm captures
        // the bridge's answer.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", URLEncoder.encode(json, "UTF-8"),
                "gap:[\"sytedexService\",\"print\",\"cb\"]", new JsPromptResult(r -> { }) {
                    @Override
                    public void confirm(String result) { answer[0] = result; }
                });
        // The bridge answers "true" at once and the printing continues on another thread, so the
        // receipt is awaited separately.
        assertEquals("true", answer[0]);
        idleUntil(() -> printer.getReceipt().endsWith("wrap 4\n"));
        assertEquals(DEMO_RECEIPT, printer.getReceipt());
    }

    @Test
    public void outOfRangeOrUnloadedInstructionsAreLeftOut() throws Exception {
        // Dropped: init with need false, wrap 0, 256 and "x", empty text, size 0, align 3, barcode
        // type 9, height 256, width 7 and extposition 4, a missing server file and a missing local
        // file. Kept: text size 96 with align 2, barcode type 0 with height 255, width 6 and
        // extposition 3, and wrap 255, the edges that are still accepted.
        String json = "[{\"name\":\"init\",\"value\":{\"need\":false}},"
                + "{\"name\":\"wrap\",\"value\":{\"n\":0}},{\"name\":\"wrap\",\"value\":{\"n\":256}},"
                + "{\"name\":\"text\",\"value\":{\"text\":\"\",\"size\":20}},"
                + "{\"name\":\"text\",\"value\":{\"text\":\"a\",\"size\":0}},"
                + "{\"name\":\"text\",\"value\":{\"text\":\"b\",\"size\":20,\"align\":3}},"
                + "{\"name\":\"barcode\",\"value\":{\"code\":\"1\",\"type\":9,\"height\":100,\"width\":2}},"
                + "{\"name\":\"barcode\",\"value\":{\"code\":\"2\",\"type\":8,\"height\":256,\"width\":2}},"
                + "{\"name\":\"barcode\",\"value\":{\"code\":\"3\",\"type\":8,\"height\":100,\"width\":7}},"
                + "{\"name\":\"barcode\",\"value\":{\"code\":\"4\",\"type\":8,\"height\":100,\"width\":2,\"extposition\":4}},"
                + "{\"name\":\"image\",\"value\":{\"url\":\"" + image.replace("advert.png", "missing.png") + "\"}},"
                + "{\"name\":\"image\",\"value\":{\"url\":\"/no/such/file.png\"}},"
                + "{\"name\":\"wrap\",\"value\":{\"n\":\"x\"}},"
                + "{\"name\":\"text\",\"value\":{\"text\":\"ok\",\"size\":96,\"align\":2}},"
                + "{\"name\":\"barcode\",\"value\":{\"code\":\"5\",\"type\":0,\"height\":255,\"width\":6,\"extposition\":3}},"
                + "{\"name\":\"wrap\",\"value\":{\"n\":255}}]";
        // The text's align comes as its own line before it, and the text line logs a null
        // typeface.
        assertEquals("align 2\ntext 96.0 null ok\nbarcode 0 255 6 3 5\nwrap 255\n", printAndWait(json));
    }

    @Test
    public void aSecondPrintWhileTheFirstIsPrintingKeepsBothJobsWhole() throws Exception {
        CountDownLatch printing = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        // Stops inside the first job's wrap 1 until go opens, after signalling through printing
        // that the job has begun.
        ReceiptPrinter slow = new ReceiptPrinter() {
            @Override
            public void lineWrap(int n, ICallback callback) throws RemoteException {
                if (n == 1) {
                    printing.countDown();
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        throw new RemoteException();
                    }
                }
                // Every call, blocked or not, is still logged by the plain ReceiptPrinter.
                super.lineWrap(n, callback);
            }
        };
        // Binding the same component again hands this slow printer to the worker instead of
        // setUp's printer.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.ReceiptPrinter"), slow);
        PrintWorker worker = new PrintWorker();
        worker.connected(Robolectric.buildActivity(Activity.class).setup().get());
        new Thread(() -> worker.print("[{\"name\":\"wrap\",\"value\":{\"n\":1}},{\"name\":\"wrap\",\"value\":{\"n\":3}}]")).start();
        idleUntil(() -> printing.getCount() == 0);
        // Called on the test thread while the first job is stuck; it returns before go opens, so
        // it cannot have printed yet.
        worker.print("[{\"name\":\"wrap\",\"value\":{\"n\":2}}]");
        go.countDown();
        idleUntil(() -> slow.getReceipt().endsWith("wrap 2\n"));
        // wrap 2 comes after wrap 3, so the second job waited for the whole first job.
        assertEquals("wrap 1\nwrap 3\nwrap 2\n", slow.getReceipt());
    }

    /** Robolectric's toasts have no view, which ToastUtil needs; a device's toast (target sdk 22) has one. */
    @Implements(Toast.class)
    public static class ViewToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Robolectric's toast is kept, and a TextView with android.R.id.message is added as
            // its view.
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            toast.setView(message);
            return toast;
        }
    }

    @Test
    @Config(shadows = ViewToast.class)
    public void demoShowsButtonOnceBoundAndPrintsItsSampleOnTap() throws Exception {
        MyPrinterDemoActivity demo = Robolectric.buildActivity(MyPrinterDemoActivity.class).setup().get();
        View button = demo.findViewById(R.id.button);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The sample is swapped so its image comes from the local server before the tap prints it.
        demoContent().set(demo, demoJson());
        button.performClick();
        // The completion toast is the only sign that the demo's print has ended.
        idleUntil(() -> "打印完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DEMO_RECEIPT, printer.getReceipt());
        assertEquals("打印完成", ShadowToast.getTextOfLatestToast());
    }
}
