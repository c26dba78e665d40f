/*
 * Maps a print command name, matched case-insensitively, to the Worker class that PrintWorker
 * parses it into. The two arrays are parallel, so the index found in PRINTER_ID selects the class
 * at the same index in MODEL_CLASS.
 */
package com.sunmi.osx.model;

import android.text.TextUtils;

public class PrinterId {

    private static final String[] PRINTER_ID = new String[]{"init", "wrap", "text", "image", "barcode", "qrcode", "table"};
    private static final Class[] MODEL_CLASS = new Class[]{InitalPrinter.class,LineWrap.class,TextPrinter.class,ImagePrinter.class,OneBarCodePrinter.class,QRCodePrinter.class,TableRowPrinter.class};

    /**
     * Returns null for an empty or unknown name. "QRCode" matches index 5 and gives QRCodePrinter.
     */
    public static Class getIdClass(String id){
        Class modelClass = null;
        if (TextUtils.isEmpty(id)){
            return modelClass;
        }
        int position = -1;
        for (int i=0;i<PRINTER_ID.length;i++){
            if (id.equalsIgnoreCase(PRINTER_ID[i])){
                position = i;
                break;
            }
        }
        if (position >= 0){
            modelClass = MODEL_CLASS[position];
        }
        return modelClass;
    }
}
