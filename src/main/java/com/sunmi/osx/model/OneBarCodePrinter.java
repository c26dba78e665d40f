/*
 * Carries a one-dimensional barcode instruction, checked against the printer's ranges before it is
 * sent. Fields left out of the JSON stay 0, so height and width must always be given. extposition
 * falls back to 0, meaning no text.
 */
package com.sunmi.osx.model;

import android.text.TextUtils;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class OneBarCodePrinter implements Worker {
    private String code;// code	String	true	条码内容
    private int type;// type	int	true	条码类型 0-8
    private int height;// height	int	true	条码高度 1-255
    private int width;// width	int	true	条码宽度 2-6
    private int extposition;// extposition	int	false	文字位置 0不打印 1上 2下 3上下

    /**
     * Content must be non-empty, type 0 to 8, height 1 to 255, width 2 to 6 and text position 0
     * to 3.
     */
    private boolean canPrint(){
        // For example, type 4, height 80, width 2 and extposition 2 pass. A width of 0 or 7 makes
        // the whole instruction skip.
        if (!TextUtils.isEmpty(code) && type >= 0 && type <= 8 && height >= 1 && height <= 255
                && width >= 2 && width <= 6 && extposition >= 0 && extposition <= 3){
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
                woyouService.printBarCode(code,type,height,width,extposition,callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
