package com.tormevex.ad.display;

import android.webkit.WebView;

public interface AdWebCallback {
    /**
     * AdWebClient calls this only once a callback has been set.
     */
    void onPageFinished(WebView view);

    /** The ad page was tapped: a pending load timeout no longer applies. */
    void cancelTimeout();
}
