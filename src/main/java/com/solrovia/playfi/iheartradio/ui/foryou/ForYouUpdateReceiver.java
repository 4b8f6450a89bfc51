package com.solrovia.playfi.iheartradio.ui.foryou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.task.SimilarArtistTask;
import com.solrovia.playfi.sdk.iheartradio.ForYou;

import org.apache.commons.lang3.StringUtils;

/**
 * Broadcast receiver for {@link ForYouFragment}.
 * This broadcast receiver is responsible for processing any actions that {@link ForYouFragment} receives.
 */
class ForYouUpdateReceiver extends BroadcastReceiver {

    final ForYouFragment fragment;

    ForYouUpdateReceiver(ForYouFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.iheart.for_you_update": {
                // Handle the For You cached data being updated.
                ((ContentViewModel) fragment.viewModel).forYou = null;
                if (fragment.pendingStationIds != null) {
                    fragment.pendingStationIds.clear();
                }
                // Invalidate the cache
                IHeartRadioManager.getInstance().getSessionManager().add("ForYouFragment", null);
                fragment.reloadListView();
                break;
            }
            case "com.solrovia.playfi.iheart.similar_artist_update":
                // Handle a Similar Artist update being fetched.
                if (intent.getExtras() != null) {
                    String similarArtistNames = intent.getStringExtra("com.solrovia.playfi.iheartradio.list_item_subtitle");
                    // A missing content id reads as 0, and 0 is rejected below, so such an update
                    // never matches an item.
                    long contentId = intent.getLongExtra("com.solrovia.playfi.iheartradio.content_id", 0L);

                    // Check to see if the current For You Loaded.
                    if(((ContentViewModel) fragment.viewModel).forYou != null && ((ContentViewModel) fragment.viewModel).forYou.getForYous() != null) {
                        // The subtitle is written only when contentId is non-zero and StringUtils.isNotEmpty
                        // accepts the names.
                        if (StringUtils.isNotEmpty(similarArtistNames) && contentId != 0) {
                            // Fill the stations subtitle with the similar artists.
                            ForYou[] forYous = ((ContentViewModel) fragment.viewModel).forYou.getForYous();
                            for (ForYou forYou : forYous) {
                                // Every matching item is updated, not only the first. Recently
                                // played items and subtypes other than ARTIST or TRACK are left
                                // unchanged.
                                if (forYou != null && !forYou.isRecentlyPlayed() && (forYou.getSubType().contentEquals("ARTIST") || forYou.getSubType().contentEquals("TRACK")) && forYou.getContentId()==contentId) {
                                    forYou.setSimilarArtistsName(String.format(fragment.getString(R.string.IHeartRadio_Featuring), similarArtistNames));
                                }
                            }
                            ((ContentViewModel) fragment.viewModel).forYou.setForYou(forYous);
                            // The items are rebuilt only while xa() is non-null. Otherwise the
                            // updated data waits in the view model.
                            if (fragment.getView() != null) {
                                fragment.setItems(fragment.buildItems(((ContentViewModel) fragment.viewModel).forYou));
                            }
                        }
                    }
                }
                // Start a new similar artists retrieval if the queue isn't already empty.
                if( !fragment.pendingStationIds.isEmpty() ) {
                    SimilarArtistTask similarArtistTask = new SimilarArtistTask(fragment.getBroadcastManager(), (Long) fragment.pendingStationIds.remove(0));
                    similarArtistTask.execute();
                }
                break;
        }
    }
}
