/*
 * Turns the outcome of a runtime permission request made for a SearchResultFragment into UI
 * actions. A denial and a required rationale are handled the same way: a toast is shown, a
 * MediaBrowserActivity host is sent to its main menu, and the activity is then finished. A grant
 * only reloads the fragment's list, and only when an adapter is already in place.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

import android.app.Activity;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserActivity;

/**
 * A class that will handle the response to a runtime permission request.
 */

class PermissionCallbacks implements com.solrovia.playfi.widget.PermissionCallbacks{
    /**
     * Each callback reads the host activity and list state through this fragment when it fires.
     */
    final SearchResultFragment fragment;

    PermissionCallbacks(SearchResultFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onDenied() {
        Logger.debug(fragment.getLogTag(), "Permission - onRuntimePermissionsDenied");
        //Leave the media browser without the permission.
        Activity parentAct = fragment.getActivity();
        // A detached fragment has no activity, so in that case only the log line is written.
        if (parentAct != null) {
            Toast.makeText(parentAct.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
            if (parentAct instanceof MediaBrowserActivity) {
                MediaBrowserActivity sAct = (MediaBrowserActivity) parentAct;
                sAct.goToMainMenu();
            }

            // The finishing check means a repeated callback does not call finish a second time.
            if (!parentAct.isFinishing()) {
                parentAct.finish();
            }
        }
    }

    @Override
    public void onGranted() {
        Logger.debug(fragment.getLogTag(), "Permission - onRuntimePermissionsGranted");
        // With no adapter there is no list to reload yet, so a grant then only logs.
        if(fragment.hasAdapter()){
            Logger.debug(fragment.getLogTag(), "Permission - onRuntimePermissionsGranted - isListAdapterSet()");
            fragment.reloadListView();
        }
    }

    @Override
    public void onRationaleRequired() {
        Logger.debug(fragment.getLogTag(), "Permission - onRuntimePermissionsRationaleCanceled");
        Activity parentAct = fragment.getActivity();
        // Same steps as onDenied.
        if (parentAct != null) {
            Toast.makeText(parentAct.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
            if (parentAct instanceof MediaBrowserActivity) {
                MediaBrowserActivity sAct = (MediaBrowserActivity) parentAct;
                sAct.goToMainMenu();
            }

            if (!parentAct.isFinishing()) {
                parentAct.finish();
            }
        }
    }
}
