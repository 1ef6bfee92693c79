package com.privotec.publishingsdk.services;

import android.content.Context;

import com.privotec.publishingsdk.core.utils.LocalStorage;

/**
 * Keeps the user's consent decision, which the host records, across restarts. Nothing recorded
 * means no consent.
 */
public class ConsentInstructor {
    private static final String PSDK_USER_CONSENT = "userConsent";
    private final LocalStorage mLocalStorage;

    public ConsentInstructor(Context context) {
        mLocalStorage = new LocalStorage(context);
    }

    public void setConsent(boolean consent) {
        mLocalStorage.setString(PSDK_USER_CONSENT, String.valueOf(consent));
    }

    public boolean shouldConsent(String provider) {
        return Boolean.parseBoolean(mLocalStorage.getString(PSDK_USER_CONSENT));
    }
}
