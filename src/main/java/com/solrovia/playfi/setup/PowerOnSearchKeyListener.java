package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Handles the key events of a dialog shown by SetupPowerOnActivity.
 */
class PowerOnSearchKeyListener implements DialogInterface.OnKeyListener {
    final SetupPowerOnActivity activity;

    PowerOnSearchKeyListener(SetupPowerOnActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consume the first press of the search key.
        if(keyCode == KeyEvent.KEYCODE_SEARCH
                && event.getRepeatCount() == 0)
        {
            return true;
        }
        // Repeated search presses and all other keys fall through to the dialog's default
        // handling.
        return false;
    }


}
