/*
 * Holds one Gson instance for the whole app. Both read methods log parse failures and answer null
 * instead of throwing.
 */
package com.fy.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Shared Gson. Reading answers null when the text does not fit the type.
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            FLog.e("fromJson " + e);
            return null;
        }
    }

    /**
     * Use this overload for generic targets such as a List of some model, whose element type a
     * Class cannot carry.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            FLog.e("fromJson " + e);
            return null;
        }
    }
}
