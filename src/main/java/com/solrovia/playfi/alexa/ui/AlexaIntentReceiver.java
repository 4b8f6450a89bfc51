/*
 * Maps each broadcast action string to one of the activity's screen or navigation methods, first
 * reading the device, index, locale, token or flag extras that screen needs. Broadcasts that
 * arrive while the activity is not resumed go into the activity's pendingIntents list and are not
 * handled here. Most cases that need a device, and sometimes a locale, token or URL option, record
 * a Throwable through the logger and return without navigating when a required extra is missing.
 * An action that matches no case falls through the switch and does nothing.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Receives the navigation broadcasts of the Alexa screens and shows the matching screen in the activity
 */
class AlexaIntentReceiver extends BroadcastReceiver {

    /**
     * Activity whose resumed flag, pending intent list, setup device list and show methods this
     * receiver reads and drives.
     */
    final AlexaActivity activity;

    AlexaIntentReceiver(AlexaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //If the activity is not ready yet, keep the intent so it can be handled later
        if(!activity.resumed) {
            // The intent is stored with its extras intact, and the return skips the switch, so no
            // screen changes while the activity is paused.
            activity.pendingIntents.add(intent);
            return;
        }

        // Actions are matched as exact strings, so a changed constant elsewhere silently stops a
        // screen from opening.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.alexa.ui.alexa_fragment":
                activity.showAlexaFragment();
                break;
            case "com.solrovia.playfi.alexa.ui.alexa_language_fragment":
                DeviceGroup mPlayFiDeviceLanguage = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                // The index defaults to -1 when the extra is absent, and this case has no null
                // check, so a missing device reaches showLanguageFragment as null.
                int mIndexLanguages = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
                boolean enteredFromPlayFiSetupLanguage = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);

                activity.showLanguageFragment(mPlayFiDeviceLanguage, mIndexLanguages, enteredFromPlayFiSetupLanguage);
                break;
            case "com.solrovia.playfi.alexa.ui.alexa_multi_sign_in_fragment":
                DeviceGroup mPlayFiDeviceSignIn = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                int mIndexSignIn = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
                String mLocaleString = intent.getStringExtra("com.solrovia.playfi.alexa.locale_string_arg");

                // The device and the locale are both required, and either one missing stops
                // navigation. The index is not checked, so -1 can still pass through.
                if (mPlayFiDeviceSignIn == null || mLocaleString == null) {
                    Logger.recordException2(new Throwable("device or locale was null on LAUNCH_ALEXA_MULTI_SIGN_IN_FRAGMENT_INTENT_ACTION"));
                    return;
                }

