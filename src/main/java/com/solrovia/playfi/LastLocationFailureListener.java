/*
 * Handles a failed last-known-location lookup. If the PlayFi controller reports that it is
 * searching, it delivers a null location to the callback behind the soft reference, unless that
 * callback has been cleared. Otherwise it logs the exception and asks AppSession to request
 * location updates, passing the context, name, callback reference, client and delay it was built
 * with.
 */
package com.solrovia.playfi;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.solrovia.playfi.sdk.controller.PlayFiController;

import java.lang.ref.SoftReference;

class LastLocationFailureListener implements OnFailureListener {

    final AppSession appManager;
    /**
     * Held softly, so the garbage collector may clear the callback before a result arrives; each
     * use reads the reference once and skips delivery when it is null.
     */
    final SoftReference<AppSession.LocationResultListener> locationCallbackRef;
    final Context context;
    final String name;
    final FusedLocationProviderClient locationClient;
    final long delayMillis;

    LastLocationFailureListener(AppSession appManager,
                                SoftReference<AppSession.LocationResultListener> locationCallbackRef,
                                Context context,
                                String name,
                                FusedLocationProviderClient locationClient,
                                long delayMillis) {
        this.appManager = appManager;
        this.locationCallbackRef = locationCallbackRef;
        this.context = context;
        this.name = name;
        this.locationClient = locationClient;
        this.delayMillis = delayMillis;
    }

    @Override
    public void onFailure(Exception e) {
        if(PlayFiController.getInstance().isSearching()) {
            Logger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onFailure - Amazon - checking soft reference");
            // Reading the reference into a local once keeps the null check and the call on the
            // same object.
            AppSession.LocationResultListener locationCallback = locationCallbackRef.get();

            if (locationCallback != null) {
                Logger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onFailure - Amazon - calling onLocationReceived");
                locationCallback.onLocationReceived(null);
            }
        } else {
            Logger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onFailure", e);
            // The retry receives the same callback reference, so any later delivery still goes
            // through the soft reference.
            appManager.requestLocationUpdates(context, name, locationCallbackRef, locationClient, delayMillis);
        }
    }
}
