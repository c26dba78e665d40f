/*
 * Each print command implements this. PrintWorker calls it with the bound service and the shared
 * callback.
 */
package com.sunmi.osx.model;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public interface Worker {
    void work(IWoyouService woyouService, ICallback callback);
}
