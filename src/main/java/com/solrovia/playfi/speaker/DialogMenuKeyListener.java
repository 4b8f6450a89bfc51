/*
 * Swallows the first press of the search key in a dialog; repeats of a held search key and all
 * other keys return false and get default handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogMenuKeyListener implements DialogInterface.OnKeyListener
{

    final SpeakerDialogs owner;

    DialogMenuKeyListener(SpeakerDialogs owner)
    {
        this.owner=owner;
    }

    @Override
    public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
        if( (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0) ) {
                return true;
        }
        return false;
    }

}
