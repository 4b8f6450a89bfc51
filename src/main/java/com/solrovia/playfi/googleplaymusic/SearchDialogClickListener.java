/*
 * Handles alert button presses for the search screen: the positive button collapses the owning
 * activity's search view, and the neutral and negative buttons do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class SearchDialogClickListener implements DialogInterface.OnClickListener {
    final GooglePlayMusicSearchFragmentActivity.SearchDialogHost owner;

    SearchDialogClickListener(GooglePlayMusicSearchFragmentActivity.SearchDialogHost dialogHost) {
        this.owner = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The activity is reached through the host's outer field; iconifying collapses the
                // search view.
                this.owner.outer.searchView.setIconified(true);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
