/*
 * Supplies GooglePlayFragmentHostActivity with what it needs for the play queue screen: the list
 * fragment class, the queue screen value and a fixed title. When the fragment's error dialog is
 * confirmed, the fragment calls back here to close the screen.
 */
package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;

/**********************************************************
 * <br><br>Class: GooglePlayMusicNowPlayingQueueFragmentActivity <br><br>
 * The play queue (GooglePlayMusicNowPlayingQueueListFragment).
 * <br><br>
 *
 **********************************************************/
public class GooglePlayMusicNowPlayingQueueFragmentActivity extends GooglePlayFragmentHostActivity {

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        // Returns the class, not an instance.
        return GooglePlayMusicNowPlayingQueueListFragment.class;
    }

    @Override
    protected GooglePlayScreen getScreen() {
        return GooglePlayScreen.NOW_PLAYING_QUEUE_TRACKS;
    }

    @Override
    protected String getScreenTitle(Bundle extras) {
        // Extras are ignored, so every launch gets the same localized title.
        return getString(R.string.Queue);
    }

    /**
     * Positive answer of the fragment's error dialog: leaves this screen.
     */
    void onDialogConfirmed() {
        finish();
    }
}
