package com.tormevex.ad.net;

/**
 * What HttpRequest hands back: the request code it was sent with, and either the data that the
 * handler read from the answer or the error that stopped it.
 */
public class AdResult {
    /**
     * Copied from the send call, so one callback can tell its requests apart.
     */
    public int requestCode;
    public Object data;
    /**
     * Null exactly when the handler returned; otherwise it holds the failure's message.
     */
    public AdError error;

    public static class AdError {
        public String message;
    }

    public interface AdRequestCallback {
        void onResult(Object object);

        void onError(Object object);
    }
}
