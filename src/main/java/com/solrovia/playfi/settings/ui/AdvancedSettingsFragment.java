/*
 * Builds the advanced settings list and applies each change the user taps. getItems creates one
 * ListItem2 per setting, tags it with an int constant through setData, and reads each checkbox
 * state from AppSession, PlayFiController or PlayerManager. onItemClick3 reads the tag back and
 * writes the negated value. It then calls refreshList so the checkboxes show the new state. Rows
 * that lead to another screen send a local broadcast with an action string instead of navigating
 * themselves. All four collaborators are fetched in onAttach, so getItems and clicks need the
 * fragment to be attached first.
 */
package com.solrovia.playfi.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.autodelaycalibration.AutoDelayDeviceFilter;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment displaying advanced settings
 */
public class AdvancedSettingsFragment extends ThemedActionBarFragment {

    /**
     * Constants for all list items in this fragment
     */
    private static final int ADJUST_VOLUME_ON_CONNECTION = 0;
    /**
     * Each constant is stored on its row with setData and matched again in onItemClick3. The
     * values only need to be distinct ints, and both places must use the same name.
     */
    private static final int SEARCH_FOR_NOT_SETUP_DEVICES = 1;
    private static final int PAUSE_DURING_CALLS = 2;
    private static final int SCREEN_ON_PREFERENCE = 3;
    private static final int VOLUME_NORMALIZATION = 5;
    private static final int ENHANCED_DATA_SERVICE = 6;
    private static final int MCU_UPDATER_NOTIFICATION = 7;
    private static final int RESET_TIPS_AND_WARNINGS = 8;
    private static final int PUSH_NOTIFICATION = 9;
    private static final int ADDITIONAL_DSP_DELAY = 10;
    private static final int REMOTE_SESSIONS_NOTIFICATION = 11;
    private static final int SPEAKER_SCREEN_REMOVAL = 12;
    private static final int SYNC_HELPER = 13;
    private static final int POWER_SLEEP_MODE = 14;

