/*
 * Switches the progress fragment to the sync-helper-ready state by calling showState directly,
 * without going through the view model's result stream.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

class SyncHelperReadyClickListener implements View.OnClickListener {

    final AutoDelayCalibrationProgressFragment fragment;

    SyncHelperReadyClickListener(final AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.showState(AutoDelayCalibrationProgressViewModel.Result.StateEnum.STATE_ENUM_SYNC_HELPER_READY);
    }
}
