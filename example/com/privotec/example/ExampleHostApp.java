/*
 * Starts a local HTTP server that serves a fetched configuration, then builds the host Activity
 * through Robolectric so that it starts the SDK with a local configuration pointing at that
 * server. It then drives the native campaign, a banner, three interstitial providers and a
 * rewarded bridge, printing each return value and each delegate event through Printer. The static
 * sConfig is how run hands the configuration to HostActivity, which parses it in onCreate, so it
 * must be set before the Activity is built. The main looper is drained with idle() between steps
 * so that work posted to it runs before the next step reads a result.
 */
package com.privotec.example;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privotec.publishingsdk.adsproviders.ironsourceadsproviders.IronSourceAdsProviders;
import com.privotec.publishingsdk.adsproviders.mopub.MoPubAdsProviders;
import com.privotec.publishingsdk.adsproviders.mopub.MoPubInterstitialsAdsProviders;
import com.privotec.publishingsdk.adsproviders.vungleadsproviders.VungleAdsProviders;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.rewardedads.AdsProviderDelegate;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;
import com.privotec.publishingsdk.services.NativeCampaign;
import com.privotec.rewardedads.providers.mopub.MoPubBridge;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * A short host app under Robolectric: it starts the SDK, forwards its lifecycle, shows a native
 * campaign location and runs each ad provider through the stand-ins, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {
    /**
     * Written by run before the Activity is built and parsed in HostActivity.onCreate; a null or
     * malformed value makes onCreate throw.
     */
    static String sConfig;

    /** The host's Activity: starts the SDK and forwards its lifecycle. */
    public static class HostActivity extends Activity {
        /**
         * The native campaign that ServiceManager.start returned; run reads it after setup.
         */
        NativeCampaign mNativeCampaign;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Gives the window its content frame before start, which takes android.R.id.content as
            // the native campaign's container.
            setContentView(new FrameLayout(this));
            try {
                // Any JSON or start failure is rethrown unchecked, so creating the Activity fails
                // with the cause attached.
                mNativeCampaign = ServiceManager.instance().start(this, new JSONObject(sConfig));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // These calls need start to have run first: until then the ServiceManager getters
            // return null.
            ServiceManager.instance().getConsentInstructor().setConsent(true);
            ServiceManager.instance().getConfigurationFetcher().addConfigurationFetcherDelegate(new Printer("configuration"));
        }

        /**
         * Read on every call rather than kept, so it follows the manager built by the latest
         * start.
         */
        private AppLifeCycleMgr lifeCycle() {
            return ServiceManager.instance().getAppLifeCycleMgr();
        }

        @Override
        protected void onStart() {
            super.onStart();
            // The SDK hears start and resume after the framework's own step, and pause, stop and
            // destroy before it.
            lifeCycle().onStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            lifeCycle().onResume();
        }

        @Override
        protected void onPause() {
            lifeCycle().onPause();
            super.onPause();
        }

        @Override
        protected void onStop() {
            lifeCycle().onStop();
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            lifeCycle().onDestroy();
            super.onDestroy();
        }

        @Override
        public void onBackPressed() {
            // The framework's default back handling runs only when no SDK delegate consumed the
            // press.
            if (!lifeCycle().onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    /** Prints every event that a provider reports. */
    static class Printer implements AdsProvidersDelegate, LocationInternalDelegate, AdsProviderDelegate, ConfigurationFetcherDelegate {
        /**
         * Prefix for every printed line, telling which provider or service the event came from.
         */
        private final String mName;

        Printer(String name) {
            mName = name;
        }

        private void print(String event) {
            // Example: Printer("configuration") receiving onConfigurationFetched(true) prints
            // "[configuration] onConfigurationFetched true".
            System.out.println("[" + mName + "] " + event);
        }

        public void requestCompleted() { print("requestCompleted"); }
        public void requestFailed() { print("requestFailed"); }
        public void bannerTapped() { print("bannerTapped"); }
        public void onLocationLoaded(String l, InterstitialsAdsProviders p) { print("loaded"); }
        public void onLocationFailed(String l, int error, InterstitialsAdsProviders p) { print("failed " + error); }
        public void onShown(String l, InterstitialsAdsProviders p) { print("shown"); }
        public void onClicked(String l, InterstitialsAdsProviders p) { print("clicked"); }
        public void onClosed(String l, InterstitialsAdsProviders p) { print("closed"); }
        public void onShowFailed(String l, InterstitialsAdsProviders p) { print("showFailed"); }
        public void registerProvider(String n) { print("registerProvider " + n); }
        public void adIsReady(String n) { print("adIsReady"); }
        public void adIsNotReady(String n) { print("adIsNotReady"); }
        public void adWillShow(String n) { print("adWillShow"); }
        public void adShouldReward(String n) { print("adShouldReward"); }
        public void adShouldNotReward(String n) { print("adShouldNotReward"); }
        public void adDidClose(String n) { print("adDidClose"); }
        public void onConfigurationFetched(boolean success) { print("onConfigurationFetched " + success); }
        public void onConnectivityChanged() { print("onConnectivityChanged"); }
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back below to build
        // configurationUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] fetched = "{\"nativeCampaign\":{\"enable\":true}}".getBytes(StandardCharsets.UTF_8);
        // Every request to /config.json gets status 200 and the fixed body; the length sent in the
        // headers equals the byte count, so the client reads exactly that body.
        server.createContext("/config.json", exchange -> {
            exchange.sendResponseHeaders(200, fetched.length);
            exchange.getResponseBody().write(fetched);
            exchange.close();
        });
        server.start();
        // One location "lobby" with position and size given as fractions and a tilt of 5, and one
        // local video "trailer" with a click URL.
        sConfig = "{\"configurationUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/config.json\","
                + "\"nativeCampaign\":{\"locations\":[{\"name\":\"lobby\",\"positionX\":0.1,\"positionY\":0.2,\"sizeW\":0.5,\"sizeH\":0.3,\"tilt\":5}],"
                + "\"content\":[{\"id\":\"trailer\",\"path\":\"/sdcard/trailer.mp4\",\"clickUrl\":\"https://example.com\"}]}}";
        // setup() runs create, start and resume, so the SDK is started and has already heard
        // onStart and onResume.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        idle();

        System.out.println("[host] session " + ServiceManager.instance().getAppLifeCycleMgr().getSessionNumber()
                + ", psdk ready " + ServiceManager.instance().getAppLifeCycleMgr().isPsdkReady());
        NativeCampaign nativeCampaign = activity.mNativeCampaign;
        // Polls at most 50 times at 100 ms, about five seconds, for lobby to become ready; when
        // time runs out the loop simply ends and the calls below run anyway.
        for (int i = 0; i < 50 && !nativeCampaign.isReady("lobby"); i++) {
            Thread.sleep(100);
        }
        System.out.println("[nativeCampaign] properties " + nativeCampaign.getProperties("lobby"));
        System.out.println("[nativeCampaign] showLocation " + nativeCampaign.showLocation("lobby", 0, 0, 0, 0, 0));
        // Reports trailer as shown at lobby directly, without waiting for playback.
        nativeCampaign.onShown("trailer", "lobby");
        System.out.println("[nativeCampaign] hideLocation " + nativeCampaign.hideLocation("lobby"));

        MoPubAdsProviders banner = new MoPubAdsProviders(activity, "banner-unit", "landscape");
        View bannerView = banner.createAdView(new Printer("mopub banner"));
        System.out.println("[mopub banner] size " + banner.getWidth() + "x" + banner.getHeight());
        // The request's callbacks are posted to the main looper, so the idle below lets them reach
        // the banner's Printer.
        banner.requestAd();
        idle();
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(bannerView);
        ((ViewGroup) bannerView).getChildAt(0).performClick();

        Printer interstitialPrinter = new Printer("mopub interstitial");
        // This provider is built through its public constructor; the other two go through create.
        showInterstitial(new MoPubInterstitialsAdsProviders(activity, "interstitial-unit", interstitialPrinter, null));
        showInterstitial(create(IronSourceAdsProviders.class, activity, "ironsource-app", "ironsource", new JSONObject()));
        showInterstitial(create(VungleAdsProviders.class, activity, "vungle-app", "vungle", new JSONObject("{\"placementid\":\"P1\"}")));

        MoPubBridge rewarded = new MoPubBridge();
        // The service name "rewardedAds" means a moPubAdUnitId in the fetched configuration's
        // rewardedAds section would win over the local "rv-unit".
        ConfigurationFetcherHelper rewardedConfig = new ConfigurationFetcherHelper(new JSONObject("{\"moPubAdUnitId\":\"rv-unit\"}"), "rewardedAds");
        // Printed before init, so it shows how the credentials check answers for this
        // configuration alone.
        System.out.println("[mopub-rv] validateCredentials " + rewarded.validateCredentials(rewardedConfig));
        rewarded.init(new Printer("mopub-rv"), rewardedConfig, activity);
        idle();
        System.out.println("[mopub-rv] showAd " + rewarded.showAd());
        // Asks the lifecycle manager directly, so the Activity's own back handling never runs;
        // true only when some delegate consumed the press.
        System.out.println("[host] back press consumed " + ServiceManager.instance().getAppLifeCycleMgr().onBackPressed());
        idle();

        // Tears the Activity down through pause, stop and destroy, each forwarded to the SDK, then
        // stops the server with no delay.
        controller.pause().stop().destroy();
        server.stop(0);
    }

    /**
     * Looks up the constructor taking Activity, key, delegate and params and opens it with
     * setAccessible; a type without that constructor makes getDeclaredConstructor throw
     * NoSuchMethodException.
     */
    private static InterstitialsAdsProviders create(Class<? extends InterstitialsAdsProviders> type, Activity activity,
                                                    String key, String name, JSONObject params) throws Exception {
        // The SDK's provider loader makes these by class name through their private constructor.
        Constructor<? extends InterstitialsAdsProviders> constructor =
                type.getDeclaredConstructor(Activity.class, String.class, LocationInternalDelegate.class, JSONObject.class);
        constructor.setAccessible(true);
        return constructor.newInstance(activity, key, new Printer(name), params);
    }

    /**
     * Caches, shows, then clicks the first child of the latest dialog's content frame and
     * dismisses it, draining the main looper after each step; show must have opened a dialog whose
     * content frame has a child.
     */
    private static void showInterstitial(InterstitialsAdsProviders provider) {
        idle();
        provider.cacheAd();
        idle();
        provider.show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        idle();
    }

    /**
     * Runs every task queued on the main looper so far, including runOnUiThread work that other
     * threads have already posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
