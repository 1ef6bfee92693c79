/*
 * Robolectric tests of the native-campaign service, started through ServiceManager from inline
 * JSON. They cover where a location's video view is placed and what happens to it across lifecycle
 * calls. They also cover analytics events, click intents, a lastSeen value that survives a
 * restart, and refusals for unknown, disabled or empty campaigns. The shared helpers build a
 * config from a JSON fragment, poll for a condition, and count log lines under the Analytics tag;
 * the remote tests reuse them.
 */
package com.privotec.publishingsdk.psdknativecampaign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.NativeCampaign;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NativeCampaignImplTest {
    /**
     * org.json accepts single-quoted strings. Location loc configures fractions of the content
     * size plus a tilt in degrees, while free configures no geometry, so the caller's values are
     * used for it.
     */
    static final String LOCS = "'locations':[{'name':'loc','positionX':0.25,'positionY':0.5,'sizeW':0.5,'sizeH':0.25,'tilt':30},{'name':'free'}]";
    /**
     * The path starts with /sdcard, which the properties test later expects to be reported as a
     * local file.
     */
    static final String V1 = "'content':[{'id':'v1','path':'/sdcard/v1.mp4','clickUrl':'http://127.0.0.1/click'}]";
    Activity act;
    ViewGroup content;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        content = act.findViewById(android.R.id.content);
    }

    /**
     * Wraps the fragment in braces and casts the started service, so the fragment must produce a
     * native campaign.
     */
    NativeCampaignImpl start(String nc) throws Exception {
        return (NativeCampaignImpl) ServiceManager.instance().start(act, new JSONObject("{" + nc + "}"));
    }

    /**
     * Polls every 10 ms for up to 10 seconds and fails with "timed out". It does not run
     * main-looper tasks itself; callers that need them wrap the condition in the remote test's
     * idled.
     */
    static void await(BooleanSupplier c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Counts log entries tagged Analytics whose message contains the name. Counts accumulate
     * within a test, so repeated events add up.
     */
    static long events(String name) {
        return ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.contains(name)).count();
    }

    @Test
    public void showLocationPlacesVideoAndHideRemovesIt() throws Exception {
        NativeCampaign nc = start("'nativeCampaign':{" + LOCS + "," + V1 + "}");
        await(() -> nc.isReady("loc"));
        // The caller's 0.1 values are ignored here, because loc's configured geometry wins.
        assertTrue(nc.showLocation("loc", 0.1f, 0.1f, 0.1f, 0.1f, 5));
        // The container view is added to the activity's content view, and the video view sits
        // inside it.
        ViewGroup box = (ViewGroup) content.getChildAt(0);
        VideoView v = (VideoView) box.getChildAt(0);
        int w = content.getWidth(), h = content.getHeight();
        assertTrue(w > 0 && h > 0);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // Margins and size are configured fractions of the content size, truncated by the int
        // cast. For example, a 400 by 600 content view gives margins of 100 and 300 and a size of
        // 200 by 150.
        assertArrayEquals(new int[] {(int) (0.25f * w), (int) (0.5f * h), (int) (0.5f * w), (int) (0.25f * h)},
                new int[] {p.leftMargin, p.topMargin, p.width, p.height});
        assertEquals(30f, v.getRotation(), 0);
        assertEquals("/sdcard/v1.mp4", shadowOf(v).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());

        // Showing the same location again keeps the existing view instead of adding a second one.
        assertTrue(nc.showLocation("loc", 0.1f, 0.1f, 0.1f, 0.1f, 5));
        assertEquals(1, box.getChildCount());
        assertSame(v, box.getChildAt(0));

        // The video is paused by hand and the app is then paused and resumed, which must leave it
        // playing again.
        v.pause();
        ServiceManager.instance().getAppLifeCycleMgr().onPause();
        ServiceManager.instance().getAppLifeCycleMgr().onResume();
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());

        // Hiding stops playback and removes the container from the content view.
        assertTrue(nc.hideLocation("loc"));
        assertEquals(ShadowVideoView.STOP, shadowOf(v).getCurrentVideoState());
        assertEquals(0, content.getChildCount());

        // unconfigured geometry falls back to the caller's
        assertTrue(nc.showLocation("free", 0.1f, 0.2f, 0.3f, 0.4f, 10));
        // The earlier box reference is reused, because showing again re-attaches that same
        // container.
        VideoView f = (VideoView) box.getChildAt(0);
        p = (RelativeLayout.LayoutParams) f.getLayoutParams();
        assertArrayEquals(new int[] {(int) (0.1f * w), (int) (0.2f * h), (int) (0.3f * w), (int) (0.4f * h)},
                new int[] {p.leftMargin, p.topMargin, p.width, p.height});
        assertEquals(10f, f.getRotation(), 0);
        assertSame(box, content.getChildAt(0));
    }

    @Test
    public void propertiesAndCallbacksReachTheVideo() throws Exception {
        NativeCampaignImpl nc = start("'nativeCampaign':{" + LOCS + "," + V1 + "}");
        await(() -> nc.isReady("loc"));
        JSONObject p = new JSONObject(nc.getProperties("loc"));
        assertEquals("v1", p.getString("videoId"));
        assertEquals("/sdcard/v1.mp4", p.getString("path"));
        // This is true for the /sdcard path; the remote test expects false for an http path.
        assertTrue(p.getBoolean("localFile"));
        // No lastSeen is stored before the location has been shown.
        assertFalse(nc.mLocations.get("loc").serialize().has("lastSeen"));

        // Calling the callbacks directly logs exactly one event each. The click also starts an
        // ACTION_VIEW intent for the content's clickUrl.
        nc.onShown("v1", "loc");
        nc.onClicked("v1");
        nc.onHidden("v1");
        for (String e : new String[] {"nativeCampaignVideoShown", "nativeCampaignVideoClicked", "nativeCampaignVideoHidden"}) {
            assertEquals(e, 1, events(e));
        }
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://127.0.0.1/click", i.getDataString());

        // Starting again from the same config restores the stored lastSeen unchanged.
        long seen = nc.mLocations.get("loc").serialize().getLong("lastSeen");
        NativeCampaignImpl again = start("'nativeCampaign':{" + LOCS + "," + V1 + "}");
        assertEquals(seen, again.mLocations.get("loc").serialize().getLong("lastSeen"));
    }

    @Test
    public void refusals() throws Exception {
        NativeCampaignImpl nc = start("'nativeCampaign':{" + LOCS + "," + V1 + "}");
        await(() -> nc.isReady("loc"));
        assertFalse(nc.showLocation("nowhere", 0, 0, 1, 1, 0));
        assertNull(nc.getProperties("nowhere"));
        // Once disabled, both show and properties are refused; reset makes the location ready
        // again.
        nc.disable();
        assertFalse(nc.showLocation("loc", 0, 0, 1, 1, 0));
        assertNull(nc.getProperties("loc"));
        nc.reset();
        assertTrue(nc.isReady("loc"));

        // A campaign turned off by enable:false, and one with an empty content list, must both
        // refuse. Waiting for the JS code first ensures initialisation has finished before the
        // checks.
        for (String c : new String[] {"'enable':false," + LOCS + "," + V1, LOCS + ",'content':[]"}) {
            NativeCampaignImpl off = start("'nativeCampaign':{" + c + "}");
            await(() -> off.mJsMgr.getJsCode() != null);
            assertFalse(c, off.showLocation("loc", 0, 0, 1, 1, 0));
            assertNull(c, off.getProperties("loc"));
        }
        // None of the refused calls may have left a view in the content view.
        assertEquals(0, content.getChildCount());
    }
}
