/*
 * What an interstitial tells its host: ready, failed with a message, shown, or dismissed.
 */
package com.tormevex.listener;

public interface InterstitialAdListener {
    void onInterstitialAdReady();

    void onInterstitialAdFailed(String msg);

    void onInterstitialAdShow();

    void onInterstitialAdDismiss();
}
