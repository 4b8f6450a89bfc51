/*
 * Reacts to the outcome of a runtime permission request made for VtunerActivity. A grant is
 * announced as a permissions_granted local broadcast, which VtunerBroadcastReceiver turns into
 * onPermissionsChecked. A denial or a required rationale shows a short toast, finishes the
 * activity and goes to the main menu.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.PermissionCallbacks;

class PermissionCallback implements PermissionCallbacks
{

    final VtunerActivity activity;

    PermissionCallback( VtunerActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onDenied()
    {
        Logger.debug( "VTunerActivity", "Permission - onRuntimePermissionsDenied" );

        Toast.makeText( activity, com.philips.playfi.R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT ).show();

        // finish only schedules the end of the activity, so goToMainMenu can still use it on the
        // next line.
        activity.finish();

        activity.goToMainMenu();
    }

    @Override
    public void onGranted()
    {
        Logger.debug( "VTunerActivity", "Permission - onRuntimePermissionsGranted" );

        Intent intent = new Intent();
        intent.setAction( "com.solrovia.playfi.vtuner.permissions_granted" );
        activity.localBroadcastManager.sendBroadcast( intent );
    }

    @Override
    public void onRationaleRequired()
    {
        Logger.debug( "VTunerActivity", "Permission - onRuntimePermissionsRationaleCanceled" );

        Toast.makeText( activity, com.philips.playfi.R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT ).show();

        activity.finish();

        activity.goToMainMenu();
    }
}
