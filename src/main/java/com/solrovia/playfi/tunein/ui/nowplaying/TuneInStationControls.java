/*
 * Sets up the now-playing screen for the station source: no seek bar, a single play/stop control,
 * the overlay turned off, and a title taken from the now-playing item's primary title when one is
 * present, otherwise from the parent's title.
 */
package com.solrovia.playfi.tunein.ui.nowplaying;

import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class TuneInStationControls extends NowPlayingFragment {

    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.TUNEIN_STATION;
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        ArrayList<PlaybackControl> playbackControls = new ArrayList<>();
        // Play/stop is the only control, so the station screen has no skip buttons.
        playbackControls.add(PlaybackControl.PLAY_STOP);
        return playbackControls;
    }

    @Override
    protected boolean isOverlayEnabled() {
        return false;
    }

    @Override
    protected int showOverlay() {
        return 109;
    }

    @Override
    protected NowPlayingFragment.ContentType isProgressHidden() {
        return NowPlayingFragment.ContentType.STATION;
    }

    @Override
    protected CharSequence getTitleText() {
        // Uses the now-playing primary title only when the now-playing and its primary exist and
        // the title is not empty. Otherwise the default title is shown.
        if (tuneInManager.getNowPlaying() != null && tuneInManager.getNowPlaying().getPrimary() != null && StringUtils.isNotEmpty(tuneInManager.getNowPlaying().getPrimary().getTitle())) {
            String title = tuneInManager.getNowPlaying().getPrimary().getTitle();
            return title;
        }
        // Parent title is the fallback whenever the primary title is missing or empty.
        return super.getTitleText();
    }
}
