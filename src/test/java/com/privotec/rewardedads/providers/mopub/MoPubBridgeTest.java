/*
 * Drives MoPubBridge through load, show, reward, close and re-request, using a recording
 * AdsProviderDelegate. Connectivity is switched through the shadow ConnectivityManager, and back
 * presses go through AppLifeCycleMgr. Events for a provider name other than mopub-rv get a "?"
 * suffix, so a wrong name breaks the expected lists. The ad shows as a dialog that the tests
 * dismiss.
 */
package com.privotec.rewardedads.providers.mopub;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.mopub.mobileads.MoPubErrorCode;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.rewardedads.AdsProviderDelegate;
import java.lang.reflect.Field;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MoPubBridgeTest {
    final List<String> ev = Collections.synchronizedList(new ArrayList<>());
    final AdsProviderDelegate rec = new AdsProviderDelegate() {
        void add(String s, String name) { ev.add("mopub-rv".equals(name) ? s : s + "?"); }
        public void registerProvider(String n) { add("register", n); }
        public void adIsReady(String n) { add("ready", n); }
        public void adIsNotReady(String n) { add("notReady", n); }
        public void adWillShow(String n) { add("willShow", n); }
        public void adShouldReward(String n) { add("reward", n); }
        public void adShouldNotReward(String n) { add("noReward", n); }
        public void adDidClose(String n) { add("close", n); }
    };
    Activity activity;
    AppLifeCycleMgr life;
    ShadowConnectivityManager net;
    NetworkInfo online;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceManager.instance().start(activity, new JSONObject());
        life = ServiceManager.instance().getAppLifeCycleMgr();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so the tests can go back online after setting it to
        // null.
        online = cm.getActiveNetworkInfo();
        net = shadowOf(cm);
    }

    static ConfigurationFetcherHelper config(String json) throws Exception {
        return new ConfigurationFetcherHelper(new JSONObject(json), null);
    }

    // lets the constructor's first timer tick pass so it can't race the test
    MoPubBridge initBridge(String adUnit) throws Exception {
        Set<Thread> old = Thread.getAllStackTraces().keySet();
        MoPubBridge b = new MoPubBridge();
        // Waits up to 5 seconds for each new thread named Timer to reach TIMED_WAITING, so the
        // first tick has passed before init runs.
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (long end = System.currentTimeMillis() + 5000; !old.contains(t) && t.getName().startsWith("Timer")
                    && t.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end; )
                Thread.sleep(5);
        b.init(rec, config("{\"moPubAdUnitId\":\"" + adUnit + "\"}"), activity);
        return b;
    }

    static void idle() { ShadowLooper.idleMainLooper(); }

    @Test
    public void validateCredentialsNeedsAdUnitId() throws Exception {
        MoPubBridge b = new MoPubBridge();
        assertTrue(b.validateCredentials(config("{\"moPubAdUnitId\":\"k\"}")));
        assertFalse(b.validateCredentials(config("{}")));
        // An empty ad unit id is rejected just like a missing one.
        assertFalse(b.validateCredentials(config("{\"moPubAdUnitId\":\"\"}")));
    }

    @Test
    public void requestShowRewardAndRequestRules() throws Exception {
        MoPubBridge b = initBridge("h3rv1");
        idle();
        assertEquals(asList("register", "ready"), ev);
        assertTrue(b.isAdReady());
        // A back press is consumed only while the ad dialog is open.
        assertFalse(life.onBackPressed());
        b.requestRv();
        assertTrue(b.showAd());
        // A request made while the ad is showing adds no event.
        b.requestRv();
        idle();
        assertEquals(asList("register", "ready", "willShow"), ev);
        assertTrue(life.onBackPressed());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // Dismissing the dialog gives reward, notReady and close, and then ready from the new
        // request.
        assertEquals(asList("register", "ready", "willShow", "reward", "notReady", "close", "ready"), ev);
        assertFalse(life.onBackPressed());

        assertTrue(b.showAd());
        // When the network is gone at dismissal, the re-request ends in notReady and the bridge
        // reports no ad ready.
        net.setActiveNetworkInfo(null);
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(asList("willShow", "reward", "notReady", "close", "notReady"), ev.subList(7, 12));
        assertFalse(b.isAdReady());
        net.setActiveNetworkInfo(online);
        b.requestRv();
        // Two requests in a row produce a single ready after the notReady.
        b.requestRv();
        idle();
        assertEquals(asList("notReady", "ready"), ev.subList(11, ev.size()));
        life.onPause();
    }

    @Test
    public void playbackErrorAfterStartEndsTheShowAndRequestsAgain() throws Exception {
        MoPubBridge b = initBridge("h3rv3");
        idle();
        assertTrue(b.showAd());
        // Reflection reaches the private delegate so the test can fire a playback error while the
        // ad is showing.
        Field f = MoPubBridge.class.getDeclaredField("mMoPubDelegate");
        f.setAccessible(true);
        ((MoPubDelegate) f.get(b)).onRewardedVideoPlaybackError("h3rv3", MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        idle();
        // The error ends the show with notReady and close, with no reward event, and a new request
        // then makes it ready again.
        assertEquals(asList("register", "ready", "willShow", "notReady", "close", "ready"), ev);
        assertFalse(life.onBackPressed());
        life.onPause();
    }

    @Test
    public void pauseStopsPollingAndResumeRestartsIt() throws Exception {
        // The bridge starts offline, so init reports notReady.
        net.setActiveNetworkInfo(null);
        initBridge("h3rv2");
        idle();
        assertEquals(asList("register", "notReady"), ev);
        net.setActiveNetworkInfo(online);
        life.onPause();
        life.onResume();
        // The ready event comes after resume without a new request, so the loop waits up to 5
        // seconds, running main-looper tasks.
        for (long end = System.currentTimeMillis() + 5000; ev.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(5))
            idle();
        assertEquals(asList("register", "notReady", "ready"), ev);
        life.onPause();
    }
}
