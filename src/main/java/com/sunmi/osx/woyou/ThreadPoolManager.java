/*
 * Funnels every submitted task onto one lazily created background thread, so tasks run one at a
 * time in submission order.
 */
package com.sunmi.osx.woyou;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared worker thread: print runs execute one after another, so two receipts never mix.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;

    private final ExecutorService service = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that threads racing on the first call still share one instance.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void executeTask(Runnable runnable) {
        service.execute(runnable);
    }
}
