package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.ConfigurationFetcher;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a service's settings: a key of the fetched configuration's serviceName object wins over
 * the same key of the local config. With a null serviceName only the local config is read.
 */
public class ConfigurationFetcherHelper {
    private final JSONObject mConfig;
    private final String mServiceName;

    public ConfigurationFetcherHelper(JSONObject config, String serviceName) {
        mConfig = config != null ? config : new JSONObject();
        mServiceName = serviceName;
    }

    private JSONObject getFetched() {
        if (mServiceName == null) {
            return null;
        }
        ConfigurationFetcher fetcher = ServiceManager.instance().getConfigurationFetcher();
        JSONObject fetched = fetcher != null ? fetcher.getFetchedConfiguration() : null;
        return fetched != null ? fetched.optJSONObject(mServiceName) : null;
    }

    private JSONObject getSource(String key) {
        JSONObject fetched = getFetched();
        return fetched != null && fetched.has(key) ? fetched : mConfig;
    }

    public String getString(String key) {
        JSONObject source = getSource(key);
        return source.isNull(key) ? null : source.optString(key);
    }

    public boolean getBool(String key, boolean defaultValue) {
        return getSource(key).optBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return (float) getSource(key).optDouble(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getSource(key).optInt(key, defaultValue);
    }

    public JSONArray getJSONArray(String key) {
        return getSource(key).optJSONArray(key);
    }

    /**
     * A fresh copy of the local config with the fetched keys put over it.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject copy = new JSONObject(mConfig.toString());
        JSONObject fetched = getFetched();
        if (fetched != null) {
            for (Iterator<String> keys = fetched.keys(); keys.hasNext(); ) {
                String key = keys.next();
                copy.put(key, fetched.get(key));
            }
        }
        return copy;
    }
}
