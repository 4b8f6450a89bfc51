package com.solrovia.playfi.ratings;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener for the Done button on the Feedback dialog.  Dismisses the feedback dialog and clears the dialog visibility flags
 */
final class FeedbackDoneListener implements View.OnClickListener {
    final AlertDialog dialog;

    FeedbackDoneListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Clearing both flags makes the next showRatingPrompt open the rating dialog instead of
        // this feedback dialog.
        RatingUtility.setFeedbackDialogShown(false);
        RatingUtility.setRatingDialogShown(false);
        dialog.dismiss();
    }
}
