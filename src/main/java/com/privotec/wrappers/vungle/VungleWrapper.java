/*
 * Callers take the shared wrapper from getInstance, call init with the activity and app id, add
 * placement ids and listeners, then call start, which hands the collected ids to Vungle.init.
 * loadAd and playAd pass straight to the SDK and relay each result, with its placement id, to
 * every listener, so listeners must tell their own placements apart.
 */
package com.privotec.wrappers.vungle;

import android.app.Activity;
import android.util.Log;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One Vungle SDK for every provider that uses it: the SDK is initialised once, with every placement
 * added before start(), and each SDK callback goes to every listener.
 */
public class VungleWrapper {
    private static final String TAG = "VungleWrapper";
    /**
     * Created lazily under the class lock by getInstance and then kept for the process.
     */
    private static VungleWrapper sInstance;

    /**
     * Drops duplicates and keeps insertion order; ids added after start never reach the SDK
     * through this class.
     */
    private final Set<String> mPlacementIds = new LinkedHashSet<>();
    /**
     * Copy-on-write so a listener can be added while a callback loop is iterating.
     */
    private final List<TTVungleListener> mListeners = new CopyOnWriteArrayList<>();
    private Activity mActivity;
    private String mAppId;
    private boolean mStarted = false;

    public static synchronized VungleWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new VungleWrapper();
        }
        return sInstance;
    }

    /**
     * Only stores the values; nothing reaches the SDK until start, so init must come first.
     */
    public void init(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
    }

    public void addPlacementId(String placementId) {
        // Null ids are skipped, so the set passed to the SDK holds no null.
        if (placementId != null) {
            mPlacementIds.add(placementId);
        }
    }

    public void addListener(TTVungleListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        // Only the first call initialises the SDK; later calls return at once, even if placements
        // were added since.
        if (mStarted) {
            return;
        }
        mStarted = true;
        Log.v(TAG, "start: " + mAppId + " placements " + mPlacementIds);
        Vungle.init(mPlacementIds, mAppId, mActivity, new InitCallback() {
            @Override
            public void onSuccess() {
                for (TTVungleListener listener : mListeners) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                for (TTVungleListener listener : mListeners) {
                    listener.onError(throwable);
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                for (TTVungleListener listener : mListeners) {
                    listener.onAutoCacheAdAvailable(placementId);
                }
            }
        });
    }

    /**
     * No start check here; the outcome arrives only through listeners, as onAdLoad or
     * onLoadedError.
     */
    public void loadAd(String placementId) {
        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                for (TTVungleListener listener : mListeners) {
                    listener.onAdLoad(id);
                }
            }

            @Override
            public void onError(String id, Throwable throwable) {
                for (TTVungleListener listener : mListeners) {
                    listener.onLoadedError(id, throwable);
                }
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        // Asks the SDK directly and returns its answer; no listener is told.
        return Vungle.canPlayAd(placementId);
    }

    public void playAd(String placementId, AdConfig config) {
        // Play results reach listeners as onAdStart, onAdEnd and, for SDK errors, onShownError.
        Vungle.playAd(placementId, config, new PlayAdCallback() {
            @Override
            public void onAdStart(String id) {
                for (TTVungleListener listener : mListeners) {
                    listener.onAdStart(id);
                }
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                for (TTVungleListener listener : mListeners) {
                    listener.onAdEnd(id, completed, isCTAClicked);
                }
            }

            @Override
            public void onError(String id, Throwable throwable) {
                for (TTVungleListener listener : mListeners) {
                    listener.onShownError(id, throwable);
                }
            }
        });
    }
}
