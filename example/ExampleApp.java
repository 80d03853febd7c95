/*
 * Drives one host session under Robolectric against a local ad server. It sets the device id and
 * app id, hooks the activity lifecycle and posts a notification. It then loads, shows and closes
 * an interstitial, and shows a full-screen ad in the activity's content frame. Network answers
 * arrive on worker threads and are posted to the main looper, so every step that waits on the
 * network goes through waitFor, which keeps idling that looper. Robolectric's WebView loads
 * nothing, so finishPage ends each page by hand. Every listener only prints, so the console output
 * is the record of the run.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sigmob.windad.LifecycleListener;
import com.sigmob.windad.WindAdLifecycleManager;
import com.tormevex.ad.display.AdConfig;
import com.tormevex.ad.display.FullScreenAd;
import com.tormevex.ad.display.InterstitialAd;
import com.tormevex.listener.FullScreenAdListener;
import com.tormevex.listener.InterstitialAdListener;

import mobi.oneway.sdk.common.notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** A host app's use of the library, run under Robolectric: mvn -q -Pexample test */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        // Started first so the ad requests below have a server to reach; its showTracks counter is
        // read at the end.
        AdServer server = AdServer.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // This secure setting is what AdManager.init copies into DeviceInfo.deviceId when no
        // device id is set yet.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AdConfig.appId = "example-app";

        // The manager is initialized with the application before a listener is added, in the same
        // order the lifecycle test uses.
        WindAdLifecycleManager.initialize(app);
        WindAdLifecycleManager.getInstance().addLifecycleListener(new LifecycleListener() {
            public void onCreate(Activity a) { print("lifecycle: create"); }
            public void onStart(Activity a) { print("lifecycle: start"); }
            public void onResume(Activity a) { print("lifecycle: resume"); }
            public void onPause(Activity a) { print("lifecycle: pause"); }
            public void onStop(Activity a) { print("lifecycle: stop"); }
            public void onDestroy(Activity a) { print("lifecycle: destroy"); }
        });
        // setup() runs create, start and resume, so the first three lifecycle lines print here.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();

        // The printed id shows which notification channel the helper's builder set on the
        // notification.
        Notification notification = NotificationHelper.createBuilder(activity, "Downloads").build();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
        print("notification channel: " + notification.getChannelId());

        // The anonymous subclass only exposes the frontWebView field, which the waits below poll
        // until the ad's page exists.
        var interstitial = new InterstitialAd(activity, "home_interstitial") {
            WebView page() { return frontWebView; }
        };
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialAdReady() { print("interstitial: ready"); }
            public void onInterstitialAdFailed(String msg) { print("interstitial: failed " + msg); }
            public void onInterstitialAdShow() { print("interstitial: show"); }
            public void onInterstitialAdDismiss() { print("interstitial: dismiss"); }
        });
        interstitial.loadInterstitialAd();
        // Polls until the load's answer has built the page, then ends the page by hand, after
        // which the ad reports ready.
        waitFor(() -> interstitial.page() != null);
        finishPage(interstitial.page());
        interstitial.showInterstitialAd(activity);
        // Waits for the overlay to be attached, then clicks its close button, the second child of
        // the page's parent; the next wait sees the page leave the window.
        waitFor(interstitial.page()::isAttachedToWindow);
        ((ViewGroup) interstitial.page().getParent()).getChildAt(1).performClick();
        waitFor(() -> !interstitial.page().isAttachedToWindow());

        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // The constructor itself requests the ad and fills frame; 3000 is the request timeout in
        // ms, as the tests' 2000 case shows.
        var fullScreen = new FullScreenAd(activity, frame, "splash", new FullScreenAdListener() {
            public void onFullScreenAdShow() { print("full screen: show, child " + frame.getChildAt(0).getClass().getSimpleName()); }
            public void onFullScreenAdFailed(String msg) { print("full screen: failed " + msg); }
            public void onFullScreenAdDismiss() { print("full screen: dismiss"); }
        }, 3000) {
            WebView page() { return frontWebView; }
        };
        waitFor(() -> fullScreen.page() != null);
        finishPage(fullScreen.page());
        // Four tracks: the tests count two per shown ad, two from the interstitial and two from
        // the full-screen ad.
        waitFor(() -> server.showTracks.get() >= 4);

        // Pause, stop and destroy print the last three lifecycle lines before the track count.
        controller.pause().stop().destroy();
        print("show tracks received by the ad server: " + server.showTracks.get());
    }

    private static void print(String line) {
        System.out.println(line);
    }

    /** Lets the main looper run what comes back from the network until done holds, 10 s at most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s; the condition is checked before each round, so
        // a condition that already holds returns at once.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Robolectric's WebView runs no page: play its part once the page is loaded. */
    private static void finishPage(WebView page) {
        // Calls the client that the ad set on the WebView directly, with an empty URL, since no
        // real load ever ends.
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
    }
}
