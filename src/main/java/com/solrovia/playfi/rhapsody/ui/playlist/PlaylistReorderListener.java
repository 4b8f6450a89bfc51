/*
 * Handles a drop in the playlist edit list. It rebuilds the whole track order with the dragged row
 * moved, shows loading, starts ReorderTracksTask with the new id array and flags the playlist's
 * contents listing for an update.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

class PlaylistReorderListener implements DragSortListView.DropListener {

    final PlaylistContentsEditFragment playlistContentsFragment;

    PlaylistReorderListener(PlaylistContentsEditFragment fragment) {
        this.playlistContentsFragment = fragment;
    }

    @Override
    public void drop(int from, int to) {
        // A copy of the rows; the reorder happens in this list, and the fragment's own rows are
        // left as they are.
        List<ListItem2> items = new ArrayList<>();
        for (int j=0; j < playlistContentsFragment.getItemCount(); ++j) {
            items.add(playlistContentsFragment.getItem2(j));
        }
        // An out-of-range from, or a dragged row without a TrackTag, ends the drop without a
        // request.
        if (items.size() <= from) {
            return;
        }
        ListItem2 movedItem = items.get(from);
        if (movedItem.getData() == null || !(movedItem.getData() instanceof PlaylistContentsEditFragment.TrackTag)){
            return;
        }
        items.remove(from);
        // Removal comes first, so to indexes the shortened list. Example: A,B,C,D with from=1 and
        // to=3 gives A,C,D,B.
        items.add(to, movedItem);
        // Holds one track id per row in the new order, filled by casting each row's data to
        // TrackTag.
        String[] trackIds = new String[playlistContentsFragment.getItemCount()];
        for (int j=0; j<items.size(); ++j) {
            trackIds[j] = ((PlaylistContentsEditFragment.TrackTag) items.get(j).getData()).trackId;
        }
        playlistContentsFragment.showLoading();
        playlistContentsFragment.new ReorderTracksTask(playlistContentsFragment.playlistId, trackIds).execute();
        // The update uses the same listing name and playlist id that onListItemClick uses after an
        // add.
        RhapsodySingleton.getInstance().getListingManager().addUpdate("PlaylistContentsFragment", playlistContentsFragment.playlistId);

    }
}
