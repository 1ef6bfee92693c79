// Stand-in for the SafeDK SDK: a plain replacement so the project's code runs; not the real SDK.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
