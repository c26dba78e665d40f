/*
 * Carries a paper feed instruction. It sends n line feeds to the printer service after a range
 * check.
 */
package com.sunmi.osx.model;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class LineWrap implements Worker {
    private int n;// n	int	true	走纸行数

    /**
     * Feeds 1 to 255 lines.
     */
    private boolean canPrint(){
        // An absent n stays 0 and is skipped, and so is 256 or more.
        if (n >= 1 && n <= 255){
            return true;
        }
        return false;
    }

    /**
     * Out-of-range values or a missing service skip this instruction silently; remote errors are
     * only logged.
     */
    @Override
    public void work(IWoyouService woyouService, ICallback callback) {
        if (woyouService != null && canPrint()){
            try {
                woyouService.lineWrap(n,callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
