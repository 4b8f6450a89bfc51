/*
 * Receives the outcome of a device location request, stores it with the TuneIn manager and
 * announces it by local broadcast. An unavailable location takes the same path with an empty
 * string, so the screen always leaves its progress state.
 */
package com.solrovia.playfi.tunein.ui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.location.Location;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

class TuneInLocationListener implements AppSession.LocationResultListener {

    final TuneInActivity activity;

    TuneInLocationListener(final TuneInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationReceived(final Location location) {

        Logger.debug("TuneInActivity", "onLocationReceived() : " + location);

        // The progress dialog is dismissed whether or not a location was received.
        Intent intent = new Intent("com.solrovia.playfi.tunein.hide_progress_dialog");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        String stringLocation = "";
        if (location != null) {

            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            // Latitude comes first, then longitude, joined by a comma; for example 52.37 and 4.89
            // give "52.37,4.89".
            stringLocation = latitude + "," + longitude;
        }

        Logger.debug("TuneInActivity", "Latitude-Longitude : " + stringLocation);

        final String deviceId = TuneInManager.getDeviceId();
        // The location is saved before location_received is sent, so it is already stored when
        // that action opens the main menu.
        activity.tuneInManager.saveLocation(stringLocation, String.valueOf(7001227), deviceId);

        final Intent locationReceivedIntent = new Intent();
        locationReceivedIntent.setAction("com.solrovia.playfi.tunein.location_received");

        LocalBroadcastManager.getInstance(activity).sendBroadcast(locationReceivedIntent);
    }

    @Override
    public void onLocationUnavailable() {
        onLocationReceived(null);
    }
}
