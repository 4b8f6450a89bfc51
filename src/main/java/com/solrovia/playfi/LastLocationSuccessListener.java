/*
 * Handles a completed last-known-location lookup, which can end in one of three ways. A non-null
 * location goes straight to the callback behind the soft reference. A null location while the
 * PlayFi controller is searching is passed on as null. In any other case, AppSession is asked to
 * request location updates with the arguments this listener was built with. In both delivery cases
 * nothing is called if the referenced callback has been cleared.
 */
package com.solrovia.playfi;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.solrovia.playfi.sdk.controller.PlayFiController;

import java.lang.ref.SoftReference;

class LastLocationSuccessListener implements OnSuccessListener<Location> {

    final AppSession appManager;
    final SoftReference<AppSession.LocationResultListener> locationCallbackRef;
    final Context context;
    final String name;
    final FusedLocationProviderClient locationClient;
    final long delayMillis;

    LastLocationSuccessListener(AppSession appManager,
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
    public void onSuccess(Location location) {
        Logger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onSuccess - location: " + location);
        // A successful task can still carry a null location, so success alone does not mean a
        // location was found.
        if(location != null) {
            Logger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onSuccess - checking soft reference");
            AppSession.LocationResultListener locationCallback = locationCallbackRef.get();
            if (locationCallback != null) {
                Logger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onSuccess - calling onLocationReceived");
                locationCallback.onLocationReceived(location);
            }
        } else if(PlayFiController.getInstance().isSearching()) {
            Logger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onSuccess( null ) - Amazon - checking soft reference");
            // Reading the reference once keeps the null check and the call on the same callback
            // object.
            AppSession.LocationResultListener locationCallback = locationCallbackRef.get();

            if (locationCallback != null) {
                Logger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onSuccess( null ) - Amazon - calling onLocationReceived");
                locationCallback.onLocationReceived(null);
            }
        } else {
            Logger.debug("com.solrovia.playfi", "getLocation() - onSuccess( null ) - calling requestLocation");
            // Hands the same context, name, callback reference, client and delay to AppSession, so
            // the new request is tied to the original caller.
            appManager.requestLocationUpdates(context, name, locationCallbackRef, locationClient, delayMillis);
        }
    }
}
