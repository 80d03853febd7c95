/*
 * Tests the full-screen ad, which requests its ad from its constructor. A finished page replaces
 * the group's children and reports show. A missing app id, a throttled or failing request, a
 * request timeout and an unfinished page each end in one listener event, or none after a tap.
 */
package com.tormevex.ad.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormevex.ad.core.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest extends AdServerTestBase {

    @Test
    public void showReplacesTheGroupsChildrenWithTheAd() throws Exception {
        FrameLayout group = new FrameLayout(app);
        group.addView(new TextView(app));
        // Tracks are counted from here, so only this ad's two are expected.
        int tracks = server.showTracks.get();
        FullScreenAd ad = new FullScreenAd(app, group, "splash", this, 3000);
        // The wait needs both the page and the two tracks before the page is finished, so the
        // tracks go out first; the later check shows no more follow.
        until(() -> ad.frontWebView != null && server.showTracks.get() == tracks + 2);
        finishPage(ad.frontWebView);
        assertEquals(List.of("show"), events);
        assertEquals(1, group.getChildCount());
        assertSame(ad.frontWebView, group.getChildAt(0));
        assertNotNull(ad.frontWebView.getAnimation());
        assertEquals(tracks + 2, server.showTracks.get());
        // Ten more seconds of looper time must add no event, so no timer is left once the ad has
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("no timeout after the show", List.of("show"), events);
    }

    @Test
    public void throttleAndServerErrorFail() throws Exception {
        // A null app id fails at once, before any request, with a fixed message.
        AdConfig.appId = null;
        new FullScreenAd(app, new FrameLayout(app), "splash", this, 0);
        assertEquals(List.of("failed 参数错误"), events);

        events.clear();
        AdConfig.appId = "";
        // An empty app id gets through to the server, which answers with an error whose message
        // the full-screen ad passes on unchanged.
        AdManager.lastFullScreenRequestTime = 0;
        new FullScreenAd(app, new FrameLayout(app), "splash", this, 0);
        until(() -> events.size() == 1);
        assertEquals(List.of("failed app_id and device_id are required"), events);
        assertEquals("a server error resets the throttle", 0, AdManager.lastFullScreenRequestTime);

        // 7 s after the last request is still too soon, so this one fails at once with no request
        // made.
        AdManager.lastFullScreenRequestTime = System.currentTimeMillis() - 7000;
        events.clear();
        new FullScreenAd(app, new FrameLayout(app), "splash", this, 0);
        assertEquals(List.of("failed 请求过于频繁!"), events);
    }

    @Test
    public void requestAndLoadTimeouts() throws Exception {
        // The looper runs the full 2000 ms timeout while this test holds the server's monitor; the
        // only event expected is the timeout failure.
        synchronized (server) {
            new FullScreenAd(app, new FrameLayout(app), "splash", this, 2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        }
        assertEquals(List.of("failed request >= 2000"), events);

        events.clear();
        AdManager.lastFullScreenRequestTime = 0;
        FullScreenAd ad = new FullScreenAd(app, new FrameLayout(app), "splash", this, 0);
        until(() -> ad.frontWebView != null);
        // With the page never finished, 5000 ms of looper time end in a single dismiss, with no
        // show before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("page not finished", List.of("dismiss"), events);

        events.clear();
        AdManager.lastFullScreenRequestTime = 0;
        FullScreenAd tapped = new FullScreenAd(app, new FrameLayout(app), "splash", this, 0);
        until(() -> tapped.frontWebView != null);
        // Opening a link through the client counts as a tap, so the same 5000 ms now end with no
        // event at all.
        shadowOf(tapped.frontWebView).getWebViewClient().shouldOverrideUrlLoading(tapped.frontWebView, "https://example.com/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("a tap cancels the load timeout", List.of(), events);
    }
}
