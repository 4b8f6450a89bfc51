/*
 * Also forwards a grant: run calls onGranted on the owning helper's callbacks, which must be set
 * by then.
 */
package com.solrovia.playfi.widget;

class DataRefreshTaskSecond implements Runnable {

    final RuntimePermissionsHelper owner;


    DataRefreshTaskSecond(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        owner.callbacks.onGranted();
    }
}
