package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * @deprecated This interface is deprecated.
 */
@Deprecated
public interface BasicPlayerControl extends PlayerBase3 {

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
