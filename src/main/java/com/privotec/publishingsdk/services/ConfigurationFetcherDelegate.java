/*
 * Hears fetch outcomes, on the UI thread, and connectivity changes.
 */
package com.privotec.publishingsdk.services;

public interface ConfigurationFetcherDelegate {
    void onConfigurationFetched(boolean success);

    void onConnectivityChanged();
}
