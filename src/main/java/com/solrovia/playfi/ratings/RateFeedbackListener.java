package com.solrovia.playfi.ratings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Listener for the No button on the Rate dialog.  Reset counters and open Feedback dialog.
 */
final class RateFeedbackListener implements View.OnClickListener {
    final Context context;
    final AlertDialog dialog;

    RateFeedbackListener(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The display count is incremented and the feedback flag set, so later prompts reopen
        // feedback until Done or Copy Email clears it.
        RatingUtility.recordPromptAnswered();
        RatingUtility.showFeedbackDialog(context);
        dialog.dismiss();
    }
}
