package com.privotec.publishingsdk.core;

/**
 * Why the app resumed: after a pause that kept it in the foreground, or on its return from the
 * background (after a stop).
 */
public enum AppLifeCycleResumeState {
    AFTER_PAUSE,
    AFTER_BACKGROUND
}
