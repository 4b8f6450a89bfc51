package com.solrovia.playfi.ratings;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener for the Cancel button on the Rate dialog.  Reset counters and allow the dialog to be shown later.
 */
final class RateCancelListener implements View.OnClickListener {
    final AlertDialog dialog;

    RateCancelListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        RatingUtility.recordPromptAnswered();
        // Only the rating flag is cleared. The counter reset counts this answer toward the
        // three-display limit.
        RatingUtility.setRatingDialogShown(false);
        dialog.dismiss();
    }
}
