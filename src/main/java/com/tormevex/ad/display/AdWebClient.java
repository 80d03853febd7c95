package com.tormevex.ad.display;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormevex.ad.core.AdEntity;

/**
 * Hands the page's end on to the callback. A link that the ad page opens is a tap on the ad: it
 * cancels the load timeout and opens in the browser.
 */
public class AdWebClient extends WebViewClient {
    private final Context context;
    /**
     * May stay null; each event then skips the callback but still does the rest.
     */
    public AdWebCallback callback;
    private AdEntity ad;

    public AdWebClient(Context context) {
        this.context = context;
    }

    public void setAd(AdEntity ad) {
        this.ad = ad;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The superclass runs first, so the callback always sees the finished page.
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.onPageFinished(view);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (callback != null) {
            callback.cancelTimeout();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed when the context is the application's rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // true keeps the ad's WebView from loading the link itself.
        return true;
    }
}
