package com.solrovia.playfi.iheartradio.ui.myStations;

import com.solrovia.playfi.iheartradio.ui.lists.AbstractStationListFragment.MediaItem;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.Comparator;

/**
 * Comparator class to compare 2 {@link ListItem2} based on the duration of their {@link MediaItem} data, ordering
 * larger values first. Headers compare as equal; items without a duration are placed before the other item.
 *
 * @see ListItem2
 * @see MediaItem
 */
class ListItemIdComparator implements Comparator<ListItem2> {
    final MyStationsFragment fragment;

    ListItemIdComparator(MyStationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(ListItem2 listItem1, ListItem2 listItem2) {
        Long compareDuration1 = null;
        Long compareDuration2 = null;

        // A header on either side compares as equal, so headers never move relative to the items
        // next to them.
        if (listItem1.getViewType() == ListItemType.LIST_ITEM_HEADER.ordinal() || listItem2.getViewType() == ListItemType.LIST_ITEM_HEADER.ordinal()) {
            return 0;
        }

        if (listItem1.getData() instanceof MediaItem && listItem2.getData() instanceof MediaItem) {

            MediaItem mediaItem1 = (MediaItem) listItem1.getData();
            MediaItem mediaItem2 = (MediaItem) listItem2.getData();

            compareDuration1 = mediaItem1.getDuration();
            compareDuration2 = mediaItem2.getDuration();

        }

        //dealing with a missing duration
        if (compareDuration1 == null || compareDuration2 == null) {
            // The item missing a duration is placed first. If both are missing, or either item's
            // data is not a MediaItem, the items compare as equal.
            return compareDuration1 == null ? (compareDuration2 == null ? 0 : -1) : 1;
        }

        // The arguments are swapped to order durations from largest to smallest: durations 100 and
        // 300 give 300.compareTo(100) = 1, so the 300 item goes first.
        return compareDuration2.compareTo(compareDuration1);
    }
}