    /**
     * Set in onAttach; getItems reads from it and onItemClick3 writes to it, so both see the same
     * state.
     */
    private AppSession preferences;
    private PlayFiController controller;
    private PlayerManager player;
    /**
     * Used to ask the host to open other screens through action strings.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    /**
     * The items hold a snapshot of each pressed state taken when they were built, so the whole
     * list is rebuilt after every toggle to show the new values.
     */
    private void refreshList() {
        setItems(getItems());
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Combines the themed back arrow with the advanced settings icon. It calls mutate before
        // wrapping and tinting so the tint stays on this drawable's own state.
        Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(
                AppSession.combineImages(getResources(),
                        AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                        R.drawable.ic_settings_advanced_settings).mutate());
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable,
                androidx.core.content.ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return drawable;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // The tag set in getItems picks the case.
        switch (((int) item.getData())) {
            case ADJUST_VOLUME_ON_CONNECTION:
                // Negates the same value getItems shows for this row (controller.isPlaying()) and
                // passes it to setEnabled.
                controller.setEnabled(!controller.isPlaying());
                refreshList();
                break;
            case SEARCH_FOR_NOT_SETUP_DEVICES:
                preferences.setSearchForNotSetupDevices(!preferences.isSearchForNotSetupDevices());
                refreshList();
                break;
            case PAUSE_DURING_CALLS:
                // The checkbox for this row is drawn from player.isActive(), and its negation goes
                // to setPauseOnPhoneCall.
                player.setPauseOnPhoneCall(!player.isActive());
                refreshList();
                break;
            case SCREEN_ON_PREFERENCE:
                player.setKeepScreenOn(!player.isKeepScreenOn());
                // Passing FLAG_KEEP_SCREEN_ON as the mask changes only that bit. A value of 0
                // clears it and leaves other window flags alone. The stored value is read back
                // after the set so the window matches it, and getActivity() must be non-null here.
                getActivity().getWindow().setFlags(player.isKeepScreenOn() ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                refreshList();
                break;
            case VOLUME_NORMALIZATION:
                // Reads the stored value with a default of false. It writes the negation and
                // passes the same new value to the controller, which keeps the preference and the
                // controller in step.
                boolean isVolumeNormalizationEnabled = preferences.getBooleanPreference(
                        "com.solrovia.playfi.preference.volume_normalization_preference", false);
                preferences.setBooleanPreference("com.solrovia.playfi.preference.volume_normalization_preference",
                        !isVolumeNormalizationEnabled);
                controller.setVolumeNormalizationEnabled(!isVolumeNormalizationEnabled);
                refreshList();
                break;
            case ENHANCED_DATA_SERVICE:
                // The checkbox is drawn from controller.isConnected(), and its negation is passed
                // to setPowerSave.
                controller.setPowerSave(!controller.isConnected());
                refreshList();
                break;
            case MCU_UPDATER_NOTIFICATION:
                // Both here and in getItems the default is true. An unset preference therefore
                // shows as checked, and the first tap stores false.
                preferences.setBooleanPreference("com.solrovia.playfi.preference.mcu_updater_notification_preference",
                        !preferences.getBooleanPreference(
                                "com.solrovia.playfi.preference.mcu_updater_notification_preference", true));
                refreshList();
                break;
            // No refreshList here: this row has no checkbox, so only a toast confirms the reset.
            case RESET_TIPS_AND_WARNINGS:
                preferences.resetToolTips();
                Toast.makeText(getActivity().getApplicationContext(), R.string.Warnings_and_tips_reset,
                        Toast.LENGTH_SHORT).show();
                break;
            case PUSH_NOTIFICATION:
                // The default of true matches getItems, so the first tap on an unset preference
                // disables it. The extra true argument is passed through to
                // setPushNotificationsEnabled.
                preferences.setPushNotificationsEnabled(!preferences.getBooleanPreference(
                        "com.solrovia.playfi.preference.push_notification_preference", true), true);
                refreshList();
                break;
            case ADDITIONAL_DSP_DELAY:
                // Opening the delay screen is left to whoever receives this action; no setting
                // changes, so the list is not refreshed.
                Intent dspDelayIntent = new Intent();
                dspDelayIntent.setAction("com.solrovia.playfi.settings.dsp_delay_fragment");
                broadcastManager.sendBroadcast(dspDelayIntent);
                break;
            case REMOTE_SESSIONS_NOTIFICATION:
                boolean isRemoteSessionNotificationEnabled = preferences.isRemoteSessionsNotificationEnabled();
                preferences.setBooleanPreference(
                        "com.solrovia.playfi.preference.remote_sessions_notification_preference",
                        !isRemoteSessionNotificationEnabled);
                // The new value is written to the preference and also passed to
                // player.setPlayingState.
                player.setPlayingState(!isRemoteSessionNotificationEnabled);
                refreshList();
                break;
            case SPEAKER_SCREEN_REMOVAL:
                boolean isSpeakerScreenRemovalEnabled = preferences.isSpeakerScreenRemovalEnabled();
                preferences.setBooleanPreference(
                        "com.solrovia.playfi.preference.connect_speaker_screen_removal_preference",
                        !isSpeakerScreenRemovalEnabled);
                refreshList();
                break;
            case SYNC_HELPER:
                // If either guard returns true, the tap ends with no broadcast. Because of ||, the
                // device check is called only when the Wi-Fi check returned false.
                if (SettingsGuard.isWifiOffAndToast(controller, this)
                        || SettingsGuard.isNoDevicesAndToast(controller, this)) {
                    return;
                }
                // This holds the themed context, not the application context.
                Context applicationContext = getThemedContext();
                // The microphone is checked again at click time. Without it the tap only shows a
                // toast and no calibration action is sent.
                if (AutoDelayDeviceFilter.hasMicrophoneFeature(applicationContext)) {
                    Intent synchHelperIntent = new Intent();
                    synchHelperIntent.setAction(
                            "com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_fragment");
                    broadcastManager.sendBroadcast(synchHelperIntent);
                } else {
                    Toast.makeText(applicationContext, "Auto Delay Calibration not supported", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case POWER_SLEEP_MODE:
                // Same two guards as the sync helper row, in the same short-circuit order.
                if (SettingsGuard.isWifiOffAndToast(controller, this)
                        || SettingsGuard.isNoDevicesAndToast(controller, this)) {
                    return;
                }
                Intent powerSleepModeIntent = new Intent();
                powerSleepModeIntent.setAction("com.solrovia.playfi.settings.power_sleep_mode_fragment");
                broadcastManager.sendBroadcast(powerSleepModeIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferences = AppSession.getInstance();
        controller = PlayFiController.getInstance();
        player = PlayerManager.getInstance();
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<>();
        ListItem2 item;

        // Adjust Volume on Connection
        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        item.setTitle(getString(R.string.Adjust_Volume_on_Connection));
        item.setLabel(getString(R.string.Adjust_Volume_on_Connection_Explanation));
        item.setPressed(controller.isPlaying());
        item.setData(ADJUST_VOLUME_ON_CONNECTION);
        items.add(item);

        // Pause During Calls
        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        item.setTitle(getString(R.string.Pause_During_Call));
        item.setLabel(getString(R.string.Pause_During_Call_Verbose));
        item.setPressed(player.isActive());
        item.setData(PAUSE_DURING_CALLS);
        items.add(item);

        // POWER_SLEEP_MODE
        item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        item.setTitle(getString(R.string.Power_Sleep_Timer));
        item.setLabel(getString(R.string.Power_Sleep_Timer_Description));
        item.setData(POWER_SLEEP_MODE);
        items.add(item);

        // Keep Screen On
        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        item.setTitle(getString(R.string.Keep_Screen_On));
        item.setLabel(getString(R.string.Keep_Screen_On_Verbose));
        item.setPressed(player.isKeepScreenOn());
        item.setData(SCREEN_ON_PREFERENCE);
        items.add(item);

        // Enhanced Data Service
        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        item.setTitle(getString(R.string.Enhanced_Data_Service));
        item.setLabel(getString(R.string.Disable_Only_In_Specific_Instances_When_This_App_Is_Unable));
        item.setPressed(controller.isConnected());
        item.setData(ENHANCED_DATA_SERVICE);
        items.add(item);

        // MCU update notification
        boolean mcuUpdaterNotificationPref = preferences.getBooleanPreference(
                "com.solrovia.playfi.preference.mcu_updater_notification_preference", true);
        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        item.setTitle(getString(R.string.MCU_Update_Notification));
        item.setLabel(getString(R.string.MCU_Update_Notification_Verbose));
        item.setPressed(mcuUpdaterNotificationPref);
        item.setData(MCU_UPDATER_NOTIFICATION);
        items.add(item);

        // Reset Tips and Warnings
        item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        item.setTitle(getString(R.string.Settings_Reset_All_Tips_and_Warnings));
        item.setLabel(getString(R.string.Settings_Reset_All_Tips_and_Warnings_Verbose));
        item.setData(RESET_TIPS_AND_WARNINGS);
        items.add(item);

        // Push Notification
        if (preferences.isPlayServicesAvailable() || AppSession.isAmazonAdmAvailable()) {
            boolean pushNotificationPref = preferences.getBooleanPreference(
                    "com.solrovia.playfi.preference.push_notification_preference", true);
            item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
            item.setTitle(getString(R.string.Push_Notification));
            item.setLabel(getString(R.string.Push_Notification_Desc));
            item.setPressed(pushNotificationPref);
            item.setData(PUSH_NOTIFICATION);
            items.add(item);
        }
        // This row is always added and uses literal title and label text rather than string
        // resources.
        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        item.setTitle("Enable Remote Notifications");
        item.setLabel("Turn on to enable remote notifications");
        item.setPressed(preferences.isRemoteSessionsNotificationEnabled());
        item.setData(REMOTE_SESSIONS_NOTIFICATION);
        items.add(item);

        // SPEAKER_SCREEN_REMOVAL
        item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        item.setTitle(getText(R.string.Hide_Local_Zone_on_App_Start));
        item.setLabel(getString(R.string.Hide_Local_Zone_on_App_Start_Description));
        item.setPressed(preferences.isSpeakerScreenRemovalEnabled());
        item.setData(SPEAKER_SCREEN_REMOVAL);
        items.add(item);

        // Show SYNC_HELPER option
        boolean missingFeatureMicrophone = !AutoDelayDeviceFilter.hasMicrophoneFeature(getThemedContext());
        item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        item.setTitle(getText(R.string.Sync_Helper));
        item.setLabel(getString(R.string.Sync_Helper_Verbose));
        item.setData(SYNC_HELPER);
        item.setFocusable(missingFeatureMicrophone);
        item.setDimmed(missingFeatureMicrophone);
        items.add(item);

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Advanced_Settings);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Settings_ListItem_AdvancedSettingsStyle;
    }

    @Override
    public String getLogTag() {
        return "AdvancedSettingsFragment";
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }
}
