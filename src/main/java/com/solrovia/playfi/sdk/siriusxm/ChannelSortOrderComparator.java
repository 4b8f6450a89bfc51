/*
 * Orders channels ascending by their sort order.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.Channel;

import java.util.Comparator;

/**
 * Comparator class that sorts channels based on their sort order
 */
class ChannelSortOrderComparator implements Comparator<Channel> {

    final SiriusXmPlayer siriusXmPlayer;

    ChannelSortOrderComparator(final SiriusXmPlayer siriusXmPlayer) {
        this.siriusXmPlayer = siriusXmPlayer;
    }

    @Override
    public int compare(Channel channel1, Channel channel2) {
        // Subtracting gives a negative result when channel1 sorts first, e.g. sort orders 3 and 7
        // give -4; equal orders give 0.
        return channel1.getSortOrder() - channel2.getSortOrder();
    }
}
