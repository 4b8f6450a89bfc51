/*
 * Decides, when clicked, whether the progress screen goes to the zone-paired or the zone-unpaired
 * state. It asks the activity-scoped view model, then releases that view model's RenderScript.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

class PairedCheckClickListener implements View.OnClickListener {

    final AutoDelayCalibrationProgressFragment fragment;

    PairedCheckClickListener(final AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.secondaryButton.setVisibility(View.GONE);
        // The view model is scoped to the activity, so this listener reads the same instance that
        // the fragment and the other listeners use.
        AutoDelayCalibrationProgressViewModel vm = ViewModelProviders.of(fragment.getActivity())
                .get(AutoDelayCalibrationProgressViewModel.class);
        if (vm.isAnyZonePaired()) {
            fragment.showState(AutoDelayCalibrationProgressViewModel.Result.StateEnum.STATE_ENUM_ZONE_PAIRED);
        } else {
            fragment.showState(AutoDelayCalibrationProgressViewModel.Result.StateEnum.STATE_ENUM_ZONE_UNPAIRED);
        }
        // RenderScript is released only after the state has been chosen and shown.
        vm.releaseRenderScript();
    }
}
