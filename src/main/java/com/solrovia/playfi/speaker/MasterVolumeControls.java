package com.solrovia.playfi.speaker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;

/**
 * MasterVolumeControls is the controller for the master volume seek bar and mute button.
 *
 */
class MasterVolumeControls {

    /**
     * Set by disableControls and cleared by enableControls; while set, neither unmuting nor
     * refreshMuteState re-enables the seek bar.
     */
    private boolean controlsDisabled = false;
    /**
     * Callbacks needed by MasterVolumeControls to synchronize UI with ZonePlayer state.
     */
    final MasterVolumeCallbacks callbacks;

    private final Context context;

    private SeekBar masterVolumeSeekBar;

    private ImageView masterVolumeMuteButton;

    private TextView speakerNameTitle;

    boolean active;

    /**
     * @param rootView Layout containing views to be controlled by this controller
     * @param callbacks Callbacks used to synchronize MasterVolumeControls UI with ZonePlayer state
     */
    MasterVolumeControls(Context context, ViewGroup rootView, MasterVolumeCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;

        // Each view is looked up once in rootView; a view missing from the layout stays null.
        if (masterVolumeSeekBar == null) {
            masterVolumeSeekBar = rootView.findViewById(R.id.masterVolumeSeekBar);
        }

        if (masterVolumeMuteButton == null) {
            masterVolumeMuteButton = rootView.findViewById(R.id.master_volume_mute_button);
        }

        if (speakerNameTitle == null) {
            speakerNameTitle = rootView.findViewById(R.id.speaker_name_title);
        }
    }

    /**
     * Wires the seek bar and the mute toggle, then syncs them with the current volume. Throws
     * IllegalStateException if the seek bar or mute button was not found.
     */
    final void initializeMasterVolumeControls2() {
        final SeekBar seekBar = masterVolumeSeekBar;
        final ImageView muteButton = masterVolumeMuteButton;

        if (seekBar == null) {
            throw new IllegalStateException("initializeMasterVolumeControls() called with null getMasterVolumeSeekBar()");
        }

        // With the feature disabled, no change listener is attached to the seek bar.
        if(!AppSession.isFeatureDisabled()) {
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        }

        if(muteButton == null) {
            throw new IllegalStateException("initializeMasterVolumeControls() called with null getMasterVolumeMuteButton()");
        }

        final View.OnClickListener muteClickListener = v -> {

            final int volume = callbacks.getVolume();
            // 255 is the mute value; a negative volume also takes the unmute branch.
            if (volume >= 0 && volume != 255) {
                // Mute
                callbacks.setVolume(255);
                muteButton.setImageLevel(1);
                muteButton.setContentDescription(context.getString(R.string.Unmute));
                // While muted the bar shows getSavedVolume() and is disabled.
                seekBar.setProgress(callbacks.getSavedVolume());
                seekBar.setEnabled(false);
                muteButton.setSelected(true);
            } else {
                // Unmute
                callbacks.unmute();
                muteButton.setImageLevel(0);
                muteButton.setContentDescription(context.getString(R.string.Mute));
                // Reads the volume after unmute(), so the bar shows the restored level.
                seekBar.setProgress(callbacks.getVolume());
                if (!controlsDisabled) {
                    seekBar.setEnabled(true);
                }
                muteButton.setSelected(false);
            }
        };

        muteButton.setOnClickListener(muteClickListener);

        // Sync view with state
        refreshMuteState();
    }

    void invalidateSpeakerName() {
        speakerNameTitle.invalidate();
    }

    protected void enableControls() {
        controlsDisabled = false;
        masterVolumeSeekBar.setEnabled(callbacks.getVolume() != 255);
        masterVolumeMuteButton.setClickable(true);
    }

    /**
     * Syncs the mute button and seek bar with the current volume state.
     */
    final void refreshMuteState() {
        // A non-adjustable volume leaves the views untouched and skips refreshVolume.
        if(callbacks.isVolumeAdjustable()) {
            final SeekBar seekBar = masterVolumeSeekBar;
            final ImageView muteButton = masterVolumeMuteButton;
            final boolean volumeLocked = callbacks.isVolumeLocked();

            // A locked volume, or a missing view, leaves the views as they are and skips
            // refreshVolume.
            if(volumeLocked || muteButton == null || seekBar == null) {
                return;
            }

            final int volume = callbacks.getVolume();
            // Only exactly 255 counts as muted here.
            if (volume == 255) {
                // Muted
                muteButton.setImageLevel(1);
                muteButton.setContentDescription(context.getString(R.string.Unmute));
                seekBar.setProgress(callbacks.getSavedVolume());
                seekBar.setEnabled(false);
                muteButton.setSelected(true);

            } else {
                // Not muted
                muteButton.setImageLevel(0);
                seekBar.setProgress(volume);
                muteButton.setContentDescription(context.getString(R.string.Mute));
                if (!controlsDisabled) {
                    seekBar.setEnabled(true);
                }
                muteButton.setSelected(false);
            }

            // Called only after the views have been updated.
            callbacks.refreshVolume();
        }
    }

    final boolean isActive() {
        return active;
    }

    /**
     * Holds until enableControls; the mute button stops taking clicks.
     */
    protected void disableControls() {
        controlsDisabled = true;
        masterVolumeSeekBar.setEnabled(false);
        masterVolumeMuteButton.setClickable(false);
    }

    interface MasterVolumeCallbacks {
        /**
         * @param volume Volume to update to; 255 mutes
         */
        void setVolume(final int volume);

        /**
         * @return true if speakers volume adjustable
         */
        boolean isVolumeAdjustable();

        /**
         * @return true if speakers volume locked
         */
        boolean isVolumeLocked();

        /**
         * @return Seek bar progress shown while muted
         */
        int getSavedVolume();

        /**
         * unmute player.
         */
        void unmute();

        /**
         * @return Current volume, 255 when muted.
         */
        int getVolume();

        void refreshVolume();

        /**
         * @return true if volume changes are sent while the seek bar is still being dragged
         */
        boolean isProgressUpdateEnabled();
    }
}
