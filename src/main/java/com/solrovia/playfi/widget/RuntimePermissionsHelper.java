package com.solrovia.playfi.widget;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

/**
 * Checks and requests runtime permissions on behalf of an activity or fragment, showing a rationale dialog
 * when needed.
 */
public class RuntimePermissionsHelper {
    private final String logTag = "RuntimePermissionsHelper";

    /**
     * Each constructor sets exactly one of activity and fragment; the other stays null.
     */
    final Activity activity;
    final Fragment fragment;
    final String rationalePreferenceKey;
    /**
     * When false, the stored rationale preference is never read, so checkPermission shows the
     * rationale on every check.
     */
    private final boolean rememberRationale;
    final PermissionCallbacks callbacks;
    /**
     * Set only in the constructors, when callbacks is null; nothing clears it afterwards.
     */
    private boolean noCallbacks;
    private final String[] permissions;
    private final int requestCode;
    /**
     * True between a system permission request and its result (or dismissRationale); while true,
     * checkPermission neither requests again nor shows the rationale.
     */
    private boolean permissionDialogShowing;
    boolean rationaleShown;
    /**
     * Saved with the dialog state so the same message can be shown again after restoreState.
     */
    int rationaleDialogMessage;
    androidx.appcompat.app.AlertDialog rationaleDialog;

    /**
     * Creates a helper for a single permission of an activity - i.e.
     * {@link android.Manifest.permission#ACCESS_FINE_LOCATION}.
     *
     * @param activity the activity performing the permission check
     * @param permission the string for the given permission(s)
     * @param callbacks the callbacks to be triggered after user input
     * @param rememberRationale if true, rationale preference key will be used
     * @param rationalePreferenceKey the key to use when storing rationale preference value
     */
    public RuntimePermissionsHelper(Activity activity, String permission, PermissionCallbacks callbacks,
                                    boolean rememberRationale, String rationalePreferenceKey) {
        this.activity = activity;
        this.fragment = null;
        this.permissions = new String[]{permission};
        this.callbacks = callbacks;
        this.rememberRationale = rememberRationale;
        this.rationalePreferenceKey = rationalePreferenceKey;
        if(callbacks == null)
            noCallbacks = true;
        // 101 marks a single-permission request and 102 an array request;
        // onRequestPermissionsResult switches on these two values and ignores any other code.
        requestCode = 101;
    }

    /**
     * Creates a helper for a single permission of a fragment - i.e.
     * {@link android.Manifest.permission#ACCESS_FINE_LOCATION}.
     *
     * @param fragment the fragment performing the permission check
     * @param permission the string for the given permission(s)
     * @param callbacks the callbacks to be triggered after user input
     * @param rememberRationale if true, rationale preference key will be used
     * @param rationalePreferenceKey the key to use when storing rationale preference value
     */
    public RuntimePermissionsHelper(Fragment fragment, String permission, PermissionCallbacks callbacks,
                                    boolean rememberRationale, String rationalePreferenceKey) {
        this.activity = null;
        this.fragment = fragment;
        this.permissions = new String[]{permission};
        this.callbacks = callbacks;
        this.rememberRationale = rememberRationale;
        this.rationalePreferenceKey = rationalePreferenceKey;
        if(callbacks == null)
            noCallbacks = true;
        requestCode = 101;
    }

    /**
     * Creates a helper for a list of permissions of an activity.  Once permission has been handled, the respective
     * callbacks will be invoked for the calling fragment or activity.
     *
     * @param activity the activity performing the permission check
     * @param permissions the permissions to check - should specify one or more from the {@link android.Manifest.permission} service
     * @param callbacks the callbacks to be triggered after user input
     * @param rememberRationale if true, rationale preference key will be used
     * @param rationalePreferenceKey the key to use when storing rationale preference value
     */
    public RuntimePermissionsHelper(Activity activity, String[] permissions, PermissionCallbacks callbacks,
                                    boolean rememberRationale, String rationalePreferenceKey) {
        this.activity = activity;
        this.fragment = null;
        this.permissions = permissions;
        this.callbacks = callbacks;
        this.rememberRationale = rememberRationale;
        this.rationalePreferenceKey = rationalePreferenceKey;
        if(callbacks == null)
            noCallbacks = true;
        requestCode = 102;
    }

