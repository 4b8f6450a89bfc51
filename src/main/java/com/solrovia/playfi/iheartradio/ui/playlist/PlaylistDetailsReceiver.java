/*
 * Updates an open MyPlaylistDetailsFragment from playlist broadcasts. An add success that carries
 * this playlist's object swaps in its track ids and tracks, clears the cached streaming info and
 * reloads. A delete success for this playlist is resent as a pop action. A track-delete success
 * filters the removed track out of the fragment's parallel arrays and rebuilds the list. The
 * receiver writes the fragment's inherited fields directly and relies on curatedTracks, trackIds
 * and the stream items staying index-aligned.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CuratedTracks;
import com.solrovia.playfi.sdk.iheartradio.StreamItems;

import java.util.ArrayList;

/**
 * PlaylistDetailsReceiver
 * Receiver for the playlist broadcasts handled by MyPlaylistDetailsFragment
 */
class PlaylistDetailsReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction; the fragment creates one receiver each time its content view is
     * created.
     */
    final MyPlaylistDetailsFragment fragment;
    PlaylistDetailsReceiver(MyPlaylistDetailsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.solrovia.playfi.iheartradio.add_to_playlist_success":
                // The instanceof test also rejects a missing extra.
                if (intent.getSerializableExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object") instanceof CuratedPlaylists) {
                    CuratedPlaylists curatedPlaylist = (CuratedPlaylists) intent.getSerializableExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object");
                    // Only the playlist shown on this page is refreshed; broadcasts for other
                    // playlists are ignored.
                    if (curatedPlaylist != null && curatedPlaylist.getId().equals(fragment.playlistId)) {
                        fragment.trackIds = curatedPlaylist.getTrackIds();
                        fragment.curatedTracks = curatedPlaylist.getCuratedTracks();
                        ((ContentViewModel) fragment.viewModel).streamingUrlInfo = null;
                        // streamingUrlInfo is cleared first so the reload does not reuse the old
                        // stream items; invalidating the menu then re-checks the entries that
                        // depend on curatedTracks.
                        fragment.reloadListView();
                        fragment.getActivity().invalidateOptionsMenu();
                    }
                }
                break;
            case "com.solrovia.playfi.iheartradio.delete_playlist_success":
                String playlistId = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.playlist_id");
                if (playlistId != null && playlistId.equals(fragment.playlistId)) {
                    // The shown playlist was deleted, so ask to pop this page
                    intent.setAction("com.solrovia.playfi.iheartradio.pop_playlist_details_fragment");
                    fragment.getBroadcastManager().sendBroadcast(intent);
                }
                break;
            case "com.solrovia.playfi.iheartradio.delete_playlist_track_success":
                // Remove track from this page
                if (IHeartRadioManager.getInstance().getSessionManager().removeIfPresent("MyPlaylistDetailsFragment", null)) {
                    // Acts only when the session flag for MyPlaylistDetailsFragment was present
                    // and stream items are loaded.
                    if (fragment.getStreamingInfo() != null && fragment.getStreamingInfo().getStreamItems() != null) {
                        String trackId = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.track_id");
                        String playlistId2 = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.playlist_id");
                        // A track deleted from a different playlist leaves this page unchanged.
                        if (!playlistId2.equals(fragment.getStreamingInfo().getPlaylistId())) {
                            break;
                        }
                        ArrayList<CuratedTracks> tracksArrayList = new ArrayList<>();
                        ArrayList<StreamItems> items = new ArrayList<>();
                        ArrayList<Integer> trackIdArrayList = new ArrayList<>();
                        StreamItems[] streamItems = fragment.getStreamingInfo().getStreamItems();
                        if (streamItems != null) {
                            for (int i = 0; i < streamItems.length; i++) {
                                // Index i walks streamItems, curatedTracks and trackIds together,
                                // and an entry is dropped only when both its curated track id and
                                // its unique content id equal trackId. For example, with ids a, b,
                                // c and trackId b, the kept arrays hold a and c at positions 0 and
                                // 1.
                                if (fragment.curatedTracks[i].getId().equals(trackId) && streamItems[i].getUniqueContentId().equals(trackId)) {
                                    continue;
                                } else {
                                    items.add(streamItems[i]);
                                    tracksArrayList.add(fragment.curatedTracks[i]);
                                    trackIdArrayList.add(fragment.trackIds[i]);
                                }
                            }
                        }
                        // Set the new array of track ids
                        fragment.curatedTracks = tracksArrayList.toArray(new CuratedTracks[tracksArrayList.size()]);
                        // ArrayUtils.toPrimitive unboxes the kept Integer ids back into the int
                        // array the fragment stores.
                        fragment.trackIds = org.apache.commons.lang3.ArrayUtils.toPrimitive(trackIdArrayList.toArray(new Integer[trackIdArrayList.size()]));
                        // The curated playlist and the streaming info both get the shortened
                        // arrays and new counts, so later reads agree with the rebuilt list.
                        fragment.getCuratedPlaylist().setCuratedTracks(fragment.curatedTracks);
                        fragment.getCuratedPlaylist().setCuratedTracksCount(fragment.curatedTracks.length);
                        fragment.getStreamingInfo().setStreamItems(items.toArray(new StreamItems[items.size()]));
                        fragment.getStreamingInfo().setItemsCount(items.size());
                        // Rebuild the list from the updated stream items
                        ArrayList list = new ArrayList<>(fragment.buildItems(fragment.getStreamingInfo()));
                        fragment.setItems(list);
                        // The menu is invalidated because edit and add-to-another-playlist depend
                        // on whether any tracks remain.
                        fragment.getActivity().invalidateOptionsMenu();
                    }
                }
                break;
            default:
                break;
        }
    }
}
