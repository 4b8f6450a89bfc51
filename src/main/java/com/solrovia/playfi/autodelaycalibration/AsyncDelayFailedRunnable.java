/*
 * Runnable that, when run, posts STATE_ENUM_DSP_DELAY_FAILED to the view model it reaches through
 * the given calibration task's viewModel field.
 */
package com.solrovia.playfi.autodelaycalibration;

import com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result;

class AsyncDelayFailedRunnable implements Runnable {
    final AutoDelayCalibrationProgressViewModel.CalibrationTask task;

    AsyncDelayFailedRunnable(AutoDelayCalibrationProgressViewModel.CalibrationTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        task.viewModel.postState(Result.StateEnum.STATE_ENUM_DSP_DELAY_FAILED);
    }

}
