// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

/**
 * Unlike MoPub's banner, this view shows no ad content. The ad unit id and autorefresh flag are
 * stored but never drive any reload, and expand or collapse callbacks never fire.
 */
public class MoPubView extends View {
    private volatile BannerAdListener listener;
    private volatile boolean loaded, destroyed;
    private String adUnitId;
    private boolean autorefresh = true;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(v -> {
            BannerAdListener l = listener;
            if (loaded && l != null) l.onBannerClicked(this);
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefresh = enabled;
    }

    public void setBannerAdListener(BannerAdListener l) {
        listener = l;
    }

    public void loadAd() {
        MoPubRewardedVideos.post(() -> {
            if (destroyed) return;
            loaded = MoPubRewardedVideos.online(getContext());
            BannerAdListener l = listener;
            if (l == null) return;
            if (loaded) l.onBannerLoaded(this);
            else l.onBannerFailed(this, MoPubErrorCode.NO_CONNECTION);
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }
}
