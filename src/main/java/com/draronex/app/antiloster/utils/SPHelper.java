/*
 * Stores every value under its key as String.valueOf text in a private preferences file,
 * "share_data" unless another is named; reads return that text, so callers get a String whatever
 * type they stored.
 */
package com.draronex.app.antiloster.utils;

import android.content.Context;

/**
 * SharedPreferences helper: values are kept as text; get answers the stored text or the default.
 */
public class SPHelper {

    public static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        put(context, key, object, FILE_NAME);
    }

    public static void put(Context context, String key, Object object, String fileName) {
        // apply() writes to disk in the background; a get right after still sees the new value.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(object)).apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return get(context, key, defaultObject, FILE_NAME);
    }

    public static Object get(Context context, String key, Object defaultObject, String fileName) {
        // The default goes through String.valueOf too, so a null default comes back as the text
        // "null".
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, String.valueOf(defaultObject));
    }

    /**
     * Clears the default file only.
     */
    public static void clear(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
