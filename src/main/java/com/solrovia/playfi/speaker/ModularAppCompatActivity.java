/*
 * Base Play-Fi activity that turns controller and speaker events into alert dialogs and keeps them
 * across activity recreation. Each dialog has its own field: a show method dismisses any earlier
 * instance, then builds, stores and shows a new one, while the enable-Wi-Fi dialog is instead
 * built once and reused. onSaveInstanceState records which dialogs are showing, together with the
 * update flags and the power-transition speaker name. onRestoreInstanceState reads them back and
 * re-shows at most one dialog, and intent extras take a similar path through checkExtras after
 * onPostCreate. onDestroy dismisses and clears all eight dialog fields, and many callbacks only
 * log, leaving subclasses to react through the empty hook methods.
 */
package com.solrovia.playfi.speaker;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayFiPlayerAppCompatActivity;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("Registered")
public class ModularAppCompatActivity extends PlayFiPlayerAppCompatActivity {

    /**
     * Speaker name shown at the start of the power-transition message. showPowerTransitionDialog
     * refills it from the zone's group label only when no name is provided. It survives recreation
     * through the saved state, where an empty value falls back to the PlayFi string.
     */
    private String primaryNameForPowerTransition;
    /**
     * True for MANDATORY_UPDATE or RECOVERY_UPDATE, as set by setCurrentUpdateType. It picks the
     * stop-update dialog's title and message and turns its negative button into Close App. It is
     * saved and restored across recreation.
     */
    boolean mandatoryUpdate;
    /**
     * True for the two no-longer-supported availabilities. On its own it changes only the
     * stop-update dialog's negative button label, from Home to Close App.
     */
    boolean obsoleteUpdate;

    // Dialogs
    private AlertDialog wifiLostDialog;
    private AlertDialog connectionLostDialog;
    private AlertDialog primaryRemoteClosedDialog;
    private AlertDialog powerTransitionDialog;
    private AlertDialog bluetoothTakeoverDialog;
    private AlertDialog externalInputDialog;
    private AlertDialog stopUpdateDialog;
    private AlertDialog enableWifiDialog;

    @Override
    public void onExitApplication() {
        Logger.closeLogFile();
    }

