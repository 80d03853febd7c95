package com.tormevex.ad.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.tormevex.listener.FullScreenAdListener;
import com.tormevex.listener.InterstitialAdListener;

/**
 * The WebView that renders one ad page. JavaScript is on, since the show step calls a function
 * of the page.
 */
public class AdWebView extends WebView {
    private AdEntity ad;
    private InterstitialAdListener interstitialAdListener;
    private FullScreenAdListener fullScreenAdListener;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        // Without JavaScript, the show step's call into the page would have no effect.
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * The ad and the listeners are only stored here; this class calls none of them.
     */
    public void setAd(AdEntity ad) {
        this.ad = ad;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    public void setFullScreenAdListener(FullScreenAdListener fullScreenAdListener) {
        this.fullScreenAdListener = fullScreenAdListener;
    }
}
