/*
 * Gets the input method manager from the PlaylistDialogs context, reached through owner.owner, and
 * asks it to show the soft keyboard for the listener's edit text with SHOW_IMPLICIT.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
	
	final SearchFocusChangeListener owner;
	
	ShowKeyboardRunnable(SearchFocusChangeListener owner) {
		this.owner = owner;
	}

    @Override
    public void run() {
        InputMethodManager mgr = (InputMethodManager) owner.owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);               
        mgr.showSoftInput(owner.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
