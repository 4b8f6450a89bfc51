/*
 * Base activity that keeps a screen in step with the PlayFi controller. While the activity is
 * resumed, a background thread posts an empty message every pollIntervalMs, and the handler runs
 * updateFromControllerState on the UI thread. Each poll reads the viewed zone's error, standby,
 * Wi-Fi-loss, reconnect, power, aux-input and take-over state, and turns it into a dialog, a toast
 * or finishing the activity. A non-launcher screen finishes with an integer result code that each
 * parent's onActivityResult passes up or, in the launcher, acts on, so a reset unwinds the back
 * stack to the launcher. zoneIndex and currentZone pick the zone that is read; they are set in
 * onCreate and by setCurrentlyViewedZone.
 */
package com.solrovia.playfi.sdk.controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The root screen calls markAsLauncherActivity. Result codes from other screens reach a parent
 * only if that parent started the screen for a result, as Android's result mechanism requires.
 */
public class PlayFiAppCompatActivity extends AppCompatActivity {

    /**
     * Handler that runs the controller-state update on the UI thread for each poll message.
     */
    private static class ActivityHandler extends Handler {
        /**
         * A weak reference means queued messages do not keep a destroyed activity reachable; if
         * the activity is gone, the message is dropped.
         */
        private final WeakReference<PlayFiAppCompatActivity> activityRef;
        private ActivityHandler(PlayFiAppCompatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message inputMessage) {
            PlayFiAppCompatActivity appCompatActivity = activityRef.get();
            if (appCompatActivity != null) {
                // The handler is built in onCreate with the no-argument Handler constructor, so
                // this runs on the UI thread's Looper and may touch views and dialogs.
                appCompatActivity.updateFromControllerState();
            }
        }
    }

    public PlayFiController controllerSdk;
    public ActivityHandler handler;

    /**
     * Created lazily by showReconnectingDialog2 and set back to null by hideReconnectingDialog2,
     * so null means no dialog exists.
     */
    private ProgressDialog reconnectDialog;

    private BroadcastReceiver receiver;
    private PollingThread pollingThread;
    /**
     * Together with the limit of more than 6 polls in updateFromControllerState, this gives about
     * seven seconds of pending sync before Wi-Fi is treated as lost.
     */
    private final int pollIntervalMs = 1000;

    /**
     * In the shown code these two flags are only written to and read back from the saved instance
     * state.
     */
    private boolean sentReconnect;
    private boolean restartingAudioPlayback;
    /**
     * Decides whether a reset finishes this screen with a result code (false) or is handled in
     * place (true).
     */
    private boolean launcherActivity = false;
    private boolean exitRequested;
    /**
     * While true, every poll returns early from updateFromControllerState. wifiLostCounter counts
     * consecutive polls in which a sync was still pending.
     */
    private boolean wifiLostPending;
    private int wifiLostCounter;


    //Multi-zone
    private int zoneIndex;
    private ZoneId currentZone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults to the first zone until a subclass calls setCurrentlyViewedZone.
        currentZone = ZoneId.ZONE_0;
        zoneIndex = 0;
        receiver = null;
        reconnectDialog = null;
        controllerSdk = PlayFiController.getInstance();

