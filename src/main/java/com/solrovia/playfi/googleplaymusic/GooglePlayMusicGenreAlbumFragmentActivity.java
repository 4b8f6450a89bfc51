package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;

/**********************************************************
 * <br><br>Class: GooglePlayMusicGenreAlbumFragmentActivity <br><br>
 * A genre's albums (GooglePlayGenreAlbumListFragment); the intent carries the GooglePlayGenre as "genreobject".
 * <br><br>
 *
 **********************************************************/
public class GooglePlayMusicGenreAlbumFragmentActivity extends GooglePlayFragmentHostActivity {

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return GooglePlayGenreAlbumListFragment.class;
    }

    @Override
    protected GooglePlayScreen getScreen() {
        return GooglePlayScreen.GENRE_ALBUMS;
    }

    @Override
    protected String getScreenTitle(Bundle extras) {
        GooglePlayGenre genre = extras != null ? (GooglePlayGenre) extras.getSerializable("genreobject") : null;
        return genre != null ? genre.getGenreName() : getString(R.string.Genres);
    }

    /**
     * Positive answer of the fragment's error dialog: leaves this screen.
     */
    void onDialogConfirmed() {
        finish();
    }
}
