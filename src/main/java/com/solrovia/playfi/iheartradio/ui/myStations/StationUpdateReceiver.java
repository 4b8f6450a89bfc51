/*
 * Handles two broadcast actions for the My Stations fragment by working directly on the fragment's
 * shared fields and its view model. A favorite update drops the cached recent playlists, resets
 * the similar-artist cursor and pending ids, then reloads the list. A similar-artist update writes
 * a "featuring" label onto the matching artist stations in the cached hits and rebuilds the items
 * if a view exists. It then starts a SimilarArtistTask for the next pending artist id, so each
 * such broadcast starts at most one further request.
 */
package com.solrovia.playfi.iheartradio.ui.myStations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioStationType;
import com.solrovia.playfi.iheartradio.ui.task.SimilarArtistTask;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Broadcast receiver that resets the station list when the station favorites change, and adds the similar artist
 * names to the matching artist stations.
 */
class StationUpdateReceiver extends BroadcastReceiver {

    final MyStationsFragment fragment;

    StationUpdateReceiver(MyStationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.solrovia.playfi.iheart.station_favorite_update":
                ((ContentViewModel)fragment.viewModel).recentPlaylists = null;
                // Resetting the cursor and clearing the pending ids keeps the similar-artist chain
                // from resuming with ids from the old list.
                fragment.nextArtistIndex = 0;
                if (fragment.pendingArtistIds != null) {
                    fragment.pendingArtistIds.clear();
                }
                IHeartRadioManager.getInstance().getSessionManager().add("MyStationsFragment", null);
                fragment.reloadListView();
                break;
            case "com.solrovia.playfi.iheart.similar_artist_update":
                if (intent.getExtras() != null) {
                    String similarArtistsByName = intent.getStringExtra("com.solrovia.playfi.iheartradio.list_item_subtitle");
                    // A missing id reads as 0, which the check below treats as no update.
                    long similarArtistsById = intent.getLongExtra("com.solrovia.playfi.iheartradio.content_id", 0);

                    //Update the backing data set to indicate which stations have 'similar artists'
                    if (((ContentViewModel)fragment.viewModel).recentPlaylists != null && ((ContentViewModel)fragment.viewModel).recentPlaylists.getHits() != null) {
                        if (StringUtils.isNotEmpty(similarArtistsByName) && similarArtistsById != 0) {
                            CustomRadioInfo[] recentPlaylists = ((ContentViewModel)fragment.viewModel).recentPlaylists.getHits();
                            for (CustomRadioInfo customRadioInfo : recentPlaylists) {
                                // Only artist stations match, and every one seeded with the given
                                // id is labelled. For example, an id of 42 labels every artist
                                // station with seed artist 42.
                                if (customRadioInfo.getStationType().contentEquals(IHeartRadioStationType.ARTIST.name())
                                    && customRadioInfo.getSeedArtistId() == similarArtistsById) {
                                    customRadioInfo.setSimilarArtistsName(String.format(fragment.getString(R.string.IHeartRadio_Featuring), similarArtistsByName));
                                }
                            }
                            //Update the backing data with the modified custom radio info
                            ((ContentViewModel)fragment.viewModel).recentPlaylists.setHits(recentPlaylists);
                            // Without a view the items are not rebuilt, but the updated hits stay
                            // in the view model for the next build.
                            if (fragment.getView() != null) {
                                fragment.setItems(fragment.buildItems(((ContentViewModel)fragment.viewModel).recentPlaylists));
                            }
                        }
                    }
                }
                //Continue getting similar artist information for the remaining artist list
                if (!fragment.pendingArtistIds.isEmpty() && fragment.nextArtistIndex < fragment.pendingArtistIds.size()) {
                    // The post-increment moves the cursor forward, so the next broadcast asks for
                    // the following id. The chain ends once the cursor reaches the list size.
                    new SimilarArtistTask(fragment.getBroadcastManager(), fragment.pendingArtistIds.get(fragment.nextArtistIndex++)).execute(new Void[0]);
                }
                break;
            default:
                break;
        }
    }
}
