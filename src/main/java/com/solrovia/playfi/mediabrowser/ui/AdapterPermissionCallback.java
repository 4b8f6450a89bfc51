/*
 * Reacts to the storage permission outcome for an adapter-based media browser fragment. A grant
 * reloads the list if an adapter is already set. A denial, or a case that needs a rationale, shows
 * the same short toast, sends a MediaBrowserActivity back to its main menu and finishes the
 * hosting activity.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.app.Activity;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.PermissionCallbacks;

class AdapterPermissionCallback implements PermissionCallbacks {

    final AbsMediaBrowserAdapterFragment fragment;

    AdapterPermissionCallback(AbsMediaBrowserAdapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDenied() {
        Logger.debug(this.fragment.getLogTag(), "Permission - onRuntimePermissionsDenied");
        Activity activity = this.fragment.getActivity();
        // The fragment may be detached, in which case there is no activity and nothing is shown or
        // closed.
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();

            if (activity instanceof MediaBrowserActivity) {
                ((MediaBrowserActivity) activity).goToMainMenu();
            }

            // Avoids calling finish a second time when the activity is already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onGranted() {
        Logger.debug(this.fragment.getLogTag(), "Permission - onRuntimePermissionsGranted");
        // Without an adapter there is no list to refresh yet, so the grant is only logged.
        if (this.fragment.hasAdapter()) {
            Logger.debug(this.fragment.getLogTag(), "Permission - onRuntimePermissionsGranted - isListAdapterSet()");
            this.fragment.reloadListView();
        }
    }

    @Override
    public void onRationaleRequired() {
        Logger.debug(this.fragment.getLogTag(), "Permission - onRuntimePermissionsRationaleCanceled");
        Activity activity = this.fragment.getActivity();
        // Handled exactly like a denial: no rationale is shown, and the user is returned and the
        // activity closed.
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();

            if (activity instanceof MediaBrowserActivity) {
                ((MediaBrowserActivity) activity).goToMainMenu();
            }

            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
