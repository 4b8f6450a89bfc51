/*
 * Handles the runtime permission result for preset playback. Denial and a required rationale both
 * only log and show the same permission-denied toast. A grant asks the view model's preset
 * playback whether the selected preset can play on the selected device, then passes that answer to
 * launchPresetPlayback.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.widget.PermissionCallbacks;

class PresetPermissionCallback implements PermissionCallbacks {

    final BaseListFragment fragment;

    PresetPermissionCallback(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDenied() {
        Logger.debug(fragment.tag, "Permission - onRuntimePermissionsDenied");
        Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGranted() {
        Logger.debug(fragment.tag, "Permission - onRuntimePermissionsGranted");
        // The user has granted the required permissions.

        // Fetch the context
        Activity activity = fragment.getActivity();
        // Initiate preset playback
        PresetListViewModel pvm = (PresetListViewModel) fragment.viewModel;
        // canPlay is checked with the application context, the view model's device and its
        // selected preset, and is passed on unchanged whether true or false.
        boolean canPlay = pvm.getPresetPlayback().canPlay(activity.getApplicationContext(), pvm.getDevice(), pvm.getSelectedPreset());
        fragment.launchPresetPlayback(canPlay);
    }

    @Override
    public void onRationaleRequired() {
        Logger.debug(fragment.tag, "Permission - onRuntimePermissionsRationaleCanceled");
        // A required rationale is handled exactly like a denial, with the same toast and no retry.
        Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
    }
}
