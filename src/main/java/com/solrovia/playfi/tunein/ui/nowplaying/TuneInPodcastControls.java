/*
 * Sets up the now-playing screen for the podcast source: a seek bar plus previous, play/pause and
 * next controls, where next and previous act as a 30-second skip forward and a 10-second skip back
 * through playerManager.seekTo. During a skip the seek bar is hidden and disabled, and
 * updateSeekBarState shows and enables it again once the dispatched command returns true and the
 * zone is playing or paused. The skip buttons' states are set through setControlState in both skip
 * handlers, in disableSeekBar and when updateSeekBarState re-enables the bar.
 */
package com.solrovia.playfi.tunein.ui.nowplaying;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import java.util.ArrayList;

public class TuneInPodcastControls extends NowPlayingFragment {

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.TUNEIN_PODCAST;
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        ArrayList<PlaybackControl> playbackControls = new ArrayList<>();
        playbackControls.add(PlaybackControl.PREVIOUS_TRACK);
        playbackControls.add(PlaybackControl.PLAY_PAUSE);
        playbackControls.add(PlaybackControl.NEXT_TRACK);
        return playbackControls;
    }

    @Override
    protected int showOverlay() {
        return 110;
    }

    @Override
    protected NowPlayingFragment.ContentType isProgressHidden() {
        return NowPlayingFragment.ContentType.PODCAST;
    }

    @Override
    protected void updateSeekBarState(SeekBar seekBar, ProgressBar progressBar, ZoneId zone, MediaSourceType audioSource, long duration, long curPosition) {
        // seek bar/progress bar configuration.
        if ((Boolean) playerManager.dispatchCommand(391806, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64"})) {
            // Acts only on the change from disabled to enabled, so calls while the bar is already
            // enabled, or while the zone is neither playing nor paused, leave the controls
            // untouched.
            if (!seekBar.isEnabled() && (playerManager.isPlaying(zone) || playerManager.isPaused(zone))) {
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
                updateSeekBarVisibility();
                // Next gets one of two states depending on hideOverlay(), while previous always
                // gets the (false, true) state here.
                if (hideOverlay()) {
                    // update skip forward button visibility.
                    setControlState(getControlView(PlaybackControl.NEXT_TRACK), false, true);
                } else {
                    setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
                }
                setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), false, true);
            }
        } else {
            // The bar is hidden and disabled only if it is currently enabled, so an already
            // disabled bar is left as it is.
            if (seekBar.isEnabled()) {
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setEnabled(false);
                updateSeekBarVisibility();
            }
        }
    }

    @Override
    protected boolean disableSeekBar(SeekBar seekBar) {
        super.disableSeekBar(seekBar);
        // The zone's getState value serves as the total that the seek bar's progress percentage is
        // scaled against.
        final int duration = playerManager.getState(getZone());
        // Progress is read as a percentage of that total: progress 50 with a total of 600 gives
        // 300.
        final int playPositionInSeconds = (int) (0.01 * seekBar.getProgress() * duration);
        // Returns true within the last 10 seconds: with a total of 600, progress 99 gives 594,
        // which is above 590.
        if (playPositionInSeconds > duration - 10) {
            return true;
        } else {
            // Otherwise both skip buttons are set to (true, false), but only while the bar is
            // enabled, and false is returned.
            if (seekBar.isEnabled()) {
                // update skip buttons state
                setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
                setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), true, false);
            }
            return false;
        }
    }

    @Override
    protected void onNextClicked(View v) {
        // duration comes from getState and currentPosition from getDuration for the same zone.
        final int duration = playerManager.getState(getZone());
        final int currentPosition = playerManager.getDuration(getZone());
        // Skips only when 30 seconds still fit before the end: at 100 of 600 it seeks to 130,
        // while at 580 of 600 nothing happens.
        if (currentPosition + 30 < duration) {
            SeekBar seekBar = (SeekBar) getControlView(PlaybackControl.SEEK_BAR);
            if (seekBar != null) {
                if (seekBar.isEnabled()) {
                    // disable the seek bar
                    seekBar.setVisibility(View.INVISIBLE);
                    seekBar.setEnabled(false);
                    updateSeekBarVisibility();
                }
            }
            // update the skip control buttons.
            setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
            setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), true, false);
            playerManager.seekTo(currentPosition + 30, getZone());
        }
    }

    @Override
    protected void onPreviousClicked(View v) {
        final int currentPosition = playerManager.getDuration(getZone());
        // Steps back 10 only when more than 10 seconds have played: 25 seeks to 15, while 10 or
        // less, such as 5, restarts at 0.
        if (currentPosition - 10 > 0) {
            // Seek bar disable
            SeekBar seekBar = (SeekBar) getControlView(PlaybackControl.SEEK_BAR);
            if (seekBar != null) {
                if (seekBar.isEnabled()) {
                    // disable the seek bar
                    seekBar.setVisibility(View.INVISIBLE);
                    seekBar.setEnabled(false);
                    updateSeekBarVisibility();
                }
            }
            // update skip forward/back control buttons.
            setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
            setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), true, false);
            playerManager.seekTo(currentPosition - 10, getZone());
        } else {
            // restart the track.
            playerManager.seekTo(0, getZone());
        }
    }
}
