/*
 * Tests the interstitial. Load renders the server's page and reports ready. Show adds an
 * application overlay window with a close button and sends two show tracks, and the close button
 * takes it down. A missing app id, server errors, being offline, and the slot's interval, status
 * and daily frequency each hold a load back.
 */
package com.tormevex.ad.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tormevex.ad.core.AdManager;
import com.tormevex.ad.util.FrequencyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends AdServerTestBase {

    /**
     * Loads slot "Slot One" with this test as listener, waits for the page and finishes it, which
     * is when ready is expected.
     */
    private InterstitialAd loaded() throws Exception {
        InterstitialAd ad = new InterstitialAd(app, "Slot One");
        ad.setInterstitialAdListener(this);
        ad.loadInterstitialAd();
        until(() -> ad.frontWebView != null);
        finishPage(ad.frontWebView);
        return ad;
    }

    @Test
    public void loadRendersTheServersAdAndReportsReady() throws Exception {
        InterstitialAd ad = loaded();
        assertTrue(ad.isInterstitialAdReady());
        assertEquals(List.of("ready"), events);
        String page = shadowOf(ad.frontWebView).getLastLoadDataWithBaseURL().data;
        // 300 by 250 is the interstitial size from AdSizeUtils, and the slot name reaches the page
        // lowercased and without its space: "Slot One" becomes slotone.
        assertTrue(page, page.contains("width:300px;height:250px") && page.contains("ad type 3 for slotone"));
    }

    @Test
    public void showPutsTheOverlayUpAndSendsTheShowTracks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Showing an ad that was never loaded must not throw.
        new InterstitialAd(app, "Slot One").showInterstitialAd(activity);
        InterstitialAd ad = loaded();
        int tracks = server.showTracks.get();
        ad.showInterstitialAd(activity);
        // The second show of the same ad is expected to change nothing: one show event and two
        // tracks in all.
        ad.showInterstitialAd(activity);
        until(() -> server.showTracks.get() == tracks + 2);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) ad.frontWebView.getRootView().getLayoutParams();
        // A type below FIRST_SYSTEM_WINDOW with a token is an ordinary application window tied to
        // the activity.
        assertTrue("an app window on the activity's token", window.type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW && window.token != null);
        assertEquals(tracks + 2, server.showTracks.get());
        assertEquals(List.of("ready", "show"), events);
        // Once shown, the ad no longer counts as ready.
        assertFalse(ad.isInterstitialAdReady());
        assertTrue(ad.frontWebView.isAttachedToWindow());
        // The close control is the second child of the web view's parent, drawn with a background
        // image.
        View close = ((ViewGroup) ad.frontWebView.getParent()).getChildAt(1);
        assertNotNull("close icon", close.getBackground());
    }

    @Test
    public void closeButtonTakesTheOverlayDown() throws Exception {
        InterstitialAd ad = loaded();
        ad.showInterstitialAd(Robolectric.buildActivity(Activity.class).setup().get());
        until(ad.frontWebView::isAttachedToWindow);
        // destory() is expected to leave a shown overlay on screen; only the close button removes
        // it.
        ad.destory();
        assertTrue("setClosed(false) leaves the overlay", ad.frontWebView.isAttachedToWindow());
        ((ViewGroup) ad.frontWebView.getParent()).getChildAt(1).performClick();
        // Idles once so that anything the click posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.frontWebView.isAttachedToWindow());
        assertEquals("dismiss", events.get(events.size() - 1));
    }

    @Test
    public void serverErrorsAndOfflineReachTheListener() throws Exception {
        AdConfig.appId = null;
        InterstitialAd ad = new InterstitialAd(app, "slot-two");
        ad.setInterstitialAdListener(this);
        ad.loadInterstitialAd();
        // A null app id fails at once with a fixed message and no network round trip.
        assertEquals(List.of("failed 参数错误"), events);

        events.clear();
        AdConfig.appId = "";
        ad.loadInterstitialAd();
        until(() -> events.size() == 1);
        // For the interstitial, the server's message arrives with an "error msg " prefix, unlike
        // the full-screen ad.
        assertEquals(List.of("failed error msg app_id and device_id are required"), events);

        events.clear();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ad.loadInterstitialAd();
        // With no active network, the load fails at once with "network error!".
        assertEquals(List.of("failed network error!"), events);

        events.clear();
        AdConfig.appId = "app-1";
        // Made while still offline and loaded once the network is back, so the network is checked
        // at load time, not when the ad is made.
        InterstitialAd madeOffline = new InterstitialAd(app, "slot-two");
        shadowOf(connectivity).setActiveNetworkInfo(online);
        madeOffline.setInterstitialAdListener(this);
        // 0 clears the throttle left by the loads above.
        AdManager.lastInterstitialRequestTime = 0;
        madeOffline.loadInterstitialAd();
        until(() -> madeOffline.frontWebView != null || !events.isEmpty());
        finishPage(madeOffline.frontWebView);
        assertEquals("made offline, loaded online", List.of("ready"), events);
    }

    @Test
    public void intervalStatusAndDailyFrequencyHoldLoadsBack() throws Exception {
        long last = AdManager.lastInterstitialRequestTime;
        // An interval of 120 s against a last request 60 s back from setup holds the load back, so
        // the request time stays unchanged.
        AdConfig.set("slot-three", "interval", 120);
        new InterstitialAd(app, "slot-three").loadInterstitialAd();
        assertEquals("within the interval", last, AdManager.lastInterstitialRequestTime);

        AdConfig.slots.clear();
        // The status is the string "false"; the slot is off and no request is made.
        AdConfig.set("slot-three", "status", "false");
        new InterstitialAd(app, "slot-three").loadInterstitialAd();
        assertEquals("status false", last, AdManager.lastInterstitialRequestTime);

        AdConfig.slots.clear();
        AdConfig.set("slot-three", "frequency", 2);
        for (int i = 0; i < 3; i++) {
            // Reset on each round so that only the frequency of 2 can stop a load: requests one
            // and two count, and the third is refused.
            AdManager.lastInterstitialRequestTime = last;
            new InterstitialAd(app, "slot-three").loadInterstitialAd();
        }
        assertEquals("third request of the day", last, AdManager.lastInterstitialRequestTime);
        // Today's stored count stops at 2.
        assertEquals(2, FrequencyStore.getInstance(app).getCount());
    }
}
