/*
 * Reports denial by calling onDenied on the owner's callbacks, which must be set when this runs.
 */
package com.solrovia.playfi.widget;

class DataClearTask implements Runnable {

    final RuntimePermissionsHelper owner;


    DataClearTask(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        owner.callbacks.onDenied();
    }
}
