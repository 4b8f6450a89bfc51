package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

/**********************************************************
 * <br><br>Class: GooglePlayMusicArtistTracksFragmentActivity <br><br>
 * All songs of an artist (GooglePlayMusicArtistTracksFragment); the intent carries the GooglePlayArtist as "artistobject".
 * <br><br>
 *
 **********************************************************/
public class GooglePlayMusicArtistTracksFragmentActivity extends GooglePlayFragmentHostActivity {

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return GooglePlayMusicArtistTracksFragment.class;
    }

    @Override
    protected GooglePlayScreen getScreen() {
        return GooglePlayScreen.ARTISTS_TRACKS;
    }

    @Override
    protected String getScreenTitle(Bundle extras) {
        GooglePlayArtist artist = extras != null ? (GooglePlayArtist) extras.getSerializable("artistobject") : null;
        return artist != null ? artist.getArtistName() : getString(R.string.Songs);
    }

    /**
     * Positive answer of the fragment's error dialog: leaves this screen.
     */
    void confirmTrackAction() {
        finish();
    }
}
