package com.solrovia.playfi.tunein.ui;

import android.content.Intent;
import android.view.View;

/**
 * OnClickListener class that broadcasts a request to enable the location settings when
 * clicking on the positive button of the "Settings" dialog.
 */
class LocationSettingsClickListener implements View.OnClickListener
{
    /**
     * The fragment and its broadcast manager are reached through the parent listener.
     */
    final DialogShowListener parentListener;

    LocationSettingsClickListener( DialogShowListener parentListener )
    {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick( View view )
    {
        // The dialog is not dismissed here, so the settings dialog stays open while location
        // settings are requested.
        Intent intent = new Intent( "com.solrovia.playfi.tunein.enable_location_settings" );
        parentListener.fragment.broadcastManager.sendBroadcast( intent );
    }
}
