/*
 * Shows the KKBox track now-playing screen with a seek bar and repeat, previous, play/pause, next
 * and shuffle controls, in that order. Repeat and shuffle state live in kkboxManager: the click
 * handlers change it there before passing the click to the superclass, and getRepeatMode and
 * isShuffleOn read it back.
 */
package com.solrovia.playfi.kkbox.ui.nowplaying;

import android.os.Bundle;
import android.view.View;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AbsNowPlayingFragment;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

/**
 * Fragment used for the Now Playing Screen for KKBox Tracks.
 *
 */
public class NowPlayingTrackFragment extends AbsNowPlayingFragment {

    @Override
    protected RepeatMode getRepeatMode() {
        return kkboxManager.getRepeatMode();
    }

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

    @Override
    protected void onRepeatClicked(View view) {
        // The manager is changed before super is called, so any read of getRepeatMode during the
        // superclass handler returns the new mode.
        kkboxManager.cycleRepeatMode();
        super.onRepeatClicked(view);
    }

    /**
     * Left empty because repeat and shuffle state are kept by kkboxManager, not in the
     * saved-instance bundle.
     */
    @Override
    protected void saveState(Bundle savedInstanceState) {}

    @Override
    protected void restoreState(Bundle savedInstanceState) {}

    @Override
    protected void onShuffleClicked(final View v) {
        // Shuffle is toggled from the manager's current value, so two clicks return it to where it
        // started.
        kkboxManager.setShuffle(!kkboxManager.isShuffling());
        super.onShuffleClicked(v);
    }

    @Override
    protected boolean isShuffleOn() {
        return kkboxManager.isShuffling();
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.KKBOX_TRACK;
    }

    @Override
    protected ArrayList<AbstractNowPlayingFragment.PlaybackControl> getPlaybackControls() {
        ArrayList<AbstractNowPlayingFragment.PlaybackControl> menuItems = new ArrayList<>();
        menuItems.add(AbstractNowPlayingFragment.PlaybackControl.REPEAT);
        menuItems.add(AbstractNowPlayingFragment.PlaybackControl.PREVIOUS_TRACK);
        menuItems.add(AbstractNowPlayingFragment.PlaybackControl.PLAY_PAUSE);
        menuItems.add(AbstractNowPlayingFragment.PlaybackControl.NEXT_TRACK);
        menuItems.add(AbstractNowPlayingFragment.PlaybackControl.SHUFFLE);
        return menuItems;
    }
}
