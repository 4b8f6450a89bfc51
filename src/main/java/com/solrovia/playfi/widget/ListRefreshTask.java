package com.solrovia.playfi.widget;

/**
 * Only forwards to the helper's rationale-canceled callback; callbacks must be set when this runs.
 */
class ListRefreshTask implements Runnable {

    final RuntimePermissionsHelper owner;


    ListRefreshTask(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        owner.callbacks.onRationaleRequired();
    }
}
