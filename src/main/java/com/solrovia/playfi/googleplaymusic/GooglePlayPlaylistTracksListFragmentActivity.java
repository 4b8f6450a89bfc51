/*
 * Hosts the tracks of one Google Play Music playlist as a single fragment in a generic container
 * layout. The launching intent supplies everything. Its extras become the arguments of a newly
 * created GooglePlayPlaylistTracksFragment, and its GooglePlayPlaylist extra gives the action bar
 * title. A fragment the fragment manager already holds under the tag is reattached instead. The
 * options menu opens search or settings as separate activities and forwards refresh to the tagged
 * fragment's startRefreshTask.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;

public class GooglePlayPlaylistTracksListFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private final String appPackage = "com.solrovia.playfi";
    private final String logTag = "GooglePlayPlaylistTracksListFragmentActivity - ";
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /******************************************************
     * Function: fragmentTag <br><br>
     * This function returns a fragment tag.
     *
     * @return the tag for the fragment located in 'resource' with id 'resourceId.'
     */
    private String fragmentTag(int resource, int resourceId) {
        // Built from the container id and the PLAYLISTS_TRACKS code both when the fragment is
        // added and when refresh looks it up, so both places must pass the same pair.
        return "android:switcher:"+resource+":"+resourceId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshFooter();
    }

    /******************************************************
     * Function: initContent <br><br>
     * This function sets up the Action Bar and adds the playlist's track list to the fragment view.
     *
     */
    private void initContent() {
        setContentView(R.layout.generic_fragment_activity_layout);
        // The whole extras bundle is passed on, not a single value, so everything the caller put
        // in the intent reaches a new fragment.
        Bundle extras = getIntent().getExtras();

        setupToolbar();
        setUpActionBar();

        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        if (fragmentTransaction == null)
            fragmentTransaction = fragmentManager.beginTransaction();

        String fragmentTag = fragmentTag(R.id.fragmentContainerLayout, GooglePlayScreen.PLAYLISTS_TRACKS.getCode());
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment != null) {
            // A fragment restored by the manager keeps the arguments it was first given; only a
            // newly created one receives the current extras.
            fragmentTransaction.attach(fragment);
        } else {
            fragment = Fragment.instantiate(this, GooglePlayPlaylistTracksFragment.class.getName());

            fragment.setArguments(extras);
            fragmentTransaction.add(R.id.fragmentContainerLayout, fragment, fragmentTag(R.id.fragmentContainerLayout, GooglePlayScreen.PLAYLISTS_TRACKS.getCode()));
        }

        // The transaction is begun once per instance and committed here; committing it a second
        // time would throw, so it is not used again.
        fragmentTransaction.commit();

    }

    /******************************************************
     * Function: setUpActionBar <br><br>
     * This function sets up the Action Bar to contain the appropriate title.
     *
     */
    private void setUpActionBar() {
        getSupportActionBar().show();

        // The intent must carry a GooglePlayPlaylist under "GoogleplayPlaylistObj"; without it the
        // cast yields null and reading the name throws while the screen is being built.
        GooglePlayPlaylist playlistObj = (GooglePlayPlaylist) this.getIntent().getSerializableExtra("GoogleplayPlaylistObj");

        getSupportActionBar().setTitle(playlistObj.getPlaylistName());
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.google_play_music_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Both activities are started with request code 0; this class defines no
                // onActivityResult of its own.
                startActivityForResult(new Intent(this, GooglePlayMusicSearchFragmentActivity.class), 0);
                return true;
            case R.id.action_settings:
                startActivityForResult(new Intent(this, GooglePlayMusicSettingsFragmentActivity.class), 0);
                return true;
            case R.id.action_refresh:
                String fragmentTag = fragmentTag(R.id.fragmentContainerLayout, GooglePlayScreen.PLAYLISTS_TRACKS.getCode());
                // With no tagged fragment this gives null, which the cast accepts, so refresh then
                // does nothing.
                GooglePlayPlaylistTracksFragment playlistTracksFragment = (GooglePlayPlaylistTracksFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (playlistTracksFragment != null)
                    playlistTracksFragment.startRefreshTask();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the clear-search item of the shared menu hidden on this screen each time the menu
        // is prepared.
        menu.findItem(R.id.action_clear_search).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Positive answer of the playlist's error dialog: leaves this screen.
     */
    void onPlaylistDialogConfirmed() {
        finish();
    }

}
