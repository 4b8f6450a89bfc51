/*
 * Dialog key listener for a SessionModule that consumes the first search-key press so the dialog
 * ignores it. Repeats of a held search key and all other keys return false and get default
 * handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SessionSearchKeyBlocker implements DialogInterface.OnKeyListener
{

    final SessionModule sessionModule;

    SessionSearchKeyBlocker(SessionModule sessionModule)
    {
        this.sessionModule = sessionModule;
    }

    @Override
    public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
        if( (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0) ) {
            return true;
        }
        return false;
    }

}
