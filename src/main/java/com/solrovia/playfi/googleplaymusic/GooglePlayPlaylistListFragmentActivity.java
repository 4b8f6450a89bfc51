/*
 * Hosts the Google Play Music playlist list as a single fragment in a generic container layout.
 * onCreate builds the content once: toolbar and action bar first, then a fragment transaction that
 * reattaches a GooglePlayPlaylistListFragment the fragment manager already holds under its tag, or
 * instantiates and adds a new one. The options menu opens search or settings as separate
 * activities and forwards refresh to that same tagged fragment, found by rebuilding the tag. The
 * clear-search item is hidden, and a configuration change only refreshes the footer.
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

/**********************************************************
 * <br><br>Class: GooglePlayPlaylistListFragmentActivity <br><br>
 * This activity is used as the parent of Google Play Music's fragment containing the user's playlists list.
 * <br><br>
 *
 **********************************************************/
public class GooglePlayPlaylistListFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private final String appPackage = "com.solrovia.playfi";
    private final String logTag = "GooglePlayPlaylistListFragmentActivity - ";
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /******************************************************
     * Function: fragmentTag <br><br>
     * This function returns a fragment tag.
     *
     * @return the tag for the fragment located in 'resource' with id 'resourceId.'
     */
    private String fragmentTag(int resource, int resourceId) {
        // Joins the two ids into one string, so fragmentTag(7, 3) gives "android:switcher:7:3";
        // adding the fragment and the refresh lookup must build it from the same pair to reach the
        // same fragment.
        return "android:switcher:"+resource+":"+resourceId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only for configuration changes the activity handles itself, so the activity is not
        // recreated and only the footer is redrawn.
        refreshFooter();
    }

    /******************************************************
     * Function: initContent <br><br>
     * This function sets up the Action Bar and adds the user's playlist list to the fragment view.
     *
     */
    private void initContent() {
        setContentView(R.layout.generic_fragment_activity_layout);
        setupToolbar();
        setUpActionBar();

        // Both fields start null and initContent runs once per instance from onCreate, so a new
        // transaction is begun here. It must not be reused after the commit below, because a
        // transaction can be committed only once.
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        if (fragmentTransaction == null)
            fragmentTransaction = fragmentManager.beginTransaction();

        String fragmentTag = fragmentTag(R.id.fragmentContainerLayout, GooglePlayScreen.PLAYLISTS.getCode());
        // After the activity is recreated, the fragment manager may already hold the tagged
        // fragment, so it is reattached instead of adding a second copy under the same tag.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment != null) {
            fragmentTransaction.attach(fragment);
        } else {
            fragment = Fragment.instantiate(this, GooglePlayPlaylistListFragment.class.getName());
            fragmentTransaction.add(R.id.fragmentContainerLayout, fragment, fragmentTag(R.id.fragmentContainerLayout, GooglePlayScreen.PLAYLISTS.getCode()));
        }

        fragmentTransaction.commit();

    }

    /******************************************************
     * Function: setUpActionBar <br><br>
     * This function sets up the Action Bar to contain the appropriate title.
     *
     */
    private void setUpActionBar() {
        getSupportActionBar().show();
        getSupportActionBar().setTitle(getResources().getString(R.string.Playlists));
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
                // Search and settings both use request code 0; this class defines no
                // onActivityResult of its own.
                startActivityForResult(new Intent(GooglePlayPlaylistListFragmentActivity.this, GooglePlayMusicSearchFragmentActivity.class), 0);
                return true;
            case R.id.action_settings:
                startActivityForResult(new Intent(GooglePlayPlaylistListFragmentActivity.this, GooglePlayMusicSettingsFragmentActivity.class), 0);
                return true;
            case R.id.action_refresh:
                String fragmentTag = fragmentTag(R.id.fragmentContainerLayout, GooglePlayScreen.PLAYLISTS.getCode());
                // findFragmentByTag returns null when no fragment has the tag, and the cast
                // accepts null, so refresh is skipped quietly in that case.
                GooglePlayPlaylistListFragment playlistFragment = (GooglePlayPlaylistListFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (playlistFragment != null)
                    playlistFragment.startSync();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hidden each time the menu is prepared, so the shared google_play_music_menu shows no
        // clear-search action on this screen.
        menu.findItem(R.id.action_clear_search).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Positive answer of the playlist list's error dialog: leaves this screen.
     */
    void onConfirmDialogAccepted() {
        finish();
    }
}
