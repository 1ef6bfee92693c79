/*
 * Exercises ServiceManager.start and the lifecycle manager it makes: services exist after start,
 * native-campaign properties come from the configuration, lifecycle calls reach registered
 * delegates with the right resume state, a back press counts as handled when one delegate returns
 * true, and foreground time adds up across a restart.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.privotec.publishingsdk.services.NativeCampaign;
import com.privotec.publishingsdk.services.PsdkTimeManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The shared instance, reused by every test; after a restart the tests fetch the lifecycle and
     * time managers again.
     */
    private final ServiceManager sm = ServiceManager.instance();

    @Test
    public void startMakesServicesAndNativeCampaignFromConfig() throws Exception {
        // Unquoted keys and single quotes are accepted by org.json's lenient parser.
        JSONObject config = new JSONObject("{nativeCampaign:{locations:[{name:'menu'}],"
                + "content:[{id:'v1',path:'http://127.0.0.1/v1.mp4'}]}}");
        NativeCampaign nc = sm.start(activity, config);
        assertTrue(sm.getAppLifeCycleMgr().isPsdkReady());
        for (Object s : new Object[]{sm.getConsentInstructor(), sm.getAnalytics(), sm.getJSExecutor(),
                sm.getConfigurationFetcher(), sm.getPsdkTimeManager(), sm.getGlobalData()}) {
            assertNotNull(s);
        }
        String props = null;
        // Properties appear only after background work, so the loop idles the main looper for up
        // to 5 s.
        for (long end = System.currentTimeMillis() + 5000; props == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            props = nc.getProperties("menu");
        }
        assertEquals("v1", new JSONObject(props).getString("videoId"));
        // A location absent from the configuration yields null.
        assertNull(nc.getProperties("other"));
        int session = sm.getAppLifeCycleMgr().getSessionNumber();
        sm.start(activity, config);
        // Each start counts a new session.
        assertEquals(session + 1, sm.getAppLifeCycleMgr().getSessionNumber());
    }

    @Test
    public void lifecycleReachesDelegatesAndBackPressNeedsTrue() throws Exception {
        sm.start(activity, new JSONObject());
        StringBuilder log = new StringBuilder();
        AppLifeCycleMgr mgr = sm.getAppLifeCycleMgr();
        mgr.register(new AppLifeCycleDelegate() {
            public void onStart() { log.append("start "); }
            public void onPaused() { log.append("pause "); }
            public void onResume(AppLifeCycleResumeState s, Object a) { log.append(s).append(a == activity).append(' '); }
            public void onStop() { log.append("stop "); }
            public void onDestroy() { log.append("destroy "); }
            public boolean onBackPressed() { log.append("back "); return false; }
        });
        mgr.onStart();
        mgr.onPause();
        // No onStop since the last pause, so the resume state is AFTER_PAUSE.
        mgr.onResume();
        mgr.onPause();
        mgr.onStop();
        // After onStop the resume is AFTER_BACKGROUND; both resumes pass the started activity.
        mgr.onResume();
        // The only delegate returns false, so the back press is not handled.
        assertFalse(mgr.onBackPressed());
        mgr.register(new AppLifeCycleDelegate() {
            public boolean onBackPressed() { return true; }
        });
        mgr.register(new AppLifeCycleDelegate() { });
        // One delegate returning true is enough; the first delegate still logged its second back.
        assertTrue(mgr.onBackPressed());
        mgr.onDestroy();
        assertEquals("start pause AFTER_PAUSEtrue pause stop AFTER_BACKGROUNDtrue back back destroy ", log.toString());
    }

    @Test
    public void timeManagerCountsForegroundTimeAcrossRestart() throws Exception {
        sm.start(activity, new JSONObject());
        AppLifeCycleMgr mgr = sm.getAppLifeCycleMgr();
        mgr.onResume();
        // 5 s in the foreground, then 3 s paused which is not counted, then 2 s more: 7000 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        mgr.onPause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        mgr.onResume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PsdkTimeManager tm = sm.getPsdkTimeManager();
        assertEquals(7000, tm.getTotalSessionTime());
        // Game time equals session time here because nothing was stored before this test.
        assertEquals(7000, tm.getTotalGameTime());
        mgr.onPause();
        sm.start(activity, new JSONObject());
        mgr = sm.getAppLifeCycleMgr();
        tm = sm.getPsdkTimeManager();
        mgr.onResume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        mgr.onPause();
        // The restart begins a new session of 1000 ms, while the stored 7000 plus 1000 gives 8000.
        assertEquals(1000, tm.getTotalSessionTime());
        assertEquals(8000, tm.getTotalGameTime());
    }
}
