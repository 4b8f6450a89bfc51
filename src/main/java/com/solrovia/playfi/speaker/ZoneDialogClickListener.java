/*
 * Dialog button listener that runs the callback's onPositive and then dismisses the owner's
 * confirmGroupDialog.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ZoneDialogClickListener implements DialogInterface.OnClickListener
{

    final SpeakerDialogs owner;

    final SpeakerDialogs.SpeakerDialogCallbacks callback;

    ZoneDialogClickListener(SpeakerDialogs owner,
                                   SpeakerDialogs.SpeakerDialogCallbacks callback)
    {
        this.owner = owner;
        this.callback = callback;
    }


    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        this.callback.onPositive();
        // Dismisses the owner's confirm dialog, not the dialog passed in, so confirmGroupDialog
        // must be set when the click arrives.
        owner.confirmGroupDialog.dismiss();
    }

}
