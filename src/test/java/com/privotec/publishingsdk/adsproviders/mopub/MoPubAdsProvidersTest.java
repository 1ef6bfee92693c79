/*
 * Checks the MoPub banner provider under Robolectric: a load and a tap reach the delegate, going
 * offline gives one failure, nothing arrives after the lifecycle manager's onDestroy, and the
 * banner's size depends on screen width and orientation.
 */
package com.privotec.publishingsdk.adsproviders.mopub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import com.mopub.mobileads.MoPubView;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoPubAdsProvidersTest {
    /**
     * Synchronized since callbacks may add to it from threads other than the test's.
     */
    final List<String> ev = Collections.synchronizedList(new ArrayList<>());
    final AdsProvidersDelegate rec = new AdsProvidersDelegate() {
        public void requestCompleted() { ev.add("completed"); }
        public void requestFailed() { ev.add("failed"); }
        public void bannerTapped() { ev.add("tapped"); }
    };
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceManager.instance().start(activity, new JSONObject());
    }

    @Test
    public void bannerLoadsReportsTapAndFailureAndDiesWithApp() throws Exception {
        MoPubAdsProviders p = new MoPubAdsProviders(activity, "banner", "portrait");
        // The returned view is a container whose first child is the MoPubView.
        MoPubView banner = (MoPubView) ((ViewGroup) p.createAdView(rec)).getChildAt(0);
        p.requestAd();
        ShadowLooper.idleMainLooper();
        banner.performClick();
        assertEquals(Arrays.asList("completed", "tapped"), ev);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored before the destroy check, which then tests destroy
        // alone.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        p.requestAd();
        // offline: reported once, by the provider (background thread); no load is started
        for (long end = System.currentTimeMillis() + 5000; ev.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(5))
            ShadowLooper.idleMainLooper();
        // A further idle lets any second failure show up before the exact-list assertion.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("completed", "tapped", "failed"), ev);

        shadowOf(cm).setActiveNetworkInfo(online);
        ServiceManager.instance().getAppLifeCycleMgr().onDestroy();
        p.requestAd();
        ShadowLooper.idleMainLooper();
        // requestAd after onDestroy adds no event, even online.
        assertEquals(3, ev.size());
    }

    @Test
    public void bannerSizeFollowsScreenWidth() {
        assertSize(activity, "landscape", 320, 50);
        // Qualifiers apply to activities built afterwards, hence the new activity.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A 480dp-wide screen gives 480x60 in portrait and 720x90 in landscape, against 320x50 on
        // the default screen.
        assertSize(a, "portrait", 480, 60);
        assertSize(a, "landscape", 720, 90);
    }

    void assertSize(Activity a, String orientation, int w, int h) {
        MoPubAdsProviders p = new MoPubAdsProviders(a, "banner", orientation);
        p.createAdView(rec);
        assertEquals(w + "x" + h, p.getWidth() + "x" + p.getHeight());
    }
}
