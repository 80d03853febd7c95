package com.tormevex.ad.display;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.tormevex.listener.InterstitialAdListener;

/**
 * Holds the interstitial overlay that is on screen. setClosed(true) is the close: it takes the
 * overlay down and tells the listener; setClosed(false) leaves a shown overlay in place.
 */
public class AdWindowManager {
    private static WindowManager windowManager;
    private static View overlay;
    private static InterstitialAdListener listener;

    /**
     * The view is added before it is recorded, so a failing addView leaves the previous overlay
     * and listener in place.
     */
    public static void show(Context context, View view, WindowManager.LayoutParams params, InterstitialAdListener adListener) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, params);
        overlay = view;
        listener = adListener;
    }

    public static void onShown() {
        if (listener != null) {
            listener.onInterstitialAdShow();
        }
    }

    public static void setClosed(boolean closed) {
        // false, or no overlay on screen, does nothing; so a second close sends no second dismiss.
        if (!closed || overlay == null) {
            return;
        }
        windowManager.removeView(overlay);
        // Cleared before the listener is told, so a close from inside onInterstitialAdDismiss
        // returns at once.
        overlay = null;
        if (listener != null) {
            listener.onInterstitialAdDismiss();
        }
    }
}
