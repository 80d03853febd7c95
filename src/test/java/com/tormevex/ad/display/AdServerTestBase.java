/*
 * Base for the ad tests. Before each test it starts a local ad server, sets the device id and app
 * id, clears the per-slot settings and moves the last request times back. Subclasses pass
 * themselves as the ad listener, so each event lands in events as a short word. They use until and
 * finishPage to let network answers and page ends happen.
 */
package com.tormevex.ad.display;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.tormevex.ad.core.AdManager;
import com.tormevex.listener.FullScreenAdListener;
import com.tormevex.listener.InterstitialAdListener;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** Runs the ad classes against the ad-server stand-in and records what their listeners hear. */
abstract class AdServerTestBase implements InterstitialAdListener, FullScreenAdListener {
    final List<String> events = new ArrayList<>();
    Application app;
    AdServer server;

    @Before
    public void startServer() throws Exception {
        server = AdServer.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        AdConfig.appId = "app-1";
        // The slots and the request times are static and would otherwise carry over from an
        // earlier test.
        AdConfig.slots.clear();
        // Set 60 s back so the first request of a test is not held back; tests that need more set
        // these to 0.
        AdManager.lastInterstitialRequestTime = System.currentTimeMillis() - 60000;
        AdManager.lastFullScreenRequestTime = System.currentTimeMillis() - 60000;
    }

    /** Lets the main looper run what the network threads post until done holds, 10 s at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Plays the WebView's part, which runs no page here: the page has finished. */
    static void finishPage(WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, "");
    }

    /**
     * Both listener kinds write the same words, so a test checks one list whichever ad it drives;
     * a failure keeps its message after "failed ".
     */
    @Override public void onInterstitialAdReady() { events.add("ready"); }
    @Override public void onInterstitialAdFailed(String msg) { events.add("failed " + msg); }
    @Override public void onInterstitialAdShow() { events.add("show"); }
    @Override public void onInterstitialAdDismiss() { events.add("dismiss"); }
    @Override public void onFullScreenAdShow() { events.add("show"); }
    @Override public void onFullScreenAdFailed(String msg) { events.add("failed " + msg); }
    @Override public void onFullScreenAdDismiss() { events.add("dismiss"); }
}
