package com.solrovia.playfi;

import android.content.Context;
import android.location.Location;

import c.f.a.b.e.e_2;

import com.google.android.gms.location.b_2;
import com.solrovia.playfi.sdk.controller.PlayFiController;

import java.lang.ref.SoftReference;

/**
 * Handles a completed last-location lookup, which may still carry no location.
 */
class LastLocationSuccessListener implements e_2<Location> {

    final AppManager appManager;
    final SoftReference<AppManager.LocationCallback> locationCallbackRef;
    final Context context;
    final String name;
    final b_2 locationClient;
    final long delayMillis;

    LastLocationSuccessListener(AppManager appManager,
                                SoftReference<AppManager.LocationCallback> locationCallbackRef,
                                Context context,
                                String name,
                                b_2 locationClient,
                                long delayMillis) {
        this.appManager = appManager;
        this.locationCallbackRef = locationCallbackRef;
        this.context = context;
        this.name = name;
        this.locationClient = locationClient;
        this.delayMillis = delayMillis;
    }

    @Override
    public void a(Location location) {
        PlayFiLogger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onSuccess - location: " + location);
        if(location != null) {
            PlayFiLogger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onSuccess - checking soft reference");
            // A known location goes straight to the callback, but only if the soft reference has
            // not been cleared.
            AppManager.LocationCallback locationCallback = locationCallbackRef.get();
            if (locationCallback != null) {
                PlayFiLogger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onSuccess - calling onLocationReceived");
                locationCallback.onLocationReceived(location);
            }
        } else if(PlayFiController.getInstance().isSearching()) {
            PlayFiLogger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onSuccess( null ) - Amazon - checking soft reference");
            AppManager.LocationCallback locationCallback = locationCallbackRef.get();

            if (locationCallback != null) {
                PlayFiLogger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onSuccess( null ) - Amazon - calling onLocationReceived");
                locationCallback.onLocationReceived(null);
            }
        } else {
            PlayFiLogger.debug("com.solrovia.playfi", "getLocation() - onSuccess( null ) - calling requestLocation");
            appManager.startLocationUpdates(context, name, locationCallbackRef, locationClient, delayMillis);
        }
    }
}
