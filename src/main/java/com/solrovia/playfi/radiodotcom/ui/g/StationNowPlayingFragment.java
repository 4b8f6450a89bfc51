/*
 * Station variant of the shared now-playing screen: a single play/stop control, no seek bar, no
 * overlay, album art shown and a refresh requested on playback. The title is the current station's
 * name, falling back to the base title when there is no station or its name is null.
 */
package com.solrovia.playfi.radiodotcom.ui.g;

import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import java.util.ArrayList;

/**
 * <p>Extension for {@link AbstractNowPlayingFragment} specialized for RadioDotCom stations.</p>
 */
public class StationNowPlayingFragment extends BaseNowPlayingFragment {

    @Override
    protected CharSequence getTitleText() {
        // Only null is tested, unlike the podcast title check, so an empty station name is still
        // used as the title.
        if (nowPlayingData.getNowPlayingStation() != null && nowPlayingData.getNowPlayingStation().getName() != null) {
            return nowPlayingData.getNowPlayingStation().getName();
        } else {
            return super.getTitleText();
        }
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        ArrayList<PlaybackControl> playbackControls = new ArrayList<>();

        playbackControls.add(PlaybackControl.PLAY_STOP);

        return playbackControls;
    }

    @Override
    protected boolean shouldRefreshOnPlayback() {
        return true;
    }

    @Override
    protected boolean shouldShowAlbumArt() {
        return true;
    }

    @Override
    protected boolean isOverlayEnabled() {
        return false;
    }

    @Override
    protected int isProgressHidden() {
        return 109;
    }

    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.RADIODOTCOM_STATION;
    }
}
