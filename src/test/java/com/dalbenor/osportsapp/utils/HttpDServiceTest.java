/*
 * Checks the local HTTP service end to end. The start activity must request it, and it must answer
 * ping and launch_app with 200 OK. launch_app must start StartActivity in a new task, and other
 * paths must get 404. After the service is destroyed, it must stop listening.
 */
package com.dalbenor.osportsapp.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dalbenor.osportsapp.view.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpDServiceTest {

    private static String get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HttpDService.PORT + path).openConnection();
        try {
            // For status 400 and up, getInputStream throws, so the body comes from the error
            // stream. The result reads like "404 <body>".
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return c.getResponseCode() + " " + new String(in.readAllBytes(), "UTF-8");
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void serviceStartAsksForServesPingLaunchAndNotFoundUntilDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting up the start activity is what queues the service request checked next.
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent asked = shadowOf(app).getNextStartedService();
        ResolveInfo info = app.getPackageManager().resolveService(asked, 0);
        assertEquals(HttpDService.class.getName(), info.serviceInfo.name);

        ServiceController<HttpDService> service = Robolectric.buildService(HttpDService.class, asked).create().startCommand(0, 1);
        try {
            assertEquals("200 OK", get("/ping"));
            assertEquals("200 OK", get("/launch_app"));
            Intent launched = shadowOf(app).getNextStartedActivity();
            assertEquals(StartActivity.class.getName(), launched.getComponent().getClassName());
            // NEW_TASK is required when an activity is started from a context that is not an
            // activity, such as the service.
            assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertTrue(get("/other").startsWith("404 "));
        } finally {
            service.destroy();
        }
        // Once the service is destroyed, the connection must be refused with an IOException.
        try {
            get("/ping");
            fail("HttpD still answers after the service is destroyed");
        } catch (IOException expected) {
        }
    }
}
