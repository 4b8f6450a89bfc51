/*
 * Receives the letter broadcast by the alphabet picker and stores it on the owning
 * AlphabeticalFragment. It passes the letter on to the parent fragment when that parent is a
 * TextSelectionListener. It then clears the fragment's result set and reloads its list.
 */
package com.solrovia.playfi.qqmusic.ui.artists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.solrovia.playfi.qqmusic.ui.widgets.TextSelectionListener;

/**
 * This class holds the BroadcastReceiver used by {@link AlphabeticalFragment}
 */
class AlphabetSelectionReceiver extends BroadcastReceiver {
   final  AlphabeticalFragment fragment;

    AlphabetSelectionReceiver(AlphabeticalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without extras, or without the selected_alphabet key, are ignored and leave the
        // current letter and list unchanged.
        if (intent.getExtras() != null && intent.hasExtra("com.solrovia.playfi.qqmusic.extra.selected_alphabet")) {
            fragment.artistSelectedAlphabet = intent.getStringExtra("com.solrovia.playfi.qqmusic.extra.selected_alphabet");

            Fragment fragment2 = fragment.getParentFragment();

            // Only a getParentFragment() result that implements TextSelectionListener is told about the new letter.
            if (fragment2 instanceof TextSelectionListener) {
                ((TextSelectionListener) fragment2).onSelected(fragment.artistSelectedAlphabet);
            }

            // The result set is nulled before reloadListView runs, so the previous letter's
            // results are not kept through the reload.
            fragment.setResultSet(null);
            fragment.reloadListView();
        }
    }
}
