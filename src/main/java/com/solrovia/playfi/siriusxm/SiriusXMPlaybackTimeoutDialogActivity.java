/*
 * Activity that asks the user whether they are still listening after a SiriusXM playback timeout.
 * It shows a non-cancelable popup whose Continue button hands off to
 * ContinueListeningDialogClickListener, and shows a spinner while a continue request is pending.
 * It saves which of the two was up so that recreation restores it. Leaving through
 * finishWithPlayback or through teardown resumes timeout checking, stops playback and clears the
 * manager's paused mark.
 */
package com.solrovia.playfi.siriusxm;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;

public class SiriusXMPlaybackTimeoutDialogActivity extends PlayFiAppCompatActivityWithOptions {
    private ProgressDialog progressDialog;
    /**
     * Tracks the spinner for saved state; it is set when the spinner is shown and cleared only
     * when a showing spinner is dismissed.
     */
    private boolean progressShowing;
    private String progressShowingKey = "isShowingProgress";
    /**
     * Package-visible so the continue listener can clear it when the button is pressed.
     */
    boolean inactivityPopupShowing;
    private String inactivityPopupShowingKey = "isShowingInactivityPopup";

    /**
     * Each show builds a new dialog. A hide acts only when a dialog exists and is on screen, so a
     * hide with nothing showing leaves progressShowing unchanged.
     */
    void showProgress(boolean show) {
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new TimeoutDialogDismissKeyListener(this));
            progressShowing = true;
            progressDialog.show();
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressShowing = false;
            progressDialog.dismiss();
        }
    }

    private void showInactivityPopup() {
        ZoneId playbackContext;
        AlertDialog.Builder builder;
        // Uses the manager's zone when it is set and otherwise the controller's current zone; the
        // button listener captures the chosen zone.
        if (SiriusXmManager.getInstance().getZone() == null)
            playbackContext = PlayFiController.getInstance().getCurrentZone();
        else
            playbackContext = SiriusXmManager.getInstance().getZone();

        builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.SiriusXm));
        builder.setMessage(getResources().getString(R.string.Are_You_Still_There));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Continue_Listening, new ContinueListeningDialogClickListener(this, playbackContext));
        builder.setOnKeyListener(new TimeoutDialogSearchKeyListener(this));
        builder.create().show();
        inactivityPopupShowing = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start always shows the popup. On recreation a saved spinner takes priority over
        // a saved popup, and if neither was saved nothing is shown.
        if (savedInstanceState == null)
            showInactivityPopup();
        else if (savedInstanceState.getBoolean(progressShowingKey))
            showProgress(true);
        else if (savedInstanceState.getBoolean(inactivityPopupShowingKey))
            showInactivityPopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown resumes timeout checking, stops all playback and clears the paused mark even
        // when the activity closes without a continue click.
        InactivityTimeoutHelper.unPauseChecking(getApplication());

        PlayerManager.getInstance().stopAll();

        SiriusXmManager.getInstance().setPaused(false);

        // Dismissing here keeps the spinner from outliving the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(progressShowingKey, progressShowing);
        outState.putBoolean(inactivityPopupShowingKey, inactivityPopupShowing);
    }

    void finishWithPlayback(ZoneId playbackContext) {
        InactivityTimeoutHelper.unPauseChecking(getApplication());

        // The SDK session is released before stopping every player, then the chosen zone, then
        // the paused mark is cleared and the activity finishes.
        SiriusXmManager.getInstance().releaseSession();

        PlayerManager.getInstance().stopAll();
        PlayerManager.getInstance().stop(playbackContext);

        SiriusXmManager.getInstance().setPaused(false);

        finish();
    }
}
