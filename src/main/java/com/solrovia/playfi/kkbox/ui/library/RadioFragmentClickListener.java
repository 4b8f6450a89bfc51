/*
 * Broadcasts the radio_fragment action through the fragment's broadcast manager when the
 * empty-view button is clicked.
 */
package com.solrovia.playfi.kkbox.ui.library;

import android.content.Intent;
import android.view.View;

class RadioFragmentClickListener implements View.OnClickListener {

    final FavoriteStationsFragment fragment;


    RadioFragmentClickListener(FavoriteStationsFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view) {
        // A new intent with only an action and no extras is built on each click.
        final Intent radioIntent = new Intent();
        radioIntent.setAction("com.solrovia.playfi.kkbox.radio_fragment");
        fragment.getBroadcastManager().sendBroadcast(radioIntent);
    }  // end of onClick
}
