/*
 * Loads the library's artists, albums, songs and genres once through LibraryTask, which is started
 * from onCreate. It then builds four tabs whose fragments read the lists from this activity's
 * fields. After loading, a connection timeout shows a dialog whose OK leads to onPositiveClick,
 * which closes the screen. A library that is no longer ready returns RESULT_SESSION_LOST and
 * closes. Otherwise the tabs are set up. Cancelling the task in onDestroy stops onPostExecute from
 * reaching a destroyed activity.
 */
package com.solrovia.playfi.googleplaymusic;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.SlidingTabLayout;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**********************************************************
 * <br><br>Class: GooglePlayMyLibraryFragmentActivity <br><br>
 * The user's library in tabs (artists, albums, songs, genres). The lists are loaded once here and
 * read by the tab fragments from this activity's fields.
 * <br><br>
 *
 **********************************************************/
public class GooglePlayMyLibraryFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private final String logTag = "GooglePlayMyLibraryFragmentActivity - ";

    /**
     * Filled by LibraryTask in the background and read by the tab fragments once setUpTabs runs.
     */
    List<GooglePlayArtist> artists;
    List<GooglePlayAlbum> albums;
    List<GooglePlayTrack> trackList;
    List<GooglePlayGenre> genreList;
    // The songs tab looks artists and albums up in these.
    List<GooglePlayArtist> artistList;
    /**
     * Set to the same list objects as artists and albums, not copies.
     */
    List<GooglePlayAlbum> albumList;

    TabColors tabColors;
    private GooglePlayMusicManager manager;
    /**
     * Kept only so onDestroy can cancel it.
     */
    private LibraryTask libraryTask;
    private View progressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = GooglePlayMusicManager.getInstance();
        tabColors = new TabColors(this);

        setContentView(R.layout.googleplaymusic_tabs_activity);
        setupToolbar();
        getSupportActionBar().setTitle(getResources().getString(R.string.My_Library));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressContainer = findViewById(R.id.progressContainer);

        // Started from every onCreate, so a recreated activity loads everything again.
        libraryTask = new LibraryTask();
        libraryTask.execute();
    }

    @Override
    public void onDestroy() {
        // cancel(true) stops onPostExecute from running after the activity is gone.
        if (libraryTask != null) {
            libraryTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * OK on the network error dialog: leaves the library.
     */
    void onPositiveClick() {
        finish();
    }

    private void setUpTabs() {
        List<FragmentTag> tabs = new ArrayList<>();
        // Tab order is Artists, Albums, Songs, Genres.
        tabs.add(new FragmentTag(new ArtistsListFragment(), getString(R.string.Artists)));
        tabs.add(new FragmentTag(new GooglePlayMusicAlbumsListFragment(), getString(R.string.Albums)));
        tabs.add(new FragmentTag(new GooglePlayMusicSongsListFragment2(), getString(R.string.Songs)));
        tabs.add(new FragmentTag(new GooglePlayGenresFragment(), getString(R.string.Genres)));

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabs));
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabColorizer(new LibraryTabColorizer(this));
        tabLayout.setViewPager(pager);
    }

    /**
     * Loads artists, albums, songs and genres. A lost session returns result 673 to the main menu;
     * a network failure offers to leave.
     */
    private class LibraryTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set only when a load throws. Null means all four calls returned.
         */
        GooglePlayErrorCode errorCode;

        @Override
        protected void onPreExecute() {
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Fields are assigned as each call returns. If a later call throws, the earlier
                // fields keep their new lists and the later ones are left unchanged.
                artists = manager.getArtists();
                albums = manager.getAlbums();
                trackList = manager.getAllTracks();
                genreList = manager.getGenres();
                // Shares the already loaded lists with the songs tab instead of fetching them
                // again.
                artistList = artists;
                albumList = albums;
                return true;
            } catch (GooglePlayMusicException e) {
                errorCode = e.getErrorEnum();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // The progress view is hidden on every outcome.
            progressContainer.setVisibility(View.GONE);
            // Only a timeout shows the dialog. Any other error falls through to the readiness
            // check, so the tabs still open if the library reports ready.
            if (errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                new AlertDialogHelper().show(GooglePlayMyLibraryFragmentActivity.this, getString(R.string.Network_Connection_Failure),
                        getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null,
                        new LibraryDialogClickListener(GooglePlayMyLibraryFragmentActivity.this), false);
            } else if (!manager.isLibraryReady()) {
                // Tells the caller the session is gone.
                setResult(GooglePlayLoginFragmentActivity.RESULT_SESSION_LOST);
                finish();
            } else {
                // Built only here, after loading, so fragments never start before their lists are
                // set.
                setUpTabs();
            }
        }
    }
}
