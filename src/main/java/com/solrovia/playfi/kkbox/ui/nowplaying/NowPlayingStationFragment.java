/*
 * Shows the KKBox radio now-playing screen with play/pause and next controls, no seek bar, and a
 * favorite toggle in the options menu. The station is captured from kkboxManager when the fragment
 * is created, and the menu icon shows whether that station is saved. Adding a favorite happens
 * directly and refreshes the menu, while removing one only broadcasts a request for a confirmation
 * dialog. A FavoriteRemovedReceiver registered in onActivityCreated and unregistered in onCleanup
 * refreshes the menu when a removal broadcast arrives.
 */
package com.solrovia.playfi.kkbox.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.AlertDialogFragment;
import com.solrovia.playfi.kkbox.ui.widgets.AbsNowPlayingFragment;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

/**
 * Fragment used for the Now Playing Screen for KKBox Radio.
 *
 */
public class NowPlayingStationFragment extends AbsNowPlayingFragment {

    /**
     * Keeps the current station.
     */
    private Station station;

    private BroadcastReceiver favoriteReceiver;

    @Override
    protected boolean shouldShowAlbumArt() {
        // Album art shows only while the captured station is still the one the manager is playing;
        // if playback has moved to another station, or no station was captured, it is hidden.
        return station != null && station.equals(kkboxManager.getStation());
    }

    @Override
    protected CharSequence getTitleText() {
        return (station != null) ? station.getName() : "";
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setMasterVolumeShown(true);
        // Captured once here; later station changes in the manager do not update this field, which
        // is why shouldShowAlbumArt compares it against the current one.
        station = kkboxManager.getStation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter favoriteFilter = new IntentFilter();
        favoriteFilter.addAction("com.solrovia.playfi.kkbox.remove_favorite");
        favoriteReceiver = new FavoriteRemovedReceiver(this);
        // Registered with the local broadcast manager, so only broadcasts sent through that same
        // manager reach it; onCleanup must run to unregister it.
        getLocalBroadcastManager().registerReceiver(favoriteReceiver, favoriteFilter);
    }

    @Override
    protected void onCleanup() {
        // Pairs with the registration in onActivityCreated and runs before the superclass cleanup.
        getLocalBroadcastManager().unregisterReceiver(favoriteReceiver);
        super.onCleanup();
    }

    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.KKBOX_RADIO;
    }

    @Override
    protected ArrayList<AbstractNowPlayingFragment.PlaybackControl> getPlaybackControls() {
        ArrayList<AbstractNowPlayingFragment.PlaybackControl> menuItems = new ArrayList<>();
        menuItems.add(AbstractNowPlayingFragment.PlaybackControl.PLAY_PAUSE);
        menuItems.add(AbstractNowPlayingFragment.PlaybackControl.NEXT_TRACK);
        return menuItems;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.kkbox_stations_now_playing_menu, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem addToFavorite = menu.findItem(R.id.addToFavorite);
        if(addToFavorite != null) {
            // The icon follows the manager's saved list rather than a local flag, so calling
            // invalidateOptionsMenu after any add or remove is enough to bring it up to date.
            if(station != null && kkboxManager.isStationSaved(station.getId())) {
                addToFavorite.setIcon(R.drawable.kk_list_icon_favorite_on);
            }
            else {
                addToFavorite.setIcon(R.drawable.kk_list_icon_favorite_off);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Launched the AlertDialog asking the user whether or not to confirm their  decision  to remove the  station from their favorites.
     *
     * @param station A Station object representing the station that is to be removed .
     */
    private void showRemoveFavoriteDialog(final Station station) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", station.getId());
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", station.getName());
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message", String.format(getString(R.string.KKBOX_Remove_Favorite_Message), station.getName()));
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", getResources().getString(R.string.Yes).toUpperCase());
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text", getResources().getString(R.string.No).toUpperCase());
        // The removal is not done here: these extras describe a confirmation dialog with
        // REMOVE_FAVORITE as its task, for whatever listens on the launch_alert_dialog action.
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", AlertDialogFragment.AlertType.REMOVE_FAVORITE);
        intent.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The favorite item is always reported as handled, even when there is no station; other
        // items go to the superclass.
        boolean success = true;
        switch (menuItem.getItemId()){
            case R.id.addToFavorite:
                if (station != null) {
                    if (kkboxManager.isStationSaved(station.getId())) {
                        showRemoveFavoriteDialog(station);
                    } else {
                        // The toast and menu refresh happen only when addStation reports success
                        // and the fragment still has an activity; a failed add leaves the icon as
                        // it was.
                        boolean added = kkboxManager.addStation(station.getId(), station.getName(), station.getCategory());
                        if (getActivity() != null && added) {
                            Toast.makeText(getThemedContext(), String.format(getString(R.string.KKBox_Saved_Favorite), station.getName()), Toast.LENGTH_SHORT).show();
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                }
                break;
            default:
                success = super.onOptionsItemSelected(menuItem);
                break;
        }
        return success;
    }

}
