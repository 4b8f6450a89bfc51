/*
 * Button handler that starts the WPS router screen for a result with request code 0, so the result
 * returns to this activity.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

class WpsPlayFiClickListener implements View.OnClickListener {
    final SetupWpsPlayFiActivity activity;

    WpsPlayFiClickListener(SetupWpsPlayFiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), SetupWpsRouterActivity.class);
        activity.startActivityForResult(intent, 0);
    }
}
