/*
 * Stores strings in one app-private preferences file, so any caller using the same key reads the
 * same value.
 */
package com.evdelix.union.dl_common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file. An absent key reads as "", never null.
 */
public class SPUtil {
    private static final String NAME = "evdelix_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background, but an immediate getString already sees the
        // new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }
}