    /**
     * Creates a helper for a list of permissions of a fragment.  Once permission has been handled, the respective
     * callbacks will be invoked for the calling fragment or activity.
     *
     * @param fragment the fragment performing the permission check through its host
     * @param permissions the permissions to check - should specify one or more from the {@link android.Manifest.permission} service
     * @param callbacks the callbacks to be triggered after user input
     * @param rememberRationale if true, rationale preference key will be used
     * @param rationalePreferenceKey the key to use when storing rationale preference value
     */
    public RuntimePermissionsHelper(Fragment fragment, String[] permissions, PermissionCallbacks callbacks,
                                    boolean rememberRationale, String rationalePreferenceKey) {
        this.activity = null;
        this.fragment = fragment;
        this.permissions = permissions;
        this.callbacks = callbacks;
        this.rememberRationale = rememberRationale;
        this.rationalePreferenceKey = rationalePreferenceKey;
        if(callbacks == null)
            noCallbacks = true;
        requestCode = 102;
    }

    /**
     * Checks whether or not all declared permissions are granted.
     *
     * @return true if all declared permissions are granted, else false
     */
    public boolean hasAllPermissions() {
        // 0 is PackageManager.PERMISSION_GRANTED. An empty permissions array leaves it at 0, so
        // the method returns true.
        int result = 0;
        for (String permission : permissions) {
            int tempResult;
            // If neither the activity nor the fragment passes its check, the permission counts as
            // granted here.
            if(activity != null)
                tempResult = ContextCompat.checkSelfPermission(activity, permission);
            else if (fragment != null && fragment.isAdded())
                tempResult = ContextCompat.checkSelfPermission(fragment.getActivity(), permission);
            else
                tempResult = 0;
            // Any non-granted result sticks, so one denied permission makes the whole check false.
            if(tempResult != 0)
                result = tempResult;
        }
        return result == 0;
    }

