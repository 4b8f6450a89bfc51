/*
 * Runs as a foreground notification service that works through the rear channel setups whose
 * update status is UPDATE, one at a time. onForegroundStarted builds the queue and subscribes to
 * controller events. processNextSetup takes the head of the queue, skips setups that are being
 * edited or updated, and starts a background pairing task. Events on the rear channel zone then
 * drive each setup: pairing sends the delete request and arms a timeout, and success, failure,
 * restored devices or power loss finish or abort the setup and move on. The queue, the current
 * setup and the pairing task are shared by these paths.
 */
package com.solrovia.playfi.surroundsound.delete;

import static com.solrovia.playfi.Logger.debug;
import static com.solrovia.playfi.Logger.error;
import static com.solrovia.playfi.Logger.recordException2;
import static com.solrovia.playfi.Logger.verbose;
import static com.solrovia.playfi.sdk.controller.ZoneId.REAR_CHANNEL_ZONE;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.surroundsound.AbsRearNotificationService;
import com.solrovia.playfi.surroundsound.SurroundSoundState;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification Service to perform the rear channel delete (disband) of setups in the background.
 */
public class RearDeleteNotificationService extends AbsRearNotificationService implements EventListener {

    private static final String TAG = RearDeleteNotificationService.class.getSimpleName();

    private final PlayFiController controller = PlayFiController.getInstance();
    private final UpdateManager updateManager = UpdateManager.getInstance();
    /**
     * Posts the timeout and completion runnables on the main thread. Keeping a single
     * timeoutRunnable instance lets removeCallbacks cancel exactly the pending timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutRunnable = new RearDeleteTimeoutRunnable(this);

    /**
     * Filled once in onForegroundStarted and consumed front first by processNextSetup until it is
     * empty.
     */
    private List<SpeakerSetupConfig> pendingSetups;
    private SurroundSoundState surroundManager;
    private PairingCounterTask pairingTask;
    /**
     * The setup being paired or deleted. It is null before the first setup is taken, after the
     * queue empties and after onDestroy.
     */
    SpeakerSetupConfig currentSetup;

    /**
     * Cancels the task with interruption and clears the reference, so a later pairing never
     * touches a stale task. Does nothing when no task exists.
     */
    private void cancelPairingTask() {
        if (pairingTask != null) {
            pairingTask.cancel(true);
            pairingTask = null;
        }
    }

    /**
     * Mutes the rear channel zone only if it is paired, and pauses search when no zones are paired
     * after that. The pairing task is stopped in every case.
     */
    private void cleanUp() {
        if (controller.isZonePaired(REAR_CHANNEL_ZONE)) {
            controller.muteZone(REAR_CHANNEL_ZONE);
            if (controller.getNumberOfPairedZones() == 0) {
                controller.pauseSearch();
            }
        }
        cancelPairingTask();
    }

    @Override
    public void onDestroy() {
        // Stops pairing and muting first, then drops the pending timeout, and then unsubscribes so
        // no further events arrive after the current setup is cleared.
        super.onDestroy();
        cleanUp();
        handler.removeCallbacks(timeoutRunnable);
        controller.removeSubscriber(this);
        currentSetup = null;
    }

    /**
     * Replaces any running task, so at most one pairing task is referenced at a time.
     */
    private void startPairing(SpeakerSetupConfig entry) {
        cancelPairingTask();
        pairingTask = new PairingCounterTask(entry);
        pairingTask.execute();
    }

    /**
     * Advances the queue. When the queue is empty, it unsubscribes and posts the completion
     * runnable after 12000 ms. Setups that fail canDelete are skipped by recursion, so three
     * rejected setups in a row nest three calls before one is paired.
     */
    private void processNextSetup() {
        if (pendingSetups.isEmpty()) {
            debug(TAG, "Finished processing all pending setups");
            currentSetup = null;
            controller.removeSubscriber(this);
            // Schedule the completion runnable after 12 seconds
            scheduleNext(12000);
        } else {
            currentSetup = pendingSetups.remove(0);
            debug(TAG, "Process Rear Delete for [" + currentSetup.getGroupLabel() + "]");
            if (canDelete(currentSetup)) {
                startPairing(currentSetup);
            } else {
                debug(TAG, "Ignore Setup [" + currentSetup.getGroupLabel() + "] as it is not valid for setup");
                processNextSetup();
            }
        }
    }

