/*
 * Builds and shows AlertDialogs and dialog fragments over one Context for speaker connection,
 * grouping and update prompts, and routes each button to a caller-supplied SpeakerDialogCallbacks,
 * SpeakerSelectionListener or GroupSaveListener. Many show methods keep their dialog in a field
 * and dismiss the earlier one first, so repeated calls leave one copy of that dialog on screen.
 * The update prompts ask UpdateManager about pending updates and per-device availability, and
 * offer Connect only when neither blocks it. MCU prompts are built by AppSession and only shown
 * here. The save-as-group flows chain a list of existing groups to either a name-entry dialog or
 * an overwrite confirmation, which then calls the listener.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.linein.ui.StreamFromWarningDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ServiceAccount;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.AppSession;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and shows dialogs for speaker selection, grouping and updates.
 */
public class SpeakerDialogs {
    /**
     * Every dialog, resource lookup and toast uses this context, so it must be able to host dialog
     * windows.
     */
    private final Context context;
    /**
     * AppSession singleton captured at construction; used to build MCU update dialogs and to test
     * each device with isMcuUpdateNeeded.
     */
    private final AppSession speakerManager;
    /**
     * Supplies the global pending-update flag and each device's UpdateAvailability2, which decide
     * whether update prompts offer Connect.
     */
    private final UpdateManager updateManager;

    // Dialogs
    AlertDialog confirmGroupDialog;
    /**
     * Handles kept so the matching show method can dismiss the previous instance before creating a
     * new one. wifiRequiredDialog is the exception: it is built once and reshown.
     */
    private AlertDialog multiStreamDialog, wifiRequiredDialog, primarySpeakerDialog;
    /**
     * updateDialog is overwritten by showUpdateDeviceDialog, showUpdateGroupDialog and
     * showConnectDeviceDialog without an earlier dismiss. updateRequiredDialog is the slot that
     * showMaxDevicesDialog uses.
     */
    private AlertDialog updateDialog, updateRequiredDialog, maxZonesDialog;
    private AlertDialog defaultDeviceNameDialog;
    
    // Callback Interfaces
    public interface SpeakerDialogCallbacks {
        /**
         * Each default hands this instance to the matching EmptyCallbacks method, so an
         * implementation can override only the buttons it cares about.
         */
        default void onPositive() {
            EmptyCallbacks.onPositive(this);
        }
        default void onNegative() {
            EmptyCallbacks.onNegative(this);
        }
        default void onDismiss() {
            EmptyCallbacks.onDismiss(this);
        }
        default void onConnect() {
            EmptyCallbacks.onConnect(this);
        }
    }

    /**
     * Receives connect requests. showConnectDeviceDialog passes doSetTopology true and
     * confirmedInGroupSetupMode false; showSpeakerSelectionDialog passes true for both.
     */
    public interface SpeakerSelectionListener {
        void connectSpeakerGroup(DeviceGroup group, boolean doSetTopology, boolean confirmedInGroupSetupMode);
        void connectSpeaker(DeviceGroup device, boolean doSetTopology, boolean confirmedInGroupSetupMode);
    }

    /**
     * Final step of the save flows: the create methods get a trimmed, non-blank, unique name, and
     * the overwrite methods get the entry the user picked and confirmed.
     */
    public interface GroupSaveListener {
        void createGroup(String groupName);
        void overwriteGroup(DeviceGroup2 deviceGroup);
        void overwriteSpotifyGroup(ServiceAccount serviceAccount);
        void createSpotifyGroup(String groupName);
    }

    public enum DialogType {
        ON_DIALOG_OPTION_CLICK_LISTENER,
        SHOW_PRIMARY_SPEAKER_DIALOG,
        SHOW_DEFAULT_DEVICE_NAME_DIALOG,
        SHOW_MAX_DEVICE_DIALOG,
        SHOW_MCU_UPDATE_DEVICE_DIALOG,
        SHOW_MCU_UPDATE_GROUP_DIALOG,
        SHOW_NEEDS_UPDATE_DEVICE_DIALOG,
        SHOW_NEEDS_UPDATE_GROUP_DIALOG,
        CREATE_NEEDS_UPDATE_DIALOG,
        SHOW_MAX_ZONES_DIALOG
    }

