/*
 * Leaves the unable-to-connect screen for network selection so the user can pick another network.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

/**
 * OnClickListener for the select button in the Unable To Connect activity
 */
class UnableToConnectSelectNetworkClickListener implements View.OnClickListener{

    final SetupUnableToConnectActivity activity;

    UnableToConnectSelectNetworkClickListener(
            final SetupUnableToConnectActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent selectNetworkActivity = new Intent(v.getContext(), SetupSelectNetworkActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a network-selection screen already in the task and
        // clears those above it; FORWARD_RESULT hands on this screen's result target before finish
        // closes it.
        selectNetworkActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(selectNetworkActivity);
        activity.finish();
    }
}
