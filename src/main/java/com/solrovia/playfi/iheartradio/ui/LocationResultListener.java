/*
 * Receives location results for the owning LocationDialogFragment: a usable position starts a
 * MarketLookupTask with its latitude and longitude, while no position hides the progress dialog
 * and broadcasts a request for the location retrieval alert.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.Intent;
import android.location.Location;

import com.solrovia.playfi.AppSession;

class LocationResultListener implements AppSession.LocationResultListener {

    final LocationDialogFragment owner;

    LocationResultListener(LocationDialogFragment locationDialogFragment) {
        owner = locationDialogFragment;
    }

    @Override
    public void onLocationReceived(Location result) {
        // The fetching flag and timeout are cleared first, so the pending timeout is cancelled
        // before either outcome is handled.
        owner.fetchingLocation = false;
        owner.cancelTimeout();
        // String.valueOf on a double never returns an empty string, so the emptiness check below
        // fails only when result is null.
        String lat  = result == null ? "" : String.valueOf(result.getLatitude());
        String lon = result == null ? "" : String.valueOf(result.getLongitude());

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(lat) && org.apache.commons.lang3.StringUtils.isNotEmpty(lon)) {

            // The first argument is passed empty; only the coordinates are supplied.
            owner.new MarketLookupTask(
                    "",
                    lat,
                    lon).execute();

        } else {
            // no usable latitude and longitude, show the location retrieval alert
            owner.dismissProgressDialog();

            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
            i.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.LOCATION_RETRIEVAL_DIALOG.getId());
            i.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", owner.parentFragment);
            owner.broadcastManager.sendBroadcast(i);
        }
    }

    @Override
    public void onLocationUnavailable() {
        // Treated as a null location, so both failure paths lead to the same alert.
        onLocationReceived(null);
    }
}
