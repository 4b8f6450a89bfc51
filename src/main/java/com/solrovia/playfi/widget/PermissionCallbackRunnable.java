/*
 * Calls onGranted on the helper's callbacks; RuntimePermissionsHelper posts it to the main looper.
 */
package com.solrovia.playfi.widget;

class PermissionCallbackRunnable implements Runnable {
    final RuntimePermissionsHelper helper;

    PermissionCallbackRunnable(RuntimePermissionsHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() { helper.callbacks.onGranted(); }
}
