package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;

class SeekTask implements Runnable{

    final PlayerSingleton player;
    final ZoneId source;
    /**
     * Scaled by 1000 for the recorder and the controller; for example, 90 becomes 90000.
     */
    final int position;
    /**
     * Selects the zoneStates entry and the dispatch target; it is not derived from source here.
     */
    final int index;

    SeekTask(PlayerSingleton owner, ZoneId source, int position, int index){
        this.player = owner;
        this.source = source;
        this.position = position;
        this.index = index;
    }

    @Override
    public void run() {
        // Seekable is true only while the recorder seek runs and is cleared right after it
        // returns.
        player.setSeekable(true, source);
        SdkLogger.info("sdk.singleton","PlayFiPlayerSingleton - in seek()... about to call mMediaRecorderGstThread.seekTo()..");
        player.prepareSeek( source);
        player.seekPosition( (long) position, source);
        player.firstLaunch = false;
        // Stores the post-seek position, in seconds, in currentDeviceIndex.
        player.currentDeviceIndex = player.getPositionSeconds(source);
        SdkLogger.debug("sdk.singleton","PlayFiPlayerSingleton - in seek()... set mbIsSeekAvailable : FALSE, store mLastSeekToTimeInSec : " + player.currentDeviceIndex);
        // int multiplication: a position above 2147483 overflows.
        player.zoneStates[index].recorder.seekTo( index, 1000 * position );
        SdkLogger.info("sdk.singleton","PlayFiPlayerSingleton - in seek()... mMediaRecorderGstThread.seekTo() just returned..");
        player.setSeekable(false, source);
        player.setZoneActive(false, source);
        player.setSeekInProgress(false, source);
        player.startPositionTimer(source);
        PlayFiController.getInstance().dispatchRaw(index, new Object[]{Integer.valueOf(9842769), Integer.valueOf(1000 * position)});
        player.setSeekComplete(false, source);
    }
}
