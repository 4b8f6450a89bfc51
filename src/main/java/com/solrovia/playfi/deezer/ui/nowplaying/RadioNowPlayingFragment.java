/*
 * Now-playing screen for the radio modes. The title is chosen once in onFragmentCreated from the
 * facade's radio mode. The screen offers only play/pause and next, with no seek bar. Because
 * isProgressHidden returns -1, the base class inflates no queue menu.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.os.Bundle;

import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.ArrayList;

/**
 * {@link Fragment} used to display now playing information for the Deezer radio modes
 * (default radio, artist radio and user radio).
 * 
 */
public class RadioNowPlayingFragment extends AbsDeezerNowPlayingFragment {

    /**
     * Read once at creation; it is not refreshed if the mode changes while the screen is open.
     */
    private DeezerRadioMode radioType;
    /**
     * Stays null when no radio mode is set, so getTitleText then returns null.
     */
    private String radioTitle;

    @Override
    protected CharSequence getTitleText() {
        return radioTitle;
    }
    
    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        // Must run first so deezerManager is set before the mode lookup below.
        super.onFragmentCreated(savedInstanceState);
        radioType = deezerManager.getRadioMode();

        if (radioType != null) {
            switch (radioType) {
                case DEFAULT_RADIO:
                    // Default radio with no radio object yields an empty title rather than null.
                    radioTitle = (deezerManager.getRadio() != null ? deezerManager.getRadio().getRadioTitle() : "");
                    break;
                case ARTIST_RADIO:
                    radioTitle = deezerManager.getArtist().getArtistName();
                    break;
                case USER_RADIO:
                    // User radio is titled with the user name from the facade.
                    radioTitle = deezerManager.getUsername();
                    break;
            }
        }
    }

    @Override
    protected int isProgressHidden() {
        // Negative, so the base class inflates no queue menu for radio playback.
        return -1;
    }

    @Override
    protected boolean hasSeekBar() {
        return false;
    }    
    
    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.DEEZER_RADIO;
    }
    
    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // Only play/pause and next are offered; skipping itself still goes through the base
        // class's skip-limit check.
        ArrayList<PlaybackControl> controls = new ArrayList<>();
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);
        
        return controls;
    }
}
