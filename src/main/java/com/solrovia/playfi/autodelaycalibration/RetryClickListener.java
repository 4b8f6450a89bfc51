/*
 * Restarts calibration when clicked. It hides the secondary button and resets the fragment's
 * progress to zero. It releases the view model's RenderScript before asking the fragment to start
 * calibration again and show progress.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

class RetryClickListener implements View.OnClickListener {

    final AutoDelayCalibrationProgressFragment fragment;

    RetryClickListener(final AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.secondaryButton.setVisibility(View.GONE);
        // Progress is reset before the restart so the new run counts from zero.
        fragment.progress = 0;
        AutoDelayCalibrationProgressViewModel vm = ViewModelProviders.of(fragment.getActivity())
                .get(AutoDelayCalibrationProgressViewModel.class);
        vm.releaseRenderScript();
        fragment.startCalibrationIfPermitted();
        fragment.showProgress(true);
    }
}
