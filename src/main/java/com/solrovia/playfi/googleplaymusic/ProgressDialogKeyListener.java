/*
 * Key listener for a dialog owned by a GooglePlayMainMenuFragment: onKey returns false for the
 * back key and for every other key, so no key is consumed and default handling runs.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {
	
	final GooglePlayMainMenuFragment owner;
	
	ProgressDialogKeyListener(GooglePlayMainMenuFragment owner) {
		this.owner = owner;
	}

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {                       
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                return false;
            }
          return true;
        }
      return false;
    }
}
