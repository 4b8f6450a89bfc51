/*
 * Artist list tab that asks for artists in the ALPHABET sort order, filtered by a selected letter
 * that starts at "A" and is restored from saved state. While its view exists it holds an
 * AlphabetSelectionReceiver, registered on the broadcast manager for the picker's reload action.
 * That receiver writes each new letter into artistSelectedAlphabet and reloads the list.
 * Registration in onActivityCreated and removal in onDestroyView are paired for each view.
 */
package com.solrovia.playfi.qqmusic.ui.artists;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.playfi.qqmusic.ui.widgets.AbsArtistsFragment;
import com.solrovia.playfi.qqmusic.LibraryManager;

/**
 * Extension of {@link AbsArtistsFragment} but used for retrieving Artist's based on their name alphabetically
 */
public class AlphabeticalFragment extends AbsArtistsFragment {
    /**
     * Kept so that onDestroyView unregisters the same instance that onActivityCreated registered.
     */
    private BroadcastReceiver alphabetReceiver;

    @Override
    public void onDestroyView() {

        // Stop listening for alphabet selections
        getBroadcastManager().unregisterReceiver(alphabetReceiver);

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listen for alphabet selections from the picker dialog
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.qqmusic.reload_listview_on_alphabet_selected");

        alphabetReceiver = new AlphabetSelectionReceiver(this);

        getBroadcastManager().registerReceiver(alphabetReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tells the base fragment to request artists in the ALPHABET sort order.
        artistIndex = LibraryManager.ArtistSortOrder.ALPHABET.getValue();

        if (savedInstanceState == null) {
            // A fresh fragment starts on "A", which is also the first entry the picker offers.
            artistSelectedAlphabet = "A";
        } else {
            // On recreation, the letter is read back under the same selected_alphabet key that
            // saveResults writes.
            artistSelectedAlphabet = savedInstanceState.getString("com.solrovia.playfi.qqmusic.extra.selected_alphabet");
        }
    }

    @Override
    protected void saveResults(Bundle state, String key) {
        super.saveResults(state, key);
        // Stores the letter alongside the base results, so the chosen filter is saved together
        // with them.
        state.putString("com.solrovia.playfi.qqmusic.extra.selected_alphabet", artistSelectedAlphabet);
    }

    @Override
    protected String getTaskTag() {
        return "com.solrovia.playfi.qqmusic.music_library_artist_tracks_fragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qqmusic.music_library_alphabetical_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qqmusic.music_library_alphabetical_success";
    }


    @Override
    public String getLogTag() {
        return "QQMusicAlphabeticalFragment";
    }
}