    /**
     * Like several overrides below, this one only logs: the event is acknowledged, but this class
     * shows nothing for it.
     */
    @Override
    protected void handleDevicesLost2() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "handleDevicesLost()");
    }

    @Override
    protected void handlePowerTransitionOfPrimaryDevice2() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "handlePowerTransitionOfPrimaryDevice()");
    }

    @Override
    protected void handleAuxPluggedIntoSpeaker(DeviceGroup deviceGroup) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "handlePrimaryAuxiliaryPluggedIntoSpeaker()");
    }

    @Override
    protected void handleUnknownState() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "handlePrimaryDeviceWasTakenOver()");
    }

    @Override
    protected void handleMcuState() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "handlePrimarySourceSwitch()");
    }


    @Override
    protected void onCloseApplicationFromBackground() {
        Logger.verbose("ModularUI - ModularAppCompatActivity", "onCloseApplicationFromBackground() - startSearchingForPlayFiDevices()");
        controllerSdk.pauseSearch();
    }

    /**
     * Shows the Power Transition dialog
     */
    protected void showPowerTransitionDialogByName(boolean nameProvided) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "showPowerTransitionDialog(boolean), nameProvided: " + nameProvided);

        // Uses the session's current zone. With nameProvided true the stored speaker name is
        // reused; with false it is looked up again from that zone.
        showPowerTransitionDialog(nameProvided, AppSession.getInstance().getCurrentZone());
    }

    /**
     * This routine will be called when the primary device is talking to us, but its linked to a device taking Bluetooth from it.
     */
    protected void showBluetoothTakeoverDialogForZone(ZoneId zone) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "showPrimaryDeviceWasTakenOverByOurBluetoothDialog()");

        // Dismissing and dropping the earlier dialog first keeps at most one takeover dialog on
        // screen when the event repeats.
        if (bluetoothTakeoverDialog != null) {
            bluetoothTakeoverDialog.dismiss();
            bluetoothTakeoverDialog = null;
        }

        DeviceGroup deviceGroup = controllerSdk.getZoneDevice(zone);
        // If the controller has no group for the zone, the message starts with this generic label
        // instead of the group label. The label and the localized text are joined with one space
        // into a plain string.
        String deviceName = "Play-Fi"; //Use generic name just incase we for some reason do not find device
        if (deviceGroup != null) {
            deviceName = deviceGroup.getGroupLabel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Communication_Lost);
        builder.setMessage(deviceName + " " + getResources().getText(R.string.is_now_streaming_Bluetooth_audio));
        // Not cancelable, so the back key and outside touches do not cancel it; OK, which has no
        // listener, is the only button.
        builder.setCancelable(false);
        builder.setOnKeyListener(new ModularActivityKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, null);

        bluetoothTakeoverDialog = builder.create();
        bluetoothTakeoverDialog.show();
    }

    @Override
    public void resetUIBackToMainMenuAndShowErrorDialog2() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "resetUIBackToMainMenuAndShowErrorDialog()");
    }

    /**
     * Shows the Wi-Fi Lost dialog
     */
    public void showWifiLostDialogForZone(ZoneId zone) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "showWifiLostDialog(PlayFiZoneEnum): " + zone);

        // Only the redistribution zone gets a blocking dialog. For any other zone the loss is
        // reported by a toast and the zone is torn down at once.
        if (zone == ZoneId.REDISTRIBUTION_ZONE) {
            if (wifiLostDialog != null) {
                wifiLostDialog.dismiss();
                wifiLostDialog = null;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.warning_icon_yellow);
            builder.setTitle(R.string.Communication_Lost);
            builder.setMessage(R.string.Communication_with_the_primary_PlayFi_device_was_lost);
            builder.setCancelable(false);
            builder.setOnKeyListener(new ModularActivityDismissKeyListener(this));
            builder.setPositiveButton(android.R.string.ok, null);

            wifiLostDialog = builder.create();
            wifiLostDialog.show();
        } else {
            //Send general Toast
            Toast.makeText(getApplicationContext(), R.string.Communication_Lost, Toast.LENGTH_SHORT).show();
            // Calls the superclass version directly, because this class's own showWifiLostDialog2
            // routes back into this method and calling it would recurse.
            super.showWifiLostDialog2();

            // Unpairing happens before subclasses are told through onZoneRemovedHook. The
            // redistribution branch above does neither step.
            controllerSdk.unpair(zone);
            onZoneRemovedHook(zone);
        }
    }

    @Override
    public void resetUIBackToMainMenuAndShowInternetLostDialog() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "resetUIBackToMainMenuAndShowInternetConnectionLostDialog()");
    }

    @Override
    public void resetUIBackToMainMenuAndShowWifiLostDialog() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog()");
    }

    @Override
    protected void showReconnectingDialog2() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "showReconnectingDialog()");
    }

    /**
     * Shows the Wi-Fi Lost dialog
     */
    @Override
    public void showWifiLostDialog2() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "showWifiLostDialog()");

        // Uses the session's current zone, so the redistribution check in
        // showWifiLostDialogForZone decides between a dialog and a toast.
        showWifiLostDialogForZone(AppSession.getInstance().getCurrentZone());
    }


    @Override
    protected void updateFromControllerState() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "onCloseApplication()");

        // Every call ends the application through exitApplication; no controller state is read
        // here.
        exitApplication();
    }

    /**
     * Reads the current update type and sets the mandatory and obsolete update flags from it
     */
    protected void setCurrentUpdateType() {
        //Check if this is a mandatory update
        UpdateAvailability2 updateType = UpdateManager.getInstance().getUpdateAvailability((DeviceGroup) null);
        // The availability is requested with a null device group. Example: RECOVERY_UPDATE gives
        // mandatoryUpdate true and obsoleteUpdate false; any value outside the four listed here
        // leaves both flags false.
        mandatoryUpdate = updateType == UpdateAvailability2.MANDATORY_UPDATE || updateType == UpdateAvailability2.RECOVERY_UPDATE;
        obsoleteUpdate = updateType == UpdateAvailability2.NO_LONGER_SUPPORTED || updateType == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY;
        Logger.verbose("ModularUI - ModularAppCompatActivity", "setCurrentUpdateType() - updateType: " + updateType + ", mbMandatoryUpdate: " + mandatoryUpdate + ", mbObsoleteUpdate: " + obsoleteUpdate);
    }

    @Override
    protected void onDestroy() {
        // The dismissals run after super.onDestroy. Each one is guarded by a null check, so fields
        // never created are skipped, and each field is cleared so nothing keeps a reference to the
        // destroyed activity's dialogs.
        super.onDestroy();

        if (wifiLostDialog != null) {
            wifiLostDialog.dismiss();
            wifiLostDialog = null;
        }
        if (connectionLostDialog != null) {
            connectionLostDialog.dismiss();
            connectionLostDialog = null;
        }
        if (primaryRemoteClosedDialog != null) {
            primaryRemoteClosedDialog.dismiss();
            primaryRemoteClosedDialog = null;
        }
        if (powerTransitionDialog != null) {
            powerTransitionDialog.dismiss();
            powerTransitionDialog = null;
        }
        if (bluetoothTakeoverDialog != null) {
            bluetoothTakeoverDialog.dismiss();
            bluetoothTakeoverDialog = null;
        }
        if (externalInputDialog != null) {
            externalInputDialog.dismiss();
            externalInputDialog = null;
        }

        //manually remove the dialog in order to dismiss it
        if (stopUpdateDialog != null) {
            stopUpdateDialog.dismiss();
            stopUpdateDialog = null;
        }

        if (enableWifiDialog != null) {
            enableWifiDialog.dismiss();
            enableWifiDialog = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle instanceState) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "onPostCreate");
        super.onPostCreate(instanceState);

        // Extras are read only after super.onPostCreate. An intent without extras yields null and
        // skips checkExtras entirely.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            checkExtras(extras);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle instanceState) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "onRestoreInstanceState()");
        super.onRestoreInstanceState(instanceState);

        // Restoring the name lets a re-shown power-transition dialog, which is called with
        // nameProvided true, reuse it instead of looking up the zone again.
        primaryNameForPowerTransition = instanceState.getString("primary_name_for_power_transition");
        //Set this to be PlayFi, just in case we don't have a name
        if (StringUtils.isEmpty(primaryNameForPowerTransition)) {
            primaryNameForPowerTransition = getString(R.string.PlayFi);
        }

        // Missing keys default to false, so a state saved before a dialog existed restores no
        // dialog.
        mandatoryUpdate = instanceState.getBoolean("mandatory_update", false);
        obsoleteUpdate = instanceState.getBoolean("obsolete_update", false);

        //Dialogs that were showing when the state was saved
        boolean showWifiLostDialog = instanceState.getBoolean("wifi_lost_dialog_showing", false);
        boolean showPowerTransitionDialog = instanceState.getBoolean("power_transition_dialog_showing", false);
        boolean showPrimaryRemoteClosedDialog = instanceState.getBoolean("primary_remote_closed_showing", false);
        boolean showPrimaryWasTakenByBluetoothDialog = instanceState.getBoolean("primary_taken_bluetooth_dialog_showing", false);
        boolean showExternalInputDialog = instanceState.getBoolean("external_input_dialog_showing", false);
        boolean showStopUpdate = instanceState.getBoolean("stop_update_dialog_showing", false);
        boolean showEnableWifiDialog = instanceState.getBoolean("enable_wifi_dialog_showing", false);

        // Only the first true flag in this order is re-shown: Wi-Fi lost, remote closed, Bluetooth
        // takeover, power transition, external input, stop update, enable Wi-Fi. Example: with
        // both remote closed and stop update saved as showing, only the remote-closed dialog comes
        // back.
        if (showWifiLostDialog) {
            showWifiLostDialog2();
        } else if (showPrimaryRemoteClosedDialog) {
            showPrimaryRemoteClosedDialog();
        } else if (showPrimaryWasTakenByBluetoothDialog) {
            showBluetoothTakeoverDialogForCurrentZone();
        } else if (showPowerTransitionDialog) {
            showPowerTransitionDialogByName(true);
        } else if (showExternalInputDialog) {
            showExternalInputDialog();
        } else if (showStopUpdate) {
            showStopUpdateDialog();
        } else if (showEnableWifiDialog) {
            showEnableWifiDialog();
        }
    }

    @Override
    protected void onResume() {
        // The SDK keeps no pending zone, so the pending-zone hook is not called here.
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "onSaveInstanceState()");
        super.onSaveInstanceState(savedInstanceState);

        // The name and both update flags are written every time, even when null or false, so a
        // restore always finds them.
        savedInstanceState.putString("primary_name_for_power_transition", primaryNameForPowerTransition);

        savedInstanceState.putBoolean("mandatory_update", mandatoryUpdate);
        savedInstanceState.putBoolean("obsolete_update", obsoleteUpdate);

        //Dialogs that we are showing
        if (wifiLostDialog != null) {
            // Each dialog flag is written only when its field exists, and then as its current
            // isShowing value, so a dialog that was closed is saved as false. No flag is written
            // for connectionLostDialog.
            savedInstanceState.putBoolean("wifi_lost_dialog_showing", wifiLostDialog.isShowing());
        }
        if (primaryRemoteClosedDialog != null) {
            savedInstanceState.putBoolean("primary_remote_closed_showing", primaryRemoteClosedDialog.isShowing());
        }
        if (bluetoothTakeoverDialog != null) {
            savedInstanceState.putBoolean("primary_taken_bluetooth_dialog_showing", bluetoothTakeoverDialog.isShowing());
        }
        if (powerTransitionDialog != null) {
            savedInstanceState.putBoolean("power_transition_dialog_showing", powerTransitionDialog.isShowing());
        }
        if (externalInputDialog != null) {
            savedInstanceState.putBoolean("external_input_dialog_showing", externalInputDialog.isShowing());
        }
        if (stopUpdateDialog != null) {
            savedInstanceState.putBoolean("stop_update_dialog_showing", stopUpdateDialog.isShowing());
        }
        if (enableWifiDialog != null) {
            savedInstanceState.putBoolean("enable_wifi_dialog_showing", enableWifiDialog.isShowing());
        }
    }


    protected final void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run after a layout containing R.id.toolbar has been set. Otherwise findViewById
        // gives null and this throws at once, instead of a later failure inside
        // setSupportActionBar.
        if (toolbar == null) {
            throw new IllegalArgumentException("toolbar is not declared in this layout");
        }

        toolbar.setLogoDescription("acme");
        setSupportActionBar(toolbar);
    }


    protected void showEnableWifiDialog() {
        //the dialog is created once and reused
        if (enableWifiDialog == null) {
            // Not cancelable. The WiFi Settings button goes to WifiSettingsClickListener, and
            // Cancel has no listener, so it only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.warning_icon_yellow);
            builder.setTitle(R.string.Connect_Wifi);
            builder.setMessage(R.string.WiFi_must_be_enabled_and_connected_to_use);
            builder.setCancelable(false);
            builder.setOnKeyListener(new SearchKeyDismissListener(this));
            builder.setPositiveButton(R.string.WiFi_Settings, new WifiSettingsClickListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);

            enableWifiDialog = builder.create();
        }
        // Because the instance is kept, a second call re-shows the same dialog instead of stacking
        // another one; only onDestroy clears it.
        enableWifiDialog.show();
    }

    public void showExternalInputDialog() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "showExternalInputDialog()");

        //In case someone clicks twice really fast, lets remove the dialog ref, then recreate it
        if (externalInputDialog != null) {
            externalInputDialog.dismiss(); //manually remove the dialog in order to dismiss it
            externalInputDialog = null;
        }

        // setCancelable(true), unlike the Wi-Fi-lost, Bluetooth-takeover, remote-closed,
        // power-transition and enable-Wi-Fi dialogs, all of which set false.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Source_Switched);
        builder.setMessage(R.string.The_primary_speakers_audio_has_been_switched_to_another_source);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyFilterListener(this));
        builder.setPositiveButton(android.R.string.ok, null);

        externalInputDialog = builder.create();
        externalInputDialog.show();
    }

    /**
     * This routine will be called when the primary device is talking to us, but its linked to a device taking Bluetooth from it.
     */
    protected void showBluetoothTakeoverDialogForCurrentZone() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "showPrimaryDeviceWasTakenOverByOurBluetoothDialog()");

        showBluetoothTakeoverDialogForZone(AppSession.getInstance().getCurrentZone());
    }

    public void showPrimaryRemoteClosedDialog() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "showPrimaryRemoteClosedDialog()");

        //this is required in case the orientation changes before we press ok
        if (primaryRemoteClosedDialog != null) {
            primaryRemoteClosedDialog.dismiss(); //manually remove the dialog in order to dismiss it
            primaryRemoteClosedDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.warning_icon_blue);
        builder.setTitle(R.string.Zone_Closed);
        builder.setMessage(R.string.Zone_Has_Been_Closed_By_Another_User);
        builder.setCancelable(false);
        builder.setOnKeyListener(new ModularActivityBackKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, null);


        primaryRemoteClosedDialog = builder.create();
        primaryRemoteClosedDialog.show();
    }

    /**
     * Show Stop Update dialog.
     */
    protected void showStopUpdateDialog() {
        Logger.debug("ModularUI - ModularAppCompatActivity", "showStopUpdateDialog()");

        //this is required in case the orientation changes before we press ok
        if (stopUpdateDialog != null) {
            stopUpdateDialog.dismiss(); //manually remove the dialog in order to dismiss it
            stopUpdateDialog = null;
        }

        Logger.verbose("ModularUI - ModularAppCompatActivity", "mbMandatoryUpdate: " + mandatoryUpdate + ", mbObsoleteUpdate: " + obsoleteUpdate);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.warning_icon_blue);

        // The title depends only on mandatoryUpdate, and only a mandatory update adds the verbose
        // message. Otherwise the dialog shows just the question title.
        if (mandatoryUpdate) {
            builder.setTitle(R.string.Stop_Update_And_Close_App);
            builder.setMessage(R.string.Stop_Update_Verbose);
        } else {
            builder.setTitle(R.string.Stop_Update_Question);
        }

        builder.setOnKeyListener(new ActivityKeyFilterListener(this));
        //mandatory or obsolete updates close the app, otherwise go home
        builder.setNegativeButton((mandatoryUpdate || obsoleteUpdate) ? R.string.Close_App : R.string.Home, new ActivityDialogClickListener(this));
        // Cancel sits on the positive button and only closes the dialog; the stop action is on the
        // negative button, through ActivityDialogClickListener. Example: mandatoryUpdate false and
        // obsoleteUpdate true give the question title and a Close App button.
        builder.setPositiveButton(android.R.string.cancel, null);

        stopUpdateDialog = builder.create();
        if (stopUpdateDialog != null) {
            stopUpdateDialog.show();
        }
    }

    protected void onDeviceNameHook(String primaryDeviceName) {
        //Do Nothing by default
    }


    protected void checkExtras(Bundle extras) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "checkExtras");

        // Each known extra is read and then removed from the intent, so a recreated activity does
        // not act on it again. The booleans already read still decide which dialog appears.
        boolean showConnectionLost = extras.getBoolean("theConnectionWasLost", false);
        if (showConnectionLost) {
            Logger.debug("ModularUI - ModularAppCompatActivity", "checkExtras - PlayFiApplicationConstants.SHOW_CONNECTION_LOST_INTENT_EXTRA_STRING");
            //Remove the extra to prevent a device rotation or an activity recreation to process this
            getIntent().removeExtra("theConnectionWasLost");
        }

        boolean showPowerTransition = extras.getBoolean("thePrimaryDevicePowerTransition", false);
        if (showPowerTransition) {
            Logger.debug("ModularUI - ModularAppCompatActivity", "checkExtras - PlayFiApplicationConstants.SHOW_PRIMARY_DEVICE_POWER_TRANSITION_EXTRA_STRING");

            getIntent().removeExtra("thePrimaryDevicePowerTransition");
        }

        boolean showRemoteClosed = extras.getBoolean("thePrimaryDeviceWasRemoteClosed", false);
        if (showRemoteClosed) {
            Logger.debug("ModularUI - ModularAppCompatActivity", "checkExtras - PlayFiApplicationConstants.SHOW_PRIMARY_DEVICE_REMOTE_CLOSED_INTENT_EXTRA_STRING");

            getIntent().removeExtra("thePrimaryDeviceWasRemoteClosed");
        }

        boolean showTakenByBluetooth = extras.getBoolean("thePrimaryWasTakenByOurBluetooth", false);
        if (showTakenByBluetooth) {
            Logger.debug("ModularUI - ModularAppCompatActivity", "checkExtras - PlayFiApplicationConstants.SHOW_PRIMARY_DEVICE_TAKEN_BY_OUR_BLUETOOTH_INTENT_EXTRA_STRING");
            getIntent().removeExtra("thePrimaryWasTakenByOurBluetooth");
        }

        boolean showTakenByExternalInput = extras.getBoolean("thePrimaryDeviceWasTakenByExternalInput", false);
        if (showTakenByExternalInput) {
            Logger.debug("ModularUI - ModularAppCompatActivity", "checkExtras - PlayFiApplicationConstants.SHOW_PRIMARY_DEVICE_EXTERNAL_INPUT_EXTRA_STRING");
            getIntent().removeExtra("thePrimaryDeviceWasTakenByExternalInput");
        }

        // At most one dialog is shown, in this priority: connection lost, remote closed, Bluetooth
        // takeover, power transition, external input. Power transition passes false, so the
        // speaker name is looked up from the current zone.
        if (showConnectionLost) {
            showWifiLostDialog2();
        } else if (showRemoteClosed) {
            showPrimaryRemoteClosedDialog();
        } else if (showTakenByBluetooth) {
            showBluetoothTakeoverDialogForCurrentZone();
        } else if (showPowerTransition) {
            showPowerTransitionDialogByName(false);
        } else if (showTakenByExternalInput) {
            showExternalInputDialog();
        }
    }


    @Override
    protected void showTakeOverMessage(String deviceName) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "handleLinkedDeviceWasTakenOver(" + deviceName + ")");
    }

    @Override
    protected void showSpeakerAttachedMessage(DeviceGroup deviceGroup) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "handleLinkedAuxiliaryPluggedIntoSpeaker()");
    }

    /**
     * This routine will be called when the primary or any linked device loses power.
     */
    public void showPowerTransitionDialog(boolean nameProvided, ZoneId zone) {
        Logger.debug("ModularUI - ModularAppCompatActivity", "showPowerTransitionDialog(boolean, PlayFiZoneEnum), nameProvided: " + nameProvided + ", currentZone: " + zone);

        //if it exists, we can clear it
        if (powerTransitionDialog != null) {
            powerTransitionDialog.dismiss(); //manually remove the dialog in order to dismiss it
            powerTransitionDialog = null;
        }

        PlayFiController controller = PlayFiController.getInstance();


        // The label is refreshed only when no name was provided. It starts as the PlayFi string
        // and is replaced by the zone's group label when the controller has a group. With
        // nameProvided true, the stored field is used as it is.
        if (!nameProvided) {
            DeviceGroup group = controller.getZoneDevice(zone);
            primaryNameForPowerTransition = getString(R.string.PlayFi);
            if (group != null) {
                primaryNameForPowerTransition = group.getGroupLabel();
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Communication_Lost);
        // Wraps the name in a font tag coloured with the highlight colour resource and appends the
        // localized end message. Html.fromHtml then turns the markup into styled text.
        String firstPartMsg = "<font color=\"" + ContextCompat.getColor(this, R.color.generic_highlight_text_color) + "\">" + primaryNameForPowerTransition + "</font> ";
        builder.setMessage(Html.fromHtml(firstPartMsg + getResources().getText(R.string.Power_Transition_End_Message)));
        builder.setCancelable(false);
        builder.setOnKeyListener(new ModularActivitySearchKeyListener(this));
        builder.setPositiveButton(android.R.string.ok,
                  new ShowZoneModuleClickListener(this, zone));
        powerTransitionDialog = builder.create();
        powerTransitionDialog.show();

        // Once the dialog is up, the zone is muted. Search is paused only when no paired zone
        // remains: zero paired zones pauses search, while one or more leaves search untouched.
        controller.muteZone(zone);

        boolean bPairedStill = controller.getNumberOfPairedZones() > 0;
        Logger.error("ModularUI - ModularAppCompatActivity", "showPowerTransitionDialog - zone: " + zone + " bPairedStill? " + bPairedStill);

        if (!bPairedStill) {
            Logger.verbose("ModularUI - ModularAppCompatActivity", "showPowerTransitionDialog() - startSearchingForPlayFiDevices()");
            controller.pauseSearch();
        }

        // Subclasses are notified last, after the mute and any pause.
        onZoneRemovedHook(zone);
    }

    protected void onPlayFiReady() {}

    /**
     * Empty by default. Meant to be called with a pending zone (the SDK keeps none).
     */
    protected void onZoneHookNoOp(final ZoneId zone) {

    }


    /**
     * Empty by default for subclasses to override. It is called after a zone is unpaired on Wi-Fi
     * loss and at the end of showPowerTransitionDialog.
     */
    protected void onZoneRemovedHook(ZoneId zoneId) {

    }

    protected void onDeviceNameHookUnused() {}
}
