package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;

/**********************************************************
 * <br><br>Class: GooglePlayMusicAlbumFragmentActivity <br><br>
 * An album's tracks (GooglePlayAlbumListFragment); the intent carries the GooglePlayAlbum as "albumobject".
 * <br><br>
 *
 **********************************************************/
public class GooglePlayMusicAlbumFragmentActivity extends GooglePlayFragmentHostActivity {

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return GooglePlayAlbumListFragment.class;
    }

    @Override
    protected GooglePlayScreen getScreen() {
        return GooglePlayScreen.ALBUMS_TRACKS;
    }

    @Override
    protected String getScreenTitle(Bundle extras) {
        GooglePlayAlbum album = extras != null ? (GooglePlayAlbum) extras.getSerializable("albumobject") : null;
        return album != null ? album.getAlbumTitle() : getString(R.string.Albums);
    }

    /**
     * Positive answer of the fragment's error dialog: leaves this screen.
     */
    void onDialogConfirmed() {
        finish();
    }
}
