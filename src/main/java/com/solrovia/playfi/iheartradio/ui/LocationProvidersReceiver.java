package com.solrovia.playfi.iheartradio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;

/***
 * A broadcast receiver to be notified of changes in the platform related to location providers
 *
 */
class LocationProvidersReceiver extends BroadcastReceiver {

    /***
     * An activity that is affected by location providers state changes
     */
    final IHeartRadioActivity activity;

    /***
     * The only possible constructor
     * @param iHeartRadioActivity The affected IHeartRadioActivity instance
     */
    LocationProvidersReceiver(IHeartRadioActivity iHeartRadioActivity) {
        activity = iHeartRadioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is matched as a regular expression, so each "." matches any character.
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            Logger.debug(activity.logTag, " Location settings changed!");

            // Rebroadcasts only when permissions are held and location is on; turning location off
            // sends nothing.
            if (activity.permissionHelper != null && activity.permissionHelper.hasAllPermissions() && activity.playFiManager.isLocationEnabled()) {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.iheartradio.location_enabled");
                activity.localBroadcastManager.sendBroadcast(i);
            }
        }
    }
}
