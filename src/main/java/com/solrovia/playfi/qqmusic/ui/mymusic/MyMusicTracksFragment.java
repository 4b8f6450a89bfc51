/*
 * Lists the tracks of one My Music station, taking the station id and name from the fragment
 * arguments under the same keys that MyMusicFragment puts in its open-station broadcast. Tracks
 * are fetched in one call through LibraryManager.selectArtist with that id, without offset or
 * limit, and success and failure use this screen's own action names. refresh clears the result set
 * and reloads when FavoriteTracker held an entry for this fragment. The options menu adds a
 * sign-out entry that broadcasts a confirmation dialog request.
 */
package com.solrovia.playfi.qqmusic.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qqmusic.ui.AlertDialogFragment;
import com.solrovia.playfi.qqmusic.ui.FavoriteTracker;
import com.solrovia.playfi.qqmusic.ui.Refreshable;
import com.solrovia.playfi.qqmusic.ui.search.MenuSearchTracksFragment;
import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicException;

/**
 * "My Music Stations" Tracks Fragment for QQMusic.
 */
public class MyMusicTracksFragment extends MenuSearchTracksFragment implements Refreshable {

    private BroadcastReceiver favoritesReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Must stay matched with the registration in onCreate; both calls go through
        // getBroadcastManager().
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
        super.onDestroy();
    }

    /**
     * Sends the same sign-out dialog request as MyMusicFragment, with the message formatted with
     * qqMusicManager.getCurrentId().
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_log_out) {
            final Intent switchFragment = new Intent();
            switchFragment.putExtra("alert_dialog_title", getResources().getString(R.string.Sign_Out));
            switchFragment.putExtra("alert_dialog_message", String.format(getResources().getString(R.string.QQMusic_Sign_Out_Message), qqMusicManager.getCurrentId()));
            switchFragment.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
            switchFragment.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
            switchFragment.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertTask.LOGOUT);
            switchFragment.setAction("com.solrovia.playfi.qqmusic.alert_dialog_fragment");
            getBroadcastManager().sendBroadcast(switchFragment);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        IntentFilter favoritesFilter = new IntentFilter();
        favoritesFilter.addAction("com.solrovia.playfi.qqmusic.add_remove_from_favorites");
        favoritesReceiver = new MyMusicTracksFavoritesReceiver(this);
        // The receiver holds this fragment. It is unregistered in onDestroy.
        getBroadcastManager().registerReceiver(favoritesReceiver, favoritesFilter);
    }

    @Override
    public void refresh() {
        // The result set is cleared only when an entry was removed, so the reload starts with no
        // result set.
        boolean contains = FavoriteTracker.getInstance().remove("MyMusicTracksFragment", null);
        if (contains) {
            setResultSet((ArtistSongsResult)null);
            reloadListView();
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        String stationName;
        // Uses the station name argument when present, and the music library title otherwise.
        if(getArguments() != null && getArguments().getString("com.solrovia.playfi.qqmusic.extra.station_name") != null) {
            stationName = getArguments().getString("com.solrovia.playfi.qqmusic.extra.station_name");
        } else {
            stationName = getResources().getString(R.string.QQMusic_MusicLibrary);
        }
        return stationName;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.qqmusic_log_out_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * pageSize and functionID are ignored, because the whole station is loaded by id.
     * Bundle.getInt gives 0 when the station id key is missing, and with no arguments at all this
     * returns null.
     */
    @Override
    public ArtistSongsResult fetchTracks(LibraryManager libraryManager, int pageSize, int functionID) throws QqMusicException {
        if(getArguments() != null) {
            return libraryManager.selectArtist(getArguments().getInt("com.solrovia.playfi.qqmusic.extra.station_id"));
        }
        return null;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qqmusic.my_music_tracks_fail";
    }

    /**
     * Returns the generic search menu resource id.
     */
    @Override
    protected int openNowPlaying() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qqmusic.my_music_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "QQMusicMyMusicTracksFragment";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * true because fetchTracks takes no offset or limit.
     */
    @Override
    protected boolean usesNoOffsetAndLimit() {
        return true;
    }
}
