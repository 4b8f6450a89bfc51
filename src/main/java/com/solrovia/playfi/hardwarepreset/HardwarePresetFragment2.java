/*
 * Lists a speaker group's hardware preset slots and, in send mode, stores the current preset into
 * a slot the user picks. onAttach reads the group, preset, slot list, speaker index and mode from
 * the arguments. getItems builds numbered physical rows and negative-ID virtual rows, and
 * onItemClick3 either broadcasts a request to open a slot's settings or records the target slot
 * and calls startTransfer. startTransfer builds a controller for the preset's media source, checks
 * permissions and applies the preset; onTransferReady then shows a wait dialog and runs
 * SignInCheckTask, whose result is broadcast to the receiver registered in onCreate.
 * saveHardwarePreset runs SaveHardwarePresetTask, which sends the slot configuration and reloads
 * the list on success. Each dialog field is dismissed before it is rebuilt, and whether it is
 * showing is saved and restored across recreation.
 */
package com.solrovia.playfi.hardwarepreset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.AppSession.MusicService;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.info.PresetModelRegistry;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.controller.HardwarePresetController;
import com.solrovia.playfi.hardwarepreset.viewmodel.HardwarePresetViewModel;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HardwarePresetFragment2 extends ThemedActionBarFragment {

    /**
     * Group whose presets are listed; read from the arguments in onAttach, and left null if they
     * lack it, in which case a toast is shown and a pop broadcast is sent.
     */
    DeviceGroup device;
    /**
     * Preset record to be written in send mode; startTransfer, startSignIn and saveHardwarePreset
     * read its source and username, so it must be present before a transfer starts.
     */
    PresetRecord preset;
    /**
     * Controller for the preset's media source, replaced on every startTransfer; until then it is
     * null, and startSignIn, onTransferReady and saveHardwarePreset do nothing.
     */
    HardwarePresetController presetSource;
    /**
     * True between onResume and onPause.
     */
    boolean resumed;

    private String returnFragmentTag;
    /**
     * -1 (the argument default) means the whole group; otherwise an index into
     * device.getDeviceNames() that picks one speaker of a stereo pair for titles, messages and the
     * target device ID.
     */
    private int deviceIndex;
    private boolean sendMode;
    /**
     * Slot ID to write: a physical slot number from a row, or a negative virtual number from
     * findFreeSlot. SaveHardwarePresetTask reads it on its background thread.
     */
    private int selectedPresetIndex;
    List<HardwarePresetData> hardwarePresets;
    /**
     * Positive numbers of virtual slots seen while building rows; created empty in onAttach.
     */
    private Set<Integer> usedSlots;
    /**
     * Service name shown by the overwrite and log-in dialogs, kept so saveResults can store it for
     * restoration.
     */
    private String serviceName;
    /**
     * Title and message of the unsupported-service dialog, kept for the same reason.
     */
    private String dialogTitle;
    private String dialogMessage;

    private ProgressDialog pleaseWaitDialog;
    private AlertDialog unsupportedServiceDialog;
    private AlertDialog overwriteDialog;
    private AlertDialog saveFailDialog;
    private AlertDialog loginFailedDialog;
    private AlertDialog loginNeededDialog;
    private RuntimePermissionsHelper runtimePermissionHelper;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver resultReceiver;
    /**
     * Broadcasts waiting for the next onResume, where each is sent once and the list is emptied.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * 1 when the device's title is in PresetModelRegistry.excludedModels, else 0; getItems and
     * onItemClick3 subtract it from a row position to get the slot number.
     */
    private int headerOffset = 0;

    /**
     * Callback used by the runtime permission helper.
     */
    private PermissionCallbacks permissionListener = new RuntimePermissionCallback(this);

    // ------ Start of dialog helper methods ---------------------------------------------------------------------------

    final void showLogInNeededDialog(String serviceName) {
        // Dismiss and drop any earlier instance so that only one copy is on screen and the field
        // refers to the visible dialog.
        if (loginNeededDialog != null) {
            loginNeededDialog.dismiss();
            loginNeededDialog = null;
        }

        // Save off for possible restoration later
        this.serviceName = serviceName;

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The service name is inserted as the format argument of the message string.
        String message = getString(R.string.Preset_Log_In_Different, serviceName);

        builder.setTitle(R.string.Log_In_Needed);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnKeyListener(new MenuKeyListener(this));
        builder.setPositiveButton(R.string.Log_In, new PrimaryActionClickListener(this));
        builder.setNegativeButton(R.string.Cancel, null);

        // The reference is kept so that saveResults can record whether it is showing and
        // onDestroyView can dismiss it.
        loginNeededDialog = builder.create();
        loginNeededDialog.show();
    }

    /**
     * Shown by onItemClick3 in send mode when the tapped physical slot already holds a preset,
     * naming the service of the preset about to be written.
     */
    private void showOverwriteDialog(String serviceName) {
        // If a dialog was already showing, dismiss that one first to avoid multiple dialogs being shown simultaneously
        if (overwriteDialog != null) {
            overwriteDialog.dismiss();
            overwriteDialog = null;
        }

        // Save off for possible restoration later
        this.serviceName = serviceName;

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String title = getString(R.string.Hardware_Presets_Overwrite_Preset);
        // String.format with the resource text gives the same result as getString with a format
        // argument.
        String message = String.format(getString(R.string.Hardware_Presets_Overwrite_Preset_Verbose), this.serviceName);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnKeyListener(new DeviceSearchKeyListener(this));
        builder.setPositiveButton(R.string.OK, new SecondaryActionClickListener(this));
        builder.setNegativeButton(R.string.Cancel, null);

        overwriteDialog = builder.create();
        overwriteDialog.show();
    }

    /**
     * Same pattern as the log-in-needed dialog, with an Update button in place of Log In.
     */
    final void showLogInFailedDialog(String serviceName) {
        if (loginFailedDialog != null) {
            loginFailedDialog.dismiss();
            loginFailedDialog = null;
        }

        // Save off for possible restoration later
        this.serviceName = serviceName;

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String message = getString(R.string.Preset_Log_In_Not_Working, serviceName);

        builder.setTitle(R.string.Unable_to_Log_In);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnKeyListener(new BackMenuKeyListener(this));
        builder.setPositiveButton(R.string.Update, new ConfirmClickListener(this));
        builder.setNegativeButton(R.string.Cancel, null);

        loginFailedDialog = builder.create();
        loginFailedDialog.show();
    }

    /**
     * Shown when the preset's service cannot be resolved in send mode, and when
     * SaveHardwarePresetTask reports a non-zero response. It has only an OK button, and it stores
     * no service name of its own.
     */
    private void showSaveFailDialog() {
        if (saveFailDialog != null) {
            saveFailDialog.dismiss();
            saveFailDialog = null;
        }

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String title = getString(R.string.Hardware_Presets_Save_fail_Preset);
        String message = getString(R.string.Hardware_Presets_Save_fail_Preset_Verbose);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnKeyListener(new PlaybackSearchKeyListener(this));
        builder.setPositiveButton(R.string.OK, new NoOpClickListener(this));

        saveFailDialog = builder.create();
        saveFailDialog.show();
    }

    /**
     * Title and message are copied to fields first so that saveResults can store them and
     * restoreResults can show the same text again.
     */
    private void showUnsupportedServiceDialog(String title, String message) {
        if (unsupportedServiceDialog != null) {
            unsupportedServiceDialog.dismiss();
            unsupportedServiceDialog = null;
        }

        dialogTitle = title;
        dialogMessage = message;
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SignInSearchKeyListener(this));
        builder.setPositiveButton(R.string.OK, new DialogNoOpClickListener(this));

        unsupportedServiceDialog = builder.create();
        unsupportedServiceDialog.show();
    }

    /**
     * Nulling the field makes the next showPleaseWaitDialog build a fresh dialog instead of
     * reshowing this one.
     */
    final void dismissPleaseWaitDialog() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    // ------ End of dialog helper methods -----------------------------------------------------------------------------

    // ------ Start of list fragment methods ---------------------------------------------------------------------------

    /**
     * @see ThemedActionBarFragment#getViewModelClass()
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // loadPresetsForDevice casts viewModel to HardwarePresetViewModel, so the class returned
        // here has to match that cast.
        return HardwarePresetViewModel.class;
    }

    /**
     * @see ThemedActionBarFragment#getLogTag()
     */
    @Override
    public String getLogTag() {
        return "HardwarePresetSelectFragment";
    }

    /**
     * @see ThemedActionBarFragment#getActionBarTitle()
     */

    @SuppressWarnings("unchecked")
    @Override
    protected CharSequence getActionBarTitle() {
        // With a device and a speaker index, the title is the ID that getIdByName gives for that
        // speaker's name. With a device and no index it is the group label, and without a device
        // it is the generic presets title.
        CharSequence title;

        if (device != null) {
            title = (deviceIndex != -1) ? device.getIdByName((String) device.getDeviceNames().get(deviceIndex)) : device.getGroupLabel();
        } else {
            title = getResources().getString(R.string.Hardware_Presets);
        }

        return title;
    }

    @SuppressWarnings("unchecked")
    private String getDeviceTitle(final DeviceGroup device, int deviceIndex) {
        // Builds the upper-cased key that getItems looks up in PresetModelRegistry. A stereo pair
        // with exactly two names and a set index uses that speaker's display name; for example,
        // index 1 picks the second name. Every other case uses the first display name.
        String title;
        if (device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
            List<String> deviceIds = device.getDeviceNames();
            title = (deviceIds.size() == 2 && deviceIndex != -1) ?
                    device.getDisplayNameByName(deviceIds.get(deviceIndex)).toUpperCase(Locale.getDefault()) :
                    device.getFirstDisplayName().toUpperCase(Locale.getDefault());
        } else {
            title = device.getFirstDisplayName().toUpperCase(Locale.getDefault());
        }

        return title;
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }

    /**
     * @see ThemedActionBarFragment#getHomeAsUpIndicator()
     */
    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Joins the themed back arrow and the presets icon into one drawable. mutate() gives the
        // wrapped copy its own state, so the tint set next does not change other users of the same
        // drawable.
        Drawable upIcon = DrawableCompat.wrap(AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_presets).mutate());
        DrawableCompat.setTint(upIcon, ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color));
        return upIcon;
    }

    /**
     * This method builds the list that will ultimately be fed into the list adapter and rendered.
     *
     * @return The list of items to render
     */
    @Override
    protected List<ListItem2> getItems() {
        // Rows are built from scratch on every call: physical slots first, then the virtual
        // section.
        List<ListItem2> items = new ArrayList<>();

        // The physical section needs a device, a non-empty slot list and a model that PresetUtils
        // reports as eligible for the chosen speaker.
        if (device != null && hardwarePresets != null && hardwarePresets.size() > 0) {
            if (PresetUtils.isModelEligible(device, deviceIndex)) {

                // The section header is added only when presets are supported, which is why
                // onItemClick3 adds 1 to the position when they are not.
                if (PresetUtils.isSupported()) {
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
                    listItem.setEnabled(false);
                    listItem.setTitle(getString(R.string.Hardware_Presets_Physical).toUpperCase(Locale.getDefault()));
                    items.add(listItem);
                }

                // Example: with a limit of 6 from modelLimits, headerOffset 0 gives slots 1..6 and
                // headerOffset 1 gives slots 0..5.
                headerOffset = PresetModelRegistry.excludedModels.contains(getDeviceTitle(device, deviceIndex)) ? 1 : 0;

                //Create UI List for physical hardware presets
                for (int i = 0; i < PresetModelRegistry.modelLimits.get(getDeviceTitle(device, deviceIndex)); i++) {

                    // Stays true when no preset in the list has this slot's ID, which turns the
                    // slot into an empty-slot row.
                    boolean noMatch = true;

                    // Every preset is checked against the slot, and each match adds its own row,
                    // so two presets with one ID give two rows. Virtual presets have negative IDs
                    // and cannot match, because i + 1 - headerOffset is at least 0.
                    for (int j = 0; j < hardwarePresets.size(); j++) {
                        HardwarePresetData data = hardwarePresets.get(j);

                        if ((i + 1 - headerOffset) == data.getPresetId()) {
                            noMatch = false;

                            ListItem2 listItem2 = new ListItem2(ListItemType.LIST_ITEM_CIRCLE_NUMBER_TEXT_SUBTEXT);
                            listItem2.setIcon(getCircleDrawable());
                            // setUrl carries the slot number as text, using the same numbering as
                            // the match above.
                            listItem2.setUrl(String.valueOf(i + 1 - headerOffset));

                            // The service is resolved from the preset's source description; when
                            // no service is found, the row gets no title or label.
                            MediaSourceType mediaSourceType = MediaSourceType.fromLabel(data.getAudioContentSourceDescription());
                            MusicService ms = AppSession.getServiceForContent(mediaSourceType);
                            if (ms != null) {
                                MenuEntry menuEntry = AppSession.getInstance().getServiceInfo(ms);
                                // A matched slot with an empty station ID is shown with error text
                                // instead of a station name.
                                if (data.getStationId().isEmpty()) {
                                    listItem2.setTitle(getString(R.string.Hardware_Presets_Error));
                                    listItem2.setLabel(getString(R.string.Hardware_Presets_Error_Verbose));
                                } else {
                                    // The station ID is run through Html.fromHtml, so markup and
                                    // entities in it are rendered rather than shown raw.
                                    listItem2.setTitle(Html.fromHtml(data.getStationId()));
                                    listItem2.setLabel(menuEntry.getName());
                                }
                            }

                            // The preset is attached to the row so that onItemClick3 can read it
                            // back.
                            listItem2.setData(data);
                            listItem2.setVisible(true);
                            items.add(listItem2);
                        }
                    }

                    if (noMatch) {
                        ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_CIRCLE_NUMBER_TEXT_SUBTEXT);
                        listItem.setIcon(getCircleDrawable());
                        listItem.setUrl(String.valueOf(i + 1 - headerOffset));
                        listItem.setTitle(getString(R.string.Hardware_Presets_Empty_Slot));
                        listItem.setLabel(getString(R.string.Hardware_Presets_Empty_Slot_Verbose));
                        // A placeholder HardwarePresetData built with 0 stands for the empty slot;
                        // onItemClick3 handles such rows in its empty-slot branch.
                        listItem.setData(new HardwarePresetData(0));
                        listItem.setVisible(true);
                        items.add(listItem);
                    }
                }
            }
        }

        // The virtual section, including the send-mode "new" row, depends only on support, not on
        // model eligibility.
        if (PresetUtils.isSupported()) {

            // Despite its name, this records that the virtual header has already been added, so
            // that the block below does not add it a second time.
            boolean needToAddSeparator = false;
            if (sendMode) {

                ListItem2 listItem2 = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
                listItem2.setEnabled(false);
                listItem2.setTitle(getString(R.string.Hardware_Presets_Virtual).toUpperCase(Locale.getDefault()));
                items.add(listItem2);

                // In send mode this row carries HardwarePresetData(-1), which reaches
                // onItemClick3's new-virtual-slot branch and its findFreeSlot call.
                ListItem2 saveListItem2 = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
                saveListItem2.setTitle(getString(R.string.Hardware_Presets_New_Virtual).toUpperCase(Locale.getDefault()));
                saveListItem2.setTextColor(R.drawable.ic_settings_add_device);
                saveListItem2.setData(new HardwarePresetData(-1));
                items.add(saveListItem2);

                needToAddSeparator = true;
            }

            // Outside send mode, the virtual header appears only when there are presets to scan.
            if (hardwarePresets != null && hardwarePresets.size() > 0) {

                //Create UI List for virtual hardware presets
                if (needToAddSeparator == false) {

                    ListItem2 listItem2 = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
                    listItem2.setEnabled(false);
                    listItem2.setTitle(getString(R.string.Hardware_Presets_Virtual).toUpperCase(Locale.getDefault()));
                    items.add(listItem2);

                }

                for (int i = 0; i < hardwarePresets.size(); i++) {
                    HardwarePresetData data = hardwarePresets.get(i);
                    // Negating the ID and testing for > 0 selects presets with negative IDs, which
                    // are the virtual ones. For example, ID -3 gives 3, so the row is listed and
                    // slot 3 is recorded.
                    if ((data.getPresetId() * (-1)) > 0) {
                        ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);

                        MediaSourceType mediaSourceType = MediaSourceType.fromLabel(data.getAudioContentSourceDescription());
                        MusicService ms = AppSession.getServiceForContent(mediaSourceType);
                        if (ms != null) {
                            MenuEntry menuEntry = AppSession.getInstance().getServiceInfo(ms);

                            // Unlike physical rows, the station ID is used as is, without
                            // Html.fromHtml and without the empty-ID check.
                            listItem.setTitle(data.getStationId());
                            listItem.setLabel(menuEntry.getName());
                        }

                        listItem.setData(data);
                        listItem.setVisible(true);
                        items.add(listItem);
                        // usedSlots gathers the positive numbers of virtual slots already in use,
                        // which findFreeSlot then skips. Entries are only added here and are never
                        // removed in this class, so a rebuilt list adds to the set rather than
                        // replacing it.
                        usedSlots.add(data.getPresetId() * (-1));
                    }
                }
            }
        }

        return items;
    }

    /**
     * Opens the preset settings, or saves the current preset into the clicked slot when in send mode.
     */

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 data) {
        // Header rows are added without attached data; rows whose getData() is null fall through
        // and nothing happens.
        HardwarePresetData presetData = (HardwarePresetData) data.getData();

        if (presetData != null) {

            // Outside send mode, only rows of type 1 react. They broadcast a request to open the
            // slot settings, carrying the device, the slot data, this fragment's return tag and
            // the speaker index.
            if (!sendMode) {

                //Setting hardware preset
                if (presetData.getPresetType() == 1) {

                    Intent i = new Intent();
                    i.setAction("com.solrovia.playfi.preset.ui.hardware_preset_setting_fragment");
                    i.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", device);
                    i.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", presetData);
                    i.putExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetSelectFragment");
                    i.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", this.deviceIndex);
                    broadcastManager.sendBroadcast(i);
                }
            } else {

                //Sending Play-Fi preset as hardware Preset.

                if (presetData.getPresetType() == 1) {
                    // Occupied slot: the target ID is stored first, then the user must confirm the
                    // overwrite. A preset whose service cannot be resolved goes straight to the
                    // save-failure dialog.
                    selectedPresetIndex = presetData.getPresetId();
                    MediaSourceType audioContentSourceType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());
                    MusicService ms = AppSession.getServiceForContent(audioContentSourceType);

                    if (ms != null) {
                        MenuEntry menuEntry = AppSession.getInstance().getServiceInfo(ms);
                        showOverwriteDialog(menuEntry.getName());
                    } else {
                        showSaveFailDialog();
                    }
                } else if (presetData.getPresetType() == 0) {
                    // Empty-slot rows are numbered from their list position. A header row sits above
                    // the physical slots only when presets are supported. With the header at position 0
                    // and headerOffset 0, position 3 gives slot 3; with headerOffset 1, position 3
                    // gives slot 2, matching the i + 1 - headerOffset numbering in getItems.
                    selectedPresetIndex = position + (PresetUtils.isSupported() ? 0 : 1) - headerOffset;
                    // The target slot must be set before the transfer starts, because the save
                    // task reads selectedPresetIndex later.
                    startTransfer();
                } else {
                    //New virtual slot. So, find next available slot number
                    selectedPresetIndex = findFreeSlot();
                    // Example: with slots 1, 2 and 4 already recorded in usedSlots, this transfer
                    // targets -3.
                    startTransfer();
                }
            }
        }
    }

    /**
     * Specialized implementation for generating the empty list view.  Returns a generic empty list view layout.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false; the caller places the returned view.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_icon_text, null, false);

        // Attach an appropriate error message
        TextView emptyTextView = emptyView.findViewById(butterknife.R.id.text);
        // The text depends on support and model eligibility, and is empty when there is no device.
        emptyTextView.setText(getEmptyMessage());
        ImageView icon = emptyView.findViewById(butterknife.R.id.icon);
        icon.setImageResource(getEmptyIconRes());

        return emptyView;
    }

    private Drawable getCircleDrawable() {
        return ContextCompat.getDrawable(requireContext(), R.drawable.circle_shape);
    }

    private int getEmptyIconRes() {
        return R.drawable.presets_illustration;
    }

    /**
     * Chooses the message: supported and eligible gives the physical message, supported but not
     * eligible gives the virtual message, and not supported gives the physical message. A null
     * device leaves it empty.
     */
    private String getEmptyMessage() {
        String emptyMessage = "";

        if (device != null) {
            if (PresetUtils.isSupported()) {
                if (PresetUtils.isModelEligible(device, deviceIndex)) {
                    //show physical message
                    emptyMessage = getPhysicalEmptyMessage();
                } else {
                    emptyMessage = getVirtualEmptyMessage();
                }
            } else {
                //show physical message
                emptyMessage = getPhysicalEmptyMessage();
            }
        }

        return emptyMessage;
    }

    @SuppressWarnings("unchecked")
    private String getPhysicalEmptyMessage() {
        String emptyMessage = "";

        if (device != null) {
            if (PresetUtils.isSupported()) {
                // Only when presets are supported does a set speaker index name that speaker;
                // otherwise the group label is used even if an index is set.
                emptyMessage = (deviceIndex != -1) ?
                        getString(R.string.Hardware_Presets_Empty_Message_In_Physical_Button, device.getIdByName((String) device.getDeviceNames().get(deviceIndex))) :
                        getString(R.string.Hardware_Presets_Empty_Message_In_Physical_Button, device.getGroupLabel());
            } else {
                emptyMessage = getString(R.string.Hardware_Presets_Empty_Message_In_Physical_Button, device.getGroupLabel());
            }
        }

        return emptyMessage;
    }

    @SuppressWarnings("unchecked")
    private String getVirtualEmptyMessage() {
        String emptyMessage = "";

        if (device != null) {
            // Names the chosen speaker when an index is set, and the group label otherwise.
            emptyMessage = (deviceIndex != -1) ?
                    getString(R.string.Hardware_Presets_Empty_Message_In_Virtual_Button, device.getIdByName((String) device.getDeviceNames().get(deviceIndex))) :
                    getString(R.string.Hardware_Presets_Empty_Message_In_Virtual_Button, device.getGroupLabel());
        }

        return emptyMessage;
    }

    // ------ End of list fragment methods -----------------------------------------------------------------------------

    // ------ Start of Fragment methods --------------------------------------------------------------------------------

    /**
     * @see androidx.fragment.app.Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables the refresh menu built in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        IntentFilter resultIntentFilter = new IntentFilter();
        // The first action is the one SignInCheckTask broadcasts; the second is the result action
        // passed to presetSource.signIn in startSignIn. PresetSignInReceiver receives both.
        resultIntentFilter.addAction("com.solrovia.playfi.preset.hardware_preset_sign_in_required_result_intent_action");
        resultIntentFilter.addAction("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action");
        resultReceiver = new PresetSignInReceiver(this);

        // Registered through the base class's getBroadcastManager(), and unregistered in onDestroy
        // through the broadcastManager field set in onAttach.
        getBroadcastManager().registerReceiver(resultReceiver, resultIntentFilter);
    }

    /**
     * @see androidx.fragment.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // broadcastManager is set in onAttach, so it is null only if the fragment was never
        // attached.
        if (broadcastManager != null) {
            // Unregistering stops sign-in results from reaching a destroyed fragment.
            broadcastManager.unregisterReceiver(resultReceiver);
        }
    }

    /**
     * @see androidx.fragment.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Every dialog is dismissed and its field nulled when the view goes away, so that no
        // dialog window outlives the fragment's view.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
        if (unsupportedServiceDialog != null) {
            unsupportedServiceDialog.dismiss();
            unsupportedServiceDialog = null;
        }
        if (overwriteDialog != null) {
            overwriteDialog.dismiss();
            overwriteDialog = null;
        }
        if (saveFailDialog != null) {
            saveFailDialog.dismiss();
            saveFailDialog = null;
        }
        if (loginFailedDialog != null) {
            loginFailedDialog.dismiss();
            loginFailedDialog = null;
        }
        if (loginNeededDialog != null) {
            loginNeededDialog.dismiss();
            loginNeededDialog = null;
        }

        if (runtimePermissionHelper != null) {
            // Also closes any permission rationale the helper is showing.
            runtimePermissionHelper.dismissRationale();
        }
    }

    /**
     * @see androidx.fragment.app.Fragment#onAttach(Context)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);

        // Set before anything else in onAttach, because popToReturnFragment below and onItemClick3
        // both broadcast through it.
        broadcastManager = LocalBroadcastManager.getInstance(c);

        // Cleared first so that a device from an earlier attach does not survive an attach without
        // arguments.
        device = null;
        Bundle args = getArguments();
        if (args != null) {
            device = (DeviceGroup) args.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
            preset = (PresetRecord) args.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset");
            // Defaults: the return tag falls back to the presets fragment, the index to -1 (whole
            // group) and send mode to false.
            returnFragmentTag = args.getString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetFragment");
            deviceIndex = args.getInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", -1);
            sendMode = args.getBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
            // Unchecked cast: the list argument is assumed to hold HardwarePresetData items.
            hardwarePresets = (List<HardwarePresetData>) args.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list");
        }
        Logger.debug(logTag, "onAttach - mDevice: " + device);

        // Without a device, the user sees a toast and a pop broadcast asks for the return
        // fragment. Setup still continues below.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            popToReturnFragment();
        }

        // Recreated on every attach, which is the only place the set of used virtual slots starts
        // empty again.
        usedSlots = new HashSet<>();
    }

    /**
     * @see androidx.fragment.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        resumed = false;

        super.onPause();
    }

    /**
     * @see androidx.fragment.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set after super.onResume so the flag turns true only once the base class has resumed.
        resumed = true;

        // Process any pending intents
        for (Intent pendingIntent : pendingIntents) {
            Logger.debug(logTag, "onResume() - Process pending intent [" + pendingIntent + "]");
            getBroadcastManager().sendBroadcast(pendingIntent);
        }
        // Cleared after the loop rather than inside it, which avoids modifying the list while
        // iterating and sends each queued intent once.
        pendingIntents.clear();
    }

    /**
     * @see ThemedActionBarFragment#saveResults(Bundle, String)
     */
    @Override
    protected void saveResults(Bundle outState, String interactionId) {
        Logger.debug(logTag, "onSaveDataSet " + this);

        super.saveResults(outState, interactionId);

        // Each dialog that exists records whether it is showing. The dialogs that name a service
        // all write the same serviceName field, so the shared music_service_name key holds one
        // value.
        if (pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
        if (unsupportedServiceDialog != null) {
            outState.putBoolean("unsupported_service_dialog", unsupportedServiceDialog.isShowing());
            outState.putString("dialog_title", dialogTitle);
            outState.putString("dialog_message", dialogMessage);
        }
        if (overwriteDialog != null) {
            outState.putBoolean("preset_over_write_dialog", overwriteDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        if (saveFailDialog != null) {
            outState.putBoolean("preset_save_fail_dialog", saveFailDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        if (loginFailedDialog != null) {
            outState.putBoolean("unable_to_log_in_dialog", loginFailedDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        if (loginNeededDialog != null) {
            outState.putBoolean("log_in_needed_dialog", loginNeededDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        if (runtimePermissionHelper != null) {
            // The flag tells restoreResults to rebuild the helper before handing it the saved
            // state.
            outState.putBoolean("runtime_permission_helper_exists", true);
            runtimePermissionHelper.saveState(outState);
        }
    }

    /**
     * @see ThemedActionBarFragment#restoreResults(Bundle, String)
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String interactionId) {
        Logger.debug(logTag, "onRestoreDataSet " + this + ", savedInstanceState: " + savedInstanceState);

        super.restoreResults(savedInstanceState, interactionId);

        // Missing keys default to empty strings and false, so a bundle without dialog state
        // restores nothing.
        String musicServiceName = savedInstanceState.getString("music_service_name", "");
        String dialogTitle = savedInstanceState.getString("dialog_title", "");
        String dialogMessage = savedInstanceState.getString("dialog_message", "");

        boolean pleaseWaitDialogIsShowing = savedInstanceState.getBoolean("please_wait_dialog", false);
        boolean unsupportedServiceDialogIsShowing = savedInstanceState.getBoolean("unsupported_service_dialog", false);
        boolean overwriteDialogIsShowing = savedInstanceState.getBoolean("preset_over_write_dialog", false);
        boolean saveFailDialogIsShowing = savedInstanceState.getBoolean("preset_save_fail_dialog", false);
        boolean loginFailedDialogIsShowing = savedInstanceState.getBoolean("unable_to_log_in_dialog", false);
        boolean loginNeededDialogIsShowing = savedInstanceState.getBoolean("log_in_needed_dialog", false);

        // Only one dialog is restored, chosen in this order: wait, unsupported, overwrite, save
        // failure, log-in failed, log-in needed.
        if (pleaseWaitDialogIsShowing) {
            showPleaseWaitDialog();
        } else if (unsupportedServiceDialogIsShowing) {
            showUnsupportedServiceDialog(dialogTitle, dialogMessage);
        } else if (overwriteDialogIsShowing) {
            showOverwriteDialog(musicServiceName);
        } else if (saveFailDialogIsShowing) {
            showSaveFailDialog();
        } else if (loginFailedDialogIsShowing) {
            showLogInFailedDialog(musicServiceName);
        } else if (loginNeededDialogIsShowing) {
            showLogInNeededDialog(musicServiceName);
        }
        if (savedInstanceState.getBoolean("runtime_permission_helper_exists", false)) {
            // The rebuilt helper takes its permissions from the PresetListViewModel's preset
            // playback, not from presetSource as in startTransfer. Without playback or
            // permissions, no helper is created and the saved helper state is not restored.
            PresetPlaybackCallback presetPlayback = ((PresetListViewModel) viewModel).getPresetPlayback();

            if (presetPlayback != null) {
                String[] requiredPermissions = presetPlayback.getRequiredPermissions();

                if (requiredPermissions != null) {
                    initRuntimePermissionHelper(requiredPermissions);
                    runtimePermissionHelper.restoreState(savedInstanceState);
                }
            }
        }

    }

    /**
     * @see androidx.fragment.app.Fragment#onCreateOptionsMenu(Menu, MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        // The menu's refresh item is handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.generic_refresh_menu, menu);
    }

    /**
     * @see androidx.fragment.app.Fragment#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            // Refresh reloads the slot list from the device instead of using the list passed in
            // the arguments.
            loadPresetsForDevice();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    private void loadPresetsForDevice() {
        // Picks the target ID as saveHardwarePreset does. For a stereo pair with names [A, B],
        // index 1 gives B and index -1 gives the group ID.
        if (device != null) {

            String deviceId;
            if (device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                List<String> deviceIds = device.getDeviceNames();
                deviceId = (deviceIds.size() == 2 && deviceIndex != -1) ? deviceIds.get(deviceIndex) : device.getGroupId();
            } else {
                deviceId = device.getGroupId();
            }

            // An empty device ID stops the load before the view model is asked.
            if (deviceId.equals("")) {
                return;
            }

            ((HardwarePresetViewModel) viewModel).loadPresets(deviceId).observe(this, new PresetListObserver(this));
        }
    }

    /**
     * Refreshes the list of items to display in the list
     */
    final void refreshItems() {
        // Retrieve the items to appear in the list.
        List<ListItem2> items = getItems();

        // Update the listView to use the newly generated items.
        setItems(items);
    }

    // ------ End of Fragment methods ----------------------------------------------------------------------------------

    // ------ Start of custom helper methods ---------------------------------------------------------------------------

    private void showPleaseWaitDialog() {
        // An existing dialog is reused. It cannot be cancelled, so it stays until
        // dismissPleaseWaitDialog or onDestroyView.
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = new ProgressDialog(getActivity());
            pleaseWaitDialog.setIndeterminate(true);
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.setOnKeyListener(new PresetSearchKeyListener(this));
            pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }

        pleaseWaitDialog.show();

    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Overriding to set the theme to the brandable presets theme.
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets;
    }

    @SuppressWarnings("unchecked")
    final void saveHardwarePreset() {

        // The preset's source decides both support and the task's media type; with no controller
        // yet, nothing happens.
        final MediaSourceType audioContentSourceType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());

        if (presetSource != null) {
            if (presetSource.isSupported(audioContentSourceType)) {

                // Support is checked before the device, so an unsupported source shows its dialog
                // even without a device.
                if (device == null) {
                    return;
                }

                String deviceId;
                if (device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                    List<String> deviceIds = device.getDeviceNames();
                    deviceId = (deviceIds.size() == 2 && deviceIndex != -1) ? deviceIds.get(deviceIndex) : device.getGroupId();
                } else {
                    deviceId = device.getGroupId();
                }

                // An empty device ID ends the save quietly, before the wait dialog is shown.
                if (deviceId.equals("")) {
                    return;
                }

                // Show progress dialog for indeterminate time
                showPleaseWaitDialog();

                // The task is an inner class and reads preset and selectedPresetIndex from this
                // fragment when it runs, not when it is created.
                SaveHardwarePresetTask saveHardwarePresetTask = new SaveHardwarePresetTask(presetSource, audioContentSourceType, deviceId);
                saveHardwarePresetTask.execute();

            } else {
                showUnsupportedServiceDialog(getString(R.string.Unsupported_Service), getString(R.string.Unsupported_Service_Verbose));
            }
        }
    }

    /**
     * Static, so it holds only the references passed in and not the fragment itself.
     */
    private static class SignInCheckTask extends PriorityTask<Void, Void, HardwarePresetController.SignInStatus> {
        private final LocalBroadcastManager signInHelper;
        private final HardwarePresetController source;
        private final DeviceGroup device;
        private final PresetRecord preset;

        SignInCheckTask(LocalBroadcastManager signInHelper, HardwarePresetController source, DeviceGroup device, PresetRecord preset) {
            this.signInHelper = signInHelper;
            this.source = source;
            this.device = device;
            this.preset = preset;
        }

        @Override
        protected HardwarePresetController.SignInStatus doInBackground(Void... params) {
            // Sign-in is checked off the main thread for the preset's stored username.
            return source.checkSignIn(device, preset.getUsername());
        }

        @Override
        protected void onPostExecute(HardwarePresetController.SignInStatus signInStatus) {
            super.onPostExecute(signInStatus);

            // Build intent
            Intent intent = new Intent();
            // This action matches the first action in onCreate's filter, so the status reaches
            // PresetSignInReceiver.
            intent.setAction("com.solrovia.playfi.preset.hardware_preset_sign_in_required_result_intent_action");
            intent.putExtra("com.solrovia.playfi.preset.hardware_preset_sign_in_required_result_intent_extra", signInStatus);

            // Broadcast signInStatus
            signInHelper.sendBroadcast(intent);
        }
    }

    /**
     * Non-static, so onPostExecute can reach the fragment's dialogs and reload method directly.
     */
    private class SaveHardwarePresetTask extends PriorityTask<Void, Void, Integer> {
        private final HardwarePresetController controller;
        private final MediaSourceType mediaSource;
        private final String groupId;

        private SaveHardwarePresetTask(HardwarePresetController source, MediaSourceType mediaSource, String groupId) {
            this.controller = source;
            this.mediaSource = mediaSource;
            this.groupId = groupId;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Void... params) {
            // A null result means the preset could not be built for this source. It is reported as
            // -1, which onPostExecute treats as a failure.
            HardwarePresetData presetData = controller.buildPresetData(preset, mediaSource, groupId, selectedPresetIndex);
            // The controller could not build slot data for this source; -1 is reported and
            // onPostExecute treats it as a failure.
            if (presetData == null) {
                return -1;
            }

            PlayFiController playFiController = PlayFiController.getInstance();
            // Every field of the built slot data is passed to the controller in one call. The
            // track token and index lists are first converted to arrays.
            int response = playFiController.sendBulkConfig(presetData.getPrimaryDeviceId(), presetData.getPrimaryVolume(), presetData.getPresetId(), presetData.getPlaylistToken(), presetData.getArtistName(),
                    presetData.getAlbumName(), presetData.getTrackName(), presetData.getStationArtUrl(), presetData.getAudioContentSourceDescription(), presetData.getStationId(), presetData.getServiceIcon(),
                    presetData.getExtra(), presetData.getContentType(), presetData.getTrackPosition(), presetData.getTrackOffset(), presetData.getShuffleState(), presetData.getRepeatState(), presetData.getUsername(),
                    (String[]) presetData.getTrackTokens().toArray(new String[0]),
                    (String[]) presetData.getTrackIndexStrings().toArray(new String[0]), presetData.getCriticalListeningMode());

            Logger.debug("SaveHardwarePresetAsyncTask", "doInBackground - response: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(Integer response) {
            // The wait dialog is removed before the outcome is shown, whatever the response.
            dismissPleaseWaitDialog();
            Logger.debug("SaveHardwarePresetAsyncTask", "response [" + response + "]");

            // Only 0 counts as success and reloads the slots from the device; -1 or any other code
            // shows the save-failure dialog.
            if (response.intValue() == 0) {
                loadPresetsForDevice();
            } else {
                showSaveFailDialog();
            }
        }
    }

    /**
     * Asks the controller to sign in, passing the action and extra names for its result; that
     * action matches the second filter registered in onCreate.
     */
    final void startSignIn() {
        Activity activity = getActivity();

        if (presetSource != null && device != null) {
            presetSource.signIn(activity.getApplicationContext(), device, preset.getUsername(),
                    "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action",
                    "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result",
                    "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username");
        }
    }

    final void startTransfer() {
        // The transfer is driven by the preset's source, not by the tapped slot's data.
        MediaSourceType audioContentSourceType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());

        // Local media cannot be stored in a slot and only shows the unsupported-service dialog.
        if (audioContentSourceType == MediaSourceType.LOCAL_MEDIA) {
            String title = getString(R.string.Unsupported_Service);
            String message = getString(R.string.Unsupported_Service_Verbose);
            showUnsupportedServiceDialog(title, message);
        } else {
            // An unrecognised source description is only logged; the user sees no dialog.
            if (audioContentSourceType != null) {
                // A new controller replaces the previous one on every transfer, and the later
                // sign-in and save steps use it. When it is null, the transfer stops with no
                // feedback.
                presetSource = PresetUtils.createSourceLoader(audioContentSourceType);
                boolean showTransferDialog;

                if (presetSource != null) {
                    // getPresetKeys supplies the permissions to check; null means none are
                    // required.
                    String[] requiredPermissions = presetSource.getPresetKeys();

                    if (requiredPermissions != null) {
                        int permissionRationaleMessageResourceId = R.string.Permission_Required;

                        // Replaces any earlier helper before the check, so the latest permission
                        // list is the one checked.
                        initRuntimePermissionHelper(requiredPermissions);

                        // When the check fails, the transfer is not ready and stops here.
                        if (runtimePermissionHelper.checkPermission(permissionRationaleMessageResourceId)) {
                            // A missing device or a false result from applyPreset also leaves the
                            // transfer not ready.
                            showTransferDialog = device != null && presetSource.applyPreset(requireContext(), device, preset);
                        } else {
                            // Permission check failed
                            showTransferDialog = false;
                        }
                    } else {
                        // No permissions required, show transfer dialog
                        showTransferDialog = device != null && presetSource.applyPreset(requireContext(), device, preset);
                    }

                    // Reached on every path once a controller exists, with false meaning the
                    // transfer stops.
                    onTransferReady(showTransferDialog);
                }
            } else {
                Logger.error(logTag, "buildTransferDialog - audioContentSourceEnum was NULL!");
            }
        }

    }

    final void onTransferReady(boolean ready) {
        // A false value ends the transfer with no dialog or message.
        if (!ready) return;

        // The wait dialog is shown before the null checks, so it also appears when no sign-in
        // check is started.
        showPleaseWaitDialog();

        if (presetSource != null && device != null) {
            // Check the sign-in state in the background
            new SignInCheckTask(broadcastManager, presetSource, device, preset).execute();
        }
    }

    private void initRuntimePermissionHelper(String[] requiredPermissions) {
        // The helper is tied to this fragment and reports to permissionListener; it replaces any
        // helper built earlier.
        runtimePermissionHelper = new RuntimePermissionsHelper(this, requiredPermissions, permissionListener, false,
                "com.solrovia.playfi.hardware.ui.HardwarePresetSelectFragment");
    }


    private void popToReturnFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        // Carries returnFragmentTag from the arguments, which is still null when no arguments were
        // given.
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);

        broadcastManager.sendBroadcast(intent);
    }

    private int findFreeSlot() {
        int freeSlot;

        // First slot number in 1..20 not yet used by a virtual preset (21 if all are used)
        for (freeSlot = 1; freeSlot <= 20 && usedSlots.contains(freeSlot); freeSlot++) {
        }

        // Negated so that the slot matches the negative IDs getItems treats as virtual. For
        // example, with 1..20 all used, the loop ends at 21 and -21 is returned.
        return (freeSlot * (-1));
    }

    // ------ End of custom helper methods -----------------------------------------------------------------------------
}
