package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 *   An OnKeyListener that eats search button presses on a dialog of SetupChooseNameActivity
 */
class ChooseNameKeyListener implements DialogInterface.OnKeyListener{

    final SetupChooseNameActivity activity;

   ChooseNameKeyListener(
           final SetupChooseNameActivity activity
   ){
       this.activity = activity;
   }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Returns true only for the first search key press, so the system search does not open
        // over the dialog.
        if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true; // don't pass to the OS
        } else {
            return false;
        }
    }
}
