package com.tormevex.ad.display;

import com.tormevex.ad.net.ResponseHandler;

/**
 * Takes a show-track answer as it is.
 */
public class AdTrackCallback implements ResponseHandler {
    @Override
    public Object handle(String body) {
        // The body is not parsed, so any 2xx answer counts as delivered.
        return body;
    }
}
