/*
 * Builds the settings menu as a flat list of ListItem2 rows, split into sections by disabled
 * header rows, with each row tagged by a SettingsItem value through setData. A click comes back to
 * onItemClick3, which casts that tag and switches to one private open method per value. Most open
 * methods send a local broadcast carrying an action string, while Chromecast, Fine Tune, the
 * Windows app and the offers page go through TransitionUtils or AppSession instead.
 * Device-dependent actions first pass the SettingsGuard checks, which toast and stop the action.
 * controller and broadcastManager are set in onAttach, so any click must come after attach.
 */
package com.solrovia.playfi.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.chromecast.ChromecastActivity;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.settings.ui.permissions.PermissionsActivity;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsFragment extends ThemedActionBarFragment {
    /**
     * Tag stored on each row with setData and read back in onItemClick3; LIST_ITEM_HEADER marks
     * the section headers and falls to the default branch there, so it opens nothing.
     */
    enum SettingsItem {
        LIST_ITEM_HEADER,

        LIST_ITEM_ADD_DEVICE,
        LIST_ITEM_HARDWARE_PRESET,
        LIST_ITEM_RENAME,
        LIST_ITEM_LEARN_MORE,
        LIST_ITEM_DEFINITIVE_SERVICES,
        LIST_ITEM_POLK_SERVICES,
        LIST_ITEM_MUSIC_SERVICES,
        LIST_ITEM_SPEAKER_GROUPS,
        LIST_ITEM_SPOTIFY_GROUPS,
        LIST_ITEM_STEREO_PAIR,
        LIST_ITEM_SURROUND_SOUND,
        LIST_ITEM_SOFTWARE_PRESETS,
        LIST_ITEM_UPDATE_SYSTEM,
        LIST_ITEM_TROUBLESHOOTING,
        LIST_ITEM_ABOUT,
        LIST_ITEM_ADVANCED_SETTINGS,
        LIST_ITEM_AMAZON_ALEXA,
        LIST_ITEM_CHROMECAST_BUILT_IN,
        LIST_ITEM_FINE_TUNE,
        LIST_ITEM_PLAYFI_WINDOWS_APP,
        LIST_ITEM_EXCLUSIVE_OFFERS
    }

    //==== Member Variables
    private PlayFiController controller;

    /**
     * Set in onAttach from the context. Every menu action that is not a direct activity launch, app
     * launch or URL goes out as an intent through it.
     */
    private LocalBroadcastManager broadcastManager;

    //======== Parent Class Override Methods
    @Override
    protected int getThemeResId() {
        // Style used for this fragment's theme; the status bar color is not taken from it but set
        // separately from a color resource in applyStatusBarStyle.
        return R.style.Theme_Brandable_Categorized_Settings;
    }

    @Override
    public String getLogTag() {
        return "SettingsFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host window's status bar is restyled every time this view is created; nothing in
        // this class restores the previous color when the fragment goes away.
        applyStatusBarStyle();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //Initialize everything not UI related on attach
        controller = PlayFiController.getInstance();
        // Both fields must be set before any row click: the guards read controller and most open
        // methods send through broadcastManager, so a click before onAttach would throw
        // NullPointerException.
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected List<ListItem2> getItems() {
        // Add order is display order. Five sections follow, each opened by a disabled underlined
        // header tagged LIST_ITEM_HEADER: setup settings, groups, voice and controllers, learn
        // more, and system. A new list is built on every call, so the brand and Amazon conditions
        // below are evaluated again each time.
        ArrayList<ListItem2> items = new ArrayList<>();

        ListItem2 header1 = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
        // Headers are upper-cased with the device's default locale, so casing follows the user's
        // language; for example, a Turkish locale turns i into a dotted capital İ.
        header1.setTitle(getResources().getString(R.string.Setup_Settings).toUpperCase(Locale.getDefault()));
        header1.setData(SettingsItem.LIST_ITEM_HEADER);
        header1.setEnabled(false);
        items.add(header1);

        ListItem2 add_device = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        add_device.setTitle(getResources().getString(R.string.Set_Up_PlayFi_Device));
        // Here and in every icon row below, the icon drawable id is passed through setTextColor;
        // the rows that leave the app also get a launch-external arrow through setImageResId.
        add_device.setTextColor(R.drawable.ic_settings_add_device);
        add_device.setData(SettingsItem.LIST_ITEM_ADD_DEVICE);
        items.add(add_device);

        ListItem2 rename = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        rename.setTitle(getString(R.string.Rename));
        rename.setTextColor(R.drawable.ic_settings_rename);
        rename.setData(SettingsItem.LIST_ITEM_RENAME);
        items.add(rename);

        ListItem2 music_services = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        music_services.setTitle(getString(R.string.Music_Services));
        music_services.setTextColor(R.drawable.ic_settings_music_services);
        music_services.setData(SettingsItem.LIST_ITEM_MUSIC_SERVICES);
        items.add(music_services);

        ListItem2 hardware_presets = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        hardware_presets.setTitle(getResources().getString(R.string.Hardware_Presets));
        hardware_presets.setTextColor(R.drawable.ic_settings_presets);
        hardware_presets.setData(SettingsItem.LIST_ITEM_HARDWARE_PRESET);
        items.add(hardware_presets);

        // Fine Tune appears only for PHILIPS and PORSCHE. openPhilipsFineTune picks the package by
        // the same brand constant, and every brand other than PHILIPS, PORSCHE included, gets the
        // second package name, so widening this condition changes which app opens.
        if (BrandDefaults.DEFAULT_BRAND == Brand.PHILIPS || BrandDefaults.DEFAULT_BRAND == Brand.PORSCHE) {
            ListItem2 fine_tune = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_ICON);
            fine_tune.setTitle(getString(R.string.Philips_Fine_Tune));
            fine_tune.setImageResId(R.drawable.ic_settings_launch_external);
            fine_tune.setTextColor(R.drawable.modular_icon_fine_tune);
            fine_tune.setData(SettingsItem.LIST_ITEM_FINE_TUNE);
            items.add(fine_tune);
        }

        ListItem2 header2 = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
        header2.setTitle(getResources().getString(R.string.Groups).toUpperCase(Locale.getDefault()));
        header2.setData(SettingsItem.LIST_ITEM_HEADER);
        header2.setEnabled(false);
        items.add(header2);

        ListItem2 speaker_groups = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        speaker_groups.setTitle(getString(R.string.Speaker_Groups));
        speaker_groups.setTextColor(R.drawable.ic_settings_speaker_groups);
        speaker_groups.setData(SettingsItem.LIST_ITEM_SPEAKER_GROUPS);
        items.add(speaker_groups);

        ListItem2 spotify_groups = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        spotify_groups.setTitle(getString(R.string.Spotify_Groups));
        spotify_groups.setTextColor(R.drawable.ic_settings_spotify_groups);
        spotify_groups.setData(SettingsItem.LIST_ITEM_SPOTIFY_GROUPS);
        items.add(spotify_groups);

        ListItem2 stereo_pair = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        stereo_pair.setTitle(getString(R.string.Stereo_Pairs));
        stereo_pair.setTextColor(R.drawable.ic_settings_stereo_pair);
        stereo_pair.setData(SettingsItem.LIST_ITEM_STEREO_PAIR);
        items.add(stereo_pair);

        ListItem2 surround_sound = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        surround_sound.setTitle(getString(R.string.Surround_Sound));
        surround_sound.setTextColor(R.drawable.ic_settings_surround_sound);
        surround_sound.setData(SettingsItem.LIST_ITEM_SURROUND_SOUND);
        items.add(surround_sound);

        ListItem2 header3 = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
        header3.setTitle(getResources().getString(R.string.Voice_And_Controllers).toUpperCase(Locale.getDefault()));
        header3.setData(SettingsItem.LIST_ITEM_HEADER);
        header3.setEnabled(false);
        items.add(header3);

        // The Alexa row is added only when isAmazonPlatform() is true at the moment the list is
        // built; this calls getInstance() directly rather than using the controller field that
        // onAttach filled.
        if(PlayFiController.getInstance().isAmazonPlatform()) {
            ListItem2 amazon_alexa = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
            amazon_alexa.setTitle(getString(R.string.Amazon_Alexa));
            amazon_alexa.setTextColor(R.drawable.ic_settings_avs);
            amazon_alexa.setData(SettingsItem.LIST_ITEM_AMAZON_ALEXA);
            items.add(amazon_alexa);
        }

        // The Chromecast row is always present, and its click skips the SettingsGuard checks.
        ListItem2 chromecast_built_in = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        chromecast_built_in.setTitle(getString(R.string.Chromecast_Built_In));
        chromecast_built_in.setTextColor(R.drawable.ic_settings_google_works_with_assistant);
        chromecast_built_in.setData(SettingsItem.LIST_ITEM_CHROMECAST_BUILT_IN);
        items.add(chromecast_built_in);

        ListItem2 phone_and_windows_app = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_ICON);
        phone_and_windows_app.setTitle(getString(R.string.PlayFi_Windows_App));
        phone_and_windows_app.setTextColor(R.drawable.ic_settings_windows_app_info);
        phone_and_windows_app.setImageResId(R.drawable.ic_settings_launch_external);
        phone_and_windows_app.setData(SettingsItem.LIST_ITEM_PLAYFI_WINDOWS_APP);
        items.add(phone_and_windows_app);


        // Despite the variable name this is a section header tagged LIST_ITEM_HEADER, not
        // LIST_ITEM_LEARN_MORE, so clicking it never reaches openLearnMore.
        ListItem2 learn_more = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
        learn_more.setTitle(getResources().getString(R.string.Learn_More).toUpperCase(Locale.getDefault()));
        learn_more.setData(SettingsItem.LIST_ITEM_HEADER);
        learn_more.setEnabled(false);
        items.add(learn_more);

        ListItem2 exclusive_offers = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_ICON);
        exclusive_offers.setTitle(getString(R.string.Exclusive_Offers));
        exclusive_offers.setTextColor(R.drawable.ic_settings_promotions);
        exclusive_offers.setImageResId(R.drawable.ic_settings_launch_external);
        exclusive_offers.setData(SettingsItem.LIST_ITEM_EXCLUSIVE_OFFERS);
        items.add(exclusive_offers);

        ListItem2 header4 = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
        header4.setTitle(getResources().getString(R.string.System).toUpperCase(Locale.getDefault()));
        header4.setData(SettingsItem.LIST_ITEM_HEADER);
        header4.setEnabled(false);
        items.add(header4);

        ListItem2 update_system = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        // Only the title depends on the brand; both variants carry LIST_ITEM_UPDATE_SYSTEM and
        // send the same broadcast.
        if(BrandDefaults.DEFAULT_BRAND == Brand.PHILIPS || BrandDefaults.DEFAULT_BRAND == Brand.PORSCHE) {
            update_system.setTitle(getString(R.string.Philips_Update_System));
        } else {
            update_system.setTitle(getString(R.string.Update_System));
        }
        update_system.setTextColor(R.drawable.ic_settings_update_system);
        update_system.setData(SettingsItem.LIST_ITEM_UPDATE_SYSTEM);
        items.add(update_system);

        ListItem2 troubleshooting = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        troubleshooting.setTitle(getString(R.string.Troubleshooting));
        troubleshooting.setTextColor(R.drawable.ic_settings_troubleshooting);
        troubleshooting.setData(SettingsItem.LIST_ITEM_TROUBLESHOOTING);
        items.add(troubleshooting);

        ListItem2 advanced_settings = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        advanced_settings.setTitle(getString(R.string.Advanced_Settings));
        advanced_settings.setTextColor(R.drawable.ic_settings_advanced_settings);
        advanced_settings.setData(SettingsItem.LIST_ITEM_ADVANCED_SETTINGS);
        items.add(advanced_settings);

        ListItem2 about = new ListItem2(ListItemType.PADDED_LIST_ITEM_ICON_TEXT);
        about.setTitle(getString(R.string.About));
        about.setTextColor(R.drawable.ic_settings_about);
        about.setData(SettingsItem.LIST_ITEM_ABOUT);
        items.add(about);

        return items;
    }


    //======== ThemedActionBarFragment Override Methods

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Settings);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }


    //======== ListView Event Overrides

    @Override
    protected void onItemClick3(AdapterView<?>parent, View v, int position, long id, ListItem2 item) {
        // The cast relies on every row's data being a SettingsItem, as getItems sets; a row whose
        // data is null would make the switch below throw NullPointerException.
        SettingsItem type = (SettingsItem)item.getData();

        switch (type) {
            case LIST_ITEM_ADD_DEVICE:
                openAddDevice();
                break;
            case LIST_ITEM_HARDWARE_PRESET:
                openHardwarePresets();
                break;
            case LIST_ITEM_RENAME:
                openRename();
                break;
            case LIST_ITEM_LEARN_MORE:
                openLearnMore();
                break;
            case LIST_ITEM_DEFINITIVE_SERVICES:
                openDefinitiveServices();
                break;
            case LIST_ITEM_POLK_SERVICES:
                openPolkServices();
                break;
            case LIST_ITEM_MUSIC_SERVICES:
                openMusicServices();
                break;
            case LIST_ITEM_SPEAKER_GROUPS:
                openSpeakerGroups();
                break;
            case LIST_ITEM_SPOTIFY_GROUPS:
                openSpotifyGroups();
                break;
            case LIST_ITEM_STEREO_PAIR:
                openStereoSetup();
                break;
            case LIST_ITEM_SURROUND_SOUND:
                openSurroundSound();
                break;
            case LIST_ITEM_UPDATE_SYSTEM:
                openUpdateSystem();
                break;
            case LIST_ITEM_TROUBLESHOOTING:
                openTroubleshooting();
                break;
            case LIST_ITEM_ABOUT:
                openAbout();
                break;
            case LIST_ITEM_ADVANCED_SETTINGS:
                openAdvancedSettings();
                break;
            case LIST_ITEM_AMAZON_ALEXA:
                openAmazonAlexa();
                break;
            case LIST_ITEM_SOFTWARE_PRESETS:
                openSoftwarePresets();
                break;
            case LIST_ITEM_CHROMECAST_BUILT_IN:
                openChromecast();
                break;
            case LIST_ITEM_FINE_TUNE:
                openPhilipsFineTune();
                break;
            case LIST_ITEM_PLAYFI_WINDOWS_APP:
                openWindowsAppInfo();
                break;
            case LIST_ITEM_EXCLUSIVE_OFFERS:
                openExclusiveOffers();
                break;
            // LIST_ITEM_HEADER lands here, so a header click does nothing.
            default:
                break;
        }
    }


    //==== Private Methods
    private void openSpeakerGroups() {
        // The guards short-circuit: when the first returns true it has already toasted and the
        // second is never called, so the user sees at most one toast and no broadcast is sent.
        if(SettingsGuard.isWifiOffAndToast(controller,this) || SettingsGuard.isNoDevicesAndToast(controller,this)) return;

        Intent intent = new Intent();
        // The intent holds only an action and goes through LocalBroadcastManager, so only
        // receivers registered in this process for this exact string get it; if none matches, the
        // click silently does nothing.
        intent.setAction("com.solrovia.playfi.speaker.playfi_groups_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    private void openSpotifyGroups() {
        if(SettingsGuard.isWifiOffAndToast(controller,this) || SettingsGuard.isNoDevicesAndToast(controller,this)) return;

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.spotify_activity");
        intent.putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean",true);
        broadcastManager.sendBroadcast(intent);
    }

    private void openStereoSetup() {
        if(SettingsGuard.isWifiOffAndToast(controller,this) || SettingsGuard.isNoDevicesAndToast(controller,this)) return;

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.stereo_setup_activity");
        broadcastManager.sendBroadcast(intent);
    }

    private void openSurroundSound() {
        if(SettingsGuard.isWifiOffAndToast(controller,this) || SettingsGuard.isNoDevicesAndToast(controller,this)) return;

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.list_fragment");
        intent.putExtra("UpdateEntry",false);
        broadcastManager.sendBroadcast(intent);
    }

    private void openTroubleshooting() {
        // Troubleshooting, update system, about, advanced settings, Alexa, music services, learn
        // more, software presets and the partner services send without the Wi-Fi and device
        // guards, so they open even when no devices are found.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.troubleshooting_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    private void openUpdateSystem() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.update_system");
        broadcastManager.sendBroadcast(intent);
    }

    private void applyStatusBarStyle() {
        // setStatusBarColor needs API 21. When getActivity() returns null, the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            // The window belongs to the host activity, so the flag and color apply to the whole
            // screen, not only to this fragment.
            Window window = getActivity().getWindow();

            // Allow App to manipulate drawing of system bars
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //Update status bar from static colors.xml value.
            window.setStatusBarColor(getResources().getColor(R.color.settings_status_bar_background));
            // Use dark status bar icons for this brand
            if(BrandDefaults.DEFAULT_BRAND == Brand.DTS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setSystemUiVisibility sets the whole flag set, so this replaces any other system
                // UI flags on the decor view rather than adding to them.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void openExclusiveOffers(){
        // Opens a fixed web page through AppSession.openUrl; like the other URL and app launches
        // it has no Wi-Fi or device check.
        AppSession.openUrl(getContext(), Uri.parse("https://speaker-vendor.example/support/promotions"));
    }

    private void openPhilipsFineTune() {
        String packageName;
        // PHILIPS gets the first package and every other brand the second; with the row shown only
        // for PHILIPS and PORSCHE, PORSCHE is the one that reaches the else branch.
        if (BrandDefaults.DEFAULT_BRAND == Brand.PHILIPS) {
            packageName = "com.tpvision.TPVfinetune";
        } else {
            packageName = "com.tpvision.PDfinetune";
        }
        AppSession.getInstance().launchOrInstallApp(packageName);
    }

    private void openWindowsAppInfo() {
        AppSession.openUrl(getContext(), Uri.parse("https://speaker-vendor.example/support/windows_app_info"));
    }

    private void openAbout() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.about_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    private void openAddDevice() {
        // The activity is dereferenced at once, so this requires the fragment to be attached when
        // the click arrives.
        Activity fragment_activity = getActivity();

        // When needsWriteSettingsPermission reports true the user is sent to PermissionsActivity
        // with no animation instead of add-device, carrying the flag extra set to false.
        if (AppSession.needsWriteSettingsPermission(fragment_activity.getApplicationContext())) {

            Bundle extras = new Bundle();
            extras.putBoolean("com.solrovia.playfi.settings.ui.permissions.extra_add_flag_to_back",false);
            TransitionUtils.startActivityWithTransition(fragment_activity, PermissionsActivity.class, TransitionUtils.TransitionType.NO_ANIMATION, extras);

        } else {

            // The add-device broadcast goes out only when no extra permission is needed.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.settings.add_device_activity");
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void openAdvancedSettings() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.advanced_settings_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    private void openAmazonAlexa() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.amazon_alexa");
        broadcastManager.sendBroadcast(intent);
    }

    private void openChromecast() {

        Activity fragment_activity = getActivity();

        Bundle extras = new Bundle();
        // Launches ChromecastActivity directly with a slide-right transition and an empty extras
        // bundle rather than sending a broadcast.
        TransitionUtils.startActivityWithTransition(getActivity(), ChromecastActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT, extras);
    }

    private void openDefinitiveServices() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.partner_service");
        // openDefinitiveServices and openPolkServices send the same partner_service action and
        // differ only in the Brand value put under this extra key.
        intent.putExtra("com.solrovia.playfi.speaker.partner_service_extra", Brand.DEFINITIVE);
        broadcastManager.sendBroadcast(intent);
    }

    private void openHardwarePresets() {
        if(SettingsGuard.isWifiOffAndToast(controller,this) || SettingsGuard.isNoDevicesAndToast(controller,this)) return;

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.preset.hardware_preset_activity");
        broadcastManager.sendBroadcast(intent);
    }

    private void openLearnMore() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setting.learn_more_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    private void openMusicServices() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.music_service_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    private void openSoftwarePresets() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.preset.ui.playfi_preset_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    private void openPolkServices() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.partner_service");
        intent.putExtra("com.solrovia.playfi.speaker.partner_service_extra", Brand.POLK_OMNI);
        broadcastManager.sendBroadcast(intent);
    }

    private void openRename() {
        // Rename, hardware presets, speaker groups, Spotify groups, stereo pair and surround sound
        // are the six actions placed behind both guards.
        if(SettingsGuard.isWifiOffAndToast(controller,this) || SettingsGuard.isNoDevicesAndToast(controller,this)) return;

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.rename_activity");
        broadcastManager.sendBroadcast(intent);
    }
}
