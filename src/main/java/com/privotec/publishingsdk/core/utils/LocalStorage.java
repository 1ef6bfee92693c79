/*
 * Keeps strings and longs in one private SharedPreferences file shared by every instance, so a
 * value written through one instance is read by any other.
 */
package com.privotec.publishingsdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage that survives restarts, over SharedPreferences.
 */
public class LocalStorage {
    private static final String PSDK_PREFERENCES = "psdkLocalStorage";
    private final SharedPreferences mPreferences;

    public LocalStorage(Context context) {
        mPreferences = context.getSharedPreferences(PSDK_PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Returns null when the key was never stored.
        return mPreferences.getString(key, null);
    }

    public void setString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // the write already sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
