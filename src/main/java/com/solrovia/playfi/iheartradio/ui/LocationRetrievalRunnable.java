/*
 * Ends a location fetch for the UiRefreshTask's fragment: it closes the progress dialog, clears
 * fetchingLocation, then broadcasts a request for the location retrieval dialog.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.Intent;

class LocationRetrievalRunnable implements Runnable {

    final UiRefreshTask owner;

    LocationRetrievalRunnable(UiRefreshTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        //Dismiss the current progress dialog
        owner.fragment.dismissProgressDialog();

        //Set fetchingLocation to false since we are done
        owner.fragment.fetchingLocation = false;

        //Show the location retrieval dialog
        Intent broadcastIntent2 = new Intent();
        broadcastIntent2.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        // The dialog type is sent as the AlertDialogType id rather than the enum, alongside the
        // fragment's parentFragment value.
        broadcastIntent2.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.LOCATION_RETRIEVAL_DIALOG.getId());
        broadcastIntent2.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", owner.fragment.parentFragment);
        owner.fragment.broadcastManager.sendBroadcast(broadcastIntent2);
    }
}
