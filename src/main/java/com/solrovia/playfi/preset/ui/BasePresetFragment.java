package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.data.PresetChangeListener;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.speaker.ListItemRules.SpeakerRuleType;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for screens that list zone devices for a preset. Subclasses load the software or hardware
 * preset, set item type and enabled state, and decide whether Link-only groups appear.
 */
public abstract class BasePresetFragment extends ThemedActionBarFragment {

    protected PlayFiController controller;
    protected PresetRepository presetRepository;
    protected PresetRecord presetData;
    protected HardwarePresetData hardwarePresetData;
    protected PresetChangeListener hardwarePresetCallback;
    private ListItemRules speakerIconRenderer;
    /**
     * Shared by every instance and filled once. Only the name-based, stereo,
     * stereo-missing-speaker and default rules are on, and every other listed rule type is off.
     */
    private static final Map<SpeakerRuleType, Boolean> ruleDisplayMap = new HashMap<>();

    static {
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_PAIRED_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_LINKED_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_STEREO_RULE, true);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleDisplayMap.put(SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing changes unless the host is a PlayFiAppCompatActivity with a support action bar
        // whose text is non-null. The color span then covers that whole text.
        if (getActivity() instanceof PlayFiAppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null && actionBar.getTitle() != null) {
                Spannable text = new SpannableString(actionBar.getTitle());
                text.setSpan(new ForegroundColorSpan(getResources().getColor(getActionBarTitleColorResId())), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(text);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The renderer needs a context and must exist before getItems runs, which uses it for
        // every device icon.
        speakerIconRenderer = new ListItemRules(context);

        return super.createContentView(context, container, savedInstanceState);
    }

    /**
     * This method will compute and return a status to check if group contains a Device compatible to start Playback.
     * It will check for both StandAlone/NonPaired Groups and Paired Groups.
     * @param group PlayFi {@link DeviceGroup} representing a Standalone device or Paired Devices
     * @return a status with boolean to check compatibility of devices within group.
     */
    protected boolean hasCompatibleSpeakers(DeviceGroup group) {
        // Compatible means a parsed major version of at least 3. Example: a stereo pair labeled 2
        // and 3 is compatible, and a standalone device labeled 2 is not.
        boolean hasCompatibleSpeaker = false;
        int majorVersion;
        if (group.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
            // For a stereo pair, at least one device of the pair has to be compatible.
            for (int i = 0; i < group.getDeviceNames().size(); i++) {
                // The loop stops at the first compatible device. An empty name list leaves the
                // result false.
                majorVersion = AppSession.parseIntOrDefault(group.getLabelByName(group.getDeviceNames().get(i)));
                hasCompatibleSpeaker = majorVersion >= 3;
                if (hasCompatibleSpeaker) {
                    break;
                }
            }
        } else {
            // Otherwise the standalone device itself has to be compatible.
            majorVersion = AppSession.parseIntOrDefault(group.getFirstDeviceLabel());
            hasCompatibleSpeaker = majorVersion >= 3;
        }
        return hasCompatibleSpeaker;
    }

    /**
     * Decides the pressed state of each listed item, for both software and hardware presets.
     */
    protected abstract boolean isPresetItemEnabled(DeviceGroup group);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        controller = PlayFiController.getInstance();
        Activity activity = getActivity();
        // The repository is built from the activity's Application.
        presetRepository = new PresetRepository(activity.getApplication());

        Bundle arguments = getArguments();
        // Hardware preset data takes precedence. When it is present, presetData stays null.
        hardwarePresetData = (HardwarePresetData) arguments.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
        hardwarePresetCallback = (PresetChangeListener) arguments.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
        if (hardwarePresetData == null) {
            // Without hardware preset data, the preset comes from the arguments
            presetData = (PresetRecord) arguments.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The preset is only loaded when there is no saved state
            if (hardwarePresetData != null) {
                // Only one of the two loaders runs, chosen by whether hardware preset data was
                // passed in.
                loadHardwarePreset(hardwarePresetData);
            } else {
                loadPreset(presetData);
            }
        }
    }

    /**
     * Loads a traditional preset.
     * @param preset A traditional preset (from data layer)
     */
    protected abstract void loadPreset(PresetRecord preset);

    /**
     * Loads a hardware preset.
     * @param preset A hardware preset
     */
    protected abstract void loadHardwarePreset(HardwarePresetData preset);

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> groups = new ArrayList<>();
        // A null device list yields an empty item list.
        List<DeviceGroup> zoneDevices = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if (zoneDevices != null) {
            // Iterate through all devices and groups
            int colorIndex = 0;
            for (DeviceGroup group : zoneDevices) {

                // Colors cycle through iconColorIds. Example: with 4 colors, colorIndex 5 uses
                // entry 1.
                final int modulo = (colorIndex % ListItemRules.iconColorIds.size());
                final int color = ListItemRules.iconColorIds.get(modulo);

                // Determine the device icon to show based on its attributes
                final AtomicBoolean bAttributeDependentIsUpdateIconToShow = new AtomicBoolean(false);
                final AtomicBoolean bIsWiredRoomUpdate = new AtomicBoolean(false);
                final StringBuilder soundbarName = new StringBuilder();
                final AtomicBoolean bAttributeIsUpdateIconToShow = new AtomicBoolean(false);
                final AtomicBoolean bIsUpdateIconToShow = new AtomicBoolean(false);
                // Only the first flag is read after this call. The same rule map is passed for
                // both map arguments.
                Drawable deviceIcon = speakerIconRenderer.resolveIcon(group, color, bAttributeDependentIsUpdateIconToShow, bIsWiredRoomUpdate, soundbarName, bAttributeIsUpdateIconToShow, bIsUpdateIconToShow, null, ruleDisplayMap, ruleDisplayMap);

                // colorIndex advances only when resolveIcon sets this flag, so otherwise the next
                // group reuses the same color.
                if (bAttributeDependentIsUpdateIconToShow.get()) {
                    colorIndex++;
                }

                ListItem2 item = new ListItem2(getListItemType());
                item.setIcon(deviceIcon);
                item.setTitle(group.getGroupLabel());
                if (hardwarePresetData != null) {
                    item.setSecondaryIcon(true, -1);
                    // The primary device is labeled as such
                    if (group.getGroupId().equals(hardwarePresetData.getPrimaryDeviceId())) {
                        item.setLabel(getString(R.string.Primary_Speaker));
                        // The primary device is the only item made clickable and collapsed. It is
                        // listed whatever the critical listening mode.
                        item.setDimmed(true);
                        item.setVisible(true);
                        item.setExpanded(false, Color.BLACK);
                        item.setPressed(isPresetItemEnabled(group));
                        item.setData(group);
                        groups.add(item);
                    }
                    if (!group.getGroupId().equals(hardwarePresetData.getPrimaryDeviceId())) { //If the device is not the primary device
                        // Other devices are only added when critical listening is off
                        if (hardwarePresetData.getCriticalListeningMode() == 0) {
                            item.setPressed(isPresetItemEnabled(group));
                            item.setVisible(true);
                            item.setData(group);
                            groups.add(item);
                        }
                    }
                } else {
                    // If critical listening is enabled exclude the stereo pair
                    if (presetData.isCriticalListeningEnabled() && group.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                        continue;
                    }
                    if (!hasCompatibleSpeakers(group)) { //If the group does not contain a compatible device, it is compatible with Link only
                        // Link-only groups stay listed under that label and still pass through
                        // isPresetItemEnabled.
                        if (isLinkOnlyAllowed()) {
                            item.setLabel(getString(R.string.Link_Only));
                        } else { //If Link only groups are not allowed, do not add the group to the list
                            continue;
                        }
                    }
                    item.setVisible(true);
                    item.setPressed(isPresetItemEnabled(group));
                    item.setData(group);
                    groups.add(item);
                }
            }
        }
        return groups;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets_Software;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Only the DTS brand recolors the status bar. The light status-bar flag requires API 23,
        // so older versions get only the color.
        if (activity != null && BrandDefaults.DEFAULT_BRAND == Brand.DTS) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.settings_status_bar_background));
            if (Build.VERSION.SDK_INT >= 23) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Provides the type of the created list items
     * @return The list item type
     */
    protected abstract ListItemType getListItemType();

    /**
     * Determine if the devices that are not compatible with Play should be shown as link only or not.
     * @return A boolean determining whether or not the speakers should be shown
     */
    protected abstract boolean isLinkOnlyAllowed();
}
