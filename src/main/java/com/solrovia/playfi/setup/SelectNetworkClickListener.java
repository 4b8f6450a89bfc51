/*
 * On a click, starts SetupSelectNetworkActivity from the SetupSelect2_4GHzNetworkActivity given at
 * construction with request code 0, so that activity's result comes back through its
 * onActivityResult.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

/**
 * Starts the Select Network workflow.
 */
class SelectNetworkClickListener implements View.OnClickListener {
    final SetupSelect2_4GHzNetworkActivity activity;

    SelectNetworkClickListener(SetupSelect2_4GHzNetworkActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent startIntent = new Intent(v.getContext(), SetupSelectNetworkActivity.class);
        activity.startActivityForResult(startIntent, 0);
    }
}
