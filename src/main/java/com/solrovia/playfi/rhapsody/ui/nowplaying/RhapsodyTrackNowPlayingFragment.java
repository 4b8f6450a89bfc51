/*
 * Now-playing screen for on-demand track playback, with a seek bar and repeat and shuffle
 * controls. Repeat and shuffle state are read from, and changed on, the service object. The click
 * handlers update the service before calling the base handler.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import android.view.View;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.ArrayList;

public class RhapsodyTrackNowPlayingFragment extends AbsRhapsodyNowPlayingFragment {

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return rhapsodyManager.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return rhapsodyManager.isShuffleEnabled();
    }

    @Override
    protected void onRepeatClicked(View view) {
        // The service steps to its next repeat mode, which getRepeatMode then reads back.
        rhapsodyManager.cycleRepeatMode();
        super.onRepeatClicked(view);
    }

    @Override
    protected void onShuffleClicked(View view) {
        // Toggles shuffle by writing back the negation of the service's current flag.
        rhapsodyManager.setShuffle(!rhapsodyManager.isShuffleEnabled());
        super.onShuffleClicked(view);
    }

    @Override
    protected CharSequence getTitleText() {
        // Returns an empty title, unlike radio, which shows the station name.
        return "";
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.RHAPSODY_TRACK;
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        ArrayList<PlaybackControl> controls = new ArrayList<>();
        controls.add(PlaybackControl.REPEAT);
        controls.add(PlaybackControl.PREVIOUS_TRACK);
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);
        controls.add(PlaybackControl.SHUFFLE);
        return controls;
    }

    @Override
    protected boolean isControlEnabled(PlaybackControl playbackControl) {
        // No control here uses the extra enabling that radio applies to its thumbs controls; every
        // one returns false.
        return false;
    }

    @Override
    protected int isProgressHidden() {
        return R.menu.rhapsody_now_playing_track_menu;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.rhapsody_ab_main_icon_full;
    }
}
