/*
 * Forwards a click on its view to the progress fragment's popToCalibrationTag, and does nothing
 * else with the view.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final AutoDelayCalibrationProgressFragment fragment;

    ActionClickListener(final AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.popToCalibrationTag();
    }
}
