/*
 * Sets up the now-playing screen for a vTuner radio station on top of VtunerNowPlayingFragment.
 * Before the base setup runs, it hides the album-art overlay holder and zeroes the progress bar's
 * top margin. When the fragment is created, it takes the current station from the VTunerFacade
 * singleton, and the overlay text methods read that station. The other hooks return fixed radio
 * answers: radio content type, no seek bar, a play/stop control only, the vTuner radio source, and
 * radio art and theme resources.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

public class RadioNowPlayingFragment extends VtunerNowPlayingFragment {
    private final String logTag9 = "VtunerRadioNowPlayingFragment - ";

    private VtunerStation station;

    @Override
    protected void onViewReady(Context context, View view, Bundle savedInstanceState) {
        // The cast assumes this id names a RelativeLayout in the inflated layout, and the null
        // check lets layouts without it pass.
        RelativeLayout albumArtOverlayHolder = (RelativeLayout) view.findViewById(R.id.albumArtOverlayHolder);

        if (albumArtOverlayHolder != null) {
            albumArtOverlayHolder.setVisibility(View.INVISIBLE);
        }

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        if (progressBar != null) {
            // The cast assumes the parent hands out margin-capable params, and requestLayout is
            // needed for the zeroed top margin to take effect.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();

            params.topMargin = 0;

            progressBar.requestLayout();
        }

        super.onViewReady(context, view, savedInstanceState);
    }

    @Override
    protected String showOverlay() {

        // Text is picked by fallback, and commons-lang3 isBlank counts null and whitespace as
        // blank. For example, primary "  " and secondary "Jazz" gives "Jazz", and both blank gives
        // "".
        if (org.apache.commons.lang3.StringUtils.isBlank(station.getPrimaryText())) {

            if (org.apache.commons.lang3.StringUtils.isBlank(station.getSecondaryText())) {
                return "";
            } else {
                return station.getSecondaryText();
            }
        } else {
            return station.getPrimaryText();
        }
    }

    @Override
    protected String hideOverlay() {
        // station is assigned only in onFragmentCreated, so both overlay methods need that to have
        // run first.
        return station.getName();
    }

    @Override
    protected ContentType2 updateFileFormatInfo() {
        return ContentType2.RADIO;
    }


    @Override
    protected boolean isOverlayEnabled() {
        return false;
    }

    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // The list holds a single entry, so no other playback control is offered for this source.
        ArrayList<PlaybackControl> controls = new ArrayList<>();

        controls.add(PlaybackControl.PLAY_STOP);

        return controls;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);

        // The station is captured once here, and this private field is not reassigned anywhere
        // else in the class.
        station = VTunerFacade.getInstance().getCurrentStation();
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.VTUNER_RADIO;
    }

    @Override
    protected int handlePreviousFailed() {
        return 109;
    }

    @Override
    protected int getArtResourceId() {
        return R.drawable.internet_radio_list_icon;
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Vtuner_RadioNowPlaying;
    }
}
