package com.fy.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fy.common.network.builder.HeadBuilder;
import com.fy.common.network.builder.PostFormBuilder;
import com.fy.common.network.callback.FileCallBack;
import com.fy.common.network.callback.StringCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    private HttpServer server;
    private String base;
    private final List<String> seen = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final CountDownLatch gate = new CountDownLatch(1);
    private volatile byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
    private volatile int status = 200;
    private Object result;
    private boolean offMain;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(body, StandardCharsets.UTF_8));
            boolean opened = false;
            try {
                opened = gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Still held back after 10 s: the caller's execute() blocked, so the answer is an error.
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(opened ? status : 500, head ? -1 : answer.length);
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
    public void postSendsBothFilesAndParamsInOneMultipartBody() throws Exception {
        gate.countDown();
        File dir = Files.createTempDirectory("up").toFile();
        File a = new File(dir, "a.jpg");
        File b = new File(dir, "b.png");
        Files.write(a.toPath(), "first-image".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "second-image".getBytes(StandardCharsets.UTF_8));
        answer = "{\"saved\":2}".getBytes(StandardCharsets.UTF_8);

        PostFormBuilder builder = OkHttpUtils.post();
        builder.addFile("File", "a.jpg", a);
        builder.addFile("File", "b.png", b);
        builder.addParams("kind", "photo");
        builder.url(base + "/upload").build().execute(string());
        awaitEnd();

        assertEquals(List.of("before POST", "response", "after"), events);
        assertEquals("{\"saved\":2}", result);
        assertEquals(1, seen.size());
        String request = seen.get(0);
        assertTrue(request, request.startsWith("POST /upload multipart/form-data; boundary="));
        for (String part : new String[]{"name=\"kind\"\r\nContent-Length: 5\r\n\r\nphoto",
                "name=\"File\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\nContent-Length: 11\r\n\r\nfirst-image",
                "name=\"File\"; filename=\"b.png\"\r\nContent-Type: image/png\r\nContent-Length: 12\r\n\r\nsecond-image"}) {
            assertTrue(request, request.contains(part));
        }
    }

    @Test
    public void getSavesTheFileWithoutBlockingAndReportsProgress() throws Exception {
        answer = new byte[10000];
        for (int i = 0; i < answer.length; i++) {
            answer[i] = (byte) i;
        }
        File dir = new File(Files.createTempDirectory("down").toFile(), "not/yet");
        final List<Float> progress = new ArrayList<>();
        OkHttpUtils.get().url(base + "/img.jpeg").addParams("w", "384 px").build()
                .execute(new FileCallBack(dir.getPath(), "x.jpeg") {
                    @Override
                    public void inProgress(float p, long total, int id) {
                        note("progress");
                        assertEquals(10000, total);
                        progress.add(p);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        note("error " + e.getMessage());
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        note("response");
                        result = file;
                    }

                    @Override
                    public void onAfter(int id) {
                        note("after");
                    }
                });
        // execute() has returned while the server still holds the answer back.
        gate.countDown();
        awaitEnd();

        assertEquals(List.of("response", "after"), events.subList(events.size() - 2, events.size()));
        assertEquals(new File(dir, "x.jpeg"), result);
        assertArrayEquals(answer, Files.readAllBytes(((File) result).toPath()));
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertEquals("GET /img.jpeg?w=384%20px null\n", seen.get(0));
    }

    @Test
    public void headBuilderSendsHead() throws Exception {
        gate.countDown();
        new HeadBuilder().url(base + "/ping").addParams("a", "1").build().execute(string());
        awaitEnd();
        assertEquals(List.of("before HEAD", "response", "after"), events);
        assertEquals("", result);
        assertEquals("HEAD /ping?a=1 null\n", seen.get(0));
    }

    @Test
    public void failuresEndInOnErrorOnce() throws Exception {
        gate.countDown();
        status = 404;
        OkHttpUtils.get().url(base + "/missing").build().execute(string());
        awaitEnd();
        assertEquals(List.of("before GET", "error request failed, response code is 404", "after"), events);

        // A url the client cannot use, and a port with no server behind it.
        server.stop(0);
        for (String url : new String[]{"no url", base + "/gone"}) {
            events.clear();
            OkHttpUtils.get().url(url).build().execute(string());
            awaitEnd();
            assertEquals(url, 1, events.stream().filter(e -> e.startsWith("error") || e.equals("response")).count());
            assertTrue(url, events.get(events.size() - 2).startsWith("error"));
        }
    }
}
