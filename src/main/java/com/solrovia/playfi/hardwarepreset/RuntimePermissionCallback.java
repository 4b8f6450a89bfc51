package com.solrovia.playfi.hardwarepreset;

import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.PermissionCallbacks;

/**
 * Handles the outcome of a runtime permission request: shows a toast when the permission is denied,
 * and applies the preset to the selected device once it is granted.
 */
class RuntimePermissionCallback implements PermissionCallbacks {
    final HardwarePresetFragment2 host;

    RuntimePermissionCallback(HardwarePresetFragment2 host) {
        this.host = host;
    }

    /** Shows the "permission denied" toast. */
    @Override
    public void onDenied() {
        Logger.debug(host.logTag, "Permission - onRuntimePermissionsDenied");
        // Cancelling the rationale below shows this same toast, so both outcomes look alike to the
        // user.
        Toast.makeText(host.getActivity().getApplicationContext(),
                R.string.Runtime_Permission_Denied,
                Toast.LENGTH_SHORT).show();
    }

    /** Applies the preset to the device, if one is set, and reports whether that worked. */
    @Override
    public void onGranted() {
        Logger.debug(host.logTag, "Permission - onRuntimePermissionsGranted");
        host.getActivity();
        // With no device selected, nothing is applied and onTransferReady is never called, so the
        // host gets no outcome.
        if (host.device != null) {
            boolean applied = host.presetSource.applyPreset(host.getThemedContext(), host.device, host.preset);
            // The boolean from applyPreset is passed through unchanged, so a failed apply still
            // reaches the host.
            host.onTransferReady(applied);
        }
    }

    /** Shows the "permission denied" toast. */
    @Override
    public void onRationaleRequired() {
        // Cancelling the rationale is handled exactly like a denial.
        Logger.debug(host.logTag, "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(host.getActivity().getApplicationContext(),
                R.string.Runtime_Permission_Denied,
                Toast.LENGTH_SHORT).show();
    }
}
