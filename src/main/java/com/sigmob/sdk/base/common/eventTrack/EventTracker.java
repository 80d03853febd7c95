package com.sigmob.sdk.base.common.eventTrack;

/**
 * Event tracking. It records no events yet; it keeps the time of the last activity pause.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();
    private long lastPauseTime;

    public static EventTracker getInstance() {
        return instance;
    }

    /**
     * Each pause overwrites the time, so only the latest pause is kept.
     */
    public void onPause() {
        lastPauseTime = System.currentTimeMillis();
    }
}
