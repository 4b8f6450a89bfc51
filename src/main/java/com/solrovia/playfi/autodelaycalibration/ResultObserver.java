/*
 * Relays each calibration result from the view model's LiveData to the progress fragment's
 * showState. Every state listed in the switch is passed on unchanged. Any state not listed is
 * dropped without a call.
 */
package com.solrovia.playfi.autodelaycalibration;

import androidx.lifecycle.Observer;

class ResultObserver implements Observer<AutoDelayCalibrationProgressViewModel.Result> {
    final AutoDelayCalibrationProgressFragment fragment;

    ResultObserver(final AutoDelayCalibrationProgressFragment f) {
        fragment = f;
    }

    @Override
    public void onChanged(final AutoDelayCalibrationProgressViewModel.Result result) {
        // Only the state of the result is used; the rest of the Result object is not read here.
        AutoDelayCalibrationProgressViewModel.Result.StateEnum stateEnum = result.getState();
        // All cases run the same call. A state only changes how the screen looks if it appears in
        // this switch, so a state added to StateEnum must also get a case here.
        switch (stateEnum) {
            case STATE_ENUM_ZONE_PAIRED:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_ZONE_UNPAIRED:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_SYNC_HELPER_READY:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_UNPAIR_ZONES_PROGRESS:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_PAIRING_PROGRESS:
                fragment.showState(stateEnum);
                break;
            // Pairing reports a success state and a failure state, and each has its own case.
            case STATE_ENUM_PAIRING_SUCCESS:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_CALIBRATION_PROGRESS:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_CALIBRATION_RESULT:
                fragment.showState(stateEnum);
                break;
            // The failure states for pairing, playback, recording and DSP delay all reach
            // showState in the same way as the success states.
            case STATE_ENUM_PAIRING_FAILED:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_PLAYBACK_FAILED:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_RECORDING_FAILED:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_DSP_DELAY_FAILED:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_DSP_DELAY_SUCCESS:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_PLAYBACK_PROGRESS:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_PLAYBACK_SUCCESS:
                fragment.showState(stateEnum);
                break;
            // Recording is reported as separate start and stop states, and both are forwarded.
            case STATE_ENUM_RECORDING_START:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_RECORDING_STOP:
                fragment.showState(stateEnum);
                break;
            case STATE_ENUM_DSP_DELAY_PROGRESS:
                fragment.showState(stateEnum);
                break;
        }
    }
}
