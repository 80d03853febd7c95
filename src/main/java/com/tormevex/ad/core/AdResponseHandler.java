/*
 * Parses one answer body into a new AdEntity.
 */
package com.tormevex.ad.core;

import com.tormevex.ad.net.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the ad server's JSON answer into an AdEntity.
 */
public class AdResponseHandler implements ResponseHandler {
    @Override
    public Object handle(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        AdEntity ad = new AdEntity();
        // getInt throws when code is missing or not a number, and HttpRequest turns that into an
        // error result.
        ad.code = json.getInt("code");
        // optString gives an empty string for a missing key.
        ad.message = json.optString("message");
        ad.html = json.optString("html");
        JSONArray tracks = json.optJSONArray("showTracks");
        // A missing or non-array showTracks leaves the list empty.
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            ad.showTracks.add(tracks.getString(i));
        }
        return ad;
    }
}