    /**
     * Checks whether or not any declared permissions should show the user rationale.
     *
     * @return true if at least one of the declared permissions"should show" the user rationale, else false
     */
    public boolean shouldShowRationale() {
        // Any single permission needing a rationale makes this true; an empty array, or a fragment
        // failing its check, gives false.
        boolean result = false;
        for(String permission : permissions) {
            boolean shouldShowRational;
            if(activity != null)
                shouldShowRational = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            else if (fragment != null && fragment.isAdded())
                shouldShowRational = ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission);
            else
                shouldShowRational = false;
            if(shouldShowRational)
                result = true;
        }
        return result;
    }

    /**
     * The dialog flag is set only when a request is actually sent; with no usable host, nothing
     * happens and the flag is left unchanged.
     */
    final void requestPermissions() {
        if(activity != null) {
            permissionDialogShowing = true;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else if (fragment != null && fragment.isAdded()) {
            permissionDialogShowing = true;
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * This call should be made in the onRequestPermissionsResult() method of the calling activity.  It will
     * appropriately notify all helper callbacks.
     *
     * @param requestCode the request code of the onRequestPermissionsResult() method
     * @param permissions the permissions to check
     * @param grantResults the grant results of the onRequestPermissionsResult() method
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Logger.debug(logTag, "onRequestPermissionResult: " + requestCode +
                ", permissions: " + permissions.length + ", grantedResults: " + grantResults.length);
        // Cleared for every request code, including ones this helper did not issue.
        permissionDialogShowing = false;
        switch(requestCode) {
            // Only the first grant result is read. An empty result array takes the denied branch.
            case 101: if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Callbacks are posted to the main looper, so they run later on the main
                    // thread, never inside this call.
                    if(callbacks != null && (activity != null || fragment != null && fragment.isAdded()))
                        new Handler(Looper.getMainLooper()).post(new DataRefreshTask(this));
                    else
                        isCallbackMissing();
                } else {
                    if(callbacks != null && (activity != null || fragment != null && fragment.isAdded()))
                        new Handler(Looper.getMainLooper()).post(new DataClearTask(this));
                    else
                        isCallbackMissing();
                }
                break;
            case 102:
                // Starts false for an empty permissions array. Every entry must then be granted; a
                // single denial sends the denied branch.
                boolean permissionGranted = permissions.length > 0;
                for(int i = 0; i < permissions.length; i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                    }
                }
                if (permissionGranted) {
                    if(callbacks != null && (activity != null || fragment != null && fragment.isAdded()))
                        new Handler(Looper.getMainLooper()).post(new DataRefreshTaskSecond(this));
                    else
                        isCallbackMissing();
                } else {
                    if(callbacks != null && (activity != null || fragment != null && fragment.isAdded()))
                        new Handler(Looper.getMainLooper()).post(new PermissionCallbackRunnable(this));
                    else
                        isCallbackMissing();
                }
                break;
        }
    }

    /**
     * Does nothing without callbacks or a usable host; otherwise the task is posted to the main
     * looper.
     */
    final void notifyCallbackGranted() {
        if(callbacks != null && (activity != null || fragment != null && fragment.isAdded()))
            new Handler(Looper.getMainLooper()).post(new ListRefreshTask(this));
    }

    /**
     * @return true if the helper was created without callbacks
     */
    public boolean isCallbackMissing() {
        return noCallbacks;
    }

    /**
     * Checks the state of the declared permission(s).  If they are not granted, they are requested directly when
     * the rationale was already shown and the system does not ask for one; otherwise the rationale dialog is shown.
     *
     * @param rationaleDialogMessage the string id for the rationale resource
     * @return whether or not all permissions are granted
     */
    public boolean checkPermission(int rationaleDialogMessage) {
        if (!hasAllPermissions()) {
            Logger.debug(logTag, "Permission - checkSelfPermission - NOT GRANTED");
            // While the system dialog or the rationale is up, no new request or rationale is
            // started, but false is still returned.
            if(!permissionDialogShowing && !rationaleShown) {
                // The stored preference counts only when rememberRationale is set; otherwise it is
                // treated as never shown.
                boolean bShowedRational = this.rememberRationale && AppSession.getInstance().
                        getBooleanPreference(rationalePreferenceKey, false);
                boolean shouldShowRational = shouldShowRationale();
                Logger.debug(logTag, "Permission - shouldShowRequestPermissionRationale: "
                        + shouldShowRational + ", bShowedRational: " + bShowedRational);
                // The request goes straight to the system only when the system asks for no
                // rationale and one was shown before; every other case shows the rationale.
                if (!shouldShowRational && bShowedRational) {
                    requestPermissions();
                } else {
                    showRationale(rationaleDialogMessage);
                }
            }
            return false;
        } else {
            Logger.debug(logTag, "Permission - checkSelfPermission - GRANTED");
            return true;
        }
    }

    /**
     * The dialog is created on the main looper after this call returns, not inside it.
     */
    private void showRationale(int rationaleDialogMessage) {
        new Handler(Looper.getMainLooper()).post(new ConfirmDialogRunnable(this, rationaleDialogMessage));
    }

    public void saveState(Bundle outState) {
        // The rationale keys are written only while a dialog object exists; the permission-dialog
        // flag is always saved.
        if(rationaleDialog != null) {
            outState.putBoolean("RuntimePermissionsHelper.rationale_dialog", rationaleDialog.isShowing());
            outState.putInt("RuntimePermissionsHelper.rationale_dialog_message", this.rationaleDialogMessage);
        }
        outState.putBoolean("RuntimePermissionsHelper.permission_dialog_state", permissionDialogShowing);
    }

    public void restoreState(Bundle inState) {
        // getInt gives 0 when the key is absent, i.e. when no rationale dialog existed at save
        // time.
        int rationaleDialogMessage = inState.getInt("RuntimePermissionsHelper.rationale_dialog_message");
        rationaleShown = inState.getBoolean("RuntimePermissionsHelper.rationale_dialog", false);
        permissionDialogShowing = inState.getBoolean("RuntimePermissionsHelper.permission_dialog_state", false);
        // The rationale is reopened only if it was showing when the state was saved.
        if(rationaleShown)
            showRationale(rationaleDialogMessage);
    }

    /**
     * The permission-dialog flag is cleared even when there is no rationale dialog to dismiss.
     */
    public void dismissRationale() {
        if(rationaleDialog != null) {
            rationaleShown = false;
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }
        permissionDialogShowing = false;
    }
}
