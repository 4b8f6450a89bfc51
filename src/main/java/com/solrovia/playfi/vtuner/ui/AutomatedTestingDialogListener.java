/*
 * Handles a button press on a dialog shown by VtunerActivity: button index 0 replaces the activity
 * with AutomatedTestingActivity, and any other index shows the main menu.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.vtuner.AutomatedTestingActivity;

class AutomatedTestingDialogListener implements DialogInterface.OnClickListener
{

    final VtunerActivity activity;

    AutomatedTestingDialogListener( VtunerActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        if( which == 0 )
        {
            Intent intent = new Intent( activity, AutomatedTestingActivity.class );
            // CLEAR_TOP closes any activities above an existing AutomatedTestingActivity in the
            // task, and FORWARD_RESULT passes this activity's result target on to the new one.
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT );
            activity.startActivity( intent );
            activity.finish();
        }
        else
        {
            activity.showMainMenu();
        }
    }
}