                activity.showMultiSignInFragment(mPlayFiDeviceSignIn, mIndexSignIn, mLocaleString);
                break;
            case "com.solrovia.playfi.alexa.ui.alexa_settings_fragment":
                DeviceGroup mPlayFiDeviceSettings = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                int mIndexSettings = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);

                // Same guard as the other device screens: log and return, leaving the current
                // screen in place.
                if (mPlayFiDeviceSettings == null) {
                    Logger.recordException2(new Throwable("device was null on LAUNCH_ALEXA_SETTINGS_FRAGMENT_INTENT_ACTION"));
                    return;
                }

                activity.showSettingsFragment(mPlayFiDeviceSettings, mIndexSettings);
                break;
            case "com.solrovia.playfi.alexa.ui.alexa_sounds_fragment":
                DeviceGroup mPlayFiDeviceSounds = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                int mIndexSounds = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);

                if (mPlayFiDeviceSounds == null) {
                    Logger.recordException2(new Throwable("device was null on LAUNCH_ALEXA_SOUNDS_FRAGMENT_INTENT_ACTION"));
                    return;
                }

                activity.showSoundsFragment(mPlayFiDeviceSounds, mIndexSounds);
                break;
            case "com.solrovia.playfi.alexa.ui.alexa_splash_screen_fragment":
                DeviceGroup mPlayFiDeviceSplash = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                // The setup flag defaults to false when absent, so a broadcast without it opens
                // the splash screen in its not-from-setup form.
                int mIndexSplash = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
                boolean enteredFromPlayFiSetupSplash = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);

                if (mPlayFiDeviceSplash == null) {
                    Logger.recordException2(new Throwable("device was null on LAUNCH_ALEXA_SPLASH_SCREEN_FRAGMENT_INTENT_ACTION"));
                    return;
                }

                activity.showSplashScreenFragment(mPlayFiDeviceSplash, mIndexSplash, enteredFromPlayFiSetupSplash);
                break;
            case "com.solrovia.playfi.alexa.ui.alexa_things_to_try_fragment":

                // Needs no device. Both flags default to false, so a bare broadcast opens the
                // screen with both set to false.
                boolean enteredFromPlayFiSetupThingsToTry = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
                boolean completedAlexaSetup = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.completed_alexa_setup", false);
                activity.showThingsToTryFragment(enteredFromPlayFiSetupThingsToTry, completedAlexaSetup);
                break;
            case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_setup_fragment":
                DeviceGroup derivedDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                String derivedToken = intent.getStringExtra("com.solrovia.playfi.alexa.extra.token_string_arg");
                // The base URL option is read but not required, so it can reach the setup screen
                // as null while the other three values cannot.
                String baseUrlDialogOption = intent.getStringExtra("com.solrovia.playfi.alexa.extra.base_url_option_string_arg");
                String urlDialogOption = intent.getStringExtra("com.solrovia.playfi.alexa.extra.url_option_string_arg");

                // The device, token and URL option must all be present before the connected
                // speaker setup screen opens.
                if (derivedDevice == null || derivedToken == null || urlDialogOption == null) {
                    Logger.recordException2(new Throwable("device/email was null on LAUNCH_ALEXA_CONNECTED_SPEAKER_SETUP_FRAGMENT_INTENT_ACTION"));
                    return;
                }

                activity.showConnectedSpeakerSetupFragment(derivedDevice, derivedToken, baseUrlDialogOption, urlDialogOption);
                break;
            case "com.solrovia.playfi.alexa.ui.intent_action_setup_device":
                DeviceGroup mPlayFiSetupDeviceDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                int mIndexSetupDevice = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
                String mLocaleStringSetupDevice = intent.getStringExtra("com.solrovia.playfi.alexa.locale_string_arg");

                // Unlike the other device cases, this one hands the device to
                // requestAlexaProductMetadata instead of a show method. It also logs and then
                // reaches break instead of returning, and it passes the locale on even when it is
                // null.
                if(mPlayFiSetupDeviceDevice != null) {
                    activity.requestAlexaProductMetadata(mPlayFiSetupDeviceDevice, mIndexSetupDevice, mLocaleStringSetupDevice);
                } else {
                    Logger.recordException2(new Throwable("device was null on INTENT_ACTION_SETUP_DEVICE"));
                }

                break;
            case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_stereo_setting_fragment":
                DeviceGroup mPlayFiDeviceConnectedSpeakerStereo = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                // This case reads the color index extra rather than the device index, and defaults
                // to 0 instead of -1.
                int mIndexConnectedSpeakerStereo = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_color_index_arg", 0);

                if (mPlayFiDeviceConnectedSpeakerStereo == null) {
                    Logger.recordException2(new Throwable("device was null on LAUNCH_ALEXA_CONNECTED_SPEAKER_STEREO_SETTING_FRAGMENT_INTENT_ACTION"));
                    return;
                }

                activity.showStereoSettingFragment(mPlayFiDeviceConnectedSpeakerStereo, mIndexConnectedSpeakerStereo);
                break;
            case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_tip_fragment":
                activity.showConnectedSpeakerTipFragment();
                break;

            case "com.solrovia.playfi.alexa.ui.app_main_menu":
                // Onboarding defaults to false when the extra is missing.
                boolean onboarding = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.extra.app_main_menu", false);

                activity.goToMainMenu(onboarding);
                break;

            case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment":
                DeviceGroup ccDeviceSplash = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");

                if (ccDeviceSplash == null) {
                    Logger.recordException2(new Throwable("device was null on LAUNCH_ALEXA_CONNECTED_SPEAKER_SPLASH_SCREEN_FRAGMENT_INTENT_ACTION"));
                    return;
                }

                activity.showConnectedSpeakerSplashScreen(ccDeviceSplash);
                break;

            case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_test_fragment":
                activity.showConnectedSpeakerTestFragment();
                break;

            case "com.solrovia.playfi.alexa.ui.pop_to_specified_tag":
                // The tag is passed straight to popToTag, so it is null when the extra is absent.
                String popTag = intent.getStringExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg");
                activity.popToTag(popTag);
                break;

            case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_enabled_fragment":
                activity.showSkillEnabledFragment();
                break;

            case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_disabled_fragment":
                activity.showSkillDisabledFragment();
                break;

            case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_settings_fragment":
                // There is no null check here, so a missing device reaches
                // showSkillSettingsFragment as null.
                DeviceGroup mPlayFiDeviceSkillSettings = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");

                activity.showSkillSettingsFragment(mPlayFiDeviceSkillSettings);
                break;

            case "com.solrovia.playfi.alexa.ui.alexa_other_app_required_fragment":
                // The brand is likewise passed on without a check and can be null.
                Brand mAlexaPartnerBrand = (Brand) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.partner_serializable_arg");
                activity.showOtherAppRequiredFragment(mAlexaPartnerBrand);
                break;

            case "com.solrovia.playfi.alexa.ui.clean_up_and_launch_alexa_fragment":
                // Order matters: the setup device list is cleared and the back stack popped before
                // the Alexa screen is shown, so that screen lands on a popped stack with no setup
                // devices held.
                activity.playFiSetupDevices = null;
                activity.popFragmentBackStack();
                activity.showAlexaFragment();
                break;

            case "com.solrovia.playfi.ifttt.ui.ifttt_custom_base_url_fragment":
                // The base URL extra is optional here, so the screen can receive null.
                String baseUrl = intent.getStringExtra("com.solrovia.playfi.alexa.extra.base_url_option_string_arg");
                activity.showIftttCustomBaseUrlFragment(baseUrl);
                break;
        }
    }
}
