/*
 * Robolectric tests of the native campaign against a local HTTP server. They check that a zipped
 * selection script is downloaded, cached and reused after a restart. They check that a failed
 * download is logged while the bundled script keeps working. They also check that a configuration
 * fetch after a return from background rebuilds or clears the locations. The server answers every
 * path with the shared body, except paths containing "missing", which get a 404, and it counts the
 * requests in hits.
 */
package com.privotec.publishingsdk.psdknativecampaign;

import static com.privotec.publishingsdk.psdknativecampaign.NativeCampaignImplTest.await;
import static com.privotec.publishingsdk.psdknativecampaign.NativeCampaignImplTest.events;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeCampaignRemoteTest {
    /**
     * getVideoId finds the location whose name equals d.locationName. It returns 'seen' or 'new',
     * depending on whether that location has lastSeen, followed by its reports value. The content
     * ids in the tests are exactly these concatenations, so the chosen id shows what location
     * state the script received.
     */
    static final String JS = "function getVideoId(d){var l;for(var i in d.locations)if(d.locations[i].name==d.locationName)l=d.locations[i];"
            + "return {show:true,videoId:(l.lastSeen?'seen':'new')+l.reports};}";
    Activity act;
    HttpServer server;
    String base;
    final AtomicReference<byte[]> body = new AtomicReference<>();
    final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the system choose a free port, and base is then built from the actual port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            hits.incrementAndGet();
            // A null body produces a 404 with length -1, meaning no response body is written.
            byte[] b = x.getRequestURI().getPath().contains("missing") ? null : body.get();
            x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    NativeCampaignImpl start(String json) throws Exception {
        return (NativeCampaignImpl) ServiceManager.instance().start(act, new JSONObject(json));
    }

    /**
     * Runs the pending main-looper tasks first, so work posted to the main thread is done before
     * the condition is checked.
     */
    static boolean idled(BooleanSupplier c) {
        shadowOf(Looper.getMainLooper()).idle();
        return c.getAsBoolean();
    }

    @Test
    public void downloadedJsIsUsedNowAndAfterRestart() throws Exception {
        // Builds an in-memory zip with a single custom.js entry holding the script.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry("custom.js"));
            z.write(JS.getBytes());
        }
        body.set(bytes.toByteArray());
        String conf = "{'nativeCampaign':{'javascriptUrl':'" + base + "js.zip','locations':[{'name':'loc'}],"
                + "'content':[{'id':'new1','path':'a'},{'id':'seen2','path':'b'},{'id':'seen1','path':'c'}]}}";
        NativeCampaignImpl nc = start(conf);
        // the fetch's initialize() runs mid-download and must not start it again
        await(() -> idled(() -> nc.mJsMgr.getJsCode() != null && nc.mJsMgr.getJsCode().contains("lastSeen")));
        // The downloaded archive is unpacked into the app cache under this path.
        assertTrue(new File(act.getCacheDir(), "ttpsdk/nativeCampaign/javascript/custom.js").exists());
        assertTrue(nc.showLocation("loc", 0, 0, 0.5f, 0.5f, 0));
        // The id that is playing comes from the script's first call, and the properties call below
        // shows the changed result from a later call.
        assertEquals("new1", nc.mLocations.get("loc").getCurrentVideoIdPlaying());
        assertEquals("seen2", new JSONObject(nc.getProperties("loc")).getString("videoId"));
        assertTrue(nc.hideLocation("loc"));
        // A single request proves the download was not started a second time.
        assertEquals(1, hits.get());

        // With the server down, the second start must run the cached script, and no
        // download-failure event may be logged.
        server.stop(0);
        NativeCampaignImpl again = start(conf);
        await(() -> again.mJsMgr.getJsCode() != null);
        assertEquals("seen1", new JSONObject(again.getProperties("loc")).getString("videoId"));
        assertEquals(0, events("javascriptDownloadFailed"));
    }

    @Test
    public void failedDownloadIsLoggedAndBundledJsStays() throws Exception {
        // missing.zip receives a 404, and bad.zip receives a 200 whose body is not a zip.
        body.set("not a zip".getBytes());
        String[] urls = {base + "missing.zip", base + "bad.zip"};
        for (int n = 1; n <= urls.length; n++) {
            NativeCampaignImpl nc = start("{'nativeCampaign':{'javascriptUrl':'" + urls[n - 1] + "',"
                    + "'locations':[{'name':'loc'}],'content':[{'id':'v1','path':'a'}]}}");
            // This copy exists for the lambda. Since events accumulate, the n-th URL expects n
            // failure events.
            final int count = n;
            await(() -> events("javascriptDownloadFailed") == count && nc.mJsMgr.getJsCode() != null);
            assertEquals("v1", new JSONObject(nc.getProperties("loc")).getString("videoId"));
            // File.list returns null when the directory does not exist, so a failed download
            // leaves no cache directory.
            assertNull(new File(act.getCacheDir(), "ttpsdk/nativeCampaign/javascript").list());
        }
    }

    @Test
    public void configurationFetchReinitialises() throws Exception {
        // The first fetched configuration is empty, so the inline locations and content stay in
        // effect.
        body.set("{}".getBytes());
        NativeCampaignImpl nc = start("{'configurationUrl':'" + base + "conf','nativeCampaign':{"
                + NativeCampaignImplTest.LOCS + "," + NativeCampaignImplTest.V1 + "}}");
        await(() -> idled(() -> nc.isReady("loc")) && ServiceManager.instance().getConfigurationFetcher().getFetchedConfiguration() != null);
        ViewGroup content = act.findViewById(android.R.id.content);
        assertTrue(nc.showLocation("loc", 0, 0, 1, 1, 0));
        assertEquals(1, content.getChildCount());

        AppLifeCycleMgr life = ServiceManager.instance().getAppLifeCycleMgr();
        // The next fetch disables the campaign. The stop-then-resume pair triggers the refetch,
        // which then removes the shown view and empties the locations.
        body.set("{'nativeCampaign':{'enable':false}}".getBytes());
        life.onStop();
        life.onResume();
        await(() -> idled(() -> content.getChildCount() == 0));
        assertTrue(nc.mLocations.isEmpty());
        assertFalse(nc.isReady("loc"));

        // A fetch with different locations replaces loc with fresh, and its http path is not a
        // local file.
        body.set("{'nativeCampaign':{'locations':[{'name':'fresh'}],'content':[{'id':'v2','path':'http://127.0.0.1/v2.mp4'}]}}".getBytes());
        life.onStop();
        life.onResume();
        await(() -> idled(() -> nc.isReady("fresh")));
        JSONObject p = new JSONObject(nc.getProperties("fresh"));
        assertEquals("v2", p.getString("videoId"));
        assertFalse(p.getBoolean("localFile"));
        assertFalse(nc.isReady("loc"));
    }
}
