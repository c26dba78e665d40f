/*
 * Answers device and app facts for any caller holding a Context: telephony id, screen size class,
 * package version, display height and network state. It also starts a mail app and hands out
 * random numbers. Each static method stands alone, and the only shared state is one Random.
 * Lookups that can fail answer a fallback (empty string, 0 or false) instead of throwing.
 */
package com.fy.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.Random;

public class AndroidUtils {

    private static final Random random = new Random();

    /**
     * Answers empty where the device refuses the IMEI.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null telephony service or a refused permission both throw inside the try, so the
            // caller gets an empty string.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            FLog.e("getIMEI " + e);
        }
        return imei == null ? "" : imei;
    }

    public static boolean isTabletDevice(Context context) {
        // The mask keeps only the size bits. LARGE and XLARGE pass; SMALL, NORMAL and UNDEFINED
        // (0) do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // A failed package lookup also lands here, so 0 means the version is unknown.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void sendMail(Activity activity, String subject, String text) {
        // A bare mailto: lets only mail apps answer and leaves the recipient for the user to fill
        // in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    public static int getRandom() {
        // The bound is exclusive, so results run from 0 to Integer.MAX_VALUE - 1 and are never
        // negative.
        return random.nextInt(Integer.MAX_VALUE);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean checkNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no manager and having no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
