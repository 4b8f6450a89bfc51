/*
 * No-op failure callback for ViewModel2's task, which posts its own failed state before running
 * it.
 */
package com.solrovia.playfi.autodelaycalibration;

class EmptyFailureRunnable implements Runnable {
    final AutoDelayCalibrationProgressViewModel2 viewModel;

    EmptyFailureRunnable(AutoDelayCalibrationProgressViewModel2 viewModel) {
        this.viewModel = viewModel;
    }
    @Override
    public void run() {
        // Empty by default
    }

}
