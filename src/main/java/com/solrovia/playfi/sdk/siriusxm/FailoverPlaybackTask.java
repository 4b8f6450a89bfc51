package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;

/**
 * Runnable that retries channel playback with the secondary URL, or stops playback when all URLs were tried
 */
class FailoverPlaybackTask implements Runnable {

    final SiriusXmPlayer siriusXmPlayer;

    final Channel channel;

    final ZoneId listener;

    FailoverPlaybackTask(final SiriusXmPlayer siriusXmPlayer, final Channel channel, final ZoneId listener) {
        this.siriusXmPlayer = siriusXmPlayer;
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public void run() {

        //Start secondary URL playback
        if (!siriusXmPlayer.secondaryUrlGiven) {
            SiriusXmLogger.logDebug(SiriusXmPlayer.mName, "FAILOVER_TEST : About to start secondary playback....");
            siriusXmPlayer.playChannelData(channel, siriusXmPlayer.mData, siriusXmPlayer.getPlaybackType() == LiveType.LIVE, true, listener);
        } else {
            //Stop the playback as we have tried all the urls.
            SiriusXmLogger.logDebug(SiriusXmPlayer.mName, "FAILOVER_TEST :Stop the playback as we have tried all the urls...");
            // The zone is stopped before the SERVER_ERROR is handed to the error handler, so the
            // stop has already been issued when the error is reported.
            siriusXmPlayer.playerController.dispatchZoneCommand(listener, 9932681, new Object[0]);
            SiriusXmErrorHandler.getInstance().setError(new SiriusXMException(SiriusXmStatus.SERVER_ERROR), listener);
        }
    }
}
