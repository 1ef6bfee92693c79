package com.privotec.publishingsdk.services;

import android.util.Log;

import org.json.JSONObject;

/**
 * Writes each event, with its parameters, to the Android log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public void logEvent(long eventType, String eventName, JSONObject params, boolean timed) {
        Log.i(TAG, "logEvent " + eventName + " type=" + eventType + " timed=" + timed + " params=" + params);
    }
}
