/*
 * Runs an HttpD on PORT for as long as this started, unbound service lives: it is created and
 * started in onCreate and stopped in onDestroy.
 */
package com.dalbenor.osportsapp.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fy.common.utils.FLog;

import java.io.IOException;

/**
 * Answers the action com.dalbenor.service.start: runs HttpD on PORT while the service lives.
 */
public class HttpDService extends Service {
    public static final int PORT = 8090;

    private HttpD httpD;

    @Override
    public void onCreate() {
        super.onCreate();
        httpD = new HttpD(this, PORT);
        try {
            httpD.start();
        } catch (IOException e) {
            // A failed start is only logged. The service stays alive, and onDestroy still calls
            // stop on the same instance.
            FLog.e("HttpD " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service has to be started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        httpD.stop();
    }
}
