/*
 * Closes the dialog it is attached to for whichever button is clicked, with no other action.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{

    final SpeakerDialogs owner;


    DialogDismissListener(SpeakerDialogs owner)
    {
        this.owner=owner;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