    /**
     * Used on POWER_OFF. Unlike finishSetup, it never adds the setup back to the surround manager.
     */
    private void abortCurrentSetup() {
        cleanUp();
        handler.removeCallbacks(timeoutRunnable);
        processNextSetup();
    }

    @Override
    protected void onForegroundStarted() {
        // Only setups whose update status is UPDATE are queued. With none, processNextSetup
        // schedules completion at once.
        List<SpeakerSetupConfig> entries = controller.getSpeakerSetupConfigs();
        pendingSetups = new ArrayList<>();
        for (SpeakerSetupConfig setup : entries) {
            if (updateManager.getUpdateStatusFor(setup) == UpdateAvailability2.UPDATE) {
                pendingSetups.add(setup);
            }
        }
        surroundManager = SurroundSoundState.getInstance();
        controller.setSubscriber(this);
        processNextSetup();
    }

    @Override
    public void onEvent(ControllerEvent event, String setupId, ZoneId zoneId) {
        // Only rear channel zone events drive the delete itself. Events from other zones are used
        // only to notice device discovery or network changes.
        switch (zoneId) {
            case REAR_CHANNEL_ZONE:
                switch (event) {
                    // Pairing has succeeded. Send rear channel delete request
                    case STATE_PAIRED:
                        debug(TAG, "Paired successfully, Setup [" + currentSetup.getGroupLabel() + "]");
                        cancelPairingTask();
                        debug(TAG, "Request RCN Delete, Setup [" + currentSetup.getGroupLabel() + "]");
                        // resetAll is sent as the delete request. The 150000 ms timeout is cleared
                        // by finishSetup, abortCurrentSetup or onDestroy.
                        controller.resetAll();
                        // Schedule timeout in 2.5 minutes
                        handler.postDelayed(timeoutRunnable, 150000);
                        break;
                    case COMMUNICATION_LOST:
                    // A lost link may mean the rear devices are already back on the network. If
                    // all of them are found, the setup finishes as successful.
                    case STATE_UNPAIRED:
                        debug(TAG, "Communication Lost [" + event + "], Setup [" + currentSetup.getGroupLabel() + "]");
                        checkForRestoredRearDevices(currentSetup);
                        break;
                    case TAKEN_OVER_MCU:
                        debug(TAG, "MCU Take Over [" + event + "], Setup [" + currentSetup.getGroupLabel() + "]");
                        recordException2(new Throwable("Source switch during delete"));
                        break;
                    case TAKEN_OVER:
                        error(TAG, "Taken Over [" + event + "], Setup [" + currentSetup.getGroupLabel() + "]");
                        // The exception leaves onEvent without finishing the setup, so the queue
                        // does not advance here.
                        throw new IllegalStateException("Master while being deleted can't be taken over");
                    case POWER_OFF:
                        debug(TAG, "Device Connection Lost [" + event + "], Setup [" + currentSetup.getGroupLabel() + "]");
                        abortCurrentSetup();
                        break;
                    case STATE_REAR_CHANNEL_DELETE_SUCCEED:
                        debug(TAG, "RCN Delete Successful, Setup [" + currentSetup.getGroupLabel() + "]");
                        finishSetup(currentSetup, true);
                        break;
                    case STATE_REAR_CHANNEL_DELETE_FAILED:
                        debug(TAG, "RCN Delete Failed, Setup [" + currentSetup.getGroupLabel() + "]");
                        finishSetup(currentSetup, false);
                        break;
                }
                break;
            default:
                switch (event) {
                    case FOUND_DEVICES:
                    case NETWORK_HAS_CHANGED:
                        // Skipped when no setup is in progress or while the rear zone is still
                        // paired.
                        if (currentSetup != null && !controller.isZonePaired(REAR_CHANNEL_ZONE)) {
                            checkForRestoredRearDevices(currentSetup);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Returns false for setups with a settings change or device update in progress, and true for
     * any other setup.
     */
    private boolean canDelete(SpeakerSetupConfig setup) {
        boolean ret = false;

        if (AppSession.getInstance().isSettingsChangeInProgress(setup)) {
            debug(TAG, "Setup [" + setup.getGroupLabel() + "] is being edited");
        } else if (controller.isUpdateInProgressForDevice(setup)) {
            debug(TAG, "Setup [" + setup.getGroupLabel() + "] is being updated");
        } else {
            ret = true;
        }

        return ret;
    }

    private void scheduleNext(long delay) {
        handler.postDelayed(new RearDeleteCompleteRunnable(this), delay);
    }

    /**
     * Shared end point for a setup: it stops pairing and the timeout, re-adds the setup only on
     * success, and then advances the queue.
     */
    final void finishSetup(SpeakerSetupConfig setupConfig, boolean success) {
        cleanUp();
        handler.removeCallbacks(timeoutRunnable);
        if (success) {
            // Add the setup back into the surroundManager
            surroundManager.addSpeaker(setupConfig);
        }
        processNextSetup();
    }

    /**
     * Collects the group ids of every device on the Play-Fi source and lets RearDeviceChecker
     * compare them with the setup. Only a full match finishes the setup; otherwise nothing
     * happens.
     */
    private void checkForRestoredRearDevices(SpeakerSetupConfig entry) {
        // Collect the group ids of all Play-Fi devices
        List<String> deviceList = new ArrayList<>();
        for (DeviceGroup device : controller.getDevicesForSource(ChannelKind.PLAY_FI)) {
            deviceList.add(device.getGroupId());
        }

        if (RearDeviceChecker.containsAllRearDevices(deviceList, entry)) {
            debug(TAG, "checkForRestoredRearDevices - Rear devices have been restored");
            finishSetup(entry, true);
        }
    }

    @Override
    protected int getNotificationTextId() {
        return R.string.Disbanding_Surround_Setup;
    }

    private class PairingCounterTask extends PriorityTask<Void, Void, Void> {

        private SpeakerSetupConfig setup;

        PairingCounterTask(SpeakerSetupConfig entry) {
            this.setup = entry;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int threadCounter = 0;
            // Sends the command up to 10 times, one second apart, and stops at the first false
            // result. For example, true, true, false gives two counted sends and about 2 s of
            // sleep.
            while (!isCancelled() && threadCounter < 10) {
                boolean ret =
                        (boolean) controller.dispatchCommand(4000012, new Object[]{"de23hn2207d99r74hkp169a3fyz035h633t65o94", REAR_CHANNEL_ZONE});
                if (ret) {
                    debug(TAG, "PairingCounterTask - Command Thread Counter [" + threadCounter + "]");
                    threadCounter++;
                    SystemClock.sleep(1000);
                } else {
                    break;
                }
            }

            SystemClock.sleep(1500);
            if (isCancelled()) {
                return null;
            }

            try {
                // A GroupException is not fatal here, because the polling loop below decides the
                // outcome.
                controller.setDeviceSource(setup, ChannelKind.REAR_CHANNEL);
            } catch (DeviceGroup.GroupException e) {
                // Ignored; the pair counter below detects whether pairing succeeded
            }

            // Wait up to 25 seconds for pairing, or until cancellation.
            int pairCounter = 0;
            // Polls once per second for up to 25 s. When the rear zone reports paired, the task
            // cancels itself and the loop exits at the next check. With all ten commands accepted,
            // the worst-case sleep is 10 + 1.5 + 25 = 36.5 s.
            while (!isCancelled() && pairCounter < 25) {
                verbose(TAG, "PairingCounterTask - Pair Counter [" + pairCounter + "]");
                pairCounter++;
                SystemClock.sleep(1000);

                if (controller.isZonePaired(REAR_CHANNEL_ZONE)) {
                    debug(TAG, "Paired to device [" + setup.getGroupLabel() + "], Cancel PairingCounterTask");
                    cancel(true);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Treats reaching this point as a failed pairing: it cleans up, drops this task and
            // moves on to the next setup without re-adding this one.
            debug(TAG, "Pairing failed [" + this + "] for [" + setup.getGroupLabel() + "]");
            cleanUp();
            cancelPairingTask();
            processNextSetup();
        }
    }

}
