/*
 * Hands a value from a calibration task to its view model's onDspDelayResult, truncating the
 * double toward zero, e.g. 12.9 becomes 12.
 */
package com.solrovia.playfi.autodelaycalibration;

class ProgressUpdateRunnable implements Runnable {
    final AutoDelayCalibrationProgressViewModel.CalibrationTask task;
    final double progress;
    ProgressUpdateRunnable(AutoDelayCalibrationProgressViewModel.CalibrationTask task, double progress) {
        this.task = task;
        this.progress = progress;
    }
    @Override
    public void run() {
        task.viewModel.onDspDelayResult((int) progress);
    }
}
