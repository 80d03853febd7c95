/*
 * What a full-screen ad tells its host: shown, failed with a message, or dismissed.
 */
package com.tormevex.listener;

public interface FullScreenAdListener {
    void onFullScreenAdShow();

    void onFullScreenAdFailed(String msg);

    void onFullScreenAdDismiss();
}
