/*
 * Logs in with a username and password in the background and reports the outcome through local
 * broadcasts. onPreExecute asks for a progress dialog, doInBackground calls the playback manager's
 * login and turns any ErrorCodeException into its ErrorCode, and onPostExecute first asks for the
 * dialog to be hidden and then picks one of three outcomes. On success it asks for the add-variety
 * alert, for five listed codes it hands the error to the shared ErrorDispatcher, and for every
 * other code it shows a short toast.
 */
package com.solrovia.playfi.pandora.ui.tasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.PandoraAlertDialogFragment;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;

/**
 * Task that logs in with the given credentials in the background and, on success, asks for the
 * Pandora Variety alert to be shown.
 *
 */
public class AddVarietyTask extends BackgroundTask<Void, Void, ErrorCode> {

    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * The context is held weakly so this pending task does not keep it reachable; if it has been
     * collected by the time of a generic failure, the toast is skipped.
     */
    private final WeakReference<Context> contextRef;
    private final String username;
    private final String password;

    public AddVarietyTask(Context context, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager, String username, String password) {
        this.broadcastManager = broadcastManager;
        this.contextRef = new WeakReference<>(context);
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Send a local broadcast to show the progress dialog
        Intent intent = new Intent("com.solrovia.playfi.pandora.show_progress_dialog");
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected ErrorCode doInBackground(Void... params) {
        try {
            PlaybackManager.getInstance().login(username, password);
        } catch (ErrorCodeException ex) {
            ex.printStackTrace();
            // Returning the exception's code instead of rethrowing means onPostExecute sees every
            // failure as an ErrorCode, and sees SUCCESS only when login returned normally.
            return ex.getError();
        }
        return ErrorCode.SUCCESS;
    }

    @Override
    protected void onPostExecute(ErrorCode errorCode) {
        super.onPostExecute(errorCode);
        // Send a local broadcast to hide the progress dialog
        Intent cancelIntent = new Intent("com.solrovia.playfi.pandora.hide_progress_dialog");
        // Sent before the outcome is chosen, so the progress dialog requested in onPreExecute is
        // hidden on success and on every failure alike.
        broadcastManager.sendBroadcast(cancelIntent);

        // Login succeeded
        if (errorCode == ErrorCode.SUCCESS) {
            // Send local broadcast to show the add variety alert
            Intent intent = new Intent("com.solrovia.playfi.pandora.add_variety_dialog_fragment");
            intent.putExtra("com.solrovia.playfi.pandora.extra.alert_dialog_type", PandoraAlertDialogFragment.AlertType.ADD_VARIETY);
            broadcastManager.sendBroadcast(intent);
        }
        else if (errorCode == ErrorCode.CONNECTION_TIMEOUT
                || errorCode == ErrorCode.LICENSING_RESTRICTIONS
                || errorCode == ErrorCode.USER_NOT_ACTIVE
                || errorCode == ErrorCode.ERROR_DEVICE_DISABLED
                || errorCode == ErrorCode.MAINTENANCE_MODE) {
            // These five codes go to ErrorDispatcher with the playback manager's callback instead
            // of a toast; for example MAINTENANCE_MODE lands here, while any unlisted code falls
            // to the toast branch.
            ErrorDispatcher.getInstance()
                    .postError(errorCode, PlaybackManager.getInstance().getCallback());
        } else {
            Context context = contextRef.get();
            // Display generic toast error message
            if (context != null) {
                // The toast text is looked up in PandoraErrorMessages by the error's numeric code.
                Toast.makeText(context, PandoraErrorMessages.MESSAGES.get(errorCode.getCode()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
