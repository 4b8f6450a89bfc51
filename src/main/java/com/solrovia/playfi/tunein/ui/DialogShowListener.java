package com.solrovia.playfi.tunein.ui;

import android.content.DialogInterface;

/**
 * The listener interface for receiving dialog events. The class is only used here to replace the behavior
 * of the positive button being pressed for the "Settings" dialog. Instead of dismissing the dialog, it will
 * broadcast a request to enable the location settings.
 */
class DialogShowListener implements DialogInterface.OnShowListener
{
    /** {@link AlertDialogFragment} that the listener is attached to. */
    final AlertDialogFragment fragment;

    /**
     * Constructor for {@link DialogShowListener} which stores a reference to the fragment the listener is attached to.
     * @param fragment  {@link AlertDialogFragment} that the listener is attached to.
     */
    DialogShowListener( AlertDialogFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onShow( DialogInterface aDialog )
    {
        // Without this, a positive click on the settings dialog would reach PositiveClickListener,
        // which has no SETTINGS_DIALOG case and only dismisses. fragment.dialog is assigned before
        // this listener is attached, so it is non-null here.
        if ( fragment.dialogType == AlertDialogFragment.DialogType.SETTINGS_DIALOG )
        {
            //Replace the positive button's onClick listener for this instance of the AlertDialogFragment
            fragment.dialog.getButton( DialogInterface.BUTTON_POSITIVE )
            .setOnClickListener( new LocationSettingsClickListener( this ) );
        }
    }
}
