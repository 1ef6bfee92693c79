/*
 * Drives the MoPub, ironSource and Vungle interstitial providers under Robolectric, recording each
 * LocationInternalDelegate callback in a Rec. endAd treats the latest dialog as the shown ad,
 * optionally clicks it and dismisses it, and idle flushes the main looper so posted callbacks land
 * before each assertion. The tests check the order of load, show, click and close events, failures
 * when offline, stopped or unstarted, and silence after destroy or stopAds.
 */
package com.privotec.publishingsdk.adsproviders;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import com.ironsource.mediationsdk.IronSource;
import com.privotec.publishingsdk.adsproviders.ironsourceadsproviders.IronSourceAdsProviders;
import com.privotec.publishingsdk.adsproviders.mopub.MoPubInterstitialsAdsProviders;
import com.privotec.publishingsdk.adsproviders.vungleadsproviders.VungleAdsProviders;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;
import com.privotec.wrappers.vungle.VungleWrapper;
import java.lang.reflect.*;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class InterstitialProvidersTest {
    static class Rec implements LocationInternalDelegate {
        final List<String> ev = Collections.synchronizedList(new ArrayList<>());
        Object p;
        void add(String s, Object src) {
            // A question mark flags a callback whose provider argument is not p, and "@bg" one
            // delivered off the main thread, so a plain name proves both were right.
            ev.add(s + (src == p ? "" : "?") + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@bg"));
        }
        public void onLocationLoaded(String l, InterstitialsAdsProviders s) { add("loaded", s); }
        public void onLocationFailed(String l, int e, InterstitialsAdsProviders s) { add("failed" + e, s); }
        public void onShown(String l, InterstitialsAdsProviders s) { add("shown", s); }
        public void onClicked(String l, InterstitialsAdsProviders s) { add("clicked", s); }
        public void onClosed(String l, InterstitialsAdsProviders s) { add("closed", s); }
        public void onShowFailed(String l, InterstitialsAdsProviders s) { add("showFailed", s); }
    }

    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts from a ServiceManager started with an empty configuration.
        ServiceManager.instance().start(activity, new JSONObject());
    }

    static void idle() { ShadowLooper.idleMainLooper(); }

    static void endAd(boolean click) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Clicks the first view in the dialog's content before dismissing, which is how a click is
        // simulated.
        if (click) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0).performClick();
        d.dismiss();
        idle();
    }

    <T> T make(Class<T> c, String key, Rec rec, String params) throws Exception {
        // Reflection reaches the four-argument constructor even if it is not public.
        Constructor<T> k = c.getDeclaredConstructor(Activity.class, String.class, LocationInternalDelegate.class, JSONObject.class);
        k.setAccessible(true);
        T p = k.newInstance(activity, key, rec, new JSONObject(params));
        // Setting p lets Rec flag callbacks that name another provider.
        rec.p = p;
        return p;
    }

    @Test
    public void moPubInterstitialFlowFailureAndDestroy() {
        Rec rec = new Rec();
        MoPubInterstitialsAdsProviders p = new MoPubInterstitialsAdsProviders(activity, "inter", rec, new JSONObject());
        rec.p = p;
        assertTrue(p.cacheAd());
        idle();
        p.show();
        endAd(true);
        // With no active network the next cacheAd reports failed with code 1000.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        p.cacheAd();
        idle();
        assertEquals(asList("loaded", "shown", "clicked", "closed", "failed1000"), rec.ev);
        // After the lifecycle manager's onDestroy a cacheAd brings no callback, so the count stays
        // 5.
        ServiceManager.instance().getAppLifeCycleMgr().onDestroy();
        p.cacheAd();
        idle();
        assertEquals(5, rec.ev.size());
    }

    @Test
    public void ironSourceRegularAndDemandOnlyFlows() throws Exception {
        // The ANDROID_ID that the assertion below expects IronSource's static userId to receive.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "h3ad");
        Field userId = IronSource.class.getDeclaredField("userId");
        userId.setAccessible(true);
        // Runs once with the regular flow and once with an instanceId, the demand-only flow.
        for (String params : new String[] {"{}", "{\"instanceId\":\"h3x\"}"}) {
            Rec stopped = new Rec(), rec = new Rec();
            // Clears the static field so the wait below sees this round's value, not the last one.
            userId.set(null, null);
            IronSourceAdsProviders p = make(IronSourceAdsProviders.class, "appKey", stopped, params);
            // Polls for up to 5 s, idling the main looper, because the id arrives asynchronously.
            for (long end = System.currentTimeMillis() + 5000; userId.get(null) == null && System.currentTimeMillis() < end; Thread.sleep(5))
                idle();
            assertEquals("the advertiser id reaches the SDK", "h3ad", userId.get(null));
            assertTrue(p.cacheAd());
            idle();
            p.stopAds();
            // Showing after stopAds, from a worker thread, yields showFailed on the main thread,
            // since the event has no "@bg".
            showOffMainThread(p);
            assertEquals(params, asList("loaded", "showFailed"), stopped.ev);
            // A second provider, which never calls cacheAd, still shows, and after the close a
            // further show fails.
            p = make(IronSourceAdsProviders.class, "appKey", rec, params);
            idle();
            p.show();
            endAd(true);
            showOffMainThread(p);
            assertEquals(params, asList("shown", "clicked", "closed", "showFailed"), rec.ev);
        }
    }

    static void showOffMainThread(InterstitialsAdsProviders p) throws InterruptedException {
        // show runs on a new thread; join waits for it, then idle delivers what it posted to the
        // main looper.
        Thread t = new Thread(p::show);
        t.start();
        t.join();
        idle();
    }

    @Test
    public void vungleStartsWithItsPlacementsAndFiltersByPlacement() throws Exception {
        // a fresh wrapper; it starts the SDK once, with the placements added before
        Field f = VungleWrapper.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // Nulling the static instance makes getInstance create a new wrapper.
        f.set(null, null);
        ServiceManager.instance().start(activity, new JSONObject("{\"rewardedAds\":{}}"));
        Rec other = new Rec(); // made while rewarded ads own the start: its placement isn't started
        VungleAdsProviders p2 = make(VungleAdsProviders.class, "vapp", other, "{\"placementid\":\"h3B\"}");
        p2.cacheAd();
        idle();
        assertEquals(asList("failed1000"), other.ev);

        // Restarting with an empty configuration lets the next provider's placement reach the SDK.
        ServiceManager.instance().start(activity, new JSONObject());
        Rec rec = new Rec();
        VungleAdsProviders p = make(VungleAdsProviders.class, "vapp", rec, "{\"placementid\":\"h3A\"}");
        idle();
        assertTrue(p.cacheAd());
        idle();
        p.show();
        assertEquals(asList("loaded", "shown"), rec.ev);
        // The other provider hears nothing of h3A's events, so placements are kept apart.
        assertEquals(1, other.ev.size());
        endAd(true);
        p.cacheAd();
        idle();
        p.show();
        // An unclicked close gives closed without clicked.
        endAd(false);
        assertEquals(asList("loaded", "shown", "clicked", "closed", "loaded", "shown", "closed"), rec.ev);
        p.stopAds();
        // After stopAds cacheAd returns false and no callback follows.
        assertFalse(p.cacheAd());
        idle();
        assertEquals(7, rec.ev.size());
        assertEquals(1, other.ev.size());
    }
}
