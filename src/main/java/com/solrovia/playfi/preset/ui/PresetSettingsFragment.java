/*
 * Shows one preset's settings as a vertical list of rows, and turns row clicks and switch changes
 * into view-model updates, local broadcasts that open other screens, or alert dialogs. The preset
 * field drives everything: onCreate fills it from the arguments (or restoreState fills it from
 * saved state), onCreate observes the preset by its creation time, and addItems rebuilds the rows
 * from it. Transfer, critical listening, volume override and send actions first check the device
 * groups from PresetHelper and the content source, and reset a flipped switch when they refuse.
 * Each of the five dialog fields holds at most one live dialog; onSaveInstanceState records which
 * are showing and restoreState reopens at most one. The widget flag chooses which of two sets of
 * broadcast actions the open methods send.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.preset.util.PresetHelper;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.preset.viewmodel.PresetActionViewModel;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;
import com.solrovia.playfi.sling.ui.SlingViewHelper;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.widget.ActionBarCompatFragment;
import com.solrovia.playfi.widget.ItemLayoutType;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.RecyclerViewFragment;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for users to view and change a preset's settings.
 */
public class PresetSettingsFragment extends ActionBarCompatFragment {
    /**
     * Current preset shown by every row and passed to every action; it is dereferenced without
     * null checks, so it must be set before onCreate registers its observer.
     */
    PresetRecord preset;
    /**
     * True when the screen was opened for the app widget; each open method then sends the appwiget
     * action strings instead of the preset ones.
     */
    boolean widget;
    /**
     * Read from the arguments with a default of "ChoosePresetFragment" when none is given.
     */
    String popTag;

    /**
     * Each dialog field is non-null only while its dialog exists; the show methods replace it and
     * onDestroy dismisses and clears it.
     */
    private AlertDialog switchOnTransferDialog;
    private AlertDialog deleteDialog;
    private AlertDialog criticalListeningDialog;
    private AlertDialog transferUnsupportedDialog;
    private AlertDialog sendPresetUnsupportedDialog;
    /**
     * Text of the two dialogs whose title and message vary, kept so onSaveInstanceState can store
     * them and restoreState can rebuild the same dialog.
     */
    private String transferUnsupportedTitle;
    private String transferUnsupportedMessage;
    private String sendPresetUnsupportedTitle;
    private String sendPresetUnsupportedMessage;

    /**
     * Turns every per-device override flag off, for example [true, false, true] becomes [false,
     * false, false], and pushes the changed preset to the view model.
     */
    private void clearVolumeOverride() {
        // The flags are copied into a new list, so the preset's own list is not changed in place
        // before the setter runs.
        List<Boolean> volumeOverride = new ArrayList<>(preset.getDeviceVolumeOverrideEnabled());
        for (int i = 0; i < volumeOverride.size(); i++) {
            volumeOverride.set(i, false);
        }
        preset.setDeviceVolumeOverrideEnabled(volumeOverride);
        ((PresetActionViewModel)viewModel).updatePreset(preset);
    }

    /**
     * Critical listening is allowed only for exactly one device id; zero or two or more ids fail
     * this test.
     */
    private boolean hasSingleSpeaker() {
        return preset.getDeviceIds().size() == 1;
    }

    /**
     * True as soon as any device group found for the preset meets PresetUtils.hasMinimumSpeakers;
     * an empty group list gives false.
     */
    private boolean isDeviceSendSupported() {
        boolean deviceSupported = false;
        List<DeviceGroup> groups = PresetHelper.findDevicesForPreset(preset);
        for (DeviceGroup group: groups) {
            // In a stereo pair every device index is tried, and one passing index is enough; other
            // group types test only index 0.
            if (group.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                for (int i = 0; i < group.getDeviceNames().size(); i++) {
                    if (PresetUtils.hasMinimumSpeakers(group, i)) {
                        deviceSupported = true;
                        break;
                    }
                }
            } else {
                deviceSupported = PresetUtils.hasMinimumSpeakers(group, 0);
            }
            if (deviceSupported) {
                break;
            }
        }
        return deviceSupported;
    }

