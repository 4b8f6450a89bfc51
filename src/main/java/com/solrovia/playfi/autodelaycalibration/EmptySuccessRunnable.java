/*
 * No-op success callback for ViewModel2's task, which posts its own success state before running
 * it.
 */
package com.solrovia.playfi.autodelaycalibration;

class EmptySuccessRunnable implements Runnable {
    final AutoDelayCalibrationProgressViewModel2 viewModel;

    EmptySuccessRunnable(AutoDelayCalibrationProgressViewModel2 viewModel) {
        this.viewModel = viewModel;
    }
    @Override
    public void run() {
        // Empty by default
    }

}
