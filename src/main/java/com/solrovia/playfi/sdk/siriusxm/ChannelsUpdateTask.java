/*
 * Wraps a channel list and an entitlement flag in a Runnable, so that sendConsumeEvents on the
 * player runs on whichever thread executes the task.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable that forwards a channel list and a flag to the player
 */
class ChannelsUpdateTask implements Runnable {

    final SiriusXmPlayer siriusXmPlayer;

    final List channelList;

    final boolean isEntitledToListen;

    ChannelsUpdateTask(final SiriusXmPlayer siriusXmPlayer, final List channelList, final boolean isEntitledToListen) {
        this.siriusXmPlayer = siriusXmPlayer;
        this.channelList = channelList;
        this.isEntitledToListen = isEntitledToListen;
    }

    @Override
    public void run() {
        // channelList must be an ArrayList, because it is cast before the call.
        siriusXmPlayer.sendConsumeEvents((ArrayList) channelList, isEntitledToListen);
    }
}
