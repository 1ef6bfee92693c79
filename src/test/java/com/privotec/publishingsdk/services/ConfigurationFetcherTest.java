/*
 * Tests the remote configuration fetch started by ServiceManager against a local HTTP server. A
 * delegate records each result, marked when it arrives off the main thread. A latch holds the
 * server's reply until the delegate is registered, so no callback is missed. Fetched keys override
 * the local nativeCampaign values key by key. A failed fetch, or the absence of a URL, reports
 * false and keeps the local values. A pause and resume alone does not fetch again, but one that
 * passes through stop does.
 */
package com.privotec.publishingsdk.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationFetcherTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * The field is volatile because the server thread reads it on each request while the test
     * replaces it.
     */
    private volatile String body = "{nativeCampaign:{a:'fetched'}}";
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private JSONObject start(String url) throws Exception {
        // a and b are the local values. Only a is also in the served body, so b shows which values
        // survive a merge.
        JSONObject local = new JSONObject("{a:'local',b:'localB'}");
        JSONObject config = new JSONObject().put("nativeCampaign", local);
        if (url != null) config.put("configurationUrl", url);
        // The delegate is added only after start, which has already begun the fetch; the gate
        // countdown that follows releases the held response.
        ServiceManager.instance().start(activity, config);
        ServiceManager.instance().getConfigurationFetcher().addConfigurationFetcherDelegate(new ConfigurationFetcherDelegate() {
            public void onConfigurationFetched(boolean success) {
                // "@bg" marks a callback that arrived off the main thread, so a plain "true"
                // asserts delivery on the main thread.
                heard.add(success + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@bg"));
            }
            public void onConnectivityChanged() { }
        });
        gate.countDown();
        return local;
    }

    private String serve(int status) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", ex -> {
            boolean open;
            // If the gate has not opened within 3 seconds, the server replies 500 instead of the
            // requested status.
            try { open = gate.await(3, TimeUnit.SECONDS); } catch (InterruptedException e) { open = false; }
            byte[] b = body.getBytes("UTF-8");
            ex.sendResponseHeaders(open ? status : 500, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    private void awaitHeard(int n) throws Exception {
        // Runs main-looper tasks every 10 ms until n results are heard or 5 seconds pass, then
        // requires exactly n.
        for (long end = System.currentTimeMillis() + 5000; heard.size() < n && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, heard.size());
    }

    @Test
    public void fetchesAtStartAndAfterReturnFromBackground() throws Exception {
        JSONObject local = start(serve(200));
        awaitHeard(1);
        assertEquals("true", heard.get(0));
        ConfigurationFetcherHelper helper = new ConfigurationFetcherHelper(local, "nativeCampaign");
        // a comes from the fetched body, while b, which the body lacks, keeps its local value.
        assertEquals("fetched", helper.getString("a"));
        assertEquals("localB", helper.getString("b"));
        body = "{nativeCampaign:{a:'again'}}";
        AppLifeCycleMgr mgr = ServiceManager.instance().getAppLifeCycleMgr();
        mgr.onPause();
        mgr.onResume();
        // Pause then resume without stop must not fetch; the count stays at 1 after the wait.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        mgr.onPause();
        // With stop between pause and resume, a new fetch runs and its value replaces a.
        mgr.onStop();
        mgr.onResume();
        awaitHeard(2);
        assertEquals("true", heard.get(1));
        assertEquals("again", helper.getString("a"));
    }

    @Test
    public void failedFetchReportsFalseAndKeepsLocalValues() throws Exception {
        // An HTTP 500 and a missing configurationUrl both report false and leave the local value
        // in place.
        for (String url : new String[]{serve(500), null}) {
            heard.clear();
            JSONObject local = start(url);
            awaitHeard(1);
            assertEquals("false", heard.get(0));
            assertEquals("local", new ConfigurationFetcherHelper(local, "nativeCampaign").getString("a"));
        }
    }
}
