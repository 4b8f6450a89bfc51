/*
 * Click handler that sends the user from the no-password setup screen to the network selection
 * screen.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

class NoPasswordSelectNetworkClickListener implements View.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupNoPasswordActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    NoPasswordSelectNetworkClickListener(SetupNoPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(v.getContext(), SetupSelectNetworkActivity.class);
        // Started for result from the owning activity, not the view's context, so that activity's
        // onActivityResult hears back when network selection closes. Request code 0 is used.
        activity.startActivityForResult(intent, 0);

    }

}