    /**
     * The content source is read from the preset's description label; an unknown label (null) or
     * local media is never sendable, and otherwise the adapter factory for that source must exist
     * and report it as supported.
     */
    private boolean isSendServiceSupported() {
        MediaSourceType sourceType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());
        if (sourceType == null || sourceType == MediaSourceType.LOCAL_MEDIA) {
            return false;
        }
        TransferPlaybackFactory adapterFactory = SlingViewHelper.createMediaAdapter(sourceType);
        return adapterFactory != null && adapterFactory.isSupported(sourceType);
    }

    /**
     * Transfer needs firmware 3 or above on at least one device: for example, a stereo pair
     * labelled "2" and "3" passes at its second device. An empty group list gives false.
     */
    private boolean isTransferDeviceSupported() {
        boolean deviceSupported = false;
        List<DeviceGroup> groups = PresetHelper.findDevicesForPreset(preset);
        for (DeviceGroup deviceGroup: groups) {
            if (deviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                // Both breaks are needed: the inner one stops at the first passing device, and the
                // outer one keeps a later group from overwriting the true result.
                for (int i = 0; i < deviceGroup.getDeviceNames().size(); i++) {
                    String deviceName = deviceGroup.getDeviceNames().get(i);
                    String rawFirmware = deviceGroup.getLabelByName(deviceName);
                    Integer firmwareVersion = AppSession.parseIntOrDefault(rawFirmware);
                    deviceSupported = firmwareVersion >= 3;
                    if (deviceSupported) {
                        break;
                    }
                }
                if (deviceSupported) {
                    break;
                }
            } else {
                // Groups that are not stereo pairs are judged by their first device's label only.
                String rawFirmware = deviceGroup.getFirstDeviceLabel();
                Integer firmwareVersion = AppSession.parseIntOrDefault(rawFirmware);
                deviceSupported = firmwareVersion >= 3;
                if (deviceSupported) {
                    break;
                }
            }
        }
        return deviceSupported;
    }

    /**
     * Same source test as isSendServiceSupported: null or local media fails, and otherwise a
     * factory must exist and support the source.
     */
    private boolean isTransferServiceSupported() {
        MediaSourceType sourceType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());
        if (sourceType == null || sourceType == MediaSourceType.LOCAL_MEDIA) {
            return false;
        }
        TransferPlaybackFactory adapterFactory = SlingViewHelper.createMediaAdapter(sourceType);
        return adapterFactory != null && adapterFactory.isSupported(sourceType);
    }

    /**
     * Used by addItems to decide whether the transfer row shows the stored state; both the device
     * test and the service test must pass.
     */
    private boolean isTransferSupported() {
        return isTransferDeviceSupported() && isTransferServiceSupported();
    }

    /**
     * True if any device has its override flag set; an empty list gives false.
     */
    private boolean isVolumeOverrideEnabled() {
        for (Boolean volume : preset.getDeviceVolumeOverrideEnabled()) {
            if (volume) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh list the same way getItems does and hands it to setItems, so the rows reflect
     * the preset's current values.
     */
    final synchronized void rebuildItemList() {
        List<ListItem> items = new ArrayList<>();
        addItems(items);
        setItems(items);
    }

    /**
     * The device test runs before the service test, so when both fail only the unsupported-device
     * message is shown.
     */
    private void sendPresetToDevice() {
        if (isDeviceSendSupported() && isSendServiceSupported()) {
            Intent hardwarePresetActivityIntent = new Intent();
            // When both tests pass, the preset is handed over by local broadcast, with the
            // send-mode extra set to true.
            hardwarePresetActivityIntent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_activity");
            hardwarePresetActivityIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
            hardwarePresetActivityIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", true);
            getLocalBroadcastManager().sendBroadcast(hardwarePresetActivityIntent);
        } else {
            if (!isDeviceSendSupported()) { // unsupported speaker
                showSendPresetUnsupportedDialog(getString(R.string.Send_Preset_to_Device_Unsupported_Device),
                        getString(R.string.Send_Preset_to_Device_Unsupported_Device_Verbose));
            } else if (!isSendServiceSupported()) {  // unsupported service
                showSendPresetUnsupportedDialog(getString(R.string.Send_Preset_to_Device_Unsupported_Service),
                        getString(R.string.Send_Preset_to_Device_Unsupported_Service_Verbose));
            }
        }
    }

    /**
     * Any earlier copy is dismissed first, so at most one such dialog is open; the OK button only
     * closes it.
     */
    private void showCriticalListeningDialog() {
        if (criticalListeningDialog != null) {
            criticalListeningDialog.dismiss();
            criticalListeningDialog = null;
        }
        androidx.fragment.app.FragmentActivity fragmentActivity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setTitle(R.string.Critical_Listening_Select_Only_One_Speaker);
        builder.setMessage(R.string.Critical_Listening_Select_Only_One_Speaker_Verbose);
        builder.setCancelable(true);
        // Key events for this dialog go to SearchKeyBlockerOne, which is given this fragment.
        builder.setOnKeyListener(new SearchKeyBlockerOne(this));
        builder.setPositiveButton(R.string.OK, null);
        criticalListeningDialog = builder.create();
        criticalListeningDialog.show();
    }

    /**
     * Asks for confirmation, using the preset's name in the message; only the Delete button acts,
     * through PresetRemoveListener, while Cancel only closes the dialog.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        androidx.fragment.app.FragmentActivity fragmentActivity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setTitle(R.string.Are_you_sure);
        String message = getString(R.string.This_will_remove_scenes_from_your_scenes, preset.getPresetName());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyBlockerTwo(this));
        builder.setPositiveButton(R.string.Delete, new PresetRemoveListener(this));
        builder.setNegativeButton(R.string.Cancel, null);
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    /**
     * The receiver gets the preset's creation time as its identifier and the current repeat mode,
     * so it can preselect it.
     */
    private void openRepeatModeDialog() {
        Intent repeatModeDialogIntent = new Intent();
        if (widget) {
            repeatModeDialogIntent.setAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_repeat_mode_dialog_fragment");
        } else {
            repeatModeDialogIntent.setAction("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_dialog_fragment");
        }
        repeatModeDialogIntent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", preset.getTimeCreated());
        repeatModeDialogIntent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra", preset.getRepeatModeEnum());
        getLocalBroadcastManager().sendBroadcast(repeatModeDialogIntent);
    }

    /**
     * Used instead of openSpeakersSettings while critical listening is on; it sends the whole
     * preset along.
     */
    private void openSingleSpeakerSettings() {
        Intent speakersIntent = new Intent();
        if (widget) {
            speakersIntent.setAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_single_speaker_fragment");
        } else {
            speakersIntent.setAction("com.solrovia.playfi.preset.ui.preset_settings_single_speaker_fragment");
        }
        speakersIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        getLocalBroadcastManager().sendBroadcast(speakersIntent);
    }

    private void openSpeakersSettings() {
        Intent speakersIntent = new Intent();
        if (widget) {
            speakersIntent.setAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_speakers_fragment");
        } else {
            speakersIntent.setAction("com.solrovia.playfi.preset.ui.preset_settings_speakers_fragment");
        }
        speakersIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        getLocalBroadcastManager().sendBroadcast(speakersIntent);
    }

    /**
     * Shows an informational dialog with only an OK button; restoreState can reopen it after
     * recreation.
     */
    private void showSwitchOnTransferDialog() {
        if (switchOnTransferDialog != null) {
            switchOnTransferDialog.dismiss();
            switchOnTransferDialog = null;
        }
        androidx.fragment.app.FragmentActivity fragmentActivity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setTitle(R.string.Switch_on_Transfer_to_Speaker);
        builder.setMessage(R.string.Switch_on_Transfer_to_Speaker_Verbose);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyBlockerFive(this));
        builder.setPositiveButton(R.string.OK, null);
        switchOnTransferDialog = builder.create();
        switchOnTransferDialog.show();
    }

    /**
     * Sends the whole preset so the receiving screen can edit the per-device override flags.
     */
    private void openVolumeOverrideDialog() {
        Intent volumeOverrideDialogIntent = new Intent();
        if (widget) {
            volumeOverrideDialogIntent.setAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_volume_override_dialog_fragment");
        } else {
            volumeOverrideDialogIntent.setAction("com.solrovia.playfi.preset.ui.preset_settings_volume_override_dialog_fragment");
        }
        volumeOverrideDialogIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        getLocalBroadcastManager().sendBroadcast(volumeOverrideDialogIntent);
    }

    /**
     * Critical listening state is sent through setCriticalListening, keyed by the preset's creation
     * time.
     */
    private void setCriticalListeningMode(boolean enabled) {
        ((PresetActionViewModel) viewModel).setCriticalListening(preset.getTimeCreated(), enabled);
    }

    /**
     * Turning shuffle on while repeat is REPEAT_ONE also switches repeat to REPEAT_ALL. The test
     * reads the repeat mode before the shuffle update is sent, and turning shuffle off leaves
     * repeat unchanged.
     */
    private void setShuffle(boolean shuffleEnabled) {
        boolean shouldRepeatAll = shuffleEnabled && preset.getRepeatModeEnum() == RepeatMode.REPEAT_ONE;
        ((PresetActionViewModel) viewModel).setShuffleEnabled(preset.getTimeCreated(), shuffleEnabled);

        if (shouldRepeatAll) {
            ((PresetActionViewModel) viewModel).setRepeatMode(preset.getTimeCreated(), RepeatMode.REPEAT_ALL);
        }
    }

    /**
     * The enabled flag is sent through setTransferToSpeaker, keyed by the preset's creation time.
     */
    private void setTransferToSpeaker(boolean enabled) {
        ((PresetActionViewModel) viewModel).setTransferToSpeaker(preset.getTimeCreated(), enabled);
    }

    /**
     * The list offers no add action.
     */
    @Override
    protected RecyclerViewFragment.AddMode getAddMode() {
        return RecyclerViewFragment.AddMode.NO_ADD;
    }

    @Override
    protected List<ListItem> getItems() {
        // Builds the initial rows; rebuildItemList uses the same addItems path later.
        List<ListItem> items = new ArrayList<>();
        addItems(items);
        return items;
    }

    /**
     * Always a vertical list, so getSpanCount's grid branch is not taken and it returns 0.
     */
    @Override
    protected RecyclerViewFragment.LayoutType getLayoutType() {
        return RecyclerViewFragment.LayoutType.LIST_VERTICAL;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // Every cast of viewModel to PresetActionViewModel in this class depends on this class
        // being returned here.
        return PresetActionViewModel.class;
    }

    @Override
    public void onDestroy() {
        // For the DTS brand the modular status bar color is put back, undoing the settings color
        // set in onActivityCreated.
        super.onDestroy();
        Activity activity = getActivity();
        if (null != activity && BrandDefaults.DEFAULT_BRAND == Brand.DTS) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,
                    R.color.modular_status_bar_color));
        }

        // A dialog left showing would outlive the fragment's window; each field is also cleared so
        // no stale reference remains.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (criticalListeningDialog != null) {
            criticalListeningDialog.dismiss();
            criticalListeningDialog = null;
        }
        if (transferUnsupportedDialog != null) {
            transferUnsupportedDialog.dismiss();
            transferUnsupportedDialog = null;
        }
        if (sendPresetUnsupportedDialog != null) {
            sendPresetUnsupportedDialog.dismiss();
            sendPresetUnsupportedDialog = null;
        }
        if (switchOnTransferDialog != null) {
            switchOnTransferDialog.dismiss();
            switchOnTransferDialog = null;
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Title comes from the Scene_Settings string resource.
        return getResources().getString(R.string.Scene_Settings);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // The preset and the widget flag come from saved state here, because onCreate reads the arguments
        // only when there is no saved state.
        preset = (PresetRecord) savedInstanceState.getSerializable("preset");
        // Dialog flags exist only for dialogs that were non-null at save time; missing keys read
        // as false.
        widget = savedInstanceState.getBoolean("widget", false);
        boolean isDeleteDialogShowing = savedInstanceState.getBoolean("delete_dialog", false);
        boolean isCriticalListeningDialogShowing = savedInstanceState.getBoolean("critical_listening_select_only_one_dialog", false);
        boolean isTransferUnsupportedDialogShowing = savedInstanceState.getBoolean("transfer_unsupported_dialog", false);
        boolean isSendPresetUnsupportedDialogShowing = savedInstanceState.getBoolean("send_preset_to_device_unsupported_dialog", false);
        boolean isSwitchOnTransferDialogShowing = savedInstanceState.getBoolean("switch_on_transfer_to_speaker_dialog", false);
        // The else-if chain reopens at most one dialog, checked in this order: delete, critical
        // listening, transfer unsupported, send unsupported, switch on transfer.
        if (isDeleteDialogShowing) {
            showDeleteDialog();
        } else if (isCriticalListeningDialogShowing) {
            showCriticalListeningDialog();
        } else if (isTransferUnsupportedDialogShowing) {
            String savedTitle = savedInstanceState.getString("transfer_unsupported_dialog_title", "");
            String savedMessage = savedInstanceState.getString("transfer_unsupported_dialog_message", "");

            // An empty saved title or message reopens nothing, so a dialog is never rebuilt with
            // blank text.
            if (!savedTitle.isEmpty() && !savedMessage.isEmpty()) {
                showTransferUnsupportedDialog(savedTitle, savedMessage);
            }
        } else if (isSendPresetUnsupportedDialogShowing) {
            String savedTitle = savedInstanceState.getString("send_preset_to_device_unsupported_dialog_title", "");
            String savedMessage = savedInstanceState.getString("send_preset_to_device_unsupported_dialog_message", "");

            if (!savedTitle.isEmpty() && !savedMessage.isEmpty()) {
                showSendPresetUnsupportedDialog(savedTitle, savedMessage);
            }
        } else if (isSwitchOnTransferDialogShowing) {
            showSwitchOnTransferDialog();
        }
    }

    @Override
    protected int getSpanCount() {
        // The layout type is always LIST_VERTICAL, so in practice this returns 0; the column count
        // is used only for a grid.
        if (getLayoutType() == RecyclerViewFragment.LayoutType.GRID) {
            return getResources().getInteger(R.integer.preset_card_view_column_count);
        }
        return 0;
    }

    /**
     * Turning transfer off passes false to setTransferToSpeaker; a successful turn-on passes true.
     * Each rejected turn-on resets the switch to off because the user has already flipped it.
     * switchView is null when this runs from a row click, and there is no switch to reset.
     */
    private void onTransferToggled(CompoundButton switchView) {
        // Turning transfer off runs no support checks.
        if (preset.isTransferToSpeakerEnabled()) {
            setTransferToSpeaker(false);
        } else if (!isTransferDeviceSupported()) {
            showTransferUnsupportedDialog(getString(R.string.Transfer_Unsupported),
                    getString(R.string.Transfer_Unsupported_Device));
            if (switchView != null) {
                switchView.setChecked(false);
            }
        } else if (!isTransferServiceSupported()) {
            // A service failure here means either local media, which gets the service-specific
            // message, or any other source without a supporting adapter, which gets the
            // not-yet-supported message.
            MediaSourceType sourceType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());

            if (sourceType == MediaSourceType.LOCAL_MEDIA) {
                showTransferUnsupportedDialog(getString(R.string.Transfer_Unsupported),
                        String.format(getString(R.string.Transfer_Unsupported_Service), preset.getAudioContentSourceDescription().replace("_", " ")));
                if (switchView != null) {
                    switchView.setChecked(false);
                }
            } else {
                // The service name for the message comes from the AppSession menu entry for this
                // content source.
                AppSession.MusicService serviceType = AppSession.getServiceForContent(MediaSourceType.fromLabel(preset.getAudioContentSourceDescription()));
                MenuEntry menuEntry = AppSession.getInstance().getServiceInfo(serviceType);
                showTransferUnsupportedDialog(getString(R.string.Transfer_Not_Yet_Supported),
                        String.format(getString(R.string.Transfer_Not_Yet_Supported_Verbose), menuEntry.getName()));
                if (switchView != null) {
                    switchView.setChecked(false);
                }
            }
        } else {
            setTransferToSpeaker(true);
        }
    }

    /**
     * Asks every instance of FirstPlayFiAppWidgetProvider to refresh, by sending an explicit
     * update broadcast that lists all of their widget ids.
     */
    static void sendWidgetUpdate(Context context) {
        Intent intent = new Intent(context, FirstPlayFiAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // The ids are taken from the system's AppWidgetManager, so the extra covers every placed
        // instance of this provider; the array is empty when none exist.
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, FirstPlayFiAppWidgetProvider.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        context.sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // For the DTS brand the status bar takes the settings background color while this screen
        // is shown.
        if (BrandDefaults.DEFAULT_BRAND == Brand.DTS && null != activity) {
            // Update status bar background
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,
                    R.color.settings_status_bar_background));

            // Update status bar icons
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version
                // check; it asks for dark status bar icons.
                View decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * A dialog's flag is written only while its field is set. The title and message are saved with
     * it so restoreState can rebuild the same text.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The preset is saved whole so restoreState can rebuild the screen without the arguments.
        savedInstanceState.putSerializable("preset", preset);
        savedInstanceState.putBoolean("widget", widget);
        if (deleteDialog != null) {
            savedInstanceState.putBoolean("delete_dialog", deleteDialog.isShowing());
        }
        if (criticalListeningDialog != null) {
            savedInstanceState.putBoolean("critical_listening_select_only_one_dialog", criticalListeningDialog.isShowing());
        }
        if (transferUnsupportedDialog != null) {
            savedInstanceState.putBoolean("transfer_unsupported_dialog", transferUnsupportedDialog.isShowing());
            savedInstanceState.putString("transfer_unsupported_dialog_title", transferUnsupportedTitle);
            savedInstanceState.putString("transfer_unsupported_dialog_message", transferUnsupportedMessage);
        }
        if (sendPresetUnsupportedDialog != null) {
            savedInstanceState.putBoolean("send_preset_to_device_unsupported_dialog", sendPresetUnsupportedDialog.isShowing());
            savedInstanceState.putString("send_preset_to_device_unsupported_dialog_title", sendPresetUnsupportedTitle);
            savedInstanceState.putString("send_preset_to_device_unsupported_dialog_message", sendPresetUnsupportedMessage);
        }
        if (switchOnTransferDialog != null) {
            savedInstanceState.putBoolean("switch_on_transfer_to_speaker_dialog", switchOnTransferDialog.isShowing());
        }
    }

    @Override
    protected void onItemClick(View view, int position, ListItem item) {
        // Rows without a case here, such as the preset header and the account row, do nothing when
        // clicked.
        switch (item.getKey()) {
            case "speakers_item":
                // With critical listening on, the single-speaker screen opens instead of the
                // multi-speaker one.
                if (preset.isCriticalListeningEnabled()) {
                    openSingleSpeakerSettings();
                } else {
                    openSpeakersSettings();
                }
                break;
            case "shuffle_item":
                // A click toggles shuffle only when it is available; otherwise the row ignores the
                // click.
                if (preset.isShuffleAvailable()) {
                    setShuffle(!preset.isShuffleEnabled());
                }
                break;
            case "repeat_item":
                if (preset.isRepeatModeAvailable()) {
                    openRepeatModeDialog();
                }
                break;
            case "transfer_to_speaker_item":
                // Null is passed because a row click has no switch to reset when the toggle is
                // refused.
                onTransferToggled(null);
                break;
            case "volume_override_item":
                openVolumeOverrideDialog();
                break;
            case "critical_listening_mode_item":
                onCriticalListeningToggled(null);
                break;
            case "delete_item":
                showDeleteDialog();
                break;
            case "send_preset_item":
                sendPresetToDevice();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // With saved state present the arguments are skipped; the preset and widget flag are read
        // in restoreState instead.
        if (savedInstanceState == null) {
            preset = (PresetRecord) args.getSerializable("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra");
            widget = args.getBoolean("com.solrovia.playfi.appwiget.first.ui.intent_extra_widget", false);
            popTag = args.getString("com.solrovia.playfi.appwiget.pop_tag_arg", "ChoosePresetFragment");
        }

        ((PresetActionViewModel) viewModel).getPreset(preset.getTimeCreated()).observe(this, new PresetObserver(this));
    }

    /**
     * Turning the switch off clears every override at once. Turning it on only opens the override
     * dialog and resets the switch, because nothing is enabled until that dialog changes the
     * preset.
     */
    private void onVolumeOverrideToggled(CompoundButton switchView) {
        if (isVolumeOverrideEnabled()) {
            clearVolumeOverride();
        } else {
            openVolumeOverrideDialog();
            if (switchView != null) {
                switchView.setChecked(false);
            }
        }
    }

    /**
     * The title and message are kept in fields so onSaveInstanceState can save them and restoreState can show
     * the same text again.
     */
    private void showTransferUnsupportedDialog(String title, String message) {
        if (transferUnsupportedDialog != null) {
            transferUnsupportedDialog.dismiss();
            transferUnsupportedDialog = null;
        }
        androidx.fragment.app.FragmentActivity fragmentActivity = getActivity();
        transferUnsupportedTitle = title;
        transferUnsupportedMessage = message;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setTitle(transferUnsupportedTitle);
        builder.setMessage(transferUnsupportedMessage);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyBlockerThree(this));
        builder.setPositiveButton(R.string.OK, null);
        transferUnsupportedDialog = builder.create();
        transferUnsupportedDialog.show();
    }

    /**
     * Each case acts only when the new switch value differs from the preset's stored value, so a
     * switch set to the value already stored triggers nothing.
     */
    @Override
    protected void onItemCheckChanged(CompoundButton switchView, ListItem item, boolean isChecked) {
        switch(item.getKey()) {
            case "shuffle_item":
                if (preset.isShuffleAvailable() && isChecked != preset.isShuffleEnabled()) {
                    setShuffle(isChecked);
                }
                break;
            case "transfer_to_speaker_item":
                if (isChecked != preset.isTransferToSpeakerEnabled()) {
                    onTransferToggled(switchView);
                }
                break;
            case "volume_override_item":
                if (isChecked != isVolumeOverrideEnabled()) {
                    onVolumeOverrideToggled(switchView);
                }
                break;
            case "critical_listening_mode_item":
                if (isChecked != preset.isCriticalListeningEnabled()) {
                    onCriticalListeningToggled(switchView);
                }
                break;
        }
    }

    /**
     * Same pattern as showTransferUnsupportedDialog: the text is stored in fields for saving and
     * restoring, and any earlier copy is dismissed first.
     */
    private void showSendPresetUnsupportedDialog(String title, String message) {
        if (sendPresetUnsupportedDialog != null) {
            sendPresetUnsupportedDialog.dismiss();
            sendPresetUnsupportedDialog = null;
        }
        androidx.fragment.app.FragmentActivity fragmentActivity = getActivity();
        sendPresetUnsupportedTitle = title;
        sendPresetUnsupportedMessage = message;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setTitle(sendPresetUnsupportedTitle);
        builder.setMessage(sendPresetUnsupportedMessage);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyBlockerFour(this));
        builder.setPositiveButton(R.string.OK, null);
        sendPresetUnsupportedDialog = builder.create();
        sendPresetUnsupportedDialog.show();
    }

    private void addItems(List<ListItem> items) {
        // The header row uses the preset's art URL as its group name and its name as the title,
        // with an empty subtitle.
        ListItem icons = new ListItem(ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT, "preset_item");
        icons.setGroupName(preset.getPresetArtUrl());
        icons.setTitle(preset.getPresetName());
        icons.setSubtitle("");

        // An unknown source leaves serviceType null, so the header keeps the generic music icon
        // and no summary; serviceType is also used for the account row below.
        AppSession.MusicService serviceType = AppSession.getServiceForContent(MediaSourceType.fromLabel(preset.getAudioContentSourceDescription()));
        int icon = R.drawable.music_player_list_icon;
        if (serviceType != null) {
            MenuEntry menuEntry = AppSession.getInstance().getServiceInfo(serviceType);
            icon = menuEntry.getListIconRes();
            icons.setSummary(menuEntry.getName());
        }
        icons.setIconTint(icon);

        items.add(icons);

        ListItem speaker = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT, "speakers_item");
        List<DeviceGroup> groups = PresetHelper.findDevicesForPreset(preset);
        // The title is plural only for more than one group; zero or one group reads "Speaker".
        if (groups.size() > 1) {
            speaker.setTitle(getText(R.string.Speakers));
        } else {
            speaker.setTitle(getText(R.string.Speaker));
        }

        StringBuilder deviceNames = new StringBuilder();
        // Group labels are joined with ", ", for example "Kitchen, Den"; with no groups the
        // subtitle is empty.
        if (groups.size() > 0) {
            deviceNames.append(groups.get(0).getGroupLabel());

            for (int i = 1; i < groups.size(); i++) {
                deviceNames.append(", ");
                deviceNames.append(groups.get(i).getGroupLabel());
            }
        }
        speaker.setSubtitle(deviceNames.toString());
        items.add(speaker);

        // Shuffle and repeat rows exist only when the preset says they are available, so
        // onItemClick and onItemCheckChanged also test availability before acting.
        if (preset.isShuffleAvailable()) {
            ListItem shuffle = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SWITCH, "shuffle_item");
            shuffle.setTitle(getText(R.string.Shuffle));
            shuffle.setChecked(preset.isShuffleEnabled());
            items.add(shuffle);
        }

        if (preset.isRepeatModeAvailable()) {
            CharSequence repeatModeText;
            RepeatMode repeatMode = preset.getRepeatModeEnum();
            // Any mode other than REPEAT_ONE or REPEAT_ALL shows as Repeat Off.
            switch (repeatMode) {
                case REPEAT_ONE:
                    repeatModeText = getText(R.string.Repeat_One);
                    break;
                case REPEAT_ALL:
                    repeatModeText = getText(R.string.Repeat_All);
                    break;
                default:
                    repeatModeText = getText(R.string.Repeat_Off);
            }

            ListItem repeatMode2 = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT, "repeat_item");
            repeatMode2.setTitle(repeatModeText);
            repeatMode2.setExpanded(true);
            items.add(repeatMode2);
        }

        ListItem transfer = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT_SWITCH, "transfer_to_speaker_item");
        transfer.setTitle(getText(R.string.Transfer_to_Speaker));
        transfer.setSubtitle(getText(R.string.Transfer_to_Speaker_Description));
        // The stored transfer state is applied only when both device and service support transfer;
        // otherwise the row is dimmed instead.
        if (isTransferSupported()) {
            transfer.setChecked(preset.isTransferToSpeakerEnabled());
        } else {
            transfer.setSelectable(true);
        }
        items.add(transfer);

        ListItem volumeOverride = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT_SWITCH, "volume_override_item");
        volumeOverride.setTitle(getText(R.string.Volume_Override));
        volumeOverride.setSubtitle(getText(R.string.Volume_Override_Description));
        volumeOverride.setChecked(isVolumeOverrideEnabled());
        items.add(volumeOverride);

        ListItem criticalListeningMode = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT_SWITCH, "critical_listening_mode_item");
        criticalListeningMode.setTitle(getText(R.string.Critical_Listening_Mode));
        criticalListeningMode.setSubtitle(getText(R.string.Critical_Listening_Mode_Description_Short));
        // Like the transfer row, the stored critical listening state is shown only when exactly
        // one device id is selected; otherwise setSelectable(true) is used.
        if (hasSingleSpeaker()) {
            criticalListeningMode.setChecked(preset.isCriticalListeningEnabled());
        } else {
            criticalListeningMode.setSelectable(true);
        }
        items.add(criticalListeningMode);

        // The send row appears only when PresetUtils reports support, so the send_preset_item case
        // in onItemClick can only be reached then.
        if (PresetUtils.isSupported()) {
            ListItem sendPresetToDevice = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT, "send_preset_item");
            sendPresetToDevice.setTitle(getText(R.string.Send_Preset_to_Device));
            sendPresetToDevice.setSubtitle(getText(R.string.Send_Preset_to_Device_Description));
            items.add(sendPresetToDevice);
        }

        // The account row is hidden only for iHeartRadio when the username is all digits: "12345"
        // hides it, while "abc" shows it. NumberUtils.isDigits is false for null or empty text, so
        // those are shown.
        if (serviceType != AppSession.MusicService.IHEARTRADIO || !org.apache.commons.lang3.math.NumberUtils.isDigits(preset.getUsername())) {
            ListItem accountItem = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT, "account_item");
            accountItem.setTitle(getText(R.string.Account));
            accountItem.setSubtitle(preset.getUsername());
            accountItem.setExpanded(true);
            items.add(accountItem);
        }

        // The delete row is always last and always present.
        ListItem deleteItem = new ListItem(ItemLayoutType.LIST_ITEM_TEXT_SUBTEXT, "delete_item");
        deleteItem.setTitle(getText(R.string.Delete));
        deleteItem.setSubtitle(getText(R.string.Remove_this_scene));
        items.add(deleteItem);
    }

    @Override
    protected boolean areItemsSame(ListItem oldItem, ListItem newItem) {
        // Rows also count as changed when the checked state or subtitle differs, so switch and
        // subtitle changes are redrawn after the preset updates.
        boolean rc = super.areItemsSame(oldItem, newItem);

        boolean isCheckedSame = oldItem.isChecked() == newItem.isChecked();
        // References are compared first, so two null subtitles match; if the old subtitle is null
        // and the new one is not, this is false, and if the new one is null, equals is false.
        boolean isSubtitleSame = oldItem.getSubtitle() == newItem.getSubtitle() ||
                (oldItem.getSubtitle() != null && oldItem.getSubtitle().equals(newItem.getSubtitle()));

        rc = rc && isCheckedSame && isSubtitleSame;

        return rc;
    }

    /**
     * Turning critical listening off always works. Turning it on needs exactly one device id and a
     * compatible device. Two or more ids show the only-one-speaker dialog and reset the switch.
     */
    private void onCriticalListeningToggled(CompoundButton switchView) {
        int selectedCount = preset.getDeviceIds().size();
        if (preset.isCriticalListeningEnabled()) {
            setCriticalListeningMode(false);
        } else if (selectedCount == 1) {
            List<DeviceGroup> groups = PresetHelper.findDevicesForPreset(preset);
            // If no group is found for the single id, nothing happens and the switch is not reset.
            if (groups.size() > 0) {
                DeviceGroup group = groups.get(0);
                String modelName = group.getFirstDisplayName();
                // A device counts as compatible when its group carries the single-device flag or
                // its lower-cased first display name is in AppSession.knownProductIds; Locale.ROOT
                // keeps the lower-casing independent of the user's locale.
                if (group.hasSingleDeviceFlag() || AppSession.knownProductIds.contains(modelName.toLowerCase(Locale.ROOT))) {
                    setCriticalListeningMode(true);
                } else {
                    // An incompatible device gets a short toast rather than a dialog, and a
                    // flipped switch is set back to off.
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Not_Compatible, Toast.LENGTH_SHORT).show();
                    if (switchView != null) {
                        switchView.setChecked(false);
                    }
                }
            }
        } else {
            showCriticalListeningDialog();
            if (switchView != null) {
                switchView.setChecked(false);
            }
        }
    }

    @Override
    protected int getLayoutId3() {
        // Returns the Theme_Brandable_Presets_Software style resource.
        return R.style.Theme_Brandable_Presets_Software;
    }

    @Override
    protected String getTagName() {
        // Fixed tag string matching the class name.
        return "PresetSettingsFragment";
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }
}
