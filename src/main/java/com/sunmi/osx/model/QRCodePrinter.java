/*
 * A print command that sends its url text to the service's printQRCode with a module size and an
 * error level, after checking that all three are in range.
 */
package com.sunmi.osx.model;

import android.text.TextUtils;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class QRCodePrinter implements Worker {
    private String url;// url	String	true	二维码的内容
    /**
     * When the JSON omits modulesize this default of 1 applies, and errorlevel defaults to 0.
     */
    private int modulesize = 1;// modulesize	int	false	二维码块大小
    private int errorlevel;// errorlevel	int	false	二维码等级

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getModulesize() {
        return modulesize;
    }

    public void setModulesize(int modulesize) {
        this.modulesize = modulesize;
    }

    public int getErrorlevel() {
        return errorlevel;
    }

    public void setErrorlevel(int errorlevel) {
        this.errorlevel = errorlevel;
    }

    /**
     * Requires a non-empty url, modulesize from 1 to 16 and errorlevel from 0 to 3. A modulesize
     * of 0 or 17 means nothing prints, with no error raised.
     */
    private boolean canPrint(){
        if (!TextUtils.isEmpty(url) && modulesize >=1 && modulesize <=16 && errorlevel >= 0 && errorlevel <=3){
            return true;
        }
        return false;
    }

    @Override
    public void work(IWoyouService woyouService, ICallback callback) {
        // Nothing prints if the service is unbound or the values fail the check. A remote
        // exception is only logged.
        if (woyouService != null && canPrint()){
            try {
                woyouService.printQRCode(url,modulesize,errorlevel,callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
