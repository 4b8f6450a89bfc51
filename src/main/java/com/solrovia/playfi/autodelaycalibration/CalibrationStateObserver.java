/*
 * Logs each calibration state reported by the view model under the fragment's log tag. It then
 * rebuilds the fragment's list items if the fragment has an adapter.
 */
package com.solrovia.playfi.autodelaycalibration;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.Logger;

class CalibrationStateObserver implements Observer<AutoDelayCalibrationProgressViewModel2.CalibrationResult> {

    final SyncHelperFragment owner;

    CalibrationStateObserver(SyncHelperFragment f) {
        owner = f;
    }

    @Override
    public void onChanged(AutoDelayCalibrationProgressViewModel2.CalibrationResult result) {
        AutoDelayCalibrationProgressViewModel2.CalibrationResult.CalibrationState state = result.getState();
        // Any state not listed here is not logged, but it still reaches the refresh below.
        switch (state) {
            case STATE_ENUM_DSP_DELAY_FAILED:
                Logger.debug(owner.logTag, "STATE_ENUM_DSP_DELAY_FAILED");
                break;
            case STATE_ENUM_DSP_DELAY_SUCCESS:
                Logger.debug(owner.logTag, "STATE_ENUM_DSP_DELAY_SUCCESS");
                break;
            case STATE_ENUM_DSP_DELAY_PROGRESS:
                Logger.debug(owner.logTag, "STATE_ENUM_DSP_DELAY_PROGRESS");
                break;
        }

        // Items are rebuilt after every change, whatever the state, so list rows reflect the
        // latest result.
        if (owner.hasAdapter()) {
            owner.setItems(owner.getItems());
        }
    }
}
