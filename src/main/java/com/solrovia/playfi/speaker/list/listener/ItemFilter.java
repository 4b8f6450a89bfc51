package com.solrovia.playfi.speaker.list.listener;

import com.solrovia.playfi.speaker.list.SpeakerListItem;

/**
 * Narrows the items that are shown to the users
 */
public interface ItemFilter {
    /**
     * The filter logic that filters out items
     *
     * @param item the item
     * @param position the item's index
     *
     * @return true if the item passes the filters, otherwise false
     */
    boolean matches(SpeakerListItem item, int position);

    /**
     * Allows users to determine if a filter is currently enabled
     *
     * @return true if filter is enabled, otherwise false
     */
    boolean isFilterActive();
}
