package com.solrovia.playfi.iheartradio.ui.playlist;

import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.iheartradio.StreamItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is the drop position listener for the {@link PlaylistContentsEditFragment}'s {@link com.mobeta.android.dslv.DragSortListView}.
 * This listener is invoked each time that the user drops an item in a different position of the list.
 */
class PlaylistDropListener implements DragSortListView.DropListener {

    /**
     * An instance of the caller {@link PlaylistContentsEditFragment}
     */
    final PlaylistContentsEditFragment fragment;

    /**
     * Constructor of this DropListener. It's implemented to receive a {@link PlaylistContentsEditFragment} as parameter in order to be able to access
     * its non-private access methods.
     *
     * @param fragment The parent Fragment that is using this DropListener
     */
    PlaylistDropListener(PlaylistContentsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void drop(int from, int to) {
        Logger.debug(fragment.logTag, "onDrop - from: " + from + ", to: " + to);
        //Checks that both positions are within the current stream items
        if(from >= 0 && from < fragment.getStreamingInfo().getStreamItems().length && to >= 0 && to < fragment.getStreamingInfo().getStreamItems().length) {

            //Builds the array based on the positions of tracks before the drag-sort operation
            StreamItems[] streamItems = fragment.getStreamingInfo().getStreamItems();

            // The array is copied into a list so the move can be done by index. The streaming info
            // keeps the old array until it is replaced below.
            List<StreamItems> tempList = new ArrayList<>();
            Collections.addAll(tempList, streamItems);

            // Remove-then-insert moves one item and shifts the ones between. From 0 to 2 on
            // [A,B,C,D] gives [B,C,A,D], and the size stays the same.
            tempList.add(to, tempList.remove(from));
            fragment.getStreamingInfo().setStreamItems(tempList.toArray(new StreamItems[tempList.size()]));

            //Updates the other fields from the StreamingInfo
            fragment.getStreamingInfo().setItemsCount(tempList.size());
            // ID and name are set from the fragment alongside the new order and count.
            fragment.getStreamingInfo().setPlaylistId(fragment.playlistId);
            fragment.getStreamingInfo().setPlaylistName(fragment.playlistName);

            //Rebuilds the list based on the modified item positions.
            tempList.clear();
            // The list is rebuilt from the reordered info. isAltered then makes the save action
            // send the change instead of only closing.
            fragment.setItems(fragment.buildItems(fragment.getStreamingInfo()));

            fragment.isAltered = true;
        }
    }
}
