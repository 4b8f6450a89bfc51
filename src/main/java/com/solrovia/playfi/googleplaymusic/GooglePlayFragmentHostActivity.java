package com.solrovia.playfi.googleplaymusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;

/**********************************************************
 * <br><br>Class: GooglePlayFragmentHostActivity <br><br>
 * Parent of the Google Play Music screens that host one fragment (album, artist, artist tracks,
 * genre albums, play queue). The intent's extras become the fragment's arguments; the action bar
 * offers search and settings.
 * <br><br>
 *
 **********************************************************/
abstract class GooglePlayFragmentHostActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /** The fragment this screen shows. */
    protected abstract Class<? extends Fragment> getFragmentClass();

    /** The screen code that makes the fragment's tag. */
    protected abstract GooglePlayScreen getScreen();

    /** The action bar title, read from the intent's extras. */
    protected abstract String getScreenTitle(Bundle extras);

    private String fragmentTag() {
        return "android:switcher:" + R.id.fragmentContainerLayout + ":" + getScreen().getCode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_activity_layout);
        setupToolbar();

        Bundle extras = getIntent().getExtras();
        getSupportActionBar().show();
        getSupportActionBar().setTitle(getScreenTitle(extras));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(fragmentTag()) == null) {
            Fragment fragment = Fragment.instantiate(this, getFragmentClass().getName());
            fragment.setArguments(extras);
            fragmentManager.beginTransaction().add(R.id.fragmentContainerLayout, fragment, fragmentTag()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.google_play_music_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_clear_search).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivityForResult(new Intent(this, GooglePlayMusicSearchFragmentActivity.class), 0);
                return true;
            case R.id.action_settings:
                startActivityForResult(new Intent(this, GooglePlayMusicSettingsFragmentActivity.class), 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A lost session is passed back until it reaches the sign-in screen.
        if (resultCode == GooglePlayLoginFragmentActivity.RESULT_SESSION_LOST) {
            setResult(resultCode);
            finish();
        }
    }
}
