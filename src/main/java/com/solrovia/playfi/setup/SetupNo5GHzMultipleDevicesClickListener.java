/*
 * Click handler that leaves the no-5-GHz screen for the multiple-devices screen and then closes
 * the current screen.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

class SetupNo5GHzMultipleDevicesClickListener implements View.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupNo5GHzDetectedActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    SetupNo5GHzMultipleDevicesClickListener(SetupNo5GHzDetectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), SetupMultipleDevicesDetectedActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing multiple-devices activity in the task and
        // drops the activities above it. FORWARD_RESULT hands this activity's result target on to
        // the new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        // Finished right away, so the no-5-GHz screen does not remain in the back stack.
        activity.finish();
    }
}
