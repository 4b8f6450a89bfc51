package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * @deprecated This interface is deprecated.
 */
@Deprecated
public interface ExtendedPlayerControl extends PlayerBase3, TrackUrlResolver {

    /**
     * This load signature matches PlayerControl2, BasicPlayerControl and PlayerLoadControl, so one
     * class can implement all of them.
     */
    boolean load(MediaSourceType src, ZoneId player, boolean flag);

    boolean isSupported(MediaSourceType src, ZoneId player);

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
