/*
 * Tests the request builders and callback order of OkHttpUtils against an in-process HttpServer on
 * a random loopback port. The server appends each request to seen and answers with the current
 * status and the body "ok", or with no body for HEAD. The StringCallback from string records each
 * callback through note, which also flags any callback that runs off the main looper's thread.
 * awaitEnd idles the main looper until "after" arrives, then waits and idles once more so that a
 * late or doubled callback still shows in events.
 */
package com.fy.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fy.common.network.builder.HeadBuilder;
import com.fy.common.network.callback.StringCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read by the test only after awaitEnd has seen the
     * callbacks end.
     */
    private final List<String> seen = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
    /**
     * volatile because the test thread sets it and the server's handler thread reads it when
     * answering.
     */
    private volatile int status = 200;
    private Object result;
    private boolean offMain;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Each entry reads "METHOD URI Content-Type" and then the body on a new line; an
            // absent Content-Type prints as "null", which the HEAD test expects.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(body, StandardCharsets.UTF_8));
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // A length of -1 sends no body, as HEAD requires; any other method gets the 2 bytes of
            // "ok".
            exchange.sendResponseHeaders(status, head ? -1 : answer.length);
            if (!head) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void note(String event) {
        // Uses |= so that one callback off the main thread keeps the flag set for the whole test.
        offMain |= Thread.currentThread() != Looper.getMainLooper().getThread();
        events.add(event);
    }

    /** Idles the main looper until onAfter; then nothing more may arrive. */
    private void awaitEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains("after") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The 100 ms pause and final idle let a second response or error, if one were sent after
        // onAfter, reach events before the assertions.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("callback off the main thread", offMain);
    }

    private StringCallback string() {
        return new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                note("before " + request.method());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                note("error " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                note("response");
                result = response;
            }

            @Override
            public void onAfter(int id) {
                note("after");
            }
        };
    }

    @Test
    public void headBuilderSendsHead() throws Exception {
        // For HEAD the params go into the query, so the server sees /ping?a=1 with no Content-Type
        // and an empty body.
        new HeadBuilder().url(base + "/ping").addParams("a", "1").build().execute(string());
        awaitEnd();
        assertEquals(List.of("before HEAD", "response", "after"), events);
        // A HEAD answer has no body, so onResponse gets the empty string, not null.
        assertEquals("", result);
        assertEquals("HEAD /ping?a=1 null\n", seen.get(0));
    }

    @Test
    public void failuresEndInOnErrorOnce() throws Exception {
        status = 404;
        OkHttpUtils.get().url(base + "/missing").build().execute(string());
        awaitEnd();
        // A 404 ends in onError with the status in its message, never in onResponse, and onAfter
        // still follows.
        assertEquals(List.of("before GET", "error request failed, response code is 404", "after"), events);

        // A url the client cannot use, and a port with no server behind it.
        server.stop(0);
        // "no url" is not a url the client can parse, and base + "/gone" points at the server
        // stopped just above.
        for (String url : new String[]{"no url", base + "/gone"}) {
            events.clear();
            OkHttpUtils.get().url(url).build().execute(string());
            awaitEnd();
            // Exactly one of error or response must arrive for each failing call.
            assertEquals(url, 1, events.stream().filter(e -> e.startsWith("error") || e.equals("response")).count());
            // The entry before the last, which comes just before onAfter, must be the error.
            assertTrue(url, events.get(events.size() - 2).startsWith("error"));
        }
    }
}
