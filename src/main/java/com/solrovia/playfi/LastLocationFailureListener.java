package com.solrovia.playfi;

import android.content.Context;

import c.f.a.b.e.d_2;

import com.google.android.gms.location.b_2;
import com.solrovia.playfi.sdk.controller.PlayFiController;

import java.lang.ref.SoftReference;

/**
 * Handles a failed last-location lookup. While the controller is searching it answers with no
 * location; otherwise it starts location updates with the same arguments.
 */
class LastLocationFailureListener implements d_2 {

    final AppManager appManager;
    final SoftReference<AppManager.LocationCallback> locationCallbackRef;
    final Context context;
    final String name;
    final b_2 locationClient;
    final long delayMillis;

    LastLocationFailureListener(AppManager appManager,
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
    public void a(Exception e) {
        if(PlayFiController.getInstance().isSearching()) {
            PlayFiLogger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onFailure - Amazon - checking soft reference");
            // The callback is held softly and may already be cleared, in which case nobody is
            // notified.
            AppManager.LocationCallback locationCallback = locationCallbackRef.get();

            if (locationCallback != null) {
                PlayFiLogger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onFailure - Amazon - calling onLocationReceived");
                locationCallback.onLocationReceived(null);
            }
        } else {
            PlayFiLogger.debug("com.solrovia.playfi", "getLocation() - getLastLocation - onFailure", e);
            // The same callback reference, client and delay are passed on so the updates report
            // back to the original caller.
            appManager.startLocationUpdates(context, name, locationCallbackRef, locationClient, delayMillis);
        }
    }
}
