/*
 * Drives the now-playing screen for podcasts on top of VtunerNowPlayingFragment, which calls its
 * hooks for the content type, overlay text, tooltip key and control list. Next and previous seek
 * within the current episode, 30 forward or 10 back in the units of playerManager.getDuration, and
 * hide the seek bar before each seek. Whether the seek bar appears depends on the Boolean result
 * of one player command, and shouldShowOverlay sets the next-button state from the type of a
 * second command's result. The playback info read in onFragmentCreated supplies the art URL and
 * name returned by showOverlay and hideOverlay. A local broadcast receiver is registered in
 * onActivityCreated and removed in onCleanup.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VtunerCommonDataSet;

import java.util.ArrayList;

public class PodcastNowPlayingFragment extends VtunerNowPlayingFragment {

    /**
     * Read from VTunerFacade in onFragmentCreated; showOverlay and hideOverlay dereference it, so
     * they depend on that having run first.
     */
    private VtunerCommonDataSet podcast;
    /**
     * Kept so onCleanup can unregister the same instance that onActivityCreated registered.
     */
    private BroadcastReceiver nextButtonReceiver;

    @Override
    protected void updateSeekBarState(SeekBar seekBar, ProgressBar seekBar2, ZoneId zoneId, MediaSourceType source,
                                      long elapsedMs, long totalTimeMs) {
        boolean sling = false;
        // The seek bar is wanted only when this command, sent with the fixed key string, returns
        // true; the result is cast and unboxed, so it has to be a non-null Boolean.
        if ((Boolean)playerManager.dispatchCommand(391806, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64"})) {
            sling = true;
        }

        // Each branch acts only when the bar's enabled state differs from the wanted one, so a
        // call that finds the bar already hidden or already shown does nothing.
        if (!sling) {
            //hide the seek bar if it is enabled
            if (seekBar.isEnabled()) {
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setEnabled(false);
                updateSeekBarVisibility();
            }
        } else if (!seekBar.isEnabled()) {
            // The bar is revealed only while the zone is playing or paused; otherwise it stays
            // disabled and the next call checks again.
            if (playerManager.isPlaying(zoneId) || playerManager.isPaused(zoneId)) {
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);

                updateSeekBarVisibility();
                shouldShowOverlay();

                // Once seeking is possible the previous button gets (false, true), the same pair
                // shouldShowOverlay can give the next button.
                View previousButton = getControlView(PlaybackControl.PREVIOUS_TRACK);
                setControlState(previousButton, false, true);
            }
        }
    }

    @Override
    protected boolean disableSeekBar(SeekBar seekBar) {
        super.disableSeekBar(seekBar);

        int totalDuration = playerManager.getState(getZone());
        // Progress is read as a percentage of the getState value: progress 50 with 300 gives 150,
        // which is not above 290, so next and previous are reset and false is returned; progress
        // 100 gives 300 and returns true without touching the buttons.
        int currentDuration =(int)((seekBar.getProgress() * 0.01) * totalDuration);
        if ((currentDuration) > (totalDuration - 10)) {
            return true;
        } else {
            // The buttons are reset only while the bar is still enabled.
            if (seekBar.isEnabled()) {
                setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
                setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), true, false);
            }
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered after the base setup so the local broadcast manager is in place;
        // NextButtonReceiver is handed this fragment so it can act on it when the action arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.vtuner.update_next_button");
        nextButtonReceiver = new NextButtonReceiver(this);
        getLocalBroadcastManager().registerReceiver(nextButtonReceiver, filter);

    }

    @Override
    protected void onCleanup() {
        // Removed before super.onCleanup, which in turn unregisters the base class's favorites
        // receiver.
        getLocalBroadcastManager().unregisterReceiver(nextButtonReceiver);
        super.onCleanup();
    }

    @Override
    protected void onNextClicked(View view) {
        int totalDuration = playerManager.getState(getZone());
        // Jumps 30 past the position from getDuration: at 100 with 300 from getState it seeks to
        // 130; at 280 the target 310 is not below 300, so the press does nothing.
        int currentDuration = playerManager.getDuration(getZone()) + 30;
        if (currentDuration < totalDuration) {

            // The bar is hidden and disabled before seeking; updateSeekBarState shows it again
            // only when the player command allows it and the zone is playing or paused.
            SeekBar seekBar = (SeekBar) getControlView(PlaybackControl.SEEK_BAR);
            if (seekBar != null && seekBar.isEnabled()) {
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setEnabled(false);
                updateSeekBarVisibility();
            }
            setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
            setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), true, false);

            playerManager.seekTo(currentDuration, getZone());
        }
    }

    @Override
    protected String showOverlay() {
        // A missing art URL becomes an empty string, since the base class puts this value into the
        // saved-preset broadcast.
        final String description = podcast.getPodcast().getArtUrl();
        if (description == null) {
            return "";
        } else {
            return description;
        }
    }

    @Override
    protected String hideOverlay() {
        return podcast.getPodcast().getName();
    }

    @Override
    protected void onPreviousClicked(View view) {
        // Steps back 10: at 25 it seeks to 15; at 10 or less the target is not positive, so it
        // seeks to 0 and leaves the seek bar and buttons as they are.
        int currentDuration = playerManager.getDuration(getZone()) - 10;
        if (currentDuration > 0) {

            SeekBar seekBar = (SeekBar) getControlView(PlaybackControl.SEEK_BAR);
            if (seekBar != null && seekBar.isEnabled()) {
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setEnabled(false);
                updateSeekBarVisibility();
            }

            setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
            setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), true, false);


            playerManager.seekTo(currentDuration, getZone());
        } else {
            playerManager.seekTo(0, getZone());
        }
    }
    
    @Override
    protected ContentType2 updateFileFormatInfo() {
        // Makes the base class take its podcast branches for titles, the info panel, favorites and
        // the tooltip wording.
        return ContentType2.PODCAST;
    }

    @Override
    protected int handlePreviousFailed() {
        // The base class uses this value as this screen's tooltip key with isToolTipShown,
        // setToolTipShown and the tooltip controller.
        return 110;
    }

    protected boolean updateSlingIcon() {
        boolean sling = false;
        boolean result = true;
        // Sends a second command with the key, the current zone and true; the result counts only
        // when it is a DefaultPlayer, so null or any other type gives false.
        final Object object = playerManager.dispatchCommand(391802, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", playFiPreferences.getCurrentZone(),
                Boolean.valueOf(result)});
        if (object instanceof DefaultPlayer) {
            sling = true;
        }

        return sling;
    }

    public void shouldShowOverlay() {
        // The next button gets (false, true) when updateSlingIcon is true and (true, false)
        // otherwise.
        if (updateSlingIcon()) {
            setControlState(getControlView(PlaybackControl.NEXT_TRACK), false, true);
        } else {
            setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
        }
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        // super only enables the options menu; the playback info is read once here and this class
        // never refreshes it.
        super.onFragmentCreated(savedInstanceState);
        final VTunerFacade vTunerFacade = VTunerFacade.getInstance();
        podcast = vTunerFacade.getPlaybackInfo();
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.VTUNER_PODCAST;
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Vtuner_PodcastNowPlaying;
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // Only these three controls are requested; the seek bar is declared separately through
        // hasSeekBar.
        ArrayList<PlaybackControl> controls = new ArrayList<>();
        controls.add(PlaybackControl.PREVIOUS_TRACK);
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);
        return controls;
    }

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

}
