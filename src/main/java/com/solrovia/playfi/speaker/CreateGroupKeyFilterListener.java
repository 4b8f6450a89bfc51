package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows a first search key press in the create-group dialog. Repeated presses and other keys
 * return false and pass through.
 */
class CreateGroupKeyFilterListener implements DialogInterface.OnKeyListener {
    final ZoneModule owner;

    CreateGroupKeyFilterListener(ZoneModule module) {
        owner = module;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            //Desired behavior: Don't do anything in response to the search button press
            return true;
        }

        return false;
    }
}
