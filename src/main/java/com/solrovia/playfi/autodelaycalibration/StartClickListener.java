/*
 * Disables the primary button and then asks the progress fragment to cancel the calibration.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

class StartClickListener implements View.OnClickListener {

    final AutoDelayCalibrationProgressFragment fragment;

    StartClickListener(final AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        // The button is disabled first so that repeated taps during cancellation do nothing.
        fragment.primaryButton.setEnabled(false);
        fragment.cancelCalibration();
    }
}
