/*
 * Runnable that posts STATE_ENUM_DSP_DELAY_FAILED straight to the given view model, rather than
 * through a calibration task.
 */
package com.solrovia.playfi.autodelaycalibration;

import com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result;

class DspDelayFailedRunnable implements Runnable {
    final AutoDelayCalibrationProgressViewModel viewModel;
    DspDelayFailedRunnable(AutoDelayCalibrationProgressViewModel viewModel) {
        this.viewModel = viewModel;
    }
    @Override
    public void run() {
        viewModel.postState(Result.StateEnum.STATE_ENUM_DSP_DELAY_FAILED);
    }
}
