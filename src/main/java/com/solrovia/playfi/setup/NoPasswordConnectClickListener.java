/*
 * Click handler that moves the no-password setup screen on to the connecting screen. It launches
 * from the owning SetupNoPasswordActivity, not from the view, so the connecting screen's result is
 * delivered to that activity.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

class NoPasswordConnectClickListener implements View.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupNoPasswordActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    NoPasswordConnectClickListener(SetupNoPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), SetupConnectingActivity.class);
        // Request code 0 is passed because startActivityForResult requires one; nothing here tells
        // results apart by code.
        activity.startActivityForResult(intent, 0);
    }
}
