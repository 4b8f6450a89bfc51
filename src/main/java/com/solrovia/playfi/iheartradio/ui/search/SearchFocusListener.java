package com.solrovia.playfi.iheartradio.ui.search;

import android.view.View;

/**
 * Listener for setting keyboard input mode when search query text gains or loses focus.
 */

class SearchFocusListener implements View.OnFocusChangeListener {

    /**
     * Set once in the constructor; every focus change is forwarded to this fragment.
     */
    final SearchFragment2 owner;

    SearchFocusListener(SearchFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Outside the more-results state, focus never shows the keyboard: the window stops
        // resizing and the footer is shown on both gain and loss.
        if(owner.isMoreResultState()) {
            if (hasFocus) {
                // Show the keyboard and hide the volume footer.
                owner.updateKeyboardState(true);
            } else {
                // Stop resizing for the keyboard and show the volume footer.
                owner.updateKeyboardState(false);
            }

        } else {
            owner.updateKeyboardState(false);
        }
    }
}
