package com.solrovia.playfi.ratings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Listener for the Yes button on the Rate dialog. Shows the store listing and marks that the user selected yes
 */
final class RateYesListener implements View.OnClickListener {
    final AlertDialog dialog;
    final Context context;

    RateYesListener(AlertDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Once this preference is saved, canShowRatingPrompt always returns false. Resetting the
        // counters also counts this answer as a display.
        RatingUtility.recordRatingYes();
        RatingUtility.recordPromptAnswered();
        dialog.dismiss();
        RatingUtility.launchStoreListing(context);
    }
}
