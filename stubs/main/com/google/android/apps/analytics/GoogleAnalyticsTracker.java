/*
 * Stand-in for Google Analytics v1's GoogleAnalyticsTracker (libGoogleAnalytics.jar, not served
 * by any registry): collects the tracked events of a session in memory; dispatch() hands them
 * off (to the Android log, as this host has no analytics server) and stopSession() ends it.
 */
package com.google.android.apps.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> pending = new ArrayList<>();
    private boolean sessionStarted;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        sessionStarted = true;
        pending.add(category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized boolean dispatch() {
        if (pending.isEmpty()) {
            return false;
        }
        for (String event : pending) {
            Log.i("GoogleAnalytics", "event " + event);
        }
        pending.clear();
        return true;
    }

    public synchronized void stopSession() {
        dispatch();
        sessionStarted = false;
    }
}
