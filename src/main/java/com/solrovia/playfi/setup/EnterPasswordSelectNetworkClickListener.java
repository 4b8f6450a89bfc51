/*
 * Click handler that opens the network selection screen for a result with request code 0, so its
 * result comes back to the password activity.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

class EnterPasswordSelectNetworkClickListener implements View.OnClickListener {
    final SetupEnterPasswordActivity activity;

    EnterPasswordSelectNetworkClickListener(final SetupEnterPasswordActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), SetupSelectNetworkActivity.class);
        activity.startActivityForResult(intent, 0);
    }
}
