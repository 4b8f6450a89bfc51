package com.solrovia.playfi.tunein.ui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

/**
 * Class that extends the {@link BroadcastReceiver} class in order to listen to any location settings related changes
 * and perform the appropriate action whenever a relevant broadcast was sent.
 */
class LocationChangeReceiver extends BroadcastReceiver
{
    /** {@link TuneInActivity} to associate to the broadcastReceiver. */
    final TuneInActivity activity;

    /**
     * Constructor for LocationChangeReceiver which associates TuneInActivity to the broadcastReceiver.
     * @param activity  TuneInActivity to associate to the broadcastReceiver.
     */
    LocationChangeReceiver( TuneInActivity activity )
    {
        super();
        // Kept so onReceive can read the activity's permission helper and broadcast manager.
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // Checking for location settings changes
        if ( intent.getAction() != null && intent.getAction().matches( LocationManager.PROVIDERS_CHANGED_ACTION ) )
        {
            // Logged on every providers change, whether location was turned on or off.
            Logger.debug( "TuneInActivity", " Location settings changed!" );

            // location_enabled is sent only when the permission helper exists, permission is
            // granted and location is on; turning location off sends nothing.
            if ( activity.permissionHelper != null && activity.permissionHelper.hasAllPermissions() )
            {
                if ( AppSession.getInstance().isLocationEnabled() )
                {
                    Intent newIntent = new Intent();
                    newIntent.setAction( "com.solrovia.playfi.tunein.location_enabled" );
                    LocalBroadcastManager.getInstance(activity).sendBroadcast( newIntent );
                }
            }
        }
    }
}
