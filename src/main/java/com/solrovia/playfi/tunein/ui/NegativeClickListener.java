package com.solrovia.playfi.tunein.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Class that implements the OnClickListener interface and is used to handle the response of the user in regards to some dialog.
 */
class NegativeClickListener implements DialogInterface.OnClickListener
{
    /** {@link AlertDialogFragment} that the listener is attached to. */
    final AlertDialogFragment fragment;

    /**
     * Constructor for {@link NegativeClickListener} which stores a reference to the fragment the listener is attached to.
     * @param fragment  {@link AlertDialogFragment} that the listener is attached to.
     */
    NegativeClickListener( AlertDialogFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick( DialogInterface dialogInterface, int i )
    {
        // Only SETTINGS_DIALOG sends an intent; every other type is simply dismissed.
        switch ( fragment.dialogType )
        {
            case SETTINGS_DIALOG:
                Intent intent = new Intent( "com.solrovia.playfi.tunein.cancel_settings_dialog" );
                fragment.broadcastManager.sendBroadcast( intent );
                break;
        }
        // The negative button always closes the dialog and clears the fragment's dialog reference.
        dialogInterface.dismiss();
        fragment.dialog = null;
    }
}
