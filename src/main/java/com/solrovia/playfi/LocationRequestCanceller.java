/*
 * Runs as the timeout of a location request: it stops the fused client's updates for the callback
 * and, if the listener is still reachable, removes its key from the owner's locationRequests and
 * reports the location as unavailable.
 */
package com.solrovia.playfi;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

import java.lang.ref.SoftReference;

class LocationRequestCanceller implements Runnable {

    final AppSession owner;
    final FusedLocationProviderClient client;
    final LocationCallback callback;

    /**
     * Holds the listener softly, so a pending request does not keep it from being garbage
     * collected.
     */
    final SoftReference callbackRef;
    final String requestKey;

    LocationRequestCanceller(AppSession owner, FusedLocationProviderClient client, LocationCallback callback, SoftReference callbackRef, String requestKey) {
        this.owner = owner;
        this.client = client;
        this.callback = callback;
        this.callbackRef = callbackRef;
        this.requestKey = requestKey;
    }

    @Override
    public void run() {
        Logger.debug("com.solrovia.playfi", "requestLocation() - cancelled");

        // stop listening for location updates
        client.removeLocationUpdates(callback);

        // send a message to the client (if it's still being referenced) that the location could not be obtained
        AppSession.LocationResultListener locationCallback = (AppSession.LocationResultListener) callbackRef.get();
        // When the listener has been collected, nothing is reported and the request key stays in
        // locationRequests.
        if(locationCallback != null) {
            owner.locationRequests.remove(requestKey);
            locationCallback.onLocationUnavailable();
        }
    }
}
