/*
 * Counts down a pairing period and writes the seconds left into the view model's
 * pairingElapsedSeconds on each tick. When time runs out, it resets that value to zero and calls
 * onPairingFinished.
 */
package com.solrovia.playfi.speaker.viewmodel;

import android.os.CountDownTimer;

import com.solrovia.playfi.Logger;

class PairingCounterTimer extends CountDownTimer {
    final ZoneFragmentViewModel viewModel;

    PairingCounterTimer(ZoneFragmentViewModel viewModel, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.viewModel = viewModel;
    }

    @Override
    public void onFinish() {
        Logger.verbose("ZoneFragmentViewModel", "PairingCounterTask - onPostExecute");
        // Zeroed before onPairingFinished runs, so that callback sees no time left.
        viewModel.pairingElapsedSeconds = 0;
        viewModel.onPairingFinished();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Remaining time in whole seconds
        viewModel.pairingElapsedSeconds = (int) millisUntilFinished / 1000;
    }
}
