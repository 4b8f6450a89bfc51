package com.solrovia.playfi.linein.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;

import java.util.List;

/**
 * Setup progress fragment. Without a session the progress check starts right away; with a
 * session it first waits for that session to be removed.
 */
public abstract class SessionProgressFragment extends BaseProgressFragment implements PlayFiSessionListener {
    private boolean sessionLost;
    private boolean progressStarted;

    @Override
    public void onSessionsAdded(List<PlayFiSession> sessions, String udnOfDeviceCreatingSessions) {
        return;
    }

    @Override
    public void onSessionsRemoved(List<PlayFiSession> sessions, String udnOfDeviceDestroyingSessions) {
        // session is non-null here, because the listener is only registered when a session was
        // passed in.
        String sessionId = session.getUdn();
        for(PlayFiSession session : sessions) {
            if(session.getUdn().equals(sessionId)) {
                Logger.debug(logTag, "Session destroyed [" + this.session + "] Session Id [" + this.session.getUdn() + "] Source [" + udnOfDeviceDestroyingSessions + "]");
                // If another device destroyed the session and the volume level is 0 or below,
                // finishing is deferred. A later change or error that no longer shows the session
                // then starts the progress check.
                if (udnOfDeviceDestroyingSessions != null && !sessionId.equals(udnOfDeviceDestroyingSessions)) {
                    if (deviceManager.getNumberOfPairedZones() <= 0) {
                        sessionLost = true;
                    } else {
                        unregisterAndFinish();
                    }
                } else {
                    unregisterAndFinish();
                }

                break;
            }
        }
    }

    @Override
    public void onSessionsUpdated2(List<PlayFiSession> sessions, String udnOfSourceDevice) {
        return;
    }

    @Override
    public void onSessionsChanged(List<PlayFiSession> sessions, String udnOfDeviceCreatingSessions) {
        String sessionId = session.getUdn();
        boolean sessionFound = false;
        // If none of these hold, the list is not searched, so sessionFound stays false.
        if(udnOfDeviceCreatingSessions == null || sessionId.equals(udnOfDeviceCreatingSessions) || (deviceManager.getNumberOfPairedZones() > 0)) {
            for (PlayFiSession session : sessions) {
                if (session.getUdn().equals(sessionId)) {
                    sessionFound = true;
                    Logger.debug(logTag, "Session found [" + this.session + "]");
                    break;
                }
            }
        }

        // Acts only after onSessionsRemoved deferred the finish.
        if(sessionLost && !sessionFound) {
            Logger.debug(logTag, "Session not found and destroyed [" + session + "]");
            unregisterAndFinish();
        }
    }

    @Override
    public void onError(String udnOfDeviceCreatingSessions) {
        String sessionId = session.getUdn();
        if((udnOfDeviceCreatingSessions == null || sessionId.equals(udnOfDeviceCreatingSessions) || (deviceManager.getNumberOfPairedZones() > 0)) && sessionLost) {
            Logger.debug(logTag, "Session not found and destroyed [" + session + "]");
            unregisterAndFinish();
        }
    }

    private void unregisterAndFinish() {
        // Removal, change and error events can all arrive. This guard starts the progress check at
        // most once.
        if(!progressStarted) {
            deviceManager.removeSessionListener(this);
            beginProgress();
        }
    }

    private void beginProgress() {
        startProgressCheck();
        progressStarted = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        // With no session, checking starts immediately and the listener is never registered.
        if(session == null) {
            beginProgress();
        }
        else {
            // The listener is registered before handleExistingSession runs, so removal events that
            // follow from it reach this listener.
            deviceManager.addSessionListener(this);
            handleExistingSession(session);
        }

    }

    /**
     * Begin checking whether the setup has taken effect
     */
    protected abstract void startProgressCheck();

    /**
     * Called when the fragment was created with an existing session
     * @param session the session passed in the arguments
     */
    protected abstract void handleExistingSession(PlayFiSession session);

    /**
     * Show a toast that the setup attempt failed and return to the setup fragment
     */
    @Override
    protected final void onSetupFailed() {
        Toast.makeText(context, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
        popToSetupFragment();
    }

    /**
     * Show a toast to the user that the operation wasn't 100% successful and finish line-in
     */
    @Override
    protected final void onPartialSuccess() {
        Toast.makeText(context, R.string.LineIn_Unable_Link_Unlink_Some_Speakers, Toast.LENGTH_SHORT).show();
        finishOrRetry(true);
    }

    /**
     * Finish line-in once the setup succeeded
     */
    @Override
    protected final void onSuccess() {
        finishOrRetry(true);
    }

    /**
     * Finish line-in if the session was lost, otherwise pop back to the setup fragment
     */
    protected final void popToSetupFragment() {
        // Once the session is lost, a failed setup finishes line-in instead of returning to the
        // setup fragment.
        if(sessionLost) {
            finishOrRetry(true);
        }
        else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.linein.ui.pop_to_specified_tag");
            intent.putExtra("com.solrovia.playfi.linein.ui.pop_tag_extra", "LineInSetupFragment");
            broadcastManager.sendBroadcast(intent);
        }
    }
}
