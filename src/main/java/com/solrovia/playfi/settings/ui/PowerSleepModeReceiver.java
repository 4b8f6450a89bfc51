/*
 * Handles the power sleep completion broadcast for PowerSleepModeFragment. On failure it shows a
 * toast naming the requested direction, and in every case it rebuilds the fragment's list.
 */
package com.solrovia.playfi.settings.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;

class PowerSleepModeReceiver extends BroadcastReceiver {
    /**
     * The list this receiver rebuilds. The fragment's activity also supplies the context for the
     * toast.
     */
    final PowerSleepModeFragment fragment;

    PowerSleepModeReceiver(PowerSleepModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.solrovia.playfi.settings.model.power_sleep_mode_complete":
                // A missing success extra counts as failure. A missing direction extra selects the
                // Failed_Off message.
                boolean powerSleepSuccess = intent.getBooleanExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_success", false);
                boolean turnSleepOn = intent.getBooleanExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_on_or_off", false);
                if (!powerSleepSuccess) {
                    int errorStringId = turnSleepOn ? R.string.Power_Sleep_Mode_Failed_On : R.string.Power_Sleep_Mode_Failed_Off;
                    Toast.makeText(fragment.getActivity().getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
                }
                // Runs after both success and failure so the row leaves its pending state.
                fragment.refreshList();
                break;
        }
    }
}
