/*
 * Handles the OK button of the delay dialog. It takes the picker's index, maps it through the
 * fragment's delayLabels to a signed delay, and passes that to playDspDelay.
 */
package com.solrovia.playfi.settings.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Click listener that sends the delay selected in the picker to the device
 */
class DspDelayClickListener implements DialogInterface.OnClickListener {
    final DSPDelayFragment fragment;
    final NumberPicker picker;
    final DeviceGroup device;

    DspDelayClickListener(DSPDelayFragment fragment, NumberPicker picker, DeviceGroup device) {
        this.fragment = fragment;
        this.picker = picker;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Grab selected time delay
        int value = picker.getValue();
        int newActualValue = 0;
        try {
            // The picker index is an offset into delayLabels, which runs from "-50" to "50". For
            // example, index 0 gives -50 and index 50 gives 0. If parsing fails, the delay stays
            // 0.
            newActualValue = Integer.parseInt(fragment.delayLabels[value]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Logger.debug(fragment.logTag, "onItemClick - value: " + value + ", actualValue: " + newActualValue);
        fragment.playDspDelay(device, newActualValue);
    }
}
