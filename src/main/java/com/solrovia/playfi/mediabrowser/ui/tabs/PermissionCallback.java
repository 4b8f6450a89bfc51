/*
 * Handles runtime permission outcomes for the playlists fragment. Denial and a required rationale
 * are handled the same way: a short denial toast, a jump to the main menu when the host is a
 * MediaBrowserActivity, and finishing the activity unless it is already finishing. A grant reloads
 * the list view, but only if the fragment has an adapter.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.app.Activity;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserActivity;
import com.solrovia.playfi.widget.PermissionCallbacks;

class PermissionCallback implements PermissionCallbacks {

    final PlaylistsFragment owner;

    PermissionCallback(PlaylistsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onDenied() {
        Logger.debug(owner.logTag, "Permission - onRuntimePermissionsDenied");
        Activity activity = owner.getActivity();
        // A detached fragment has no activity, so nothing is shown or closed.
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
            if (activity instanceof MediaBrowserActivity) {
                ((MediaBrowserActivity) activity).goToMainMenu();
            }
            // Skips finish() when the activity is already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onGranted() {
        Logger.debug(owner.logTag, "Permission - onRuntimePermissionsGranted");
        // re-fetch the file list
        if (owner.hasAdapter()) {
            // Without an adapter, a grant only logs.
            owner.reloadListView();
        }
    }

    @Override
    public void onRationaleRequired() {
        Logger.debug(owner.logTag, "Permission - onRuntimePermissionsRationaleCanceled");
        Activity activity = owner.getActivity();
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
