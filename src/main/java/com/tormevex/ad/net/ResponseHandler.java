package com.tormevex.ad.net;

/**
 * Reads the body of a 2xx answer into the data that the request's callback receives.
 */
public interface ResponseHandler {
    /**
     * Runs on the network thread; whatever it throws becomes the result's error message.
     */
    Object handle(String body) throws Exception;
}
