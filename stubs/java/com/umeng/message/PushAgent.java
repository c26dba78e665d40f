// Stand-in for the Umeng push SDK's PushAgent: register issues a device token made here (no push
// server is reached) and answers onSuccess on the main thread.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onFailure is never called here; the real SDK reports a failed registration
                // through it.
                callback.onSuccess(deviceToken);
            }
        });
    }
}
