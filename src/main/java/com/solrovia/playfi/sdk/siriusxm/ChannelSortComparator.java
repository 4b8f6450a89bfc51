/*
 * Holds the player passed at construction and ranks channels by subtracting their sort orders.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.Channel;

import java.util.Comparator;

/**
 * Comparator utility to sort channels by their sort order.
 */
class ChannelSortComparator implements Comparator<Channel> {

    final SiriusXmPlayer manager;
    ChannelSortComparator(SiriusXmPlayer manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Channel channel1, Channel channel2) {
        // A negative result puts channel1 first, so orders 2 and 7 give -5.
        return channel1.getSortOrder() - channel2.getSortOrder();
    }
}
