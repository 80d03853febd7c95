/*
 * Requests one full-screen ad as soon as the object is built, loads the returned HTML into an
 * AdWebView and places it in the supplied ViewGroup once the page has finished. Control runs from
 * the constructor through initAdView and loadFullScreenAd to the HTTP request, whose response
 * comes back to onResult or onError. Page completion then arrives through AdWebViewCallback and
 * onLoadAdFinish. mHandler holds two timers: a load timeout (what 1) that reports a dismissal and
 * a request timeout (what 256) that reports a failure. Every failure and dismissal path clears the
 * shared listener, so callbacks that come later report nothing.
 */
package com.tormevex.ad.display;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.tormevex.ad.anim.AnimationBuilder;
import com.tormevex.ad.anim.AnimationFactory;
import com.tormevex.ad.net.AdResult;
import com.tormevex.ad.net.HttpRequest;
import com.tormevex.ad.core.AdEntity;
import com.tormevex.ad.core.AdManager;
import com.tormevex.ad.core.AdResponseHandler;
import com.tormevex.ad.core.AdSizeUtils;
import com.tormevex.ad.core.AdWebView;
import com.tormevex.ad.core.DeviceInfo;
import com.tormevex.ad.util.Logger;
import com.tormevex.listener.FullScreenAdListener;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FullScreenAd implements AdResult.AdRequestCallback {
    private Context context;
    private ViewGroup viewGroup;
    private String magic_key;
    private FullScreenAdListener fullScreenAdListener;
    private AdWebClient adWebClient;
    private int adSize;
    private AdEntity adEntity;
    private long requestTimeout;
    protected AdWebView frontWebView;

    public FullScreenAd(Context context, ViewGroup viewGroup, String magic_key, FullScreenAdListener listener, long timeout) {
        this.context = context;
        this.viewGroup = viewGroup;
        this.magic_key = magic_key;
        this.fullScreenAdListener = listener;
        // -1 marks "no size chosen", so initAdView falls back to AdSizeUtils.getDefaultSize().
        adSize = -1;
        requestTimeout = timeout;
        // The constructor does more than store fields: it initialises the shared AdManager and
        // sends the ad request straight away.
        initAdView(context);

    }

    private void initAdView(Context context) {
        this.context = context;
        AdManager.getInstance().init(context, magic_key);

        if (adSize == -1) {
            adSize = AdSizeUtils.getDefaultSize();
        }

        adWebClient = new AdWebClient(context);
        adWebClient.callback = new AdWebViewCallback();
        loadFullScreenAd();
    }


    public void loadFullScreenAd() {
        try {
            // load timeout: dismissed if the page has not finished by then
            mHandler.sendEmptyMessageDelayed(1, 5000);
            // Requests made within 8000 ms of the last one, measured across all instances through
            // the shared AdManager timestamp, fail at once. Math.abs also rejects timestamps that
            // lie in the future after a clock change. The listener is cleared, so the load timeout
            // armed above delivers nothing more.
            if (Math.abs(AdManager.lastFullScreenRequestTime - System.currentTimeMillis()) < 8000) {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onFullScreenAdFailed("请求过于频繁!");
                    fullScreenAdListener = null;
                }

                return;
            }

            // The timestamp is stored before the request goes out. A server reply with a non-zero
            // code resets it to 0 in onResult.
            AdManager.lastFullScreenRequestTime = System.currentTimeMillis();

            JSONObject params = new JSONObject();
            JSONObject data = new JSONObject();

            data.put(AdParamKeys.MAGIC_KEY, magic_key);
            data.put(AdParamKeys.AD_TYPE, 4);
            params.put(AdParamKeys.PARAMS, data);

            String appId = AdConfig.appId;
            String uid = DeviceInfo.deviceId;

            // A missing app id or device id is reported as a failure, and no request is sent.
            if (appId == null || uid == null) {
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onFullScreenAdFailed("参数错误");
                    fullScreenAdListener = null;
                }
                return;
            } else {
                params.put(AdParamKeys.APP_ID, appId);
                params.put(AdParamKeys.DEVICE_ID, uid);
            }

            // Width and height come from the chosen size constant, so the server is asked for an
            // ad of that size.
            params.put("adwidth", AdSizeUtils.getWidth(adSize));
            params.put("adheight", AdSizeUtils.getHeight(adSize));
            params.put(AdParamKeys.PLATFORM, 4);
            Logger.log("interstitialAd", params.toString());
            StringEntity entity = new StringEntity(params.toString(), "utf-8");
            // Request code 256 marks this response in onResult and onError. The same value is used
            // as the request-timeout message in mHandler.
            HttpRequest.send("https://mob.adhost.example/Api/AdTrack/index", entity, null, 256, new AdResponseHandler(), this);

             // A timeout under 2000 ms arms no request timer. For example, 1500 gives none, while
             // 3000 reports "request >= 3000" after 3 s unless a successful response removes the
             // message first.
             if (requestTimeout >= 2000) {
                mHandler.sendEmptyMessageDelayed(256, requestTimeout);
            }

        } catch (Exception e) {
            // Covers failures such as JSON or entity encoding errors raised while the request is
            // being built.
            if (fullScreenAdListener != null) {
                fullScreenAdListener.onFullScreenAdFailed("AdView Error");
                fullScreenAdListener = null;
            }
        }
    }


    @Override
    public void onResult(Object object) {
        AdResult result = (AdResult) object;
        // Track requests use code 261, so their results fall outside this branch and are ignored.
        if (result.requestCode == 256) {
            AdEntity adEntity = (AdEntity) result.data;
            if (adEntity.code == 0) {
                mHandler.removeMessages(256);

                // If a timeout or failure has already cleared the listener, no web view is built,
                // but the entity is still stored below.
                if(fullScreenAdListener != null){
                    frontWebView = new AdWebView(context);
                    frontWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    frontWebView.setAd(adEntity);
                    frontWebView.setFullScreenAdListener(fullScreenAdListener);
                    frontWebView.getSettings().setSupportZoom(false);//用于设置webview放大
                    frontWebView.setBackgroundColor(Color.TRANSPARENT);
                    frontWebView.setWebViewClient(adWebClient);
                    adWebClient.setAd(adEntity);
                    frontWebView.loadDataWithBaseURL("", adEntity.html, "text/html", "UTF-8", "");
                    // Show tracks are sent as soon as HTML loading starts, not when the page
                    // finishes or the view is shown.
                    showTrack(adEntity.showTracks);
                }

                this.adEntity = adEntity;

            } else {
                // Resetting the throttle timestamp lets the next loadFullScreenAd pass the 8000 ms
                // check at once after a server-side rejection.
                AdManager.lastFullScreenRequestTime = 0;
                if(fullScreenAdListener != null){
                    fullScreenAdListener.onFullScreenAdFailed(adEntity.message);
                    fullScreenAdListener = null;
                }
            }

        }
    }

    /**
     * Each track URL is sent with code 261. An exception, including one from a null list, stops
     * the remaining URLs and is only printed.
     */
    private void showTrack(ArrayList<String> showTracks) {
        try {
            for (String url : showTracks) {
                HttpRequest.send(url, null, 261, new AdTrackCallback(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Object object) {
        AdResult result = (AdResult) object;
        // Only the ad request is reported; errors from track requests (code 261) are dropped.
        if (result.requestCode == 256) {
            if(fullScreenAdListener != null){
                fullScreenAdListener.onFullScreenAdFailed(result.error.message);
                fullScreenAdListener = null;
            }
        }
    }

    /**
     * Attaches an animation built by AnimationFactory for the current adSize to the front web
     * view.
     */
    private void generateSwitchAnimation() {

        AnimationBuilder builder = AnimationFactory.create(68);

        builder.build(adSize).setAnimationListener(new SwitchAnimationListener());

        frontWebView.setAnimation(builder.build(adSize));

    }

    private void onLoadAdFinish(){
        try {
            // The load timeout is cancelled first, so a dismissal cannot follow a successful show.
            mHandler.removeMessages(1);
            // Everything already in the container is removed, so the ad view is its only child.
            viewGroup.removeAllViews();
            viewGroup.addView(frontWebView);
            generateSwitchAnimation();
            viewGroup.requestFocus();

            if (fullScreenAdListener != null) {
                fullScreenAdListener.onFullScreenAdShow();
            }
        }catch (Exception e){
            e.printStackTrace();
            if (fullScreenAdListener != null) {
                fullScreenAdListener.onFullScreenAdFailed("AdView Error");
                fullScreenAdListener = null;
            }
        }
    }

    /**
     * Every callback is empty; animation events have no effect.
     */
    private class SwitchAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(final Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation a) {
        }

        @Override
        public void onAnimationRepeat(final Animation a) {
        }
    }

    /**
     * Connects the AdWebClient's events to this ad: a finished page triggers the show, and
     * cancelTimeout drops the pending load timeout.
     */
    private class AdWebViewCallback implements AdWebCallback {
        @Override
        public void onPageFinished(WebView view) {
           onLoadAdFinish();

        }

        @Override
        public void cancelTimeout(){
            mHandler.removeMessages(1);
        }
    }

    /**
     * As an instance field initializer, this runs before the constructor body, so the handler
     * already exists when the constructor's loadFullScreenAd posts messages. The no-argument
     * Handler binds to the looper of the constructing thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // load timeout
                    // This fires 5000 ms after loadFullScreenAd starts unless the page finishes or
                    // cancelTimeout removes it first.
                    if (fullScreenAdListener != null) {
                        fullScreenAdListener.onFullScreenAdDismiss();
                        fullScreenAdListener = null;
                    }
                    break;
                case 256: // request timeout
                    if (fullScreenAdListener != null) {
                        fullScreenAdListener.onFullScreenAdFailed("request >= " + requestTimeout);
                        fullScreenAdListener = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
