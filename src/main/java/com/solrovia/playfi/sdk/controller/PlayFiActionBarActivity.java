/*
 * Deprecated base activity that watches PlayFi SDK state once per second and drives the UI from
 * it. A background thread posts a message every second while the activity is resumed, and the
 * handler runs checkConnectionState on the main thread. That check reacts to errors, standby,
 * reconnects, auxiliary input and Bluetooth takeovers with dialogs, toasts, zone clearing or
 * finishing. Each reset finishes a non-launcher activity with a result code, and onActivityResult
 * forwards the code, so a reset unwinds the back stack to the launcher. Subclasses hook in through
 * onSdkStateChecked, onExitStarted, onPairedDeviceConnected and onSdkError.
 */
package com.solrovia.playfi.sdk.controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.List;

@Deprecated
public class PlayFiActionBarActivity extends AppCompatActivity {


    private BroadcastReceiver broadcastReceiver;
    private final int POLL_INTERVAL = 1000;
    /**
     * Created in onResume only when null, then stopped and cleared in onPause and onDestroy, so at
     * most one poller runs for a resumed activity.
     */
    private ReconnectThread reconnectThread;

    // Posts a state check to the UI handler once per second until stopped.
    private class ReconnectThread extends Thread {
        /**
         * 1 while polling and 0 after stopThread; it is read and written only under the thread
         * object's lock.
         */
        int running;

        public ReconnectThread() {
            synchronized (this) {
                this.running = 1;
            }
        }