        super.onCreate(savedInstanceState);
        // The handler must exist before onResume starts polling, because sendPollMessage uses it
        // without a null check.
        handler = new ActivityHandler(this);
    }

    @Override
    protected void onDestroy() {
        if (reconnectDialog != null) {
            reconnectDialog.dismiss();
            reconnectDialog = null;
        }
        // stopPolling takes the same lock the loop holds while it sends, so once it returns no
        // further poll is sent. Removing callbacks then clears any message that is already queued.
        if (pollingThread != null) {
            pollingThread.stopPolling();
            pollingThread = null;
        }
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    //Posts a poll message to the handler once a second until stopped
    private class PollingThread extends Thread {
        /**
         * 1 while polling, 0 after stopPolling. It is read and written only under this thread
         * object's monitor.
         */
        int bPollingEnabled;
        public PollingThread() {
            synchronized (this) {
                bPollingEnabled = 1;
            }
        }
        public void stopPolling() {
            synchronized (this) {
                bPollingEnabled = 0;
            }
        }
        @Override
        public void run() {
            // The loop sleeps first, so the first poll comes about one interval after start. After
            // stopPolling, the thread exits at its next wake-up, up to one interval later.
            while (true) {
                try {
                    sleep(pollIntervalMs);

                }
                catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on to check the flag, so
                    // interrupting does not stop polling.
                    PlayFiLogger.logError("playfi", "PlayFiAppCompatActivity - Thread Interrupted" + e);
                }
                synchronized (this) {
                    if (bPollingEnabled == 0) break;
                    sendPollMessage();
                }
            }
        }
    }
    /**
     * The message carries no data; handleMessage ignores its contents and only reacts to its
     * arrival.
     */
    public void sendPollMessage() {
        // Send a "poll" message to the handler.
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);
    }

    /** To be overridden by subclasses.
     * If true, PlayFi SDK will not auto search when the activity is resumed.
     * If false (default), PlayFi SDK may auto search when the activity is resumed.
     *
     * @return boolean value
     */
    protected boolean isSearchOnResumeDisabled() {
        // Subclasses return true to keep onResume from calling pauseSearch when nothing is paired.
        return false;
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (pollingThread != null) {
            pollingThread.stopPolling();
            pollingThread = null;
        }
        handler.removeCallbacksAndMessages(null);
        // Search is stopped only when no zone is paired and Wi-Fi is not connected; otherwise it
        // is left running.
        if ((controllerSdk.getNumberOfPairedZones() == 0) && (!controllerSdk.isWifiConnected())) {
            PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "onPause() - stopSearchingForPlayFiDevices()");
            controllerSdk.stopSearchingForDevices2();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys match onSaveInstanceState. A key that was never written reads as false, so the
        // dialog comes back only if it was showing and the zone is still reconnecting.
        boolean bShowReconnectingDialog = savedInstanceState.getBoolean("isAttemptingToReconnectDialogShowing");
        sentReconnect = savedInstanceState.getBoolean("mbSentReconnect");
        restartingAudioPlayback = savedInstanceState.getBoolean("mbAttemptingToRestartAudioPlayback");

        if (bShowReconnectingDialog && PlayFiSingleton.getInstance().isZoneReconnecting(zoneIndex)) {
            showReconnectingDialog2();
        }
    }

    @Override
    protected void onResume() {
        // onPause sets this field to null, so each resume creates a fresh thread; a Thread object
        // cannot be started twice.
        if (pollingThread == null) {
            pollingThread = new PollingThread();
            pollingThread.start();
        }

        super.onResume();

        // A paused flag set by resetSdkScreen while away is turned into the Wi-Fi-lost flow: a
        // pending check plus the reconnect dialog.
        if (PlayFiSingleton.getInstance().isPaused()) {
            handleWifiLost();

        }
        // All five conditions must hold: no paired zone, a max volume of 0, Wi-Fi connected, no
        // search running, and the subclass has not disabled search on resume.
        if ((controllerSdk.getNumberOfPairedZones() == 0) && (controllerSdk.getMaxVolume() == 0) &&
                (controllerSdk.isWifiConnected()) && (!PlayFiSingleton.getInstance().isSearching()) &&
                (!isSearchOnResumeDisabled())) {

            PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "onResume() - startSearchingForPlayFiDevices()");
            controllerSdk.pauseSearch();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The dialog key is written only when a dialog object exists; otherwise
        // onRestoreInstanceState reads false for it.
        if (reconnectDialog != null) {
            savedInstanceState.putBoolean("isAttemptingToReconnectDialogShowing", reconnectDialog.isShowing());
        }
        savedInstanceState.putBoolean("mbSentReconnect", sentReconnect);
        savedInstanceState.putBoolean("mbAttemptingToRestartAudioPlayback", restartingAudioPlayback);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

    }

    public void resetSdkScreen() {

        // Sets the singleton's paused flag. The next onResume sees it through isPaused and calls
        // handleWifiLost.
        PlayFiSingleton.getInstance().setPaused();

    }

    @Deprecated
    public void resetUIBackToMainMenu2() {
        PlayFiLogger.logInfo("PlayFiAppCompatActivity", getLocalClassName() + " - resetUIBackToMainMenu() - !thisActivityIsTheLauncherActivity(): " + !isLauncherActivity());
        if (!isLauncherActivity()) {
            PlayFiLogger.logInfo("PlayFiAppCompatActivity", "Finishing from resetUIBackToMainMenu with result: RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE");
            // 667 is the code that onActivityResult in a non-launcher parent maps back to this
            // method, so each screen finishes in turn until the launcher, where this method does
            // nothing.
            this.setResult(667);
            this.finishWithMessage("resetUIBackToMainMenu - " + "RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE");

        }
    }

    /**
     * A non-launcher finishes with 676. The launcher instead clears the viewed zone's stored error
     * through applyZoneState, so the next poll's error check passes.
     */
    public void resetUIBackToMainMenuAndShowErrorDialog2() {
        if (!isLauncherActivity()) {
            this.setResult(676);
            this.finishWithMessage("resetUIBackToMainMenuAndShowErrorDialog - " + "RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");

        } else {
            applyZoneState(PlayFiSingleton.getInstance().getZoneError(zoneIndex), currentZone);
        }

    }

    /**
     * A non-launcher finishes with 669, which parents forward. The launcher calls
     * showWifiLostDialog2 directly.
     */
    public void resetUIBackToMainMenuAndShowWifiLostDialog() {
        if (!isLauncherActivity()) {
            this.setResult(669);
            this.finishWithMessage("resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog - " + "RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE");
        } else {
            PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "showWifiLostDialog() - resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog");
            showWifiLostDialog2();
        }
    }

    public void showWifiLostDialog2() {
        // Only consumes the zone's announce-pending flag and clears the paused flag set by
        // resetSdkScreen.
        PlayFiSingleton.getInstance().consumeAnnouncePending(zoneIndex);
        PlayFiSingleton.getInstance().clearPaused();
    }

    /**
     * A non-launcher finishes with 670. The launcher calls resetSdkScreen, which sets the paused
     * flag.
     */
    public void resetUIBackToMainMenuAndShowInternetLostDialog() {

        if (!isLauncherActivity()) {
            this.setResult(670);
            this.finishWithMessage("resetUIBackToMainMenuAndShowInternetConnectionLostDialog - " + "RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE");
        } else {
            resetSdkScreen();
        }

    }

    @Override
    public void onActivityResult(int nRequestCode, int nResult, Intent data) {
        // A non-launcher forwards 666, 667, 669 and 673 to 676 by finishing again with the same or
        // equivalent code. The launcher acts only on 666 (full exit), 669 and 676, and other codes
        // are ignored. Example: a grandchild finishes with 669, its non-launcher parent reruns
        // resetUIBackToMainMenuAndShowWifiLostDialog and finishes with 669, and the launcher then
        // calls showWifiLostDialog2.
        if (!launcherActivity) {
            if (nResult == 666) {
                finishWithExitResult();
            } else if (nResult == 667) {
                resetUIBackToMainMenu2();
            } else if (nResult == 669) {
                resetUIBackToMainMenuAndShowWifiLostDialog();
            } else if (nResult == 674) {
                setResult(674);
                this.finishWithMessage("onActivityResult - " + "RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE");
            } else if (nResult == 675) {
                setResult(675);
                this.finishWithMessage("onActivityResult - " + "RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE");
            } else if (nResult == 676) {
                setResult(676);
                this.finishWithMessage("onActivityResult - " + "RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");
            } else if (nResult == 673) {
                setResult(673);
                this.finishWithMessage("onActivityResult - " + "RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE");
            }
        }
        else {
            if (nResult == 666) {
                this.exitApplication();
            } else if (nResult == 669) {
                PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "showWifiLostDialog() - resultCode");
                showWifiLostDialog2();
            } else if (nResult == 676) {
                applyZoneState(PlayFiSingleton.getInstance().getZoneError(zoneIndex), currentZone);
            }
        }
    }
    /**
     * Hook for subclasses. It runs only at the end of a poll that took no early return (zone
     * error, standby, pending Wi-Fi check or a null primary device).
     */
    public void onControllerUpdated() {

    }
    /**
     * The order sets priority: a zone error, then standby, then a pending Wi-Fi check each return
     * at once, so the reconnect dialog, connection messages and onControllerUpdated are skipped on
     * those polls.
     */
    private void updateFromControllerState() {
        if (PlayFiSingleton.getInstance().getZoneError(zoneIndex) != ErrorType.NO_ERROR) {
            handleControllerError();
            return;
        }

        if (PlayFiSingleton.getInstance().isInStandby()) {
            handleConnectionLost();
            return;
        }

        if (wifiLostPending) {
            // Once no sync is pending, the check ends without treating Wi-Fi as lost. Each poll
            // that still finds a sync pending adds one to the counter.
            if (!PlayFiSingleton.getInstance().isSyncPending()) {
                wifiLostPending = false;
                wifiLostCounter = 0;
            } else {
                wifiLostCounter++;
            }

            // The counter starts at 0 in handleWifiLost, so the seventh consecutive poll with a
            // sync still pending makes it 7, which passes this test and triggers the full
            // Wi-Fi-lost handling.
            if (wifiLostCounter > 6) {
                wifiLostPending = false;
                wifiLostCounter = 0;
                handleWifiWasActuallyLost2();
            }

            return;
        }

        // first is read as a Boolean flag and second as a reason string. Only a TRUE flag leads to
        // any handling.
        Pair message = PlayFiSingleton.getInstance().takeConnectedDevice(zoneIndex);

        // Runs on every poll, so the dialog follows the zone's reconnecting state within one
        // interval.
        if (PlayFiSingleton.getInstance().isZoneReconnecting(zoneIndex)) {
            showReconnectingDialog2();
        } else {
            hideReconnectingDialog2();
        }

        if (message.first != null && (Boolean) message.first) {

            boolean bHandled = true;
            if (message.second != null) {
                String reason = (String) message.second;
                // "mcu" and "remoteclose" have their own hooks. Any other reason, or a null one,
                // goes to handleUnknownState. By default all three call resetUIBackToMainMenu2.
                switch (reason) {
                    case "mcu":
                        handleMcuState();
                        break;
                    case "remoteclose":
                        handleRemoteCloseRequest();
                        break;
                    default:
                        bHandled = false;
                        break;
                }
            } else {
                bHandled = false;
            }
            if (!bHandled) handleUnknownState();
        }

        // A power transition mutes the zone and resets to the main menu.
        if (PlayFiSingleton.getInstance().hasPowerTransition(zoneIndex)) {
            handlePowerTransitionOfPrimaryDevice2();
        }

        if (controllerSdk.isZonePaired(currentZone)) {
            DeviceGroup currentPrimaryDevice = controllerSdk.getZoneDevice(currentZone);
            if (currentPrimaryDevice == null) {
                PlayFiLogger.logError("PlayFiAppCompatActivity: ", "an error occured! mControllerSdk.getPrimaryDevice()==null!");
                return;
            }
            // Aux input on the primary device is acted on only when its role is SPEAKER. The
            // handler resets the UI through handleDevicesLost2.
            if (controllerSdk.isAuxiliaryPluggedIntoDevice(currentPrimaryDevice) && DeviceType2.SPEAKER == currentPrimaryDevice.getSpeakerRole()) {
                handleAuxPluggedIntoSpeaker(currentPrimaryDevice);
            }

            List<DeviceGroup> groups = controllerSdk.getDevicesForZone(currentZone);
            int size = (groups != null) ? groups.size() : 0;

            // Devices whose group id equals the primary's (ignoring case) are skipped. For every
            // other device in the zone, a SPEAKER with aux plugged in gets the attached message,
            // which repeats on every poll while that holds.
            for (int i = 0; i < size; i++) {
                DeviceGroup speaker = groups.get(i);
                if (controllerSdk != null) {

                    if (speaker != null && currentPrimaryDevice != null) {
                        String speakerMasterGroupId = currentPrimaryDevice.getGroupId();
                        String speakerGroupId = speaker.getGroupId();
                        if (speakerMasterGroupId != null && speakerGroupId != null && speakerMasterGroupId.equalsIgnoreCase(speakerGroupId)) {
                            continue;
                        }
                    }

                    if (speaker != null && controllerSdk.isDeviceInZone(speaker, currentZone)) {
                        if (controllerSdk.isAuxiliaryPluggedIntoDevice(speaker) && DeviceType2.SPEAKER == speaker.getSpeakerRole())
                            showSpeakerAttachedMessage(speaker);
                    }
                } else {
                    if (controllerSdk == null)
                        PlayFiLogger.logError("PlayFiAppCompatActivity: ", "an error occured! mControllerSdk==null!");
                }
            }

            PrimaryDeviceState deviceState = controllerSdk.getZoneState(currentZone);
            // A lost primary resets the UI only while the zone is reconnecting, auto-reconnect is
            // enabled and the controller reports no devices at all.
            if (PrimaryDeviceState.PRIMARY_PLAYFI_DEVICE_LOST == deviceState) {
                if (PlayFiSingleton.getInstance().isZoneReconnecting(zoneIndex) && PlayFiSingleton.getInstance().isAutoReconnectEnabled()) {
                    if (!controllerSdk.hasDevices()) {
                        PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "handleDevicesLost() - PRIMARY_PLAYFI_DEVICE_LOST");
                        handleDevicesLost2();
                    }
                }

            } else if (PrimaryDeviceState.WIFI_LOST_OR_ACCESS_POINT_CHANGED == deviceState) {
                // This starts the pending window, so the following polls return early until the
                // sync clears or seven polls pass.
                handleWifiLost();
            }
        } else {
            // With no zone paired and no reconnect in progress, the dialog is hidden. A pending
            // announce is consumed once and leads to the devices-lost reset.
            if (!PlayFiSingleton.getInstance().isZoneReconnecting(zoneIndex)) {
                hideReconnectingDialog2();
                if (!controllerSdk.isZonePaired(currentZone)) {
                    if (PlayFiSingleton.getInstance().consumeAnnouncePending(zoneIndex)) {
                        PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "handleDevicesLost() - reconnectFailedOnDeviceLost");
                        handleDevicesLost2();
                    }
                }
            }
        }

        // A non-null name means another controller took over a speaker, and it is shown as a long
        // toast.
        String speakerName = PlayFiSingleton.getInstance().takePendingSpeakerName(zoneIndex);
        if (speakerName != null) {
            showTakeOverMessage(speakerName);
        }

        onControllerUpdated();
    }

    /**
     * Same split as resetUIBackToMainMenuAndShowErrorDialog2: finish with a code, or clear the
     * error in place in the launcher.
     */
    private void handleControllerError() {
        if (!isLauncherActivity()) {
            resetUIBackToMainMenuAndShowErrorDialog2();
        }
        else {
            applyZoneState(PlayFiSingleton.getInstance().getZoneError(zoneIndex), currentZone);
        }
    }

    /**
     * The launcher only sets the paused flag, which the next onResume turns into the Wi-Fi-lost
     * flow.
     */
    private void handleConnectionLost() {
        if (!isLauncherActivity()) {
            resetUIBackToMainMenuAndShowInternetLostDialog();
        }
        else {
            resetSdkScreen();
        }
    }

    public void onExitApplication() {

    }

    public void exitApplication() {
        // The flag is set before shutdown so subclasses can query isExitRequested from
        // onExitApplication.
        exitRequested = true;

        controllerSdk.shutdown();
        onExitApplication();
        finishWithExitResult();
    }

    public boolean isExitRequested() {
        return exitRequested;
    }

    public void finishWithExitResult() {
        // 666 makes each non-launcher parent finish with 666 as well, and makes the launcher call
        // exitApplication.
        this.setResult(666);
        this.finishWithMessage("exitApplication - " + "EXIT_APPLICATION_INTENT_RESULT_VALUE");
    }

    protected void logFinishReason(String reason) {
        PlayFiLogger.logInfo("PlayFiAppCompatActivity", "Finishing due to [" + reason + "] this [" + this + "]");
    }

    /**
     * Final so that every finish goes through logFinishReason, which subclasses may override.
     */
    public final void finishWithMessage(String reason) {
        logFinishReason(reason);
        finish();
    }

    /**
     * Resets the UI back to the main menu.
     */
    protected void handleDevicesLost2() {
        resetUIBackToMainMenu2();
    }

    protected void handlePowerTransitionOfPrimaryDevice2() {
        // Mutes the viewed zone. When no zone is left paired it calls pauseSearch, then resets to
        // the main menu.
        controllerSdk.muteZone(currentZone);
        if (controllerSdk.getNumberOfPairedZones() == 0) {
            PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "handlePowerTransitionOfPrimaryDevice() - startSearchingForPlayFiDevices()");
            controllerSdk.pauseSearch();
        }
        resetUIBackToMainMenu2();
    }

    public boolean isTakeOverActive() {
        return PlayFiSingleton.getInstance().isPaused();
    }

    public void handleWifiWasActuallyLost2() {
        // Indices 0 to 6 go through zoneFromIndex. Index 6 falls to the default, so ZONE_0 is
        // muted twice and every zone from the mapping is covered.
        for (int i = 0; i < 7; i++) {
            controllerSdk.muteZone(zoneFromIndex(i));
        }

        PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "handleWifiWasActuallyLost() - startSearchingForPlayFiDevices()");
        controllerSdk.pauseSearch();
        if (!isLauncherActivity()) {
            resetUIBackToMainMenuAndShowWifiLostDialog();
        } else {
            PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "showWifiLostDialog() - handleWifiWasActuallyLost");
            showWifiLostDialog2();
        }
    }

    public ZoneId zoneFromIndex(int index) {
        // The local variable shadows the field of the same name, so this method never changes the
        // activity's zoneIndex.
        ZoneId zoneIndex = ZoneId.ZONE_0;
        switch (index) {
            // 0 to 5 map to the listed zones. Any other value, such as -1 or 6, yields ZONE_0.
            case 5:
                zoneIndex = ZoneId.REAR_CHANNEL_ZONE;
                break;
            case 4:
                zoneIndex = ZoneId.REDISTRIBUTION_ZONE;
                break;
            case 3:
                zoneIndex = ZoneId.ZONE_3;
                break;
            case 2:
                zoneIndex = ZoneId.ZONE_2;
                break;
            case 1:
                zoneIndex = ZoneId.ZONE_1;
                break;
            case 0:
            default:
                zoneIndex = ZoneId.ZONE_0;
                break;
        }
        return zoneIndex;
    }

    protected void handleRemoteCloseRequest() {
        resetUIBackToMainMenu2();
    }

    protected void handleUnknownState() {
        resetUIBackToMainMenu2();
    }

    protected void handleMcuState() {
        resetUIBackToMainMenu2();
    }

    public void handleWifiLost() {
        // Resetting the counter restarts the roughly seven-poll window even if a check is already
        // pending.
        wifiLostPending = true;
        wifiLostCounter = 0;
        PlayFiSingleton.getInstance().setWifiLost(true);

        showReconnectingDialog2();
    }

    protected void showReconnectingDialog2() {
        // Runs on each poll while reconnecting, so the dialog is built once and show is called
        // repeatedly.
        PlayFiLogger.logVerbose("ReconnectionThread" + zoneIndex, "PlayFiAppCompatActivity: " + getLocalClassName() + " - showReconnectingDialog()");

        if (reconnectDialog == null) {
            try {
                reconnectDialog = new ProgressDialog(this);
                reconnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                // The value from getMaxSpeakers is used as a string resource id. -1 means none was
                // supplied, so fallback text is shown instead.
                if (PlayFiSingleton.getInstance().getMaxSpeakers() != -1) {
                    reconnectDialog.setMessage(this.getResources().getText(PlayFiSingleton.getInstance().getMaxSpeakers()));
                } else {
                    reconnectDialog.setMessage("Error: Please provide resource for pleaseWaitReconnectingStringId in PlayFiControllerSDK.initializeSDK");
                }
                reconnectDialog.setCancelable(false);
            } catch (Exception e) {
                PlayFiLogger.logError("PlayFiAppCompatActivity: ", "Error trying to show the dialog. Error == " + e);
            }
        }

        // Exceptions from show, including a null dialog after a failed build, are logged and
        // swallowed, so a poll never throws from here.
        try {
            reconnectDialog.show();
        } catch (Exception e) {
            PlayFiLogger.logError("PlayFiAppCompatActivity: ", "Error trying to show the dialog. Error == " + e);
            PlayFiLogger.logWarning("PlayFiAppCompatActivity: ", "Error trying to show the dialog. Error == " + e);
            PlayFiLogger.logInfo("PlayFiAppCompatActivity: ", "Error trying to show the dialog. Error == " + e);
            PlayFiLogger.logVerbose("PlayFiAppCompatActivity: ", "Error trying to show the dialog. Error == " + e);
        }
    }

    protected void hideReconnectingDialog2() {
        if (reconnectDialog != null) {
            try {
                if (reconnectDialog.isShowing()) {
                    PlayFiLogger.logVerbose("ReconnectionThread", "PlayFiAppCompatActivity: " + getLocalClassName() + " - hideReconnectingDialog()");
                }
                // The dialog is dismissed and dropped even when it is not showing, so the next
                // show builds a fresh one. It is also set to null on failure.
                reconnectDialog.dismiss();
                reconnectDialog = null;
            } catch (Exception e) {
                reconnectDialog = null;
                PlayFiLogger.logError("PlayFiAppCompatActivity: ", "Error trying to hide the dialog. Error == " + e);
            }
        }
    }
    protected boolean isLauncherActivity() {
        return launcherActivity;
    }
    protected void markAsLauncherActivity() {
        // Clears any earlier exit request and switches resets to in-place handling.
        exitRequested = false;
        launcherActivity = true;
    }

    protected void showTakeOverMessage(String name) {
        String strMessage;
        // getPairedCount is used as a string resource id, and the speaker name comes first in the
        // message.
        if (PlayFiSingleton.getInstance().getPairedCount() != -1) {
            strMessage = name + " " + this.getResources().getText(PlayFiSingleton.getInstance().getPairedCount());
        } else {
            strMessage = "Error: Please provide resource for takeOverMessageStringId in PlayFiControllerSDK.initializeSDK";
        }

        Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_LONG).show();
    }

    protected void applySetting(PlayFiSession session) {
        // Applies the session to the viewed zone's volume; applyDeviceSettings applies it to that
        // zone's source.
        controllerSdk.setZoneVolumeValue(currentZone, session);
    }

    protected void applyDeviceSettings(PlayFiSession session) {
        controllerSdk.setZoneSource(currentZone, session);
    }

    protected void showSpeakerAttachedMessage(DeviceGroup devices) {
        // Sends a command for this device to the viewed zone, then shows a short toast built from
        // the resource id returned by getAttemptingCount and the group label.
        controllerSdk.dispatchCommand(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", devices, currentZone);

        String strMessage;
        if (PlayFiSingleton.getInstance().getAttemptingCount() != -1) {
            strMessage = this.getResources().getString(PlayFiSingleton.getInstance().getAttemptingCount()) + " " + devices.getGroupLabel();
        } else {
            strMessage = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
        }
        Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast, mutes the viewed zone and calls pauseSearch when no zone remains paired. It
     * then resets through handleDevicesLost2.
     */
    protected void handleAuxPluggedIntoSpeaker(DeviceGroup devices) {
        String strMessage;
        if (PlayFiSingleton.getInstance().getAttemptingCount() != -1) {
            strMessage = this.getResources().getString(PlayFiSingleton.getInstance().getAttemptingCount()) + " " + devices.getGroupLabel();
        } else {
            strMessage = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
        }
        Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();

        controllerSdk.muteZone(currentZone);
        if (controllerSdk.getNumberOfPairedZones() == 0) {
            PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "handlePrimaryAuxiliaryPluggedIntoSpeaker() - startSearchingForPlayFiDevices()");
            controllerSdk.pauseSearch();
        }

        PlayFiLogger.logVerbose("PlayFiAppCompatActivity", "handleDevicesLost() - handlePrimaryAuxiliaryPluggedIntoSpeaker");
        handleDevicesLost2();
    }

    public void applyZoneState(ErrorType errorType, ZoneId zone) {
        // Resets the stored error for the zone's index, found through the controller's
        // getZoneIndex.
        PlayFiSingleton.getInstance().resetZoneError(PlayFiController.getInstance().getZoneIndex(zone));
    }

    public void setCurrentlyViewedZone(ZoneId zone) {
        // Keeps currentZone and zoneIndex in step. Polls read the singleton by zoneIndex and the
        // controller by currentZone.
        currentZone = zone;
        zoneIndex = PlayFiController.getInstance().getZoneIndex(zone);
        PlayFiLogger.logWarning("MultiZone", "PlayFiAppCompatActivity: " + getLocalClassName() + " - setCurrentlyViewedZone : " + zoneIndex);
    }
}
