package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * @deprecated this interface is deprecated and should NOT be used
 */
@Deprecated
public interface PlayerControl2 extends PlayerBase3 {

    /**
     * Keep this load signature identical to the other load interfaces so one class can implement
     * them all.
     */
    boolean load(MediaSourceType src, ZoneId player, boolean flag);

    /*
     *  Controlling the playback
     *
     */

    /**
     * Stop playback
     */
    void stop();

    /**
     * Pause playback
     */
    void pause();

    /**
     * True if shuffle on, False otherwise
     */
    boolean isShuffling();

    /**
     * Current repeat mode
     */
    RepeatMode getRepeatMode();
}