        public void stopThread() {
            synchronized (this) {
                this.running = 0;
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    PlayFiLogger.logError("playfi", "PlayFiActionBarActivity - Thread Interrupted" + e);
                }
                // The flag is checked after the sleep, so a stop can take up to a second to end
                // the thread. The message is posted under the same lock, so none posts after a stop.
                synchronized (this) {
                    if (this.running == 0) {
                        return;
                    }
                    PlayFiActionBarActivity.this.postUpdateMessage();
                }
            }
        }
    }

    /**
     * Created in onCreate on the main thread, so messages posted from the poller are handled on
     * that thread.
     */
    public UiHandler uiHandler;
    /**
     * Kept in step with zoneIndex: onCreate sets ZONE_0 and 0, and zoneForIndex(0) also gives
     * ZONE_0. Controller calls take the zone id and singleton calls take the index.
     */
    private ZoneId currentlyViewedZone;
    /**
     * This flag and attemptingToRestartAudioPlayback are carried across recreation through the
     * saved instance state.
     */
    private boolean sentReconnect = false;
    private boolean exitRequested = false;
    private boolean attemptingToRestartAudioPlayback = false;
    private int zoneIndex;
    /**
     * Counts consecutive polls that found a sync still pending while reconnecting; it is reset to
     * 0 by startReconnecting and when the sync clears.
     */
    private int reconnectCheckCount;
    /**
     * Built lazily by showReconnectingDialog and set back to null on dismissal, so null means no
     * dialog exists yet.
     */
    private ProgressDialog reconnectingDialog;
    /**
     * While true, each check only tracks the pending sync and returns before the remaining checks.
     */
    private boolean reconnecting = false;
    public PlayFiController controllerSdk;

    /**
     * Runs once per poll on the main thread. Checks go in priority order, and a zone error,
     * standby or an active reconnect each return early. When none applies, it updates the dialog,
     * handles auxiliary input and Bluetooth on the viewed zone, and shows any pending takeover
     * toast. Only this full pass reaches the onSdkStateChecked hook.
     */
    private void checkConnectionState() {
        if (PlayFiSingleton.getInstance().getZoneError(this.zoneIndex) != ErrorType.NO_ERROR) {
            handleSdkError();
            return;
        }
        if (PlayFiSingleton.getInstance().isInStandby()) {
            handleInternetConnectionLost();
            return;
        }
        // Reconnect timeout: startReconnecting sets the count to 0, and each poll with a sync
        // still pending adds one. On the seventh such poll the count is 7, which is greater than
        // 6, so after roughly seven seconds every zone is reset. A cleared sync resets the count.
        if (this.reconnecting) {
            if (!PlayFiSingleton.getInstance().isSyncPending()) {
                this.reconnecting = false;
                this.reconnectCheckCount = 0;
            } else {
                this.reconnectCheckCount++;
            }
            if (this.reconnectCheckCount > 6) {
                this.reconnecting = false;
                this.reconnectCheckCount = 0;
                resetAllZones();
            }
            return;
        }
        // Reads the first element of the returned pair as a Boolean before the dialog is updated,
        // and acts on it only after the dialog state is settled.
        boolean resetAfterDisconnect = (Boolean) PlayFiSingleton.getInstance().takeConnectedDevice(this.zoneIndex).first;
        if (PlayFiSingleton.getInstance().isZoneReconnecting(this.zoneIndex)) {
            showReconnectingDialog();
        } else {
            hideReconnectingDialog();
        }
        if (resetAfterDisconnect) {
            resetUiAfterDisconnect();
        }
        if (PlayFiSingleton.getInstance().hasPowerTransition(this.zoneIndex)) {
            resetZoneAndUi();
        }
        // Paired zone: first handles a primary speaker with auxiliary input, then secondary
        // devices with auxiliary input, then the zone's connection state.
        if (this.controllerSdk.isZonePaired(this.currentlyViewedZone)) {
            if (this.controllerSdk.isAuxiliaryPluggedIntoDevice(this.controllerSdk.getZoneDevice(this.currentlyViewedZone))
                    && DeviceType2.SPEAKER == this.controllerSdk.getZoneDevice(this.currentlyViewedZone).getSpeakerRole()) {
                String string2;
                // The singleton's value is used as a string resource id, and -1 means none was
                // supplied, so the fallback text is shown instead.
                if (PlayFiSingleton.getInstance().getAttemptingCount() != -1) {
                    String string3 = getResources().getString(PlayFiSingleton.getInstance().getAttemptingCount());
                    string2 = string3 + " " + this.controllerSdk.getZoneDevice(this.currentlyViewedZone).getGroupLabel();
                } else {
                    string2 = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
                }
                Toast.makeText(getApplicationContext(), string2, Toast.LENGTH_SHORT).show();
                // Stops searching only when this clear left no paired zone at all.
                this.controllerSdk.clearZone(this.currentlyViewedZone);
                if (this.controllerSdk.getNumberOfPairedZones() == 0) {
                    this.controllerSdk.pauseSearch();
                }
                resetUi();
            }
            // A null device list gives size 0 and skips the loop.
            List<DeviceGroup> zoneDevices = this.controllerSdk.getDevicesForZone(this.currentlyViewedZone);
            int size = zoneDevices != null ? zoneDevices.size() : 0;
            for (int index = 0; index < size; index++) {
                DeviceGroup deviceGroup = zoneDevices.get(index);
                if (this.controllerSdk != null) {
                    DeviceGroup primaryDevice = this.controllerSdk.getZoneDevice(this.currentlyViewedZone);
                    if (primaryDevice != null && deviceGroup != null) {
                        String primaryId = primaryDevice.getGroupId();
                        String deviceId = deviceGroup.getGroupId();
                        // Skips the primary device, found by a case-insensitive match on group
                        // ids, because the block above already handled it.
                        if (primaryId != null && deviceId != null && primaryId.equalsIgnoreCase(deviceId)) {
                            continue;
                        }
                    }
                    if (deviceGroup != null && this.controllerSdk.isDeviceInZone(deviceGroup, this.currentlyViewedZone)
                            && this.controllerSdk.isAuxiliaryPluggedIntoDevice(deviceGroup) && DeviceType2.SPEAKER == deviceGroup.getSpeakerRole()) {
                        // Only secondary devices in the zone that have auxiliary input and the
                        // SPEAKER role reach this command, and each one also gets a toast.
                        this.controllerSdk.dispatchCommand(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", deviceGroup, this.currentlyViewedZone);
                        String string2;
                        if (PlayFiSingleton.getInstance().getAttemptingCount() != -1) {
                            String string4 = getResources().getString(PlayFiSingleton.getInstance().getAttemptingCount());
                            string2 = string4 + " " + deviceGroup.getGroupLabel();
                        } else {
                            string2 = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
                        }
                        Toast.makeText(getApplicationContext(), string2, Toast.LENGTH_SHORT).show();
                    }
                } else if (this.controllerSdk == null) {
                    PlayFiLogger.logError("PlayFiActionBarActivity: ", "an error occured! mControllerSdk==null!");
                } else if (this.controllerSdk.getZoneDevice(this.currentlyViewedZone) == null) {
                    PlayFiLogger.logError("PlayFiActionBarActivity: ", "an error occured! mControllerSdk.getPrimaryDevice()==null!");
                } else if (this.controllerSdk.getZoneDevice(this.currentlyViewedZone).getGroupId() == null) {
                    PlayFiLogger.logError("PlayFiActionBarActivity: ", "an error occured! mControllerSdk.getPrimaryDevice().getId()==null!");
                }
            }
            // The zone state picks exactly one branch. A lost primary only resets the UI during an
            // enabled auto-reconnect with an inactive zone, and a lost or changed Wi-Fi starts
            // reconnecting.
            PrimaryDeviceState primaryDeviceState = this.controllerSdk.getZoneState(this.currentlyViewedZone);
            if (PrimaryDeviceState.PRIMARY_PLAYFI_DEVICE_LOST == primaryDeviceState) {
                if (PlayFiSingleton.getInstance().isZoneReconnecting(this.zoneIndex)
                        && PlayFiSingleton.getInstance().isAutoReconnectEnabled()
                        && !this.controllerSdk.isZoneActive(this.currentlyViewedZone)) {
                    resetUi();
                }
            } else if (PrimaryDeviceState.WIFI_LOST_OR_ACCESS_POINT_CHANGED == primaryDeviceState) {
                startReconnecting();
            } else if (this.controllerSdk.isZonePaired(this.currentlyViewedZone)) {
                DeviceGroup primaryDevice = this.controllerSdk.getZoneDevice(this.currentlyViewedZone);
                // Bluetooth takeover checks run only when the singleton has not disabled them.
                if (primaryDevice != null && !PlayFiSingleton.getInstance().isBluetoothCheckDisabled()) {
                    // A primary on Bluetooth to another device clears the zone and resets the UI.
                    // One on Bluetooth to the paired device clears it and calls the
                    // onPairedDeviceConnected hook instead.
                    if (this.controllerSdk.getDeviceZoneStatus(primaryDevice, this.currentlyViewedZone) == PairingState.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE) {
                        PlayFiLogger.logError("PlayFiActionBarActivity", "PlayFiActionBarActivity - CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE");
                        this.controllerSdk.clearZone(this.currentlyViewedZone);
                        if (this.controllerSdk.getNumberOfPairedZones() == 0) {
                            this.controllerSdk.pauseSearch();
                        }
                        resetUiAfterDisconnect();
                    } else if (this.controllerSdk.getDeviceZoneStatus(primaryDevice, this.currentlyViewedZone) == PairingState.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE) {
                        PlayFiLogger.logError("PlayFiActionBarActivity", "PlayFiActionBarActivity - CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE");
                        this.controllerSdk.clearZone(this.currentlyViewedZone);
                        if (this.controllerSdk.getNumberOfPairedZones() == 0) {
                            this.controllerSdk.pauseSearch();
                        }
                        onPairedDeviceConnected();
                    }
                    // Secondary pass: every non-primary device in the zone that is on Bluetooth
                    // gets the controller command and a long toast.
                    List<DeviceGroup> devices = this.controllerSdk.getDevicesForZone(this.currentlyViewedZone);
                    if (devices != null && devices.size() > 0) {
                        for (DeviceGroup deviceGroup2 : devices) {
                            if (deviceGroup2 != null && !deviceGroup2.getGroupId().contentEquals(primaryDevice.getGroupId())) {
                                if (this.controllerSdk.isDeviceInZone(deviceGroup2, this.currentlyViewedZone)) {
                                    PlayFiLogger.logVerbose("bluetooth-playfi", deviceGroup2.getGroupLabel() + " mControllerSdk.deviceAvailability( primaryDevice, mCurrentlyViewedZoneEnum ): " + this.controllerSdk.getDeviceZoneStatus(primaryDevice, this.currentlyViewedZone));
                                }
                                // Because && binds tighter than ||, a device is skipped when it is
                                // on neither Bluetooth state or is not in the zone.
                                if (this.controllerSdk.getDeviceZoneStatus(deviceGroup2, this.currentlyViewedZone) != PairingState.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE
                                        && this.controllerSdk.getDeviceZoneStatus(deviceGroup2, this.currentlyViewedZone) != PairingState.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE
                                        || !this.controllerSdk.isDeviceInZone(deviceGroup2, this.currentlyViewedZone)) {
                                    continue;
                                }
                                this.controllerSdk.dispatchCommand(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", deviceGroup2, this.currentlyViewedZone);
                                String string;
                                // Same -1 rule: the value is a text resource id, and -1 selects
                                // the fallback message.
                                if (PlayFiSingleton.getInstance().getPairedCount() != -1) {
                                    string = deviceGroup2.getGroupLabel() + " " + getResources().getText(PlayFiSingleton.getInstance().getPairedCount()).toString();
                                } else {
                                    string = "Error: Please provide resource for takeOverMessageStringId in PlayFiControllerSDK.initializeSDK";
                                }
                                Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if (primaryDevice != null) {
                    this.controllerSdk.getDeviceZoneStatus(primaryDevice, this.currentlyViewedZone);
                    PairingState availableToPairOrLink = PairingState.AVAILABLE_TO_PAIR_OR_LINK;
                }
            }
        } else if (!PlayFiSingleton.getInstance().isZoneReconnecting(this.zoneIndex)) {
            hideReconnectingDialog();
            if (!this.controllerSdk.isZonePaired(this.currentlyViewedZone)
                    && PlayFiSingleton.getInstance().consumeAnnouncePending(this.zoneIndex)) {
                resetUi();
            }
        }
        // Runs on every full pass, so any speaker name the singleton hands back is announced with
        // a long toast.
        String takeOverDeviceName = PlayFiSingleton.getInstance().takePendingSpeakerName(this.zoneIndex);
        if (takeOverDeviceName != null) {
            String message;
            if (PlayFiSingleton.getInstance().getPairedCount() != -1) {
                message = takeOverDeviceName + " " + getResources().getText(PlayFiSingleton.getInstance().getPairedCount()).toString();
            } else {
                message = "Error: Please provide resource for takeOverMessageStringId in PlayFiControllerSDK.initializeSDK";
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
        // Subclass hook, reached only when no early return was taken above.
        onSdkStateChecked();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive. A
     * message that arrives after the activity has been collected is dropped.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<PlayFiActionBarActivity> activityRef;

        private UiHandler(PlayFiActionBarActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayFiActionBarActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.checkConnectionState();
            }
        }
    }

    /**
     * A non-launcher activity finishes with the error result code; the launcher hands the zone
     * error to onSdkError, which resets it.
     */
    private void handleSdkError() {
        if (!isLauncherActivity()) {
            resetUIBackToMainMenuAndShowErrorDialog();
        } else {
            onSdkError(PlayFiSingleton.getInstance().getZoneError(this.zoneIndex));
        }
    }

    /**
     * A non-launcher activity finishes with the internet-lost code; the launcher marks the
     * singleton as paused.
     */
    private void handleInternetConnectionLost() {
        if (!isLauncherActivity()) {
            resetUIBackToMainMenuAndShowInternetLostDialog();
        } else {
            showLauncherScreen();
        }
    }

    /**
     * Dismisses the dialog and drops the reference, so the next show builds a new one. Any
     * exception thrown while dismissing is swallowed.
     */
    private void hideReconnectingDialog() {
        if (this.reconnectingDialog != null) {
            try {
                if (this.reconnectingDialog.isShowing()) {
                    PlayFiLogger.logVerbose("ReconnectionThread", "PlayFiActionBarActivity: " + getLocalClassName() + " - hideReconnectingDialog()");
                }
                this.reconnectingDialog.dismiss();
                this.reconnectingDialog = null;
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Builds the spinner dialog once, not cancelable by the user, with its message taken from a
     * resource id (-1 selects fallback text). It calls show() on every invocation, including when
     * the dialog already exists.
     */
    private void showReconnectingDialog() {
        PlayFiLogger.logVerbose("ReconnectionThread" + this.zoneIndex, "PlayFiActionBarActivity: " + getLocalClassName() + " - showReconnectingDialog()");
        if (this.reconnectingDialog == null) {
            try {
                this.reconnectingDialog = new ProgressDialog(this);
                this.reconnectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                if (PlayFiSingleton.getInstance().getMaxSpeakers() != -1) {
                    this.reconnectingDialog.setMessage(getResources().getText(PlayFiSingleton.getInstance().getMaxSpeakers()));
                } else {
                    this.reconnectingDialog.setMessage("Error: Please provide resource for pleaseWaitReconnectingStringId in PlayFiControllerSDK.initializeSDK");
                }
                this.reconnectingDialog.setCancelable(false);
            } catch (Exception e2) {
                PlayFiLogger.logError("PlayFiActionBarActivity: ", "Error trying to show the dialog. Error == " + e2);
            }
        }
        // Errors from show() are logged at every level and otherwise ignored.
        try {
            this.reconnectingDialog.show();
        } catch (Exception e3) {
            PlayFiLogger.logError("PlayFiActionBarActivity: ", "Error trying to show the dialog. Error == " + e3);
            PlayFiLogger.logWarning("PlayFiActionBarActivity: ", "Error trying to show the dialog. Error == " + e3);
            PlayFiLogger.logInfo("PlayFiActionBarActivity: ", "Error trying to show the dialog. Error == " + e3);
            PlayFiLogger.logVerbose("PlayFiActionBarActivity: ", "Error trying to show the dialog. Error == " + e3);
        }
    }

    /**
     * Sets the flag, shuts the controller down, runs the hook, then finishes with the exit code,
     * in that order.
     */
    public void exitApplication() {
        this.exitRequested = true;
        this.controllerSdk.shutdown();
        onExitStarted();
        setExitResultAndFinish();
    }

    public void setExitResultAndFinish() {
        // Result 666 is the exit code; onActivityResult in each parent repeats it, so the whole
        // stack finishes.
        setResult(666);
        finishWithReason("exitApplication - EXIT_APPLICATION_INTENT_RESULT_VALUE");
    }

    protected void resetUi() {
        resetUIBackToMainMenu();
    }

    protected void resetZoneAndUi() {
        this.controllerSdk.clearZone(this.currentlyViewedZone);
        if (this.controllerSdk.getNumberOfPairedZones() == 0) {
            this.controllerSdk.pauseSearch();
        }
        resetUIBackToMainMenu();
    }

    protected void resetUiAfterDisconnect() {
        resetUIBackToMainMenu();
    }

    /**
     * Empty hook called at the end of each full state check.
     */
    public void onSdkStateChecked() {
    }

    public void onExitStarted() {
    }

    /**
     * Called from the poller thread; the handler hands the message to the main thread.
     */
    public void postUpdateMessage() {
        Message message = this.uiHandler.obtainMessage();
        this.uiHandler.sendMessage(message);
    }

    /**
     * Marks both this activity and the singleton's zone as reconnecting and starts the count from
     * 0 before showing the dialog.
     */
    public void startReconnecting() {
        this.reconnecting = true;
        this.reconnectCheckCount = 0;
        PlayFiSingleton.getInstance().setReconnecting(true, this.zoneIndex);
        showReconnectingDialog();
    }

    /**
     * Loops indexes 0 to 6; zoneForIndex maps 6 to its default, ZONE_0, so ZONE_0 is cleared
     * twice. Search is paused unconditionally afterwards.
     */
    public void resetAllZones() {
        for (int i = 0; i < 7; i++) {
            this.controllerSdk.clearZone(zoneForIndex(i));
        }
        this.controllerSdk.pauseSearch();
        if (!isLauncherActivity()) {
            resetUIBackToMainMenuAndShowWifiLostDialog();
        } else {
            showMainScreen();
        }
    }

    /**
     * Finishing with 667 makes each non-launcher parent call this method again from
     * onActivityResult, which unwinds the stack to the launcher. On the launcher it does nothing.
     */
    public void resetUIBackToMainMenu() {
        PlayFiLogger.logInfo("temp3", "PlayFiActionBarActivity - " + getLocalClassName() + " - resetUIBackToMainMenu() - !thisActivityIsTheLauncherActivity(): " + !isLauncherActivity());
        if (!isLauncherActivity()) {
            PlayFiLogger.logInfo("temp3", "Finishing from resetUIBackToMainMenu with result: RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE");
            setResult(667);
            finishWithReason("resetUIBackToMainMenu - RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE");
        }
    }

    protected void onPairedDeviceConnected() {
    }

    /**
     * Result 676 is forwarded by non-launcher parents; the launcher passes the zone error to
     * onSdkError.
     */
    public void resetUIBackToMainMenuAndShowErrorDialog() {
        if (!isLauncherActivity()) {
            setResult(676);
            finishWithReason("resetUIBackToMainMenuAndShowErrorDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");
            return;
        }
        onSdkError(PlayFiSingleton.getInstance().getZoneError(this.zoneIndex));
    }

    /**
     * Result 670 ends this activity only; onActivityResult has no case for 670.
     */
    public void resetUIBackToMainMenuAndShowInternetLostDialog() {
        if (!isLauncherActivity()) {
            setResult(670);
            finishWithReason("resetUIBackToMainMenuAndShowInternetConnectionLostDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE");
            return;
        }
        showLauncherScreen();
    }

    /**
     * Result 669 is forwarded by non-launcher parents; the launcher clears the paused flag.
     */
    public void resetUIBackToMainMenuAndShowWifiLostDialog() {
        if (!isLauncherActivity()) {
            setResult(669);
            finishWithReason("resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE");
            return;
        }
        showMainScreen();
    }

    /**
     * Called with a null session from dispatchKeyEvent when the volume-down key is released.
     */
    protected void volumeDown(PlayFiSession devices) {
        this.controllerSdk.setZoneVolumeValue(this.currentlyViewedZone, devices);
    }

    /**
     * Called with a null session from dispatchKeyEvent when the volume-up key is released.
     */
    protected void volumeUp(PlayFiSession devices) {
        this.controllerSdk.setZoneSource(this.currentlyViewedZone, devices);
    }

    /**
     * Marks the singleton as paused, which makes the next onResume start reconnecting.
     */
    public void showLauncherScreen() {
        PlayFiSingleton.getInstance().setPaused();
    }

    protected void logFinish(String message) {
        PlayFiLogger.logInfo("temp3", "Finishing due to [" + message + "] this [" + this + "]");
    }

    /**
     * Logs the reason before finishing, so every finish path leaves a log line.
     */
    protected final void finishWithReason(String message) {
        logFinish(message);
        finish();
    }

    /**
     * Clears the paused flag set by showLauncherScreen.
     */
    public void showMainScreen() {
        PlayFiSingleton.getInstance().clearPaused();
    }

    /**
     * Not assigned anywhere in this class. Methods branch on isLauncherActivity() rather than on
     * this field.
     */
    private boolean launcherActivity = false;

    public boolean isLauncherActivity() {
        return this.launcherActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.currentlyViewedZone = ZoneId.ZONE_0;
        this.zoneIndex = 0;
        this.broadcastReceiver = null;
        this.reconnectingDialog = null;
        this.controllerSdk = PlayFiController.getInstance();
        super.onCreate(savedInstanceState);
        this.uiHandler = new UiHandler(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    volumeDown((PlayFiSession) null);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    volumeUp((PlayFiSession) null);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onDestroy() {
        if (this.reconnectingDialog != null) {
            this.reconnectingDialog.dismiss();
            this.reconnectingDialog = null;
        }
        if (this.reconnectThread != null) {
            this.reconnectThread.stopThread();
            this.reconnectThread = null;
        }
        this.uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.reconnectThread != null) {
            this.reconnectThread.stopThread();
            this.reconnectThread = null;
        }
        this.uiHandler.removeCallbacksAndMessages(null);
        if (this.controllerSdk.getNumberOfPairedZones() == 0 && !!PlayFiSingleton.getInstance().isSearching()) {
            this.controllerSdk.stopSearchingForDevices2();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        boolean dialogWasShowing = savedInstanceState.getBoolean("isAttemptingToReconnectDialogShowing");
        this.sentReconnect = savedInstanceState.getBoolean("mbSentReconnect");
        this.attemptingToRestartAudioPlayback = savedInstanceState.getBoolean("mbAttemptingToRestartAudioPlayback");
        if (dialogWasShowing && PlayFiSingleton.getInstance().isZoneReconnecting(this.zoneIndex)) {
            showReconnectingDialog();
        }
    }

    @Override
    protected void onResume() {
        if (this.reconnectThread == null) {
            this.reconnectThread = new ReconnectThread();
            this.reconnectThread.start();
        }
        super.onResume();
        if (PlayFiSingleton.getInstance().isPaused()) {
            startReconnecting();
        }
        if (this.controllerSdk.getNumberOfPairedZones() == 0 && !PlayFiSingleton.getInstance().isSearching() && !PlayFiSingleton.getInstance().isInStandby()) {
            this.controllerSdk.pauseSearch();
        }
    }

    /**
     * Base handling only clears the zone's error, so the next poll passes the error check again.
     */
    public void onSdkError(ErrorType errorType) {
        PlayFiSingleton.getInstance().resetZoneError(this.zoneIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.reconnectingDialog != null) {
            outState.putBoolean("isAttemptingToReconnectDialogShowing", this.reconnectingDialog.isShowing());
        }
        outState.putBoolean("mbSentReconnect", this.sentReconnect);
        outState.putBoolean("mbAttemptingToRestartAudioPlayback", this.attemptingToRestartAudioPlayback);
        super.onSaveInstanceState(outState);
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

    /**
     * Maps index 0 to 3 to ZONE_0 to ZONE_3, 4 to the redistribution zone and 5 to the rear
     * channel zone. Any other index, such as 6 or -1, gives ZONE_0.
     */
    public ZoneId zoneForIndex(int index) {
        ZoneId zoneId = ZoneId.ZONE_0;
        switch (index) {
            case 0:
                return ZoneId.ZONE_0;
            case 1:
                return ZoneId.ZONE_1;
            case 2:
                return ZoneId.ZONE_2;
            case 3:
                return ZoneId.ZONE_3;
            case 4:
                return ZoneId.REDISTRIBUTION_ZONE;
            case 5:
                return ZoneId.REAR_CHANNEL_ZONE;
            default:
                return zoneId;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isLauncherActivity()) {
            if (resultCode == 666) {
                setExitResultAndFinish();
            } else if (resultCode == 667) {
                resetUIBackToMainMenu();
            } else if (resultCode == 669) {
                resetUIBackToMainMenuAndShowWifiLostDialog();
            } else if (resultCode == 674) {
                setResult(674);
                finishWithReason("onActivityResult - RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE");
            } else if (resultCode == 675) {
                setResult(675);
                finishWithReason("onActivityResult - RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE");
            } else if (resultCode == 676) {
                setResult(676);
                finishWithReason("onActivityResult - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");
            } else if (resultCode == 673) {
                setResult(673);
                finishWithReason("onActivityResult - RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE");
            }
        } else if (resultCode == 666) {
            exitApplication();
        } else if (resultCode == 669) {
            showMainScreen();
        } else if (resultCode == 676) {
            onSdkError(PlayFiSingleton.getInstance().getZoneError(this.zoneIndex));
        }
    }
}
