package com.solrovia.playfi.speaker.list.listener;

/**
 * Used by VolumeViewHolder to set and get the volume for a specific speaker group
 */
public interface VolumeController {
    /**
     * Retrieve the volume for the zone that is being processed
     *
     * @return the volume level
     */
    int getCurrentLevel();

    /**
     * Retrieve the user saved volume level
     *
     * @return the saved user level
     */
    int getSavedLevel();

    /**
     * Determines if the zone is paired
     *
     * @return true if the zone is paired, otherwise false
     */
    boolean isZonePaired();

    /**
     * Sets the volume for the zone that is being processed
     *
     * @param level the new volume level
     */
    void setVolume(int level);

    /**
     * Set state for mute or normal (unmuted)
     *
     * @param muteState the ordinal of the state that should be set
     *                  0 = normal
     *                  1 = mute
     */
    void setMuteState(int muteState);

    /**
     * Sets the mute state to normal
     */
    void unmute();
}