    /**
     * Pairs a DialogType with at most one subject: a device or a group, depending on the
     * constructor used. The other subject stays null.
     */
    public static class DialogRequest {
        private final DialogType type;

        private DeviceGroup device;
        private DeviceGroup2 group;

        /**
         * Type-only request; getDevice and getGroup both return null.
         */
        public DialogRequest(DialogType type) {
            this.type = type;
        }

        public DialogType getType() {
            return type;
        }

        public DeviceGroup getDevice() {
            return device;
        }

        public DeviceGroup2 getGroup() {
            return group;
        }

        public DialogRequest(DialogType type, DeviceGroup device) {
            this.type = type;
            this.device = device;
        }

        public DialogRequest(DialogType type, DeviceGroup2 group) {
            this.type = type;
            this.group = group;
        }
    }

    /**
     * The singletons are fetched once here, so later changes to AppSession.getInstance or
     * UpdateManager.getInstance are not seen by this object.
     */
    public SpeakerDialogs(Context context) {
        this.context = context;
        speakerManager = AppSession.getInstance();
        updateManager = UpdateManager.getInstance();
    }

    /**
     * Closes any dialog held in updateRequiredDialog, then shows the max-devices warning in that
     * same slot.
     */
    public void showMaxDevicesDialog() {
        if (updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }

        AlertDialog.Builder alert = new  AlertDialog.Builder(context);
        alert.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        alert.setTitle(R.string.Max_Devices_in_Use);
        // The literal 16 fills the format placeholder of the verbose string; the resource must
        // have exactly one integer placeholder, or String.format throws.
        String msg = String.format(context.getText(R.string.Max_Devices_in_Use_Verbose).toString(), 16);
        alert.setMessage(msg);
        alert.setCancelable(true);
        // The only button is labelled cancel and has an empty listener, so pressing it just closes
        // the dialog.
        alert.setPositiveButton(android.R.string.cancel, (dialog, which) -> {});

        updateRequiredDialog = alert.create();
        updateRequiredDialog.show();
    }

    public void showMaxZonesDialog() {
        if (maxZonesDialog != null) {
            maxZonesDialog.dismiss();
            maxZonesDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Max_Zones_Dialog_Title);
        alert.setMessage(R.string.Max_Zones_Dialog_Message);
        alert.setCancelable(true);
        // Returning true consumes non-repeated search key events, so they never reach the dialog's
        // default key handling; repeats and other keys pass through.
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            // Consume the search key.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });
        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> {});

