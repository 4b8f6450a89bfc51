/*
 * Switches the progress screen into its listening state when clicked. It asks the fragment to
 * start calibration if permitted, then rewrites the illustration, title, message and progress bar,
 * and marks calibration as in progress.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;

class ListeningClickListener implements View.OnClickListener {

    final AutoDelayCalibrationProgressFragment fragment;

    ListeningClickListener(final AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.startCalibrationIfPermitted();

        // Disabling the primary button right after the start request stops a second tap from
        // requesting calibration again while it runs.
        fragment.primaryButton.setEnabled(false);

        fragment.imageView.setImageDrawable(ContextCompat.getDrawable(fragment.getThemedContext(), R.drawable.illustration_audio_sync_helper_c));
        fragment.titleText.setText(fragment.getString(R.string.Listening_For_Test_Tone));
        // The message line is set to the Empty_String resource so that no text from the previous
        // screen state is left showing.
        fragment.messageText.setText(fragment.getString(R.string.Empty_String));
        // Any running animation on the progress bar is cleared before showProgress(true) shows it
        // again.
        fragment.progressBar.clearAnimation();
        fragment.showProgress(true);
        fragment.setCalibrationInProgress(true);
    }
}
