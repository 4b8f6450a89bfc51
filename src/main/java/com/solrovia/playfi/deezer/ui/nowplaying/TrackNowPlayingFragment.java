/*
 * Now-playing screen for queue-based playback, in either track or artist mode. It offers repeat,
 * previous, play/pause, next and shuffle, plus a seek bar. Repeat and shuffle state is read from
 * and changed in the facade before the base class handles each tap. Tapping the description
 * detaches this fragment from the zone and player listeners, broadcasts a log-out action and opens
 * a URI.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.player.AlbumArtListener;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackProgressListener;

import java.util.ArrayList;

/**
 * {@link Fragment} used to display now playing information for normal Deezer playback with a playing queue.
 * 
 */
public class TrackNowPlayingFragment extends AbsDeezerNowPlayingFragment {

    /**
     * Captured at creation and used only to pick the audio source.
     */
    private boolean isArtistRadio;

    @Override
    protected boolean isDescriptionClickable() {
        // Any status other than 2 makes the description clickable, which also makes
        // updateTrackInfo show the promo text.
        return DeezerFacade.getInstance().getUserStatus() != 2;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected void onDescriptionClicked(View view) {
        // Removes this fragment as subscriber and as status, track and queue listener for the
        // current zone before leaving the screen, so no further callbacks target it.
        zoneController.removeSubscriber(this);
        playerManager.removeStatusListener((PlaybackMetadataListener) this, getZone());
        playerManager.removeTrackListener((PlaybackProgressListener) this, getZone());
        playerManager.removeQueueListener((AlbumArtListener) this, getZone());

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.log_out");
        getLocalBroadcastManager().sendBroadcast(intent);
        // Opens the URI parsed from deezerManager.getUserName() after the log-out broadcast has
        // been sent.
        AppSession.openUrl(getActivity(), Uri.parse(deezerManager.getUserName()));

    }

    @Override
    protected RepeatMode getRepeatMode() {
        return deezerManager.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return deezerManager.isShuffleEnabled();
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        // Super runs first so deezerManager is available here.
        isArtistRadio = deezerManager.isArtistMode();
    }

    @Override
    protected MediaSourceType getAudioSource() {
        // Example: artist mode at creation reports DEEZER_ARTIST; otherwise DEEZER_TRACK.
        return isArtistRadio ? MediaSourceType.DEEZER_ARTIST : MediaSourceType.DEEZER_TRACK;
    }    
    
    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // The full transport set, in this list order.
        ArrayList<PlaybackControl> controls = new ArrayList<>();
        controls.add(PlaybackControl.REPEAT);
        controls.add(PlaybackControl.PREVIOUS_TRACK);
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);
        controls.add(PlaybackControl.SHUFFLE);
        
        return controls;
    }

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

    @Override
    protected void onRepeatClicked(View obj) {
        // The facade's repeat mode advances before the base click handling runs.
        deezerManager.cycleRepeatMode();
        super.onRepeatClicked(obj);
    }
    
    @Override
    protected void onShuffleClicked(View obj) {
        // Shuffle is flipped in the facade from its current value, then the base class handles the
        // click.
        deezerManager.setShuffle(!deezerManager.isShuffleEnabled());
        super.onShuffleClicked(obj);
    }

    @Override
    protected boolean isControlEnabled(PlaybackControl control) {
        return false;
    }
}
