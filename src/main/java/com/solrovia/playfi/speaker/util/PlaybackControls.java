package com.solrovia.playfi.speaker.util;

import com.solrovia.playfi.sdk.player.MediaSourceType;

/**
 * Which playback controls a source offers and the icons they use, as AppSession.getNowPlayingInfo
 * builds them from the source's capability. All flags are false when the source has no
 * capability.
 */
public class PlaybackControls {

    private final MediaSourceType sourceType;
    private final boolean forward;
    private final boolean shuffle;
    private final boolean backward;
    private final boolean repeat;
    private final boolean freeze;
    private final int backwardResId;
    private final int playResId;
    private final int forwardResId;
    private final int shuffleResId;
    private final int repeatResId;

    public PlaybackControls(MediaSourceType sourceType, boolean forward, boolean shuffle, boolean backward,
                            boolean repeat, boolean freeze, int backwardResId, int playResId, int forwardResId,
                            int shuffleResId, int repeatResId) {
        this.sourceType = sourceType;
        this.forward = forward;
        this.shuffle = shuffle;
        this.backward = backward;
        this.repeat = repeat;
        this.freeze = freeze;
        this.backwardResId = backwardResId;
        this.playResId = playResId;
        this.forwardResId = forwardResId;
        this.shuffleResId = shuffleResId;
        this.repeatResId = repeatResId;
    }

    public boolean isNextEnabled() {
        return forward;
    }

    public boolean isPreviousEnabled() {
        return backward;
    }

    /**
     * True when the source offers any control at all, which only a known capability gives.
     */
    public boolean isControllable() {
        return forward || backward || shuffle || repeat || freeze;
    }

    public boolean isPlayPauseEnabled() {
        return isControllable();
    }

    public int getBackwardResId() {
        return backwardResId;
    }

    public int getPlayResId() {
        return playResId;
    }

    public int getForwardResId() {
        return forwardResId;
    }
}
