package com.solrovia.playfi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.SoftReference;

/**
 * Hands the first location result to the AppSession.LocationResultListener held softly in callbackRef.
 * It then unregisters from the client and clears everything pending on handler, including the
 * timeout.
 */
class LocationResultCallback extends LocationCallback {

    final AppSession owner;
    final Context context;
    final SoftReference callbackRef;
    final String requestKey;
    final FusedLocationProviderClient client;
    final Handler handler;
    LocationResultCallback(AppSession owner, Context context, SoftReference callbackRef, String requestKey, FusedLocationProviderClient client, Handler handler) {
        this.owner = owner;
        this.context = context;
        this.callbackRef = callbackRef;
        this.requestKey = requestKey;
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        Logger.debug("com.solrovia.playfi", "requestLocation() - LocationCallback.onLocationResult() entered");
        super.onLocationResult(locationResult);
        Location location = locationResult.getLastLocation();
        Logger.debug("com.solrovia.playfi", "requestLocation() - LocationCallback.onLocationResult() - " +
                "latitude: " + location.getLatitude() + ", longitude: " + location.getLongitude());
        // Without fine-location permission it returns before delivering, unregistering or clearing
        // the handler. Any pending timeout still runs.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Logger.debug("com.solrovia.playfi", "requestLocation() - LocationCallback.onLocationResult() checking " +
                "weak reference");
        // If we receive a location before our timer expires, then cancel the timer
        // and pass the location to the client
        AppSession.LocationResultListener callback = (AppSession.LocationResultListener) callbackRef.get();
        // If the soft reference was cleared, the location is dropped but updates are still stopped
        // below.
        if (callback != null) {
            Logger.debug("com.solrovia.playfi", "requestLocation() - LocationCallback.onLocationResult() " +
                    "calling onLocationReceived");
            // The entry is removed before the caller is notified, so the callback sees the request
            // as finished.
            owner.locationRequests.remove(requestKey);
            callback.onLocationReceived(location);
        }

        // stop listening for location updates
        client.removeLocationUpdates(this);

        // Cancel the removal of callback and requestKey if we received the location before the timer expired
        handler.removeCallbacksAndMessages(null);
    }
}
