/*
 * Static helpers that read device properties (brand, model, serial prefix), decide from the serial
 * prefix whether the device can print, and launch an external QR scanner activity and read its
 * result. Scanning takes two steps: sunmiQRCodeScanner starts the scanner with
 * SCAN_QR_CODE_REQUEST, and the caller's onActivityResult passes its arguments to
 * onActivityResultQr.
 */
package com.sunmi.osx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SunmiUtils {

    /**
     * Returns null only if the lookup throws.
     */
    public static String getSystemBrand() {
        String brand = null;

        try {
            brand = SystemProperties.get("ro.product.brand");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return brand;
    }

    public static String getSystemModel() {
        String model = null;

        try {
            model = SystemProperties.get("ro.product.model");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return model;
    }

    /**
     * Reads ro.serialno through reflection and keeps its first four characters, so "T1030XYZ"
     * gives "T103". A serial shorter than four characters makes substring throw, and the catch
     * then returns null.
     */
    public static String getSystemSN() {
        String sn = null;

        try {
            final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            final Method get = systemProperties.getMethod("get", String.class);
            String allSN = (String) get.invoke(systemProperties, "ro.serialno");
            if (!TextUtils.isEmpty(allSN)) {
                sn = allSN.substring(0, 4);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sn;
    }

    /**
     * Returns true only for prefixes T101 to T106, matched case-insensitively, so "t104" passes
     * and "T107", a null prefix or an empty one fail. Unlike the other helpers, this is an
     * instance method.
     */
    public boolean canPrint() {
        String variant = getSystemSN();
        if (TextUtils.isEmpty(variant)) {
            return false;
        }
        boolean ret = false;
        if (variant.equalsIgnoreCase("T101")) {
            ret = true;
        } else if (variant.equalsIgnoreCase("T102")) {
            ret = true;
        } else if (variant.equalsIgnoreCase("T103")) {
            ret = true;
        } else if (variant.equalsIgnoreCase("T104")) {
            ret = true;
        } else if (variant.equalsIgnoreCase("T105")) {
            ret = true;
        } else if (variant.equalsIgnoreCase("T106")) {
            ret = true;
        }
        return ret;
    }

    /**
     * onActivityResultQr compares the incoming request code against this value.
     */
    public static final int SCAN_QR_CODE_REQUEST = 2001;

    /**
     * The result comes back through the activity's onActivityResult with SCAN_QR_CODE_REQUEST as
     * the request code.
     */
    public static void sunmiQRCodeScanner(Activity activity) {
        Intent intent = new Intent("com.summi.scan");
        intent.setPackage("com.sunmi.sunmiqrcodescanner");
        intent.putExtra("CURRENT_PPI", 3);//当前分辨率
        intent.putExtra("PLAY_SOUND", true);//识别成功是否发出声音
        intent.putExtra("PLAY_VIBRATE", false);//识别成功是否震动
        intent.putExtra("IDENTIFY_INVERSE_QR_CODE", true);//是否识别反色二维码
        intent.putExtra("IDENTIFY_MORE_CODE", false);//识别画面中多个二维码
        intent.putExtra("IS_SHOW_SETTING", true);//是否显示右上角设置按钮
        intent.putExtra("IS_SHOW_ALBUM", true);//是否显示从相册选择图片按钮
        activity.startActivityForResult(intent, SCAN_QR_CODE_REQUEST);
    }

    /**
     * resultCode is ignored. Returns the first non-empty VALUE in the serialized "data" list, so
     * [{VALUE:""},{VALUE:"abc"}] gives "abc". If none is non-empty, it returns the last VALUE
     * seen, or null if no map had one.
     */
    public static String onActivityResultQr(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_QR_CODE_REQUEST) {
            if (data == null) {
                return null;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null){
                return null;
            }
            ArrayList<HashMap<String, String>> array = (ArrayList<HashMap<String, String>>) bundle.getSerializable(
                    "data");
            if (array == null){
                return null;
            }
            Iterator<HashMap<String, String>> iterator = array.iterator();
            if (iterator == null){
                return null;
            }
            String value = null;
            while (iterator.hasNext()) {
                HashMap<String, String> map = iterator.next();
                if (map ==null) {
                    continue;
                }
                if (map.containsKey("VALUE")){
                    value = map.get("VALUE");
                }
                if (!TextUtils.isEmpty(value)){
                    return value;
                }
            }
            return value;
        }else {
            return null;
        }
    }
}
