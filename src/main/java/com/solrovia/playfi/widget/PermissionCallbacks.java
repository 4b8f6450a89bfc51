package com.solrovia.playfi.widget;

/**
 * Callbacks a fragment or activity receives from the RuntimePermissionsHelper class.
 */
public interface PermissionCallbacks {
    /**
     * Invoked through PermissionCallbackRunnable, which the helper posts to the main looper.
     */
    void onGranted();
    /** Callback for when a permission is denied. */
    void onDenied();
    /** Callback used when rationale is required for permissions. */
    void onRationaleRequired();
}
