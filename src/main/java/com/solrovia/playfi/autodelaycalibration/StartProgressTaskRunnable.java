/*
 * Creates a PairingTask for the view model's device with argument 25, stores it as the view
 * model's pairingTask, then executes it.
 */
package com.solrovia.playfi.autodelaycalibration;

/**
 * Starts the pairing task.
 */
class StartProgressTaskRunnable implements Runnable {
    final AutoDelayCalibrationProgressViewModel viewModel;
    StartProgressTaskRunnable(AutoDelayCalibrationProgressViewModel viewModel) {
        this.viewModel = viewModel;
    }
    @Override
    public void run() {
        this.viewModel.pairingTask = this.viewModel.new PairingTask(viewModel.device, 25);
        this.viewModel.pairingTask.execute();

    }
}
