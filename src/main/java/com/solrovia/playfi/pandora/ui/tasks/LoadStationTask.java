/*
 * Creates a player for one station on the current zone and hands it to a PlayerEventListener.
 * onPreExecute asks for the now-playing loading fragment, doInBackground builds the player from
 * the first station argument, and onPostExecute handles any failure before passing the player
 * field to the listener. Timeout, licensing, inactive-user and disabled-device codes go to
 * ErrorDispatcher; any other failure shows a toast and asks for the loading fragment to be popped.
 */
package com.solrovia.playfi.pandora.ui.tasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.callbacks.PlayerEventListener;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;

/**
 * Load station on background thread.  On load complete hand the result to the listener.
 */
public class LoadStationTask extends BackgroundTask<Station2, Void, ErrorCode> {

    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private final WeakReference<Context> contextRef;
    private final PlayerEventListener callback;
    /**
     * Written by doInBackground and read by onPostExecute; it stays null when player creation
     * threw.
     */
    private FileCheckError player;

    public LoadStationTask(Context context, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager, PlayerEventListener callback) {
        this.broadcastManager = broadcastManager;
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Send a local broadcast to show the station loading fragment
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.pandora.now_playing_loading_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected ErrorCode doInBackground(Station2... params) {
        try {
            // Only params[0] is used, so execute must be given at least one station; the zone is
            // read from AppSession at this moment, not when the task was built.
            player = PlaybackManager.getInstance().createPlayerWith(params[0], AppSession.getInstance().getCurrentZone());
        } catch (ErrorCodeException ex) {
            ex.printStackTrace();
            return ex.getError();
        }
        return ErrorCode.SUCCESS;
    }

    @Override
    protected void onPostExecute(ErrorCode errorCode) {
        super.onPostExecute(errorCode);
        // Player failed to load due to an error
        if (errorCode != ErrorCode.SUCCESS) {
            // Unlike the other failures, these four codes send no pop broadcast from this task and
            // show no toast.
            if (errorCode == ErrorCode.CONNECTION_TIMEOUT
                    || errorCode == ErrorCode.LICENSING_RESTRICTIONS
                    || errorCode == ErrorCode.USER_NOT_ACTIVE
                    || errorCode == ErrorCode.ERROR_DEVICE_DISABLED) {
                ErrorDispatcher.getInstance()
                        .postError(errorCode, PlaybackManager.getInstance().getCallback());
            } else {
                Context context = contextRef.get();
                // Display generic toast error message
                if (context != null) {
                    Toast.makeText(context, PandoraErrorMessages.MESSAGES.get(errorCode.getCode()), Toast.LENGTH_SHORT).show();
                }
                // Send local broadcast to pop the loading fragment
                Intent intent = new Intent("com.solrovia.playfi.pandora.pop_now_playing_loading_fragment");
                broadcastManager.sendBroadcast(intent);
            }
        }

        // Inform the listener of the load result
        if (callback != null) {
            // Called on success and on failure; after a failure player is still null, so the
            // listener must accept null.
            callback.onPlayerEvent(player);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
