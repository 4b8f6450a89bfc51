/*
 * One-method callback with no arguments, held by HttpClient through setCallback.
 */
package com.solrovia.playfi.sdk.radiodotcom;

public interface PlaybackCallback {
    void onStateChanged();
}
