package com.solrovia.playfi.ratings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

/**
 * This class manages playfi rating dialog.
 */
public class RatingUtility {

    /**
     * Static, so both flags last only for the process and are not saved as preferences.
     */
    private static boolean ratingDialogVisible = false;
    /**
     * While true, showRatingPrompt opens the feedback dialog instead of the rating dialog.
     */
    private static boolean feedbackDialogVisible = false;

    static void setFeedbackDialogShown(boolean show) {
        setFeedbackDialogVisible(show);
    }

    static void setRatingDialogShown(boolean show) {
        setRatingDialogVisible(show);
    }

    /**
     * Checks to see if we can show the dialog and then shows the appropriate dialog
     */
    public static void showRatingPrompt(Context activity) {
        // Common conditions must be met
        if (!canShowRatingPrompt()) {
            // The visibility flags are not checked here. Only the stored counters and the yes
            // preference decide.
            return;
        }

        if (getFeedbackDialogVisible()) {
            showFeedbackDialog(activity);
        } else {
            showRatingDialog(activity);
        }
    }

    /**
     * Counts one more answered prompt and zeroes the install-open count, so
     * 10 more opens are needed. The update-open count is not reset. After three answers the
     * display count reaches 3 and no prompt is shown again.
     */
    private static void countPromptAnswered() {
        incrementCounter("com.solrovia.playfi.enjoying_this_app_dialog_key");
        resetCounter("com.solrovia.playfi.app_opened_since_installation_key");
    }

    private static void showRatingDialog(final Context activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RatingAlertDialogStyle);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = layoutInflater.inflate(R.layout.enjoying_app_rating_layout, null);
        Button yesButton;
        Button noButton;
        Button cancelButton;
        yesButton = viewLayout.findViewById(R.id.yes_button);
        noButton = viewLayout.findViewById(R.id.no_button);
        cancelButton = viewLayout.findViewById(R.id.cancel_button);
        builder.setView(viewLayout);
        // Not cancelable, so the dialog closes only through one of its three buttons, and each one
        // resets the counters.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        setRatingDialogVisible(true);

        yesButton.setOnClickListener(new RateYesListener(dialog, activity));

        noButton.setOnClickListener(new RateFeedbackListener(activity, dialog));

        cancelButton.setOnClickListener(new RateCancelListener(dialog));
    }

    private static void savePreviouslySelectedYes() {
        AppSession.getInstance().setBooleanPreference("com.solrovia.playfi.previously_selected_yes_from_enjoying_this_app_dialog_key", true);
    }

    /**
     * Checks to see if we should be able to display our rating prompt.
     * Returns 'true' if the following prerequisites are met, otherwise returns 'false'
     * 1. Hasn't previously selected yes
     * 2. Enjoyed the app popup has displayed < 3 times
     * 3. App has been opened at least 10 times since install
     * 4. App has been opened at least 3 times since the last update
     *
     * @return true, if we can show the rating prompt; otherwise false.
     */
    private static boolean canShowRatingPrompt() {
        // Missing preferences read as 0 or false, so a fresh install fails check 3 until 10 opens
        // are recorded.
        AppSession applicationSingleton = AppSession.getInstance();

        Logger.debug("RatingUtility", " APP_OPENED_SINCE_INSTALLATION_KEY : " + applicationSingleton.getIntPreference("com.solrovia.playfi.app_opened_since_installation_key", 0));
        Logger.debug("RatingUtility", " APP_OPENED_SINCE_CAPRICA_UPDATE_KEY : " + applicationSingleton.getIntPreference("com.solrovia.playfi.app_opened_since_caprica_update_key", 0));
        Logger.debug("RatingUtility", " PREVIOUSLY_SELECTED_YES_KEY : " + applicationSingleton.getBooleanPreference("com.solrovia.playfi.previously_selected_yes_from_enjoying_this_app_dialog_key", false));
        Logger.debug("RatingUtility", " ALERT_DIALOG_DISPLAYED_KEY : " + applicationSingleton.getIntPreference("com.solrovia.playfi.enjoying_this_app_dialog_key", 0));

        // 1. Hasn't previously selected yes
        if (applicationSingleton.getBooleanPreference("com.solrovia.playfi.previously_selected_yes_from_enjoying_this_app_dialog_key", false)) {
            return false;
        }

        // 2. Enjoyed the app popup has displayed < 3 times
        if (applicationSingleton.getIntPreference("com.solrovia.playfi.enjoying_this_app_dialog_key", 0) >= 3) {
            // This count rises only through recordPromptAnswered, once per button answer on the
            // rate dialog.
            return false;
        }

        // 3. App has been opened at least 10 times since install
        if (applicationSingleton.getIntPreference("com.solrovia.playfi.app_opened_since_installation_key", 0) < 10) {
            return false;
        }

        // 4. App has been opened at least 3 times since the last update
        return !(applicationSingleton.getIntPreference("com.solrovia.playfi.app_opened_since_caprica_update_key", 0) < 3);
    }

    /**
     * Records that the user has tapped the Yes button on the Rate dialog
     */
    static void recordRatingYes() {
        // Set to not show rating again
        savePreviouslySelectedYes();
    }

    /**
     * Counts an answer to the Rate dialog in the counters that decide when to show it again
     */
    static void recordPromptAnswered() {
        countPromptAnswered();
    }

    /**
     * Shows the Feedback Dialog
     * @param context Holds reference to the current context
     */
    static void showFeedbackDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RatingAlertDialogStyle);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = layoutInflater.inflate(R.layout.feedback_app_rating_layout, null);
        Button doneButton;
        Button copyEmailButton;
        doneButton = viewLayout.findViewById(R.id.done_button);
        copyEmailButton = viewLayout.findViewById(R.id.copy_email_button);
        builder.setView(viewLayout);
        // Not cancelable, so only Done or Copy Email close it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        setFeedbackDialogVisible(true);
        doneButton.setOnClickListener(new FeedbackDoneListener(dialog));
        copyEmailButton.setOnClickListener(new CopyEmailListener(context, dialog));
    }

    static void launchStoreListing(Context activity) {
        openStoreListing(activity);
    }

    private static void openStoreListing(Context activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The market: URI needs a store app. Without one, the web URL is tried. If nothing
            // handles that either, ActivityNotFoundException escapes from the catch.
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }

    public static void incrementCounter(String key) {
        AppSession applicationSingleton = AppSession.getInstance();
        int timesOpened = applicationSingleton.getIntPreference(key, 0);
        // Stores the old value plus one, so an absent key becomes 1.
        applicationSingleton.setIntPreference(key, ++timesOpened);
    }

    public static void resetCounter(String key) {
        AppSession.getInstance().setIntPreference(key, 0);
    }

    public static boolean getRatingDialogVisible() {
        return ratingDialogVisible;
    }

    private static void setRatingDialogVisible(boolean contextVisible) {
        ratingDialogVisible = contextVisible;
    }

    private static void setFeedbackDialogVisible(boolean b) {
        feedbackDialogVisible = b;
    }

    private static boolean getFeedbackDialogVisible() {
        return feedbackDialogVisible;
    }

}
