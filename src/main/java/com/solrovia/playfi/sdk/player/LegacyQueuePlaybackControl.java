package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Callbacks for queue playback requests of a streaming service.
 */
@Deprecated
public interface LegacyQueuePlaybackControl extends PlayerBase3 {
    
    /**
     * Called when queue playback is requested for this service.
     */
    public boolean onQueueRequested(MediaSourceType mediaSource, ZoneId zone, boolean isGuestPlayback);
    /**
     * Stop and skip take no zone. canHandleDevice is the only per-zone query in this interface.
     */
    public void  onQueueStop();
    public void  onQueueSkip();

    /**
     * @return true if the queue is currently active or false otherwise
     */
    public boolean isQueueActive();
    
    /** 
     * Can this handler handle the device of the zone
     */
    public boolean canHandleDevice(ZoneId zone);

    /**
     * Gets the current repeat mode for this service.
     * @return the current {@link RepeatMode} of this service
     */
    public RepeatMode getRepeatMode();
    
}
