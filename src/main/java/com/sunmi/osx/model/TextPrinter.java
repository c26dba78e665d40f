/*
 * Carries a text print instruction: the text, its size, an optional font and the alignment,
 * validated before anything is sent.
 */
package com.sunmi.osx.model;

import android.text.TextUtils;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class TextPrinter implements Worker {
    private String text;// text	String	true	文字内容
    private float size;// size	float	true	字体大小
    private String font;// font	String	false	字体,空为默认字体
    private int align;// align	int	false	对齐方式 0左 1中 2右

    /**
     * Text must be non-empty, size above 0 up to 96 and align 0 to 2; the font may be empty.
     */
    private boolean canPrint(){
        // A size left out of the JSON stays 0 and fails the check. A missing align stays 0,
        // meaning left. For example, size 24 with align 1 prints centered, while size 100 is
        // skipped.
        if (!TextUtils.isEmpty(text) && size > 0 && size <= 96 && align >= 0 && align <= 2){
            return true;
        }
        return false;
    }

    /**
     * Sets the alignment, then prints the text. Out-of-range values or a missing service skip
     * this instruction silently; remote errors are only logged.
     */
    @Override
    public void work(IWoyouService woyouService, ICallback callback) {
        if (woyouService != null && canPrint()){
            try {
                // Alignment is sent first so the text printed next uses it.
                woyouService.setAlignment(align,callback);
                woyouService.printTextWithFont(text,font,size,callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
