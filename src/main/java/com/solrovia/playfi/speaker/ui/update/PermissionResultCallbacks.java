/*
 * Turns permission outcomes into fragment actions. A grant starts the update. A denial, or a case
 * needing a rationale, shows a short toast and finishes the fragment.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.app.Activity;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.PermissionCallbacks;

/* Receives the runtime permission results */
class PermissionResultCallbacks implements PermissionCallbacks {

    final UpdatePlayFiDeviceSoftwareFragment fragment;

    PermissionResultCallbacks(UpdatePlayFiDeviceSoftwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDenied() {
		Logger.debug(this.fragment.getLogTag(), "Permission - onRuntimePermissionsDenied");
		Activity activity = this.fragment.getActivity();
		// With no attached activity the toast is skipped, but the fragment is still finished.
		if (activity != null) {
			Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
		}
		this.fragment.finishCurrentFragment();
	}

    @Override
    public void onGranted() {
		Logger.debug(this.fragment.getLogTag(), "Permission - onRuntimePermissionsGranted");
		// The only outcome that continues into the update flow.
		this.fragment.startUpdate();
	}

    @Override
    public void onRationaleRequired() {
		// The log text calls this a canceled rationale; it is handled exactly like a denial.
		Logger.debug(this.fragment.getLogTag(), "Permission - onRuntimePermissionsRationaleCanceled");
		Activity activity = this.fragment.getActivity();
		if (activity != null) {
			Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
		}
		this.fragment.finishCurrentFragment();
	}
}
