package com.tormevex.ad.core;

import java.util.ArrayList;

/**
 * One answer of the ad server: code 0 with the ad page and the URLs to call when it is shown, or
 * another code with a message.
 */
public class AdEntity {
    public int code;
    public String message;
    public String html;
    /**
     * Starts out empty, so an answer without tracks needs no null check.
     */
    public ArrayList<String> showTracks = new ArrayList<>();
}
