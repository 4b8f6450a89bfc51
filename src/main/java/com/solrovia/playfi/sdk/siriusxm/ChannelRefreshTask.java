package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.AssetType;

import java.util.TimerTask;

/**
 * TimerTask that refreshes the channel assets through the {@link SiriusXMSessionManager}.
 */
class ChannelRefreshTask extends TimerTask {

    final SiriusXMSessionManager owner;

    /**
     * Constructs the {@link ChannelRefreshTask}.
     * @param sessionManager  Instance of the {@link SiriusXMSessionManager} used for the refresh.
     */
    ChannelRefreshTask(SiriusXMSessionManager sessionManager) {
        owner = sessionManager;
    }

    @Override
    public void run() {
        // A SiriusXMException is swallowed so that run never throws it. An exception escaping run
        // would end the Timer thread and cancel every later refresh.
        try {
            String signedInAccountId = SiriusXmPlayer.getInstance().getUserId();
            owner.getRecommendations(signedInAccountId, AssetType.CHANNEL);
        } catch (SiriusXMException e) {}
    }
}
