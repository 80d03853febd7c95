/*
 * Loads an interstitial ad (type 3) in the background and later shows it on demand in a separate
 * application window with a dimmed backdrop and a close button. loadInterstitialAd sends the
 * request only after passing checks for network, minimum interval, an in-flight request, the
 * remote "status" flag and a daily "frequency" cap. onResult builds an AdWebView from the returned
 * HTML, and InterstitialWebViewCallback marks the ad ready when the page finishes.
 * showInterstitialAd then sizes the view for the current orientation and hands it to
 * AdWindowManager. adViewState blocks overlapping requests, and isLoaded gates showing; the
 * listener must be registered before loading to receive any of these events.
 */
package com.tormevex.ad.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tormevex.ad.net.AdResult;
import com.tormevex.ad.net.HttpRequest;
import com.tormevex.ad.core.AdEntity;
import com.tormevex.ad.core.AdManager;
import com.tormevex.ad.core.AdResponseHandler;
import com.tormevex.ad.core.AdSizeUtils;
import com.tormevex.ad.core.AdWebView;
import com.tormevex.ad.core.DeviceInfo;
import com.tormevex.ad.util.FrequencyStore;
import com.tormevex.ad.util.Logger;
import com.tormevex.ad.util.NetworkUtils;
import com.tormevex.listener.InterstitialAdListener;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class InterstitialAd implements AdResult.AdRequestCallback{

    private Context context;
    private String magic_key;
    /**
     * -1 means "not chosen yet", so init picks AdSizeUtils.getInterstitialSize().
     */
    private int adSize = -1;
    protected AdWebView frontWebView;
    private AdWebClient adWebClient;
    static final int Default_State = 0;
    static final int Request_State = 1;

    private InterstitialAdListener interstitialAdListener;
    private AdEntity ad;

    /**
     * Set to Request_State while a request is outstanding. It returns to Default_State on a send
     * failure, a server error, onError, a finished page or destory.
     */
    protected int adViewState;
    /**
     * True only between a finished page and the next show or destory.
     */
    private boolean isLoaded;

    /**
     * Minimum gap between requests in ms. A remote "interval" value given in seconds replaces it
     * on each load.
     */
    private int requestInterval = 8000;

    public InterstitialAd(Context context, String magic_key) {
        init(context, magic_key);
    }

    private void init(Context context, String magic_key) {
        this.context = context;

        if (adSize == -1) {
            adSize = AdSizeUtils.getInterstitialSize();
        }

        // The listener cannot be registered yet at this point, so being offline notifies nobody;
        // the key and web client are set either way, for a load once the network is back.
        if (!NetworkUtils.getInstance(context).isConnected()) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdFailed("Network Error");
            }
        }

        // The stored key has its spaces stripped and is lowercased. The AdManager call below
        // receives the key as passed in, because the parameter shadows the field.
        this.magic_key = magic_key.replace(" ", "").toLowerCase();
        AdManager.getInstance().init(context, magic_key);

        adWebClient = new AdWebClient(context);
        // The callback is installed before any web view exists; onResult later attaches this
        // client to each new AdWebView.
        adWebClient.callback = new InterstitialWebViewCallback();
    }


    public boolean isInterstitialAdReady() {
        return isLoaded;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    protected InterstitialAdListener getInterstitialAdListener() {
        return interstitialAdListener;
    }

    /**
     * Returns silently when the interval, an in-flight request, the status flag or the frequency
     * cap blocks the request. Only an offline network, missing ids or an exception reach the
     * listener.
     */
    public void loadInterstitialAd() {
        try {

            if (!NetworkUtils.getInstance(context).isConnected()) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed("network error!");
                }
                return;
            }
            if (AdConfigReader.get(magic_key, "interval") != null) {
                // For example, an "interval" of 10 gives 10000 ms. A non-numeric value throws and
                // ends in the catch below as a failure.
                requestInterval = Integer.parseInt(AdConfigReader.get(magic_key, "interval").toString()) * 1000;//ms
            }
            // The timestamp lives in AdManager, so the interval applies across all InterstitialAd
            // instances.
            if (Math.abs(AdManager.lastInterstitialRequestTime - System.currentTimeMillis()) < requestInterval) {
                return;
            }
            if (adViewState == Request_State) {
                return;
            }
            if ((AdConfigReader.get(magic_key, "status") != null)) {
                // Boolean.parseBoolean accepts only "true" in any case, so any other configured
                // status stops the load.
                if (!Boolean.parseBoolean(AdConfigReader.get(magic_key, "status").toString())) {
                    return;
                }
            }
            //控制广告展示的最大次数
            int count = 0;
            if ((AdConfigReader.get(magic_key, "frequency") != null)) {
                int frequency = Integer.parseInt(AdConfigReader.get(magic_key, "frequency").toString());
                count = FrequencyStore.getInstance(context).getCount();
                Logger.log("InterstitialAd",frequency + " <---> " + count);
                // count is today's requests so far, so frequency 3 lets three requests out a day.
                if (count >= frequency) {
                    return;
                }
            }

            // The ready flag is cleared before sending, so an ad loaded earlier can no longer be
            // shown.
            isLoaded = false;
            adViewState = Request_State;


            JSONObject params = new JSONObject();
            JSONObject data = new JSONObject();

            data.put(AdParamKeys.MAGIC_KEY, magic_key);
            data.put(AdParamKeys.AD_TYPE, 3);
            params.put(AdParamKeys.PARAMS, data);

            String appId = AdConfig.appId;
            String uid = DeviceInfo.deviceId;

            if (appId == null || uid == null) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed("参数错误");
                }
                // The state is reset so a later call is not blocked as if a request were still in
                // flight.
                adViewState = Default_State;
                return;
            } else {
                params.put(AdParamKeys.APP_ID, appId);
                params.put(AdParamKeys.DEVICE_ID, uid);
            }

            params.put("adwidth", AdSizeUtils.getWidth(adSize));
            params.put("adheight", AdSizeUtils.getHeight(adSize));
            params.put(AdParamKeys.PLATFORM, 4);
            Logger.log("interstitialAd", params.toString());
            StringEntity entity = new StringEntity(params.toString(), "utf-8");
            HttpRequest.send("https://mob.adhost.example/Api/AdTrack/index", entity, null, 256, new AdResponseHandler(), this);
            // Unlike the full-screen path, the timestamp is stored only after send returns without
            // throwing.
            AdManager.lastInterstitialRequestTime = System.currentTimeMillis();

            //更新频次控制参数
            int today = DeviceInfo.getDate();
            // A stored date other than today restarts the count at 1 and saves it. Otherwise the
            // count read above goes up by one. With no frequency configured, count stays 0, so
            // this writes 1.
            if(FrequencyStore.getInstance(context).getDate() != today){
                    FrequencyStore.getInstance(context).setCount(1);
                    FrequencyStore.getInstance(context).save();
            }else {
                FrequencyStore.getInstance(context).setCount(++count);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            adViewState = Default_State;
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdFailed(e.getMessage());
            }
        }
    }

    /**
     * Clears the closed flag, the listener and the ready state. The web view and its window are
     * left as they are.
     */
    public void destory() {
        try {
            adViewState = Default_State;
            AdWindowManager.setClosed(false);
            interstitialAdListener = null;
            isLoaded = false;
        } catch (Throwable e) {

        }
    }

    /**
     * Shows a finished load once; otherwise it does nothing. Orientations other than landscape and
     * portrait leave params null and width and height at 0.
     */
    public void showInterstitialAd(final Activity activity) {
        // isLoaded is checked before frontWebView, so calling this before any ad has loaded
        // returns instead of dereferencing a null web view.
        if (adViewState == Request_State || !isLoaded || frontWebView.getParent() != null) {
            return;
        }
        FrameLayout.LayoutParams params = null;
        int width = 0, height = 0;
        Configuration configuration = context.getResources().getConfiguration();  //获取设置的配置信息
        int ori = configuration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            int windowWidth = metrics.widthPixels;
            int windowHeight = metrics.heightPixels;


            // In landscape, the shorter screen side minus 55 px becomes the width, and the height
            // scales to match. For example, on a 1920×1080 screen with a 600×500 size, the scale
            // is 1025/600 ≈ 1.708, giving 1025×854.
            if (windowWidth >= windowHeight) {
                float scale = (float) (windowHeight - 55) / AdSizeUtils.getWidth(adSize);
                width = windowHeight - 55;
                height = (int) (AdSizeUtils.getHeight(adSize) * scale);
            } else {
                float scale = (float) (windowWidth - 55) / AdSizeUtils.getWidth(adSize);
                width = windowWidth - 55;
                height = (int) (AdSizeUtils.getHeight(adSize) * scale);
            }

            params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.density;

            // In portrait, the size in dp is converted to px. For example, 320×480 at density 3 is
            // 960×1440, which fits on a 1080-px screen. On a 720-px screen it shrinks to 710 wide
            // with scale 2.21875, giving a height of 1065.
            width = (int) (AdSizeUtils.getWidth(adSize) * density);
            height = (int) (AdSizeUtils.getHeight(adSize) * density);

            if (width > metrics.widthPixels) {
                float scale = (float) (metrics.widthPixels - 10) / AdSizeUtils.getWidth(adSize);
                width = metrics.widthPixels - 10;
                height = (int) (AdSizeUtils.getHeight(adSize) * scale);
            }

            params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        }

        FrameLayout frameLayout = new FrameLayout(context);
        // Alpha 144 of 255 gives a semi-transparent black backdrop.
        frameLayout.setBackgroundColor(Color.argb(144, 0, 0, 0));
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout windowView = new FrameLayout(context);
        windowView.removeAllViews();
        windowView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        windowView.addView(frontWebView, params);
        // Runs the page's own getShowUrl JavaScript function once the view has been placed.
        frontWebView.loadUrl("javascript:getShowUrl()");

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        /**
         * close button
         *
         */
        try {
            ImageButton closeView = new ImageButton(context);
            // The drawable is looked up by name in the host app's package. When it is missing (id
            // 0), the button is still added, just without an image.
            int resId = context.getResources().getIdentifier("tormevex_close", "drawable", context.getPackageName());
            if (resId != 0) {
                closeView.setBackgroundResource(resId);
            }
            double density = displayMetrics.density;
            // The button is 33 dp, converted to pixels. The 13 margins are raw pixels and are not
            // scaled by density.
            int size = (int) (density * 33);
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
            closeParams.setMargins(0, 13, 13, 0);
            windowView.addView(closeView, closeParams);

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click only sets AdWindowManager's closed flag; nothing in this class
                    // removes the window.
                    AdWindowManager.setClosed(true);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }

        frameLayout.removeAllViews();
        frameLayout.addView(windowView);

        // The window is sized to the ad itself, not the full screen, so the translucent backdrop
        // covers only that area. It is an application window that the activity's window manager
        // adds on the activity's token.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION);
        windowParams.width = width;
        windowParams.height = height;
        windowParams.gravity = Gravity.CENTER;
        AdWindowManager.show(activity, frameLayout, windowParams, interstitialAdListener);
        // Posted to the main looper, this runs after AdWindowManager.show returns. Clearing
        // isLoaded stops the same ad from being shown twice, and any error is swallowed.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdWindowManager.setClosed(false);
                    AdWindowManager.onShown();
                    showTrack();
                    isLoaded = false;
                } catch (Throwable e) {}
            }
        });

    }


    /**
     * Uses the entity from the last successful response. Each URL goes out with code 261, whose
     * results the callbacks ignore.
     */
    private void showTrack() {
        try {
            for (String url : ad.showTracks) {
                HttpRequest.send(url, null, 261, new AdTrackCallback(), this);
                Logger.debug("debug_init", "interstitialAD send show Track");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(Object object) {
        AdResult result = (AdResult) object;
        // Only the ad request (code 256) is handled; track results are ignored.
        if (result.requestCode == 256) {
            AdEntity adEntity = (AdEntity) result.data;
            Logger.log(" onResult  ", "code " + adEntity.code);
            if (adEntity.code == 0) {
                // Each successful response creates a new web view. adViewState stays Request_State
                // until InterstitialWebViewCallback sees the page finish.
                frontWebView = new AdWebView(context);
                frontWebView.setAd(adEntity);
                frontWebView.getSettings().setSupportZoom(false);//用于设置webview放大
                frontWebView.setBackgroundColor(Color.TRANSPARENT);
                frontWebView.setWebViewClient(adWebClient);
                if(interstitialAdListener != null){

                    // The listener is passed on only if it was registered before the response
                    // arrived.
                    frontWebView.setInterstitialAdListener(interstitialAdListener);
                }
                adWebClient.setAd(adEntity);
                frontWebView.loadDataWithBaseURL("", adEntity.html, "text/html", "UTF-8", "");
                this.ad = adEntity;
            } else {
                // A non-zero code ends the request, so a new load is no longer blocked as in
                // flight.
                adViewState = Default_State;
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed("error msg " + adEntity.message);
                }
            }

        }
    }

    @Override
    public void onError(Object object) {
        Logger.log("InterstitialAd", "onError " + object.toString());
        AdResult result = (AdResult) object;
        if (result.requestCode == 256) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdFailed("error msg " + result.error.message);
            }
            adViewState = Default_State;
        }
    }

    /**
     * When the page finishes, the ad is marked ready and the request state is cleared.
     * cancelTimeout is empty because no load timer is armed for interstitials.
     */
    private class InterstitialWebViewCallback implements AdWebCallback {
        @Override
        public void onPageFinished(WebView view) {
            isLoaded = true;
            adViewState = Default_State;
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdReady();
            }
        }
        @Override
        public void cancelTimeout(){

        }
    }
}
