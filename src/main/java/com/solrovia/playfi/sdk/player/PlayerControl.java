package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.SessionType;

/**
 * Capability checks for a player source: supported and allowed session types, active and connected
 * state.
 */
public interface PlayerControl {

    /**
     * Checks if the specified {@link SessionType} is supported.
     * @param sessionType {@link SessionType} to be checked
     * @return true if supported, false otherwise
     */
    boolean isSessionSupported(SessionType sessionType);

    /**
     * Checks if the specified {@link SessionType} is allowed to be used.
     * @param sessionType {@link SessionType} to be checked
     * @return true if allowed, false otherwise
     */
    boolean isSessionAllowed(SessionType sessionType);

    boolean isActive();

    /**
     * Returns the {@link MediaSourceType} of this source.
     *
     * @return {@link MediaSourceType} of the source
     */
    MediaSourceType getSourceType();

    boolean isConnected();
}
