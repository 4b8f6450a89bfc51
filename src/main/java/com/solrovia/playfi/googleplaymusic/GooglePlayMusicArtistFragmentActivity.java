package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

/**********************************************************
 * <br><br>Class: GooglePlayMusicArtistFragmentActivity <br><br>
 * An artist's albums (GooglePlayMusicAlbumListFragment); the intent carries the GooglePlayArtist as "artistobject".
 * <br><br>
 *
 **********************************************************/
public class GooglePlayMusicArtistFragmentActivity extends GooglePlayFragmentHostActivity {

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return GooglePlayMusicAlbumListFragment.class;
    }

    @Override
    protected GooglePlayScreen getScreen() {
        return GooglePlayScreen.ARTISTS;
    }

    @Override
    protected String getScreenTitle(Bundle extras) {
        GooglePlayArtist artist = extras != null ? (GooglePlayArtist) extras.getSerializable("artistobject") : null;
        return artist != null ? artist.getArtistName() : getString(R.string.Artists);
    }

    /**
     * Positive answer of the fragment's error dialog: leaves this screen.
     */
    void onArtistDialogConfirmed() {
        finish();
    }
}
