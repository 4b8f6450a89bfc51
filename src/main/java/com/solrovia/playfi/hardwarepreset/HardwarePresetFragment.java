package com.solrovia.playfi.hardwarepreset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.info.PresetUtils;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lists the devices which can be assigned a Hardware Preset.
 */
public class HardwarePresetFragment extends ThemedActionBarFragment implements EventListener {
    /*
     * Constants.
     */
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> ruleHighlights = new HashMap<>();

    static {
        // Per-rule flags passed to getIconWithRules for every row. The map is filled once at class
        // load and only read afterwards.
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, true);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, true);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, true);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleHighlights.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);
    }

    /*
     * Properties.
     */
    private long lastRefreshTime;                       // Last PlayFi device list refresh.
    /**
     * Saved and restored so a restarted load targets the same device.
     */
    private DeviceGroup selectedDevice;                 // Selected PlayFi device. Null if one hasn't been selected.
    private ProgressDialog pleaseWaitDialog;            // Progress dialog box to block user input.
    /**
     * Rebuilt on every getItems. SparseIntArray.get returns 0 for a missing key, so an absent
     * entry means color 0.
     */
    private SparseIntArray deviceColorIndices;          // Color indices for PlayFi device icons, keyed by list position.
    private int listPosition;                           // List position of the item being populated.
    boolean loaderInitialized;                  // Flag to keep track of whether loader is initialized.
    /**
     * Created in createContentView, so getItems needs the view to have been created first.
     */
    private ListItemRules listItemFactory;                  // The factory which combines icons and labels together to produce a list item.

    /*
     * Properties which are important for saving the state of this fragment.
     */

    private PlayFiController controller;
    LocalBroadcastManager localBroadcastManager;
    PresetRecord preset;
    boolean sendMode;

    /**
     * Dismiss the please wait dialog.
     */
    final void dismissPleaseWait() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /**
     * Refresh items in the list.
     */
    private void refreshList() {
        // Stamped before rebuilding, so the onEvent throttle measures from this refresh.
        lastRefreshTime = System.currentTimeMillis();
        setItems(getItems());
    }

    /**
     * Display a Please Wait progress dialog box. While present, block user input.
     */
    final void showPleaseWait() {
        // Reuses the existing dialog, so repeated calls show one dialog.
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = new ProgressDialog(getActivity());
            pleaseWaitDialog.setIndeterminate(true);
            // Not cancelable, so back does not close it. Only dismissPleaseWait or onDestroyView
            // does.
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.setOnKeyListener(new PleaseWaitKeyListener(this));
            pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }

        pleaseWaitDialog.show();
    }

    /*
     * Icons
     */

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Combine the back arrow and settings icon.
        Drawable combinedDrawable = DrawableCompat.wrap(AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_presets).mutate());
        // The combined image is mutated before tinting, so the tint does not reach other drawables
        // sharing its constant state.
        DrawableCompat.setTint(combinedDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));

        return combinedDrawable;
    }

    /*
     * Fragment Life Cycle Management
     */

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog is dismissed with the view so its window does not outlive it.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Indicate that we are no longer interested in device events.
        controller.removeSubscriber(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update the item list with names and icons that may have changed while the fragment was paused.
        refreshList();

        // Set the controller interface (used to retrieve and send device events).
        controller.setSubscriber(this);
    }

    @Override
    protected List<ListItem2> getItems() {
        ArrayList<ListItem2> items = new ArrayList<>();

        // Get the list of devices.
        List<DeviceGroup> devices = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);

        // Set up the color indices to account for invisible devices.
        deviceColorIndices = new SparseIntArray();
        listPosition = 0;

        // A null device list yields an empty list.
        if (devices != null) {
            // Iterate through list of PlayFi devices and initialize list items to display in the
            // list. The index is used to account for invisible list speakers.
            AtomicInteger validDeviceIndex = new AtomicInteger(0);

            // Themed context used by the icon factory to build the icons.
            Context themedContext = getThemedContext();

            // validDeviceIndex is shared with populateListItem, which advances it only for rows
            // that take a palette color.
            for (DeviceGroup device : devices) {
                ListItem2 item;

                if (device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                    boolean isDeviceEligibleForHardwarePreset = false;

                    for (int deviceIndex = 0; deviceIndex < device.getDeviceNames().size(); deviceIndex++) {
                        // With PresetUtils supported, the minimum-speakers test is used, otherwise
                        // model eligibility. The first passing member shows the whole pair.
                        if (PresetUtils.isSupported() ? PresetUtils.hasMinimumSpeakers(device, deviceIndex)
                                : PresetUtils.isModelEligible(device, deviceIndex)) {
                            isDeviceEligibleForHardwarePreset = true;
                            break;
                        }
                    }

                    if (isDeviceEligibleForHardwarePreset) {
                        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);
                        item.setTitle(device.getGroupLabel());
                        item.setVisible(true);
                        item.setSecondaryIcon(true, -1);
                        item.setData(device);

                        // Populate the list item with text & image using the list item factory.
                        populateListItem(device, item, validDeviceIndex, themedContext);

                        // All the properties have been configured. Add it to the list.
                        items.add(item);
                    }
                } else {
                    // Groups that are not stereo pairs are tested on member index 0 only.
                    if (PresetUtils.isSupported()) {
                        if (PresetUtils.hasMinimumSpeakers(device, 0)) {
                            item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);
                            item.setTitle(device.getGroupLabel());
                            item.setVisible(true);
                            item.setSecondaryIcon(true, -1);
                            item.setData(device);

                            // Populate the list item with text & image using the list item factory.
                            populateListItem(device, item, validDeviceIndex, themedContext);

                            // All the properties have been configured. Add it to the list.
                            items.add(item);
                        }
                    } else if (PresetUtils.isModelEligible(device, 0)) {
                        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);

                        item.setTitle(device.getGroupLabel());
                        item.setVisible(true);
                        item.setSecondaryIcon(true, -1);
                        item.setData(device);

                        // Populate the list item with text & image using the list item factory.
                        populateListItem(device, item, validDeviceIndex, themedContext);

                        // All the properties have been configured. Add it to the list.
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Hardware_Presets);
    }

    /*
     * Fragment Life Cycle Management
     */

    @Override
    protected void saveResults(Bundle outState, String tag) {
        super.saveResults(outState, tag);

        /*
         * Fragment is being destroyed. Save important properties so fragment can be recreated later.
         */
        outState.putBoolean("loader_initialized", loaderInitialized);
        // Only the selected device is saved. preset and sendMode are read from the arguments again
        // in onAttach.
        outState.putSerializable("playfi_device", selectedDevice);
        if (pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
    }

    /*
     * Fragment Life Cycle Management
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set in onAttach. onResume, onPause and getItems all call it without a null check.
        controller = PlayFiController.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        final Bundle extras = getArguments();
        if (extras != null) {
            preset = (PresetRecord) extras.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset");
            sendMode = extras.getBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Built before calling super, so the factory exists if the base class builds the list
        // there.
        listItemFactory = new ListItemRules(context);
        return super.createContentView(context, container, savedInstanceState);
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String tag) {
        super.restoreResults(savedInstanceState, tag);

        /*
         * Restore the properties which are important to the state of this fragment.
         */
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        selectedDevice = (DeviceGroup)savedInstanceState.getSerializable("playfi_device");
        // Restarts the loader only if one was running when the state was saved.
        if (loaderInitialized && selectedDevice != null) {
            // Re-initialize the loader if necessary.
            startLoader(selectedDevice);
        }

        // The false default covers state saved while no dialog existed.
        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showPleaseWait();
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 clickedItem) {
        // Figure out if the selected device is ready for upload.
        DeviceGroup clickedDevice = (DeviceGroup)clickedItem.getData();
        Activity activity = getActivity();

        if (clickedDevice.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
            // Only a full two-speaker pair opens the stereo screen. A stereo group of any other
            // size shows Device_Missing.
            if (clickedDevice.getDeviceNames().size() == 2) {
                // Device is stereo pair so launch stereo select fragment.
                Intent stereoSelectIntent = new Intent();
                stereoSelectIntent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_stereo_select_fragment");
                stereoSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", clickedDevice);
                stereoSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
                stereoSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetFragment");
                // A missing key reads as color index 0.
                stereoSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_color_index", deviceColorIndices.get(position));
                stereoSelectIntent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", sendMode);
                localBroadcastManager.sendBroadcast(stereoSelectIntent);
            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Device is ready for upload, launch hardware upload select fragment.
            selectedDevice = clickedDevice;
            // Selecting the device is what lets saveResults record it if the load is interrupted.
            startLoader(selectedDevice);
        }
    }

    @Override
    public void onEvent(ControllerEvent event, String groupUdn, ZoneId zoneId) {
        switch (event) {
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                // Check the time since the last list refresh.
                if ((System.currentTimeMillis() - lastRefreshTime) > 5000L) {
                    refreshList();
                }

                break;

            default:
                break;
        }
    }

    private void startLoader(DeviceGroup deviceGroup) {
        loaderInitialized = true;
        // initLoader with a live id 3010 reuses that loader. onLoadFinished destroys it, so the
        // next click starts afresh.
        getLoaderManager().initLoader(
                3010,
                null,
                new HardwarePresetLoaderCallbacks(this, deviceGroup));
    }

    /*
     * UI Configuration
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets;
    }

    @Override
    public String getLogTag() {
        return "HardwarePresetFragment";
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }

    /**
     * Populates the icon, label and colors of a {@link ListItem2} using the list item rules.
     *
     * @param device the {@link DeviceGroup} to be displayed
     * @param item the {@link ListItem2} to populate
     * @param colorIndex the running index into the default device colors
     * @param rules_context the themed context used to resolve colors
     *
     * @return true if the list item got a label
     */
    private boolean populateListItem(final DeviceGroup device, final ListItem2 item,
                                     final AtomicInteger colorIndex, Context rules_context) {
        // Select the color from the default list of device colors.
        final int colorPosition = colorIndex.get() % ListItemRules.iconColorIds.size();
        // E.g. running index 7 with 5 palette colors gives position 2 in the palette.
        final int defaultColor = ListItemRules.iconColorIds.get(colorPosition);
        boolean shouldEnableDeviceListItem = false;
        // These holders are out-parameters filled by getIconWithRules.
        AtomicBoolean useDefaultColor = new AtomicBoolean(false);
        AtomicBoolean hasLabel = new AtomicBoolean(false);
        StringBuilder commentText = new StringBuilder();
        AtomicBoolean defaultEnabledState = new AtomicBoolean(false);
        AtomicBoolean defaultIconHighlighted = new AtomicBoolean(false);

        // Create and add item to the list.
        Drawable icon = listItemFactory.getIconWithRules(device, defaultColor, useDefaultColor, hasLabel, commentText, defaultEnabledState, defaultIconHighlighted, ruleHighlights);
        // When no icon is returned, no label, color or expansion is applied, the item gets a null
        // icon and false is returned.
        if (icon != null) {
            // Only rows drawn in the palette color advance the index, so rows colored by a rule do
            // not use up a palette slot.
            if (useDefaultColor.get()) {
                // Update the color index.
                deviceColorIndices.put(listPosition, colorPosition);
                colorIndex.incrementAndGet();
            }

            // -666 is passed when no color is resolved.
            int textColor = defaultEnabledState.get()
                    ? defaultIconHighlighted.get() ? ContextCompat.getColor(rules_context, android.R.color.holo_red_dark)
                    : ContextCompat.getColor(rules_context, android.R.color.black) : -666;
            // Rows not enabled by default are expanded and get -666 as text color. Highlighted
            // rows get red text, others black.
            item.setExpanded(!defaultEnabledState.get(), textColor);

            // The return value is true only when a label was set.
            if (hasLabel.get()) {
                item.setLabel(commentText.toString());
                shouldEnableDeviceListItem = true;
            }
        }

        // All the properties have been configured.
        item.setIcon(icon);

        // Every populated item is added to the list next, so the position advances here.
        listPosition++;

        return shouldEnableDeviceListItem;
    }
}
