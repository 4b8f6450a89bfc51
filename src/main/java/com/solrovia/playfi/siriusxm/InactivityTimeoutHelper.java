/*
 * Polls SiriusXM playback on a background thread every 30 seconds and, once playback in the active
 * zone has run past an idle limit, pauses and stops it and opens a timeout dialog on the current
 * activity. The callers and the thread share two static fields: the checking flag and the
 * reference to the thread held as current. startCheckingForTimeout or unPauseChecking create and
 * start a thread when none is held, and stopChecking clears both fields. An older thread may still
 * be sleeping when a new one starts, so each thread exits on waking if it is no longer the held
 * one.
 */
package com.solrovia.playfi.siriusxm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiApplication;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;

class InactivityTimeoutHelper {

    /**
     * Gates the work of each loop pass; volatile so the timer thread sees writes made by callers
     * on other threads.
     */
    private static volatile boolean checking;
    /**
     * The one thread treated as current; any other running timer thread exits when it compares
     * itself with this field.
     */
    private static volatile InactivityTimerThread inactivityTimer;

    static void stopChecking() {
        pauseChecking();
    }

    private static boolean isTimerAlive() {
        return inactivityTimer != null && inactivityTimer.isAlive();
    }

    private static void pauseChecking() {
        Logger.debug("SXM", "########### Inactivity timeout timer : pauseChecking ");
        checking = false;
        if (inactivityTimer != null) {
            // Dropping the reference does not stop the thread. It runs until it wakes from its
            // sleep and sees checking is false or that it is no longer the held thread.
            inactivityTimer=null;
        }
    }

    static void startCheckingForTimeout(Application applicationContext) {
        Logger.debug("SXM", "########### Inactivity timeout timer : startCheckingForTimeout ");

        // isTimerAlive is false whenever the reference is null, so only the null check decides
        // here; an old, still-sleeping thread does not block a new one.
        if(inactivityTimer==null && !isTimerAlive()){
            checking = true;
            inactivityTimer = new InactivityTimerThread(applicationContext);
            inactivityTimer.start();
        }
    }

    /**
     * Sets checking even when a thread is already held, so that thread resumes its checks on its
     * next pass instead of a second one being started.
     */
    static void unPauseChecking(Application applicationContext) {
        Logger.debug("SXM", "########### Inactivity timeout timer : unPauseChecking ");
        checking = true;
        if(inactivityTimer==null){
            inactivityTimer = new InactivityTimerThread(applicationContext);
            inactivityTimer.start();
        }
    }

    private static class InactivityTimerThread extends Thread {

        private final PlayFiApplication playfiApplication;

        InactivityTimerThread(Application applicationContext) {
            // Throws ClassCastException if the given Application is not a PlayFiApplication.
            playfiApplication = (PlayFiApplication) applicationContext;
        }

        @Override
        public void run() {
            while (true) {
                Logger.debug("SXM","########### Inactivity timeout: checking " + checking);
                if(checking) {
                    SiriusXmManager siriusXMManager = SiriusXmManager.getInstance();

                    ZoneId activeZone;
                    // The SiriusXM manager's own zone wins; the controller's current zone is used
                    // only when the manager has none.
                    if(siriusXMManager.getZone() == null){
                        activeZone = PlayFiController.getInstance().getCurrentZone();
                    }
                    else {
                        activeZone = siriusXMManager.getZone();
                    }
                    PlayerManager playerFacade = PlayerManager.getInstance();
                    Logger.debug("SXM","########### Inactivity timeout Interacted Time [ " + siriusXMManager.getServerTime() + " ]");
                    Logger.debug("SXM","########### Inactivity timeout status :  " + (siriusXMManager.getServerTime() > siriusXMManager.getDuration()));
                    Logger.debug("SXM","########### Inactivity timeout playing :  " + playerFacade.isPlaying(activeZone));
                    Logger.debug("SXM","########### Inactivity timeout audioSourceEnum :  " + playerFacade.getSourceKind(activeZone));
                    // All four must hold: playing, a SiriusXM radio or episode source, a non-zero
                    // duration (zero turns the check off), and server time strictly above
                    // duration. Example: server time 3600001 against duration 3600000 fires; equal
                    // values do not.
                    if (playerFacade.isPlaying(activeZone)
                            && (MediaSourceType.SIRIUSXM_RADIO == playerFacade.getSourceKind(activeZone)
                            || MediaSourceType.SIRIUSXM_EPISODE == playerFacade.getSourceKind(activeZone))
                            && siriusXMManager.getDuration() != 0
                            && (siriusXMManager.getServerTime() > siriusXMManager.getDuration())) {
                        Logger.debug("SXM","########### IDLE timeout: getMillisecondsSinceLastInteracted = "
                                + siriusXMManager.getServerTime() + ", getConfigMaxIdleTime = "
                                + siriusXMManager.getDuration());
                        // Playback is marked paused before the timeout dialog is shown.
                        siriusXMManager.setPaused(true);
                        playerFacade.pauseAndStop(activeZone);
                        Activity resumedActivity = playfiApplication.getCurrentActivity();
                        Logger.debug("SXM","########### Inactivity resumedActivity :  " + resumedActivity);

                        if (resumedActivity != null) {
                            // invoke idle dialog because resumedActivity is not null
                            Intent intent = new Intent(resumedActivity, SiriusXMPlaybackTimeoutDialogActivity.class);
                            // If the dialog activity is already on top it is reused rather than
                            // stacked again, and activities above an existing instance are
                            // cleared.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            resumedActivity.startActivityForResult(intent, 0);
                        }
                        // The timeout acts only once: this thread exits after its next sleep.
                        stopChecking();
                    } else {
                        Logger.error("SXM","##### Timeout event not occurred yet");
                    }
                }
                // An interrupt only cuts this sleep short; the loop keeps running while checking
                // is true and this thread is the held one.
                try {
                    //check after every 30 sec.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    Logger.error("","thread.sleep exception in the InteractionTimerThread. Exception = " + e);
                }
                // The only way out of the loop: checking was cleared, or another thread has
                // replaced this one as the held timer.
                if(!checking || inactivityTimer != this) {
                    return;
                }
            }
        }
    }
}
