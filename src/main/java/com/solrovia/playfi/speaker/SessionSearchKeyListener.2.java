package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SessionSearchKeyListener implements DialogInterface.OnKeyListener
{

    final SessionModule sessionModule;

    SessionSearchKeyListener(SessionModule sessionModule)
    {
        this.sessionModule = sessionModule;
    }

    @Override
    public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes only the first press of the search key; repeats and every other key fall
        // through to the dialog.
        if( (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0) ) {
            return true;
        }
        return false;
    }
}
