/*
 * Carries the printer-reset instruction. need is false when the JSON leaves it out, which is the
 * field's default, so a bare entry does nothing.
 */
package com.sunmi.osx.model;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class InitalPrinter implements Worker {
    private boolean need;// need	boolean	true	是否初始化打印机

    /**
     * Resets the printer only when need is true; otherwise this instruction is skipped silently.
     */
    @Override
    public void work(IWoyouService woyouService, ICallback callback) {
        if (woyouService != null && need){
            try {
                woyouService.printerInit(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