        maxZonesDialog = alert.create();
        maxZonesDialog.show();
    }

    public void showMultiStreamDialog() {
        if (multiStreamDialog != null) {
            multiStreamDialog.dismiss();
            multiStreamDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Sorry_ellipsis);
        alert.setMessage(R.string.Each_music_service_on_this_device_can_stream_to_one_set_of_speakers_at_a_time);
        alert.setCancelable(true);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            // Consume the search key.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });
        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> {});

        multiStreamDialog = alert.create();
        multiStreamDialog.show();
    }

    /**
     * Unlike its neighbours, this dialog keeps the builder's default cancelable setting and has no
     * search-key listener.
     */
    public void showPrimarySpeakerDialog() {
        if (primarySpeakerDialog != null) {
            primarySpeakerDialog.dismiss();
            primarySpeakerDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Primary_Speaker);
        alert.setMessage(R.string.Primary_Speaker_Dialog_Message);
        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> {});

        primarySpeakerDialog = alert.create();
        primarySpeakerDialog.show();
    }

    /**
     * Shared base for the update prompts: icon, title, message, the search-key rule, and a
     * cancel-labelled positive button whose null listener just closes. Callers add the Update
     * negative button and, when allowed, a Connect neutral button before creating the dialog.
     */
    private AlertDialog.Builder createUpdateRequiredBuilder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        alert.setTitle(R.string.Update_Required);
        alert.setMessage(R.string.Update_Required_Verbose);
        alert.setCancelable(true);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            // Consume the search key.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });

        alert.setPositiveButton(android.R.string.cancel, null);

        return alert;
    }

    /**
     * lineIn becomes the fragment's arguments unchanged. The action listener is attached only when
     * non-null, and the fragment is shown in a new transaction with an empty tag.
     */
    public void showDialog(FragmentManager fm, Bundle lineIn,
                                  ZoneFragment.DismissCallback callback, StreamFromWarningDialogFragment.DialogActionListener actionListener) {
        StreamFromWarningDialogFragment dialogFragment = new StreamFromWarningDialogFragment();
        dialogFragment.setArguments(lineIn);
        dialogFragment.setDismissCallback(callback);
        if (actionListener != null) {
            dialogFragment.setActionListener(actionListener);
        }
        dialogFragment.show(fm.beginTransaction(), "");
    }

    /**
     * Both buttons call the callback directly, so it must not be null here.
     */
    protected void showSwitchSpeakersDialog(SpeakerDialogCallbacks callback) {
        if (switchSpeakersDialog != null)  {
            switchSpeakersDialog.dismiss();
            switchSpeakersDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Switch_Speakers);
        alert.setMessage(R.string.Switch_to_Selected_Speakers_or_Exit);
        alert.setCancelable(true);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            // Consume the search key.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });
        alert.setPositiveButton(R.string.Switch, (dialog, which) -> callback.onPositive());
        alert.setNegativeButton(R.string.Exit, (dialog, which) -> callback.onNegative());

        switchSpeakersDialog = alert.create();
        switchSpeakersDialog.show();
    }
    private AlertDialog switchSpeakersDialog;

    /**
     * Not cancelable, so back or an outside touch does not close it; only Cancel or OK can.
     */
    public void showDefaultDeviceNameDialog() {
        if (defaultDeviceNameDialog != null) {
            defaultDeviceNameDialog.dismiss();
            defaultDeviceNameDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Default_Device_Name);
        alert.setMessage(R.string.Default_Device_Name_Verbose);
        alert.setCancelable(false);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            // Consume the search key.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });
        alert.setNegativeButton(android.R.string.cancel, null);
        // OK sends a local broadcast with this action. Only receivers registered with
        // LocalBroadcastManager in this process for that action get it; the intent carries no
        // extras.
        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.rename_activity");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        });

        defaultDeviceNameDialog = alert.create();
        defaultDeviceNameDialog.show();
    }

    /**
     * Not cancelable and both buttons call the callback, so the caller always hears Yes or No
     * unless the dialog is dismissed in code. The callback must be non-null.
     */
    protected void showTurnOffCriticalListeningDialog(SpeakerDialogCallbacks callback) {
        // If a Critical Listening dialog instance already exists, clear it.
        // This way, we don't have to worry about previous instances of this dialog.
        if (turnOffCriticalListeningDialog != null)  {
            turnOffCriticalListeningDialog.dismiss();
            turnOffCriticalListeningDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Turn_Off_Critical_Listening);
        alert.setMessage(R.string.This_will_switch_to_multi_speaker_mode_To_start_Critical_Listening_again_create_a_new_zone);
        alert.setCancelable(false);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            // Consume the search key.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });
        alert.setPositiveButton(R.string.Yes, (dialog, which) -> callback.onPositive());
        alert.setNegativeButton(R.string.No, (dialog, which) -> callback.onNegative());

        turnOffCriticalListeningDialog = alert.create();
        turnOffCriticalListeningDialog.show();
    }

    private AlertDialog turnOffCriticalListeningDialog;

    /**
     * The callback may be null here; every use is null-checked.
     */
    public void showLimitedToOneSpeakerDialog(SpeakerDialogCallbacks callback) {
        // Dismiss any previous instance of this dialog.
        if (limitedToOneSpeakerDialog != null)  {
            limitedToOneSpeakerDialog.dismiss();
            limitedToOneSpeakerDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Limited_to_One_Speaker);
        alert.setMessage(R.string.Limited_to_One_Speaker_Video_Or_Critical_Listening);
        alert.setCancelable(true);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });
        alert.setPositiveButton(R.string.OK, (dialog, which) -> {
            if (callback != null) {
                callback.onPositive();
            }
        });

        // Notify the callback, if any, when the dialog is cancelled.
        limitedToOneSpeakerDialog = alert.create();
        // The cancel listener fires on back or an outside touch, not on OK. So the callback gets
        // either onPositive or onDismiss, depending on how the dialog closes.
        limitedToOneSpeakerDialog.setOnCancelListener(dialog -> {
            if (callback != null) {
                callback.onDismiss();
            }
        });

        limitedToOneSpeakerDialog.show();
    }

    private AlertDialog limitedToOneSpeakerDialog;

    /**
     * Key handling, the No button and the Yes button use separate listener classes, each given
     * this instance; Yes also gets the callback.
     */
    protected void showConfirmGroupDialog(SpeakerDialogCallbacks callback) {
        // We dismiss the dialog if one is already visible.
        if (confirmGroupDialog != null)  {
            confirmGroupDialog.dismiss();
            confirmGroupDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Are_you_sure);
        alert.setMessage(R.string.Groups_Usually_Have_Two_Or_More_Speakers);
        alert.setCancelable(true);
        alert.setOnKeyListener(new DialogMenuKeyListener(this));
        alert.setNegativeButton(R.string.No, new DialogDismissListener(this));
        alert.setPositiveButton(R.string.Yes, new ZoneDialogClickListener(this, callback));

        confirmGroupDialog = alert.create();
        confirmGroupDialog.show();
    }

    private AlertDialog criticalListeningActiveDialog;

    /**
     * Cancelable, and only OK reaches the callback, so cancelling with back gives the caller no
     * notice.
     */
    public void showCriticalListeningActiveDialog(SpeakerDialogCallbacks callback) {
        // If a Critical Listening dialog instance already exists, clear it.
        // This way, we don't have to worry about previous instances of this dialog.
        if (criticalListeningActiveDialog != null)  {
            criticalListeningActiveDialog.dismiss();
            criticalListeningActiveDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Mode_Already_Active);
        alert.setMessage(R.string.Critical_Listening_Only_One_Stream);
        alert.setCancelable(true);
        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onPositive());

        criticalListeningActiveDialog = alert.create();
        criticalListeningActiveDialog.show();
    }

    /**
     * Connect is offered only when UpdateManager has no pending update and this device's
     * availability is none of MANDATORY_UPDATE, NO_LONGER_SUPPORTED,
     * NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY or RECOVERY_UPDATE. For example, MANDATORY_UPDATE
     * leaves only Cancel and Update.
     */
    public void showUpdateDeviceDialog(final DeviceGroup device, final SpeakerDialogCallbacks callback) {
        final boolean pendingUpdates = updateManager.hasPendingUpdate();
        UpdateAvailability2 updateAvailability = updateManager.getUpdateAvailability(device);

        AlertDialog.Builder alert = createUpdateRequiredBuilder();
        // The Update button sits in the negative slot, so choosing it arrives as onNegative, not
        // onPositive.
        alert.setNegativeButton(R.string.Update, (dialog, which) -> callback.onNegative());
        if (!pendingUpdates && updateAvailability != UpdateAvailability2.MANDATORY_UPDATE &&
                updateAvailability != UpdateAvailability2.NO_LONGER_SUPPORTED &&
                updateAvailability != UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY &&
                updateAvailability != UpdateAvailability2.RECOVERY_UPDATE) {
            alert.setNeutralButton(R.string.Connect, (dialog, which) -> callback.onConnect());
        }

        updateDialog = alert.create();
        updateDialog.show();
    }

    /**
     * AppSession decides which button gets the listener; a click on it calls onNegative. If
     * AppSession returns null, nothing is shown and the callback never fires.
     */
    public void showDeviceDialog(final DeviceGroup device, final SpeakerDialogCallbacks callback) {
        pendingDialog = speakerManager.createMcuUpdateDialog(context, device, (dialog, which) -> callback.onNegative());
        if(pendingDialog != null) {
            pendingDialog.show();
        }
    }

    private AlertDialog pendingDialog;

    /**
     * The group is judged by one availability value: the first blocking value found, else the last
     * device's value, else UPDATE when the device list is null or empty.
     */
    public void showUpdateGroupDialog(final DeviceGroup2 group, final SpeakerDialogCallbacks callback) {
        UpdateAvailability2 updateAvailability = UpdateAvailability2.UPDATE;

        // Check if any device has mandatory updates available.
        List<DeviceGroup> deviceGroups = group.getDevices();
        if(deviceGroups != null) {
            // Example: devices rated UPDATE, MANDATORY_UPDATE, UPDATE stop at the second, so
            // Connect is hidden. Two non-blocking devices leave the second device's value, which
            // then allows Connect if nothing is pending.
            for (DeviceGroup device : deviceGroups) {
                updateAvailability = updateManager.getUpdateAvailability(device);
                if (updateAvailability == UpdateAvailability2.MANDATORY_UPDATE ||
                        updateAvailability == UpdateAvailability2.NO_LONGER_SUPPORTED ||
                        updateAvailability == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY ||
                        updateAvailability == UpdateAvailability2.RECOVERY_UPDATE) {
                    break;
                }
            }
        }

        boolean pendingUpdates = updateManager.hasPendingUpdate();

        AlertDialog.Builder alert = createUpdateRequiredBuilder();
        alert.setNegativeButton(R.string.Update, (dialog, which) -> callback.onNegative());
        if(!pendingUpdates && updateAvailability != UpdateAvailability2.MANDATORY_UPDATE &&
                updateAvailability != UpdateAvailability2.NO_LONGER_SUPPORTED &&
                updateAvailability != UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY &&
                updateAvailability != UpdateAvailability2.RECOVERY_UPDATE) {
            alert.setNeutralButton(R.string.Connect, (dialog, which) -> callback.onConnect());
        }

        updateDialog = alert.create();
        updateDialog.show();
    }

    /**
     * Only the first device that needs an MCU update is used. If none does, or the list is null,
     * no dialog appears and the callback is never called.
     */
    public void showGroupDialog(final DeviceGroup2 group, final SpeakerDialogCallbacks callback) {
        DeviceGroup device = null;
        List<DeviceGroup> devices = group.getDevices();
        if (devices != null) {
            // Find the first device that should show an MCU update.
            for (DeviceGroup deviceTmp : devices) {
                if(speakerManager.isMcuUpdateNeeded(deviceTmp)) {
                    device = deviceTmp;
                    break;
                }
            }
        }

        if(device != null) {
            pendingDialog = speakerManager.createMcuUpdateDialog(context, device, (dialog, which) -> callback.onNegative());
            if(pendingDialog != null) {
                pendingDialog.show();
            }
        }
    }

    /**
     * Lists "create" at index 0, then each saved group at index i+1. A null group leaves its slot
     * null in the array, but its index still lines up with sourceList.
     */
    public void showSaveAsGroupDialog(final ZoneId zoneId, final GroupSaveListener listener) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.Save_as_Group);
        alert.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});

        final PlayFiController playFiController = PlayFiController.getInstance();
        final List<DeviceGroup2> sourceList = playFiController.getGroups();
        // getGroups must return a non-null list, since its size is read directly.
        final int sourceListSize = sourceList.size();
        final String[] savedGroupsArray = new String[sourceListSize + 1];
        savedGroupsArray[0] = context.getString(R.string.Create_Speaker_Group);
        for (int i=0; i < sourceList.size(); i++) {
            final DeviceGroup2 deviceGroup = sourceList.get(i);
            if (deviceGroup != null) {
                final String name = deviceGroup.getGroupName();
                savedGroupsArray[i + 1] = name;
            }
        }

        alert.setItems(savedGroupsArray, (dialog, which) -> {
            // Maps a tapped row back to sourceList. With three groups the array has four rows, and
            // tapping row 2 gives iWhich 1, the second group.
            int iWhich = which - 1;

            if (which == 0) {
                // Create new group
                if (sourceListSize == 20) {
                    Toast.makeText(context.getApplicationContext(), R.string.Groups_Maximum_Verbose, Toast.LENGTH_SHORT).show();
                } else {
                    showSpeakerGroupNameDialog(listener);
                }
            } else {
                // Overwrite existing group
                if (iWhich >= 0 && iWhich < sourceList.size()) {
                    final DeviceGroup2 deviceGroup = sourceList.get(iWhich);
                    if (deviceGroup != null) {
                        showOverwriteGroupDialog(deviceGroup, zoneId, listener);
                    }
                }
            }
        });

        alert.create().show();
    }

    /**
     * Name entry for a new Spotify group. A blank entry reopens a fresh copy of this dialog, a
     * duplicate closes with a toast, and a unique name goes to createSpotifyGroup.
     */
    private void showSpotifyGroupNameDialog(final GroupSaveListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Spotify_Speaker_Groups);
        alert.setCancelable(true);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            // Consume the search key.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });

        EditText input = new EditText(context);
        input.setPadding(20, 20, 20, 20);

        input.setSingleLine();

        input.setHint(R.string.Name_Spotify_Group);
        input.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.spotify_green_color)));

        // Input filters come from PlayFiController, so length and character rules for names are
        // set there, not here.
        input.setFilters(PlayFiController.getInstance().getFilters());

        // The keyboard request is posted, so it runs later on the view's message queue rather than
        // inside the focus callback. A null InputMethodManager is skipped quietly.
        input.setOnFocusChangeListener((v, hasFocus) -> input.post(() -> {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }));
        input.requestFocus();

        alert.setView(input);

        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // The name is trimmed before checks and before it is passed on, so surrounding spaces
            // never reach the listener.
            String name = input.getText().toString().trim();
            if (StringUtils.isNotBlank(name)) {
                boolean isDuplicate = false;
                PlayFiController playFiController = PlayFiController.getInstance();
                // The duplicate test is exact and case-sensitive against current Spotify account
                // names. "Kitchen " trims to "Kitchen" and matches an existing "Kitchen", while
                // "kitchen" does not.
                for (ServiceAccount serviceAccount : playFiController.queryMedia(ServiceAccount.ServiceType.SPOTIFY)) {
                    if (serviceAccount.getName().contentEquals(name)) {
                        isDuplicate = true;
                        break;
                    }
                }

                if (isDuplicate) {
                    // On a duplicate the dialog closes after the toast and does not reopen, unlike
                    // when StringUtils.isNotBlank fails.
                    Toast.makeText(context.getApplicationContext(), R.string.Name_Already_Exists, Toast.LENGTH_SHORT).show();
                } else {
                    listener.createSpotifyGroup(name);
                }
            } else {
                Toast.makeText(context, R.string.Enter_Name, Toast.LENGTH_SHORT).show();
                // Each blank submit builds a new dialog; the old one has already closed through
                // its button.
                showSpotifyGroupNameDialog(listener);
            }
        });

        alert.create().show();
    }

    /**
     * Same layout and index mapping as showSaveAsGroupDialog, but over Spotify service accounts.
     * zoneDevices is passed through only to fill the overwrite confirmation.
     */
    public void showSaveAsSpotifyGroupDialog(final GroupSaveListener listener, final List<DeviceGroup> zoneDevices) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.Save_as_Spotify_Speaker_Group);
        alert.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});


        final PlayFiController playFiController = PlayFiController.getInstance();
        final List<ServiceAccount> serviceAccounts = playFiController.queryMedia(ServiceAccount.ServiceType.SPOTIFY);
        final int sourceListSize = serviceAccounts.size();
        final String[] savedGroupsArray = new String[sourceListSize + 1];
        savedGroupsArray[0] = context.getString(R.string.Create_Spotify_Speaker_Group);
        for (int i=0; i < serviceAccounts.size(); i++) {
            final ServiceAccount serviceAccount = serviceAccounts.get(i);
            if (serviceAccount != null) {
                final String name = serviceAccount.getName();
                savedGroupsArray[i + 1] = name;
            }
        }

        alert.setItems(savedGroupsArray, (dialog, which) -> {
            int iWhich = which - 1;

            if (which == 0) {
                // Create new group
                if (sourceListSize == 20) {
                    Toast.makeText(context.getApplicationContext(), R.string.Groups_Maximum_Verbose, Toast.LENGTH_SHORT).show();
                } else {
                    showSpotifyGroupNameDialog(listener);
                }
            } else {
                // Overwrite existing group
                if (iWhich >= 0 && iWhich < serviceAccounts.size()) {
                    final ServiceAccount serviceAccount = serviceAccounts.get(iWhich);
                    if (serviceAccount != null) {
                        showOverwriteSpotifyGroupDialog(zoneDevices, serviceAccount, listener);
                    }
                }
            }
        });

        alert.create().show();
    }

    /**
     * The Update button here only closes the dialog. Connect, when allowed by the same pending and
     * availability rule as showUpdateDeviceDialog, calls the listener with doSetTopology true and
     * confirmedInGroupSetupMode false.
     */
    protected void showConnectDeviceDialog(final DeviceGroup device, final boolean isGroup, final SpeakerSelectionListener listener) {
        final boolean pendingUpdates = updateManager.hasPendingUpdate();
        UpdateAvailability2 updateAvailability = updateManager.getUpdateAvailability(device);

        AlertDialog.Builder alert = createUpdateRequiredBuilder();
        alert.setNegativeButton(R.string.Update, (dialog, which) -> {});
        if(!pendingUpdates && updateAvailability != UpdateAvailability2.MANDATORY_UPDATE &&
                updateAvailability != UpdateAvailability2.NO_LONGER_SUPPORTED &&
                updateAvailability != UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY &&
                updateAvailability != UpdateAvailability2.RECOVERY_UPDATE) {
            alert.setNeutralButton(R.string.Connect, (dialog, which) -> {
                // isGroup picks the listener method; the same device object is passed either way.
                if (isGroup) {
                    listener.connectSpeakerGroup(device, true, false);
                } else {
                    listener.connectSpeaker(device, true, false);
                }
            });
        }

        updateDialog = alert.create();
        updateDialog.show();
    }

    /**
     * Same flow as showSpotifyGroupNameDialog, but it checks and creates ordinary speaker groups
     * through createGroup.
     */
    private void showSpeakerGroupNameDialog(final GroupSaveListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Speaker_Groups);
        alert.setCancelable(true);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            // Consume the search key.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });

        EditText input = new EditText(context);
        input.setPadding(20, 20, 20, 20);

        input.setSingleLine();

        input.setHint(R.string.Name_Speaker_Group);
        input.setFilters(PlayFiController.getInstance().getFilters());

        input.setOnFocusChangeListener((v, hasFocus) -> input.post(() -> {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }));
        input.requestFocus();

        alert.setView(input);

        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String name = input.getText().toString().trim();
            if (StringUtils.isNotBlank(name)) {
                boolean isDuplicate = false;

                PlayFiController playFiController = PlayFiController.getInstance();

                // Each group's name must be non-null, since contentEquals is called on it; the
                // match is exact and case-sensitive against the trimmed input.
                for (DeviceGroup2 group : playFiController.getGroups()) {

                    if (group.getGroupName().contentEquals(name)) {
                        isDuplicate = true;
                        break;
                    }
                }

                if (isDuplicate) {
                    Toast.makeText(context.getApplicationContext(), R.string.Name_Already_Exists, Toast.LENGTH_SHORT).show();
                } else {
                    listener.createGroup(name);
                }
            } else {
                Toast.makeText(context, R.string.Enter_Name, Toast.LENGTH_SHORT).show();

                showSpeakerGroupNameDialog(listener);
            }
        });

        alert.create().show();
    }

    /**
     * The dialog is created only on the first call and reshown after that, so WiFi Settings keeps
     * calling the callback passed that first time. Later callbacks are ignored.
     */
    protected void showWifiRequiredDialog(SpeakerDialogCallbacks callback) {
        if (wifiRequiredDialog == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(R.string.Connect_Wifi);
            alert.setMessage(R.string.WiFi_must_be_enabled_and_connected_to_use);
            alert.setCancelable(false);
            alert.setOnKeyListener((dialog, keyCode, event) -> {
                // Consume the search key.
                return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
            });
            alert.setPositiveButton(R.string.WiFi_Settings, (dialog, which) -> callback.onPositive());
            // Not cancelable, so Cancel is the only way to close it without the callback.
            alert.setNegativeButton(android.R.string.cancel, null);

            wifiRequiredDialog = alert.create();
        }

        wifiRequiredDialog.show();
    }

    /**
     * Asks before overwriting: the message shows the group's current speakers and the zone's
     * speakers, each joined with ", ". For example, labels A and B give "A, B".
     */
    private void showOverwriteGroupDialog(final DeviceGroup2 deviceGroup, final ZoneId zoneId, final GroupSaveListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(String.format(context.getString(R.string.Save_Item), deviceGroup.getGroupName()));

        StringBuilder deviceGroupSpeakers = new StringBuilder();
        // getDevices must return a non-null list here, since it is iterated without a check.
        List<DeviceGroup> deviceGroupArrayList = deviceGroup.getDevices();
        for (int i = 0; i < deviceGroupArrayList.size(); i++) {
            deviceGroupSpeakers.append(i == 0 ? "" : ", ");
            deviceGroupSpeakers.append(deviceGroupArrayList.get(i).getGroupLabel());
        }

        StringBuilder zoneIdSpeakers = new StringBuilder();
        // The sorted zone list is cast to ArrayList, so the controller must return that type. A
        // null result leaves the second list empty.
        ArrayList<DeviceGroup> zoneDevices = (ArrayList<DeviceGroup>) PlayFiController.getInstance().
                getZoneDevicesSorted(zoneId, SortOrder.CONNECTED_TO_ZONE);
        if(zoneDevices != null){
            for (int i=0; i < zoneDevices.size(); i++) {
                zoneIdSpeakers.append(i == 0 ? "" : ", ");
                zoneIdSpeakers.append(zoneDevices.get(i).getGroupLabel());
            }
        }

        alert.setMessage(String.format(context.getString(R.string.Current_Speakers_New_Speakers), deviceGroupSpeakers.toString(), zoneIdSpeakers.toString()));
        alert.setCancelable(true);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            // Consume the search key.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });
        alert.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});
        // Only the chosen group is passed on; the zone id is used just for the message.
        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> listener.overwriteGroup(deviceGroup));

        alert.create().show();
    }

    /**
     * Same confirmation as showOverwriteGroupDialog, but the new speakers come from the caller's
     * list instead of a zone lookup. A null list shows as empty, while serviceAccount.getDevices
     * must be non-null.
     */
    private void showOverwriteSpotifyGroupDialog(final List<DeviceGroup> newDevices, final ServiceAccount serviceAccount, final GroupSaveListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(String.format(context.getString(R.string.Save_Item), serviceAccount.getName()));

        StringBuilder existingSpeakers = new StringBuilder();
        List<DeviceGroup> existingDevices = serviceAccount.getDevices();
        for (int i = 0; i < existingDevices.size(); i++) {
            existingSpeakers.append(i == 0 ? "" : ", ");
            existingSpeakers.append(existingDevices.get(i).getGroupLabel());
        }

        StringBuilder newSpeakers = new StringBuilder();
        if(newDevices != null){
            for (int i=0; i < newDevices.size(); i++) {
                newSpeakers.append(i == 0 ? "" : ", ");
                newSpeakers.append(newDevices.get(i).getGroupLabel());
            }
        }

        alert.setMessage(String.format(context.getString(R.string.Current_Speakers_New_Speakers), existingSpeakers.toString(), newSpeakers.toString()));
        alert.setCancelable(true);
        alert.setOnKeyListener((dialog, keyCode, event) -> {
            // Consume the search key.
            return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
        });
        alert.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});
        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> listener.overwriteSpotifyGroup(serviceAccount));

        alert.create().show();
    }

    protected void showSpeakerSelectionDialog(final DeviceGroup deviceGroup, final boolean isGroup, final SpeakerSelectionListener listener) {
        // The listener goes to AppSession's MCU dialog. When its button is pressed, the connect
        // runs with both flags true, and isGroup chooses the group or single-speaker method.
        pendingDialog = speakerManager.createMcuUpdateDialog(context, deviceGroup, (dialog, which) -> {
            if (isGroup) {
                listener.connectSpeakerGroup(deviceGroup, true, true);
            } else {
                listener.connectSpeaker(deviceGroup, true, true);
            }
        });
        if(pendingDialog != null) {
            pendingDialog.show();
        }
    }

    // Dialog Fragments

    public void showFragmentDialog(FragmentManager fm, ZoneFragment.DismissCallback callback) {
        // The fragment gets only the dismiss callback and is shown in a new transaction with an
        // empty tag.
        CriticalListeningDialogFragment dialogFragment = new CriticalListeningDialogFragment();
        dialogFragment.setDismissCallback(callback);
        dialogFragment.show(fm.beginTransaction(), "");
    }

    /**
     * Not stored in a field, so nothing dismisses an earlier copy. Not cancelable, so every close
     * goes through Update (onPositive) or Cancel (onNegative).
     */
    public void showUpdateRequiredDialog(final SpeakerDialogCallbacks callback) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.Update_Required);
        alert.setMessage(R.string.Update_Required_Verbose);
        alert.setCancelable(false);

        alert.setPositiveButton(R.string.Update, (dialogInterface, i) -> callback.onPositive());
        alert.setNegativeButton(R.string.text_button_cancel, (dialogInterface, i) -> callback.onNegative());
        alert.show();
    }
}
