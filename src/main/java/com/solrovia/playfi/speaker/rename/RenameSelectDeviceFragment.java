/*
 * Shows the devices of the current zone as a list from which the user picks one to rename.
 * getItems rebuilds every row on each refresh: once on resume, then on every message
 * RefreshHandler receives from a PollingThread that is cancelled on pause and destroy. getItems
 * depends on audioCueRules from createContentView and on speakerManager and utils from onAttach.
 * Focusing a row plays an audio cue unless the row is dimmed or the device needs an update.
 * Clicking a usable row broadcasts an intent that opens either the stereo-pair or the
 * single-device naming screen.
 */
package com.solrovia.playfi.speaker.rename;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceType2;
import com.solrovia.playfi.sdk.controller.PairingState;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.speaker.rename.cue.AudioCueTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenameSelectDeviceFragment extends ThemedActionBarFragment {
    //==========================================================================================
    // Class Data Members and Inner Classes
    //==========================================================================================
    private static final int REFRESH_LIST_INTERVAL_MILLISECONDS = 2000;
    /**
     * Static table passed to ListItemRules.getIconWithRules to say which rules apply on this
     * screen; rules mapped to false, such as the Spotify and Bluetooth rules, are switched off. It
     * is shared by all instances and written only in the static block below.
     */
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> ruleEnabled = new HashMap<ListItemRules.SpeakerRuleType, Boolean>();
    static {
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, true);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleEnabled.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);
    }

    /**
     * Non-null only from onResume until onPause or onDestroy. A cancelled thread is dropped, so
     * the next onResume starts a new one.
     */
    private PollingThread refreshThread;
    private RefreshHandler refreshHandler;
    private PlayFiController speakerManager;
    /**
     * Built in createContentView and used by getItems for icons, subtext and warning flags.
     */
    private ListItemRules audioCueRules;
    private AppSession utils;

    //==========================================================================================
    // Class methods
    //==========================================================================================

    private void refreshList() {
        // Replaces every row with a fresh list built from current controller state instead of
        // patching existing rows.
        setItems(getItems());
    }

    //==========================================================================================
    // Android Lifecycle Methods and Overridden Classes
    //==========================================================================================

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Combine the back arrow with the rename icon and tint the result
        Drawable drawable = DrawableCompat.wrap(AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_rename).mutate());
        // mutate() before tinting keeps the tint from reaching other drawables that share the same
        // state.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return drawable;
    }

    @Override
    public void onDestroy() {
        Logger.debug(logTag, "onDestroy()");

        // Stop the refresh thread
        if (refreshThread != null) {
            // Repeats the onPause cleanup. The null check makes it a no-op when onPause already
            // cancelled the thread.
            refreshThread.cancel();
            refreshThread = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause()");

        // Stop the refresh thread
        if (refreshThread != null) {
            // Polling stops while the fragment is paused, so no list rebuilds happen in the
            // background.
            refreshThread.cancel();
            refreshThread = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume()");

        super.onResume();

        // Refresh the list right away and then start the refresh thread
        refreshList();
        // The list is filled at once instead of waiting for the first message. The null check
        // prevents a second thread if no pause cleared the first.
        if (refreshThread == null) {
            refreshThread = new PollingThread(refreshHandler, REFRESH_LIST_INTERVAL_MILLISECONDS, "RenameSelectDeviceFragment Thread");
            refreshThread.start();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The handler below is created during onAttach on the main thread, so its messages, and
        // therefore the list rebuilds, run on that thread.
        super.onAttach(context);

        // Grab the speaker controller
        speakerManager = PlayFiController.getInstance();

        // Grab the application singleton
        utils = AppSession.getInstance();

        // Initialize the refresh handler
        refreshHandler = new RefreshHandler(this);
    }

    @Override
    protected AppSession.TransitionType getDefaultFilter() {
        return AppSession.TransitionType.LEFT;
    }

    @Override
    protected boolean onItemFocusChanged(ListItem2 listItem2, int position) {

        // Dimmed rows are exactly the in-use rows from getItems. Focusing one only shows a toast.
        if (listItem2.isDimmed()) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Unsupported_Device, Toast.LENGTH_SHORT).show();
        } else {
            DeviceGroup deviceGroup = (DeviceGroup) listItem2.getData();
            if (deviceGroup != null) {
                // Volume is read only for the log line below.
                int volume = speakerManager.getZoneLevel(utils.getCurrentZone());
                Logger.debug(logTag, "audio cue clicked " + position + ", volume: " + volume);
                UpdateAvailability2 availability = UpdateManager.getInstance().getUpdateAvailability(deviceGroup);
                // Only these four availability states block the cue; any other state, including an
                // optional update, plays it.
                if (availability == UpdateAvailability2.MANDATORY_UPDATE || availability == UpdateAvailability2.NO_LONGER_SUPPORTED
                        || availability == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY
                        || availability == UpdateAvailability2.RECOVERY_UPDATE) {
                    Logger.error(logTag, "audio cue clicked for MANDATORY_UPDATE device!");
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Update_Required, Toast.LENGTH_SHORT).show();
                } else {
                    // The method returns true whether or not a cue was played.
                    new AudioCueTask(logTag, speakerManager).execute(deviceGroup);
                }
            }
        }

        return true;
    }

    @Override
    protected List<ListItem2> getItems() {
        // Create a new list for the output items
        List<ListItem2> list = new ArrayList<>();

        // Grab the devices for the currently active zone
        List<DeviceGroup> deviceList = speakerManager.getZoneDevicesSorted(utils.getCurrentZone(), SortOrder.ALPHABETICAL);
        // A null device list produces an empty list.
        if (deviceList != null) {

            // Step through each device entry in the array
            int i = 0;
            for (final DeviceGroup deviceGroup : deviceList) {
                // Short circuit the processing if null is encountered
                if (deviceGroup == null) {
                    // Null entries are skipped without advancing the color index.
                    continue;
                }
                // Grab the friendly name and decide whether or not the entry is in use
                String name = deviceGroup.getGroupLabel();
                ListItem2 item;
                boolean inUse;
                // A row is selectable when the device is not on the mini jack, and it is either
                // not taken by another zone or already has a zone index. onItemClick3 applies the
                // same checks in reverse to reject taps.
                if (!isOnMiniJack(deviceGroup) && (!AppSession.isUnavailableForZone(
                        deviceGroup, utils.getCurrentZone()) || utils.getZoneIndexForSpeaker(deviceGroup) != -1)) {

                    // Selectable row with the audio-cue layout. For example, a device not on the
                    // mini jack but marked unavailable for this zone stays selectable only if
                    // getZoneIndexForSpeaker returns something other than -1.
                    item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT_AUDIO_CUE);
                    item.setLongClickable(AppSession.isNotDishDevice(deviceGroup));
                    inUse = false;
                } else {
                    // Blocked row with the plain layout; it is dimmed below and given the in-use
                    // icon.
                    item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);
                    inUse = true;
                }

                // Step through list of item rules colors and set the color of the icon accordingly
                int pos = i % ListItemRules.iconColorIds.size();
                // i cycles through iconColorIds and advances only for rows that got an icon and
                // are either selectable or have an audio cue. With three colors and rows A
                // selectable, B in use with no cue, C selectable: A gets pos 0, B pos 1, C also
                // pos 1. B's color goes unused because B shows the in-use icon.
                int color = ListItemRules.iconColorIds.get(pos);

                // getIconWithRules reports its extra results through these mutable holders and the
                // builder, since it returns only the icon.
                final AtomicBoolean enableAudioCue = new AtomicBoolean(false);
                final AtomicBoolean showSubtext = new AtomicBoolean(false);
                final StringBuilder subtext = new StringBuilder();
                final AtomicBoolean showWarningsIcon = new AtomicBoolean(false);
                final AtomicBoolean isDeviceMandatoryUpdate = new AtomicBoolean(false);
                // Stays null unless the rules ask for subtext, so most rows get no label.
                String subtextValue = null;

                // Grab the actual icon to be used based on specific rules the item must
                // follow.
                final Drawable primaryIcon = audioCueRules.getIconWithRules(deviceGroup, color, enableAudioCue, showSubtext, subtext,
                        showWarningsIcon, isDeviceMandatoryUpdate, ruleEnabled);

                // Assume no secondary icon should be shown to start.
                int secondaryIconColor = -666;

                // If the process was successful in generating an icon, we may increment
                // the color index.
                if (primaryIcon != null) {
                    if (enableAudioCue.get() || !inUse) {
                        i++;
                    }

                    // Check the setting indicating whether a warning should
                    // be shown
                    if (showWarningsIcon.get()) {
                        // Check to see if the device needs an update or is listed
                        // as out of date.
                        if (isDeviceMandatoryUpdate.get()) {
                            // Red marks a mandatory update; any other warning uses black.
                            secondaryIconColor = ContextCompat.getColor(getContext(), android.R.color.holo_red_dark);
                        } else {
                            secondaryIconColor = ContextCompat.getColor(getContext(), android.R.color.black);
                        }
                    }
                    // When no warning was requested, the color passed is the -666 set above.
                    item.setSecondaryIcon(!showWarningsIcon.get(), secondaryIconColor);

                    // Check whether the row should be given subtext
                    if (showSubtext.get()) {
                        subtextValue = subtext.toString();
                    }
                }

                // Set the item's text to the device name
                item.setTitle((CharSequence) name);
                item.setLabel(subtextValue);
                item.setVisible(true);
                // inUse both dims the row and makes onItemFocusChanged answer a focus with the
                // Unsupported_Device toast.
                item.setDimmed(inUse);

                if (inUse) {
                    // The in-use icon replaces whatever icon the rules produced. A selectable row
                    // whose rules returned no icon gets a null icon.
                    item.setIcon(ContextCompat.getDrawable(getThemedContext(), R.drawable.modular_icon_speaker_in_use_blocking));
                } else {
                    item.setIcon(primaryIcon);
                }
                // The DeviceGroup is kept as row data for onItemFocusChanged and onItemClick3.
                item.setData(deviceGroup);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Rename);
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Empty list view
        View emptyView = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_PlayFi_Devices);

        // The cast above assumes the layout's root view is a TextView.
        return emptyView;
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView,
                                View itemView,
                                int itemPosition,
                                long itemId,
                                ListItem2 item) {

        DeviceGroup deviceGroup = (DeviceGroup) item.getData();
        Activity activity = getActivity();

        // Reject speakers that need an update, are on the mini jack or are already in use
        if (AppSession.needsUpdate(deviceGroup)) {
            // Checks run in this order, so a device that fails several gets only the first
            // message. getItems has no update check, so such a row can look selectable yet be
            // rejected here.
            Toast.makeText(activity.getApplicationContext(), R.string.Update_Required, Toast.LENGTH_SHORT).show();
        } else if (isOnMiniJack(deviceGroup)) {
            Toast.makeText(activity.getApplicationContext(), R.string.Unplug_mini_jack_to_use,
                    Toast.LENGTH_SHORT).show();
        } else if (AppSession.isUnavailableForZone(deviceGroup,
                utils.getCurrentZone()) && utils.getZoneIndexForSpeaker(deviceGroup) == -1) {
            // Same zone rule as in getItems: unavailable for the zone and no zone index (-1) means
            // in use.
            Toast.makeText(activity.getApplicationContext(), R.string.In_Use, Toast.LENGTH_SHORT).show();
        } else {
            // If the speaker is a stereo pairing, launch the rename flow designed to handle that process.
            // Otherwise kick off the regular rename flow
            if (deviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                // A stereo pair is passed on only when exactly two member names are present;
                // otherwise it is reported as missing.
                if (deviceGroup.getDeviceNames().size() == 2) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment");
                    intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", deviceGroup);
                    intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra",
                            "RenameSelectDeviceFragment");

                    getBroadcastManager().sendBroadcast(intent);
                } else {
                    Toast.makeText(activity.getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_choose_name_fragment");
                // The device and return-tag keys match the ones RenameCustomNameFragment reads
                // from its arguments. The tag "RenameSelectDeviceFragment" equals getLogTag.
                intent.putExtra("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", deviceGroup);
                intent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra",
                        "RenameSelectDeviceFragment");

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    public String getLogTag() {
        return "RenameSelectDeviceFragment";
    }

    @Override
    protected View createContentView(Context context,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {

        // Built here, where a Context is given. getItems, and so refreshList in onResume, needs
        // this to have run first.
        audioCueRules = new ListItemRules(context);
        return super.createContentView(context, container, savedInstanceState);
    }

    private boolean isOnMiniJack(DeviceGroup device) {
        PairingState entry = speakerManager.getDeviceZoneStatus(device, utils.getCurrentZone());
        // True only when the device is not free to pair or link, has the SPEAKER role and has an
        // aux cable plugged in. If any of the three fails, the result is false.
        return entry != PairingState.AVAILABLE_TO_PAIR_OR_LINK && DeviceType2.SPEAKER == device.getSpeakerRole()
                && speakerManager.isAuxiliaryPluggedIntoDevice(device);
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }

    private static class RefreshHandler extends Handler {

        /**
         * Weak, so a queued message does not keep a destroyed fragment alive.
         */
        private final WeakReference<RenameSelectDeviceFragment> fragmentRef;

        private RefreshHandler(RenameSelectDeviceFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            RenameSelectDeviceFragment fragment = fragmentRef.get();
            // Any message triggers a refresh, whatever its content. Once the fragment has been
            // collected, messages are ignored.
            if (fragment != null) {
                fragment.refreshList();
            }
        }
    }
}
