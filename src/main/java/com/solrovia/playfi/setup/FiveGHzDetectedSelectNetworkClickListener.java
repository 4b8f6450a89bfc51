/*
 * Sends the user from the 5 GHz warning screen to network selection and closes the warning.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

/**
 * OnClickListener for the Select Network button in Setup5GHzDetectedActivity
 */
class FiveGHzDetectedSelectNetworkClickListener implements View.OnClickListener{

    final Setup5GHzDetectedActivity activity;

    FiveGHzDetectedSelectNetworkClickListener(
            final Setup5GHzDetectedActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Intent beginSetup = new Intent(v.getContext(), SetupSelectNetworkActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a network-selection screen already in the task and
        // drops the screens above it; FORWARD_RESULT passes this screen's result target on before
        // finish closes it.
        beginSetup.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(beginSetup);
        activity.finish();
    }
}
