/*
 * Hosts the Alexa setup screens as one fragment back stack and runs the sign-in flow that links a
 * PlayFi device to an Amazon account. Screens change through the show methods, which all go
 * through addFragmentToBackStack, and the activity listens for local broadcasts on a fixed set of
 * actions. Sign-in is a chain: RequestMetadataTask reads the product ID, serial number and code
 * challenge from the device, and loginWithAmazon starts an authorization request.
 * AuthorizeListenerImpl then receives the code, and AuthorizeProductTask sends it to the device
 * and polls until the device reports setup. handleAuthorizationSuccess then broadcasts either the
 * next device's sign-in or the Things To Try screen. The pending fields carry state across the
 * asynchronous authorization, and playFiSetupDevices, read from the launch intent and sorted once,
 * is the list the multi-device checks walk.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSetupFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSkillDiscoverFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSkillEnabledFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSkillSettingsFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSplashScreenFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerStereoSettingFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerTestFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerTipsFragment;
import com.solrovia.playfi.ifttt.ui.IFTTTCustomBaseUrlFragment;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Set in onCreate before any fragment is shown; every back stack method below depends on it.
     */
    private FragmentManager fragmentManager;
    /**
     * Used both to register the receiver and to send the navigation broadcasts, so those
     * broadcasts reach this activity's own receiver.
     */
    private LocalBroadcastManager localBroadcastManager2;

    /**
     * Holds the RequestContext that authorization requests are built on and that the listener is
     * registered with; onResume must forward to it so results reach the listener.
     */
    private RequestContext authorizationManager;
    /**
     * Built lazily by showProgressDialog and nulled by dismissProgressDialog, so null means no
     * dialog currently exists.
     */
    private ProgressDialog progressDialog;

    // PlayFi devices handed over from PlayFi setup, if any
    ArrayList<DeviceGroup> playFiSetupDevices;

    // Pending info retained between loginWithAmazon() and the authorization result
    private DeviceGroup pendingDevice = null;
    /**
     * Stays 0 until the first login, then is set by loginWithAmazon and reset to -1 after each
     * authorization result.
     */
    private int pendingDeviceIndex;
    private String pendingLocaleCode = null;

    /**
     * False between onPause and onResume.
     */
    boolean resumed;
    /**
     * Drained by onResume: each held intent is broadcast again and the list is cleared.
     */
    final ArrayList<Intent> pendingIntents = new ArrayList<>();
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver intentReceiver;

    /**
     * Pops every back stack entry in one step, because POP_BACK_STACK_INCLUSIVE with a null name
     * clears the whole stack; with an empty stack it does nothing.
     */
    final void popFragmentBackStack() {
        int existingFragments = fragmentManager.getBackStackEntryCount();
        if(existingFragments > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Shows AlexaConnectedSpeakerSkillEnabledFragment under the shared tag
     * AbsAlexaConnectedSpeakerSkillFragment.
     */
    final void showSkillDisabledFragment() {
        // Three methods push under this same tag, so popToTag with it stops at the most recent of
        // them.
        Fragment fragment = new AlexaConnectedSpeakerSkillEnabledFragment();
        addFragmentToBackStack(fragment, "AbsAlexaConnectedSpeakerSkillFragment");
    }

    /**
     * Shows AlexaConnectedSpeakerSkillDiscoverFragment, also under the shared
     * AbsAlexaConnectedSpeakerSkillFragment tag.
     */
    final void showSkillEnabledFragment() {
        Fragment fragment = new AlexaConnectedSpeakerSkillDiscoverFragment();
        addFragmentToBackStack(fragment, "AbsAlexaConnectedSpeakerSkillFragment");
    }

    final void showConnectedSpeakerTestFragment() {
        Fragment fragment = new AlexaConnectedSpeakerTestFragment();
        addFragmentToBackStack(fragment, "AlexaConnectedSpeakerTestFragment");
    }

    final void showConnectedSpeakerTipFragment() {
        Fragment fragment = new AlexaConnectedSpeakerTipsFragment();
        addFragmentToBackStack(fragment, "AlexaConnectedSpeakerTipFragment");
    }

    final void showAlexaFragment() {
        Fragment fragment = new AlexaFragment();
        addFragmentToBackStack(fragment, "AlexaFragment");
    }

    /**
     * Reuses the existing dialog if one is still held, so repeated calls show one dialog rather
     * than stacking several.
     */
    final void showProgressDialog() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back and outside taps cannot cancel it; only dismissProgressDialog or the key
            // listener can end it.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new AlexaActivityKeyListener(this));
        }
        progressDialog.show();
    }

    /**
     * Nulling the field after dismiss makes the next showProgressDialog build a fresh dialog, and
     * makes repeated dismiss calls harmless.
     */
    private void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    final void showAuthorizationFailed() {
        Toast.makeText(getApplicationContext(), R.string.Failed_To_Setup, Toast.LENGTH_SHORT).show();
        Logger.debug("AlexaActivity - Amazon", "Authorization Failed...");
    }

    private void showProductMetadataError() {
        Toast.makeText(getApplicationContext(), R.string.Alexa_Failed_to_retrieve_product_metadata, Toast.LENGTH_SHORT).show();
        Logger.debug("AlexaActivity - Amazon", "Product metadata was empty!");
    }


    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    /**
     * Pops the back stack, or leaves to the main menu when only one fragment is left.
     */
    @Override
    public void onBackPressed() {
        // Tags double as back stack names (see addFragmentToBackStack), which is why the top
        // entry's name can be used to look up the fragment itself.
        int existingFragments = fragmentManager.getBackStackEntryCount();

        // With one entry or none, popping would leave an empty container, so the else branch
        // leaves for the main menu instead.
        if (existingFragments > 1) {
            final String topFragmentTag = fragmentManager.getBackStackEntryAt(existingFragments - 1).getName();
            final Fragment topFragment = fragmentManager.findFragmentByTag(topFragmentTag);

            boolean callSuperBackPressed = true;

            // A Toggleable top fragment that is not toggled swallows the back press. For example,
            // with 3 entries and isToggled() false, nothing is popped and the activity stays.
            if (topFragment instanceof Toggleable) {
                // Only go back if the fragment allows it
                callSuperBackPressed = ((Toggleable) topFragment).isToggled();
            }

            if (callSuperBackPressed) {
                // A selectable item turns off the custom action bar view before popping, and the
                // options menu is rebuilt afterwards so it matches the fragment now on top.
                if (topFragment instanceof SelectableItem) {
                    if (((SelectableItem) topFragment).isSelectable()) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setDisplayShowCustomEnabled(false);
                        }
                    }
                    // Pop back stack.
                    fragmentManager.popBackStackImmediate();
                    supportInvalidateOptionsMenu();
                } else {
                    // The switch has only a default case, so every other fragment is simply
                    // popped.
                    switch (topFragmentTag) {
                        default:
                            // Pop back stack.
                            fragmentManager.popBackStackImmediate();
                            break;
                    }
                }
            }
        } else {
            //this is the last fragment on the stack. we exit to the main menu or finish
            goToMainMenu(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("AlexaActivity - Amazon", "onCreate() + " + savedInstanceState);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        setupToolbar();

        // Both managers must exist before showSplashScreenFragment or showAlexaFragment, since
        // those call addFragmentToBackStack.
        fragmentManager = getSupportFragmentManager();
        localBroadcastManager2 = LocalBroadcastManager.getInstance(this);

        boolean showSplashOnLaunch = false;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // When the extra is absent, the activity opens on AlexaFragment instead of the splash
            // screen.
            showSplashOnLaunch = bundle.getBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);

            // The list comes back unsorted from the bundle; sorting it here fixes the order in
            // which hasCompletedAlexaSetup and findFirstUnsetupDevice walk it.
            playFiSetupDevices = (ArrayList<DeviceGroup>) bundle.getSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list");
            if (playFiSetupDevices != null) {
                sortPlayFiSetupDevices(playFiSetupDevices);
            }
        }

        Logger.debug("AlexaActivity - Amazon", "onCreate() - enteredFromPlayFiSetup: " + showSplashOnLaunch);

        // On recreation the fragment manager restores the back stack itself, so adding the first
        // screen again would stack a duplicate.
        if (savedInstanceState == null) {
            if (showSplashOnLaunch) {
                // No device yet and index -1, meaning no single stereo member is targeted.
                showSplashScreenFragment(null,-1,true);
            } else {
                showAlexaFragment();
            }
        }

        // Only broadcasts with one of these actions reach intentReceiver; an action missing here
        // is never delivered to this activity.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.alexa_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.alexa_language_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.alexa_multi_sign_in_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.alexa_other_app_required_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.alexa_settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.alexa_sounds_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.alexa_splash_screen_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.alexa_things_to_try_fragment");

        intentFilter.addAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_setup_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_disabled_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_enabled_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_test_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_tip_fragment");
        intentFilter.addAction("com.solrovia.playfi.ifttt.ui.ifttt_custom_base_url_fragment");
        intentFilter.addAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_stereo_setting_fragment");

        intentFilter.addAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.intent_action_setup_device");
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        intentFilter.addAction("com.solrovia.playfi.alexa.ui.clean_up_and_launch_alexa_fragment");

        intentReceiver = new AlexaIntentReceiver(this);
        localBroadcastManager2.registerReceiver(intentReceiver, intentFilter);

        // The listener captures showSplashOnLaunch, so every authorization in this activity
        // instance uses the enteredFromPlayFiSetup value fixed by the launch intent.
        authorizationManager = RequestContext.create(this);
        authorizationManager.registerListener(new AuthorizeListenerImpl(showSplashOnLaunch));
    }

    @Override
    public void onDestroy() {
        Logger.debug("AlexaActivity - Amazon", "onDestroy()");
        super.onDestroy();
        // The null check covers an onCreate that failed before the manager was assigned.
        if (localBroadcastManager2 != null) {
            localBroadcastManager2.unregisterReceiver(intentReceiver);
        }
        // Removes any spinner still showing, so the dialog does not outlive the activity.
        dismissProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the authorization SDK deliver a result that arrived while the activity was paused,
        // for example after returning from the sign-in screen.
        authorizationManager.onResume();

        // Process the intents that arrived while the activity was not resumed
        resumed = true;
        // Broadcasts go back through the same manager, so these intents reach the registered
        // receiver again now that resumed is true.
        for (Intent pendingIntent : pendingIntents) {
            Logger.debug("AlexaActivity - Amazon", "onResume() - Process pending intent [" + pendingIntent + "]");
            localBroadcastManager2.sendBroadcast(pendingIntent);
        }
        // Clearing after the loop means each held intent is sent exactly once.
        pendingIntents.clear();
    }

    void showConnectedSpeakerSplashScreen(@NonNull DeviceGroup device) {
        Fragment fragment = new AlexaConnectedSpeakerSplashScreenFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AlexaConnectedSpeakerSplashScreenFragment");
    }

    /**
     * Pops the back stack down to the given tag
     *
     * @param tag Fragment back stack tag to pop to
     */
    void popToTag(@NonNull String tag) {
        // With one entry or none nothing is popped. Flag 0 keeps the entry named tag on the stack
        // and removes only the entries above it.
        if(fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate(tag, 0);
        }
    }

    void showIftttCustomBaseUrlFragment(@NonNull String currentBaseUrlOption) {
        Fragment fragment = new IFTTTCustomBaseUrlFragment();

        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.alexa.extra.base_url_option_string_arg", currentBaseUrlOption);
        fragment.setArguments(args);

        addFragmentToBackStack(fragment, "IFTTTCustomBaseUrlFragment");
    }

    /**
     * Returns true when playFiSetupDevices is null or empty, and false at the first device whose
     * check reports not set up. A device whose check throws GroupException is skipped, so it
     * counts as set up.
     */
    private boolean hasCompletedAlexaSetup(int deviceIndex) {
        if (playFiSetupDevices != null) {
            for (DeviceGroup device : playFiSetupDevices) {
                try {
                    boolean setup = false;
                    // The same deviceIndex applies to every device in the list. For a stereo pair
                    // with two names, index 1 passes (2 > 1) and uses the per-member check; index
                    // 2 fails (2 > 2 is false) and falls back to the whole-group check.
                    if (deviceIndex != -1
                            && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES
                            && device.getDeviceNames().size() > deviceIndex) {
                        setup = controllerSdk.checkDeviceIndex(device, deviceIndex);
                    } else {
                        setup = controllerSdk.isDeviceSynced(device);
                    }
                    Logger.debug("AlexaActivity - Amazon", "alexaSetupCompleteForAllPlayFiSetupDevices - " + device.getGroupLabel() + ", amazonAlexaRegistered: " + setup);
                    if (!setup) {
                        // This device is not set up yet
                        return false;
                    }
                } catch (DeviceGroup.GroupException e) {
                    // Supress
                }
            }
        }
        return true;
    }

    /**
     * Uses the same checks and order as hasCompletedAlexaSetup, but returns the first device that
     * is not set up, or null when none is found or every check throws.
     */
    private DeviceGroup findFirstUnsetupDevice(int deviceIndex) {
        DeviceGroup unSetupDevice = null;
        if (playFiSetupDevices != null) {
            for (DeviceGroup device : playFiSetupDevices) {
                try {
                    boolean setup = false;
                    if (deviceIndex != -1
                            && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES
                            && device.getDeviceNames().size() > deviceIndex) {
                        setup = controllerSdk.checkDeviceIndex(device, deviceIndex);
                    } else {
                        setup = controllerSdk.isDeviceSynced(device);
                    }
                    Logger.debug("AlexaActivity - Amazon", "selectAlexaNotSetupDevice - " + device.getGroupLabel() + ", amazonAlexaRegistered: " + setup);
                    if (!setup) {
                        // First device that is not set up yet
                        unSetupDevice = device;
                        // Stops at the first match, so the sort done in onCreate decides which
                        // device is returned.
                        break;
                    }
                } catch (DeviceGroup.GroupException e) {
                    // Supress
                }
            }
        }
        return unSetupDevice;
    }

    /**
     * resetToMainMenu goes to the main activity as an extra; the finishing check keeps
     * finishWithMessage from running twice.
     */
    void goToMainMenu(boolean resetToMainMenu) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.solrovia.playfi.ResetToMainMenu", resetToMainMenu);
        openMainActivityWithExtras(TransitionUtils.TransitionType.SLIDE_LEFT, bundle);
        if (!isFinishing()) {
            finishWithMessage("goToMainMenu()");
        }
    }

    void showMultiSignInFragment(@NonNull DeviceGroup connectedDevice, int deviceIndex, String localeCode) {
        Fragment fragment = new AlexaMultiSignInFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", connectedDevice);
        args.putInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg",deviceIndex);
        args.putString("com.solrovia.playfi.alexa.locale_string_arg",localeCode);
        // Passes the whole setup list on as well, so the next screen works from the same sorted
        // devices.
        args.putSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list", playFiSetupDevices);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AlexaMultiSignInFragment");
    }

    final void showSoundsFragment(@NonNull DeviceGroup connectedDevice, int deviceIndex) {
        Fragment fragment = new AlexaSoundsFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", connectedDevice);
        args.putInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AlexaSoundsFragment");
    }

    final void showSettingsFragment(@NonNull DeviceGroup connectedDevice, int deviceIndex) {
        Fragment fragment = new AlexaSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", connectedDevice);
        args.putInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AlexaSettingsFragment");
    }

    /**
     * The tag is used both as the fragment tag and as the back stack name; onBackPressed and
     * popToTag both depend on the two matching.
     */
    private void addFragmentToBackStack(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        // replace removes whatever fragment is in the container, so only the newest screen is
        // attached while the older ones stay on the back stack.
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        // Transition 0 adds no standard transition on top of the custom animations set just above.
        fragmentTransaction.setTransition(0);
        // commit() runs the transaction later, not at once, so getBackStackEntryCount does not
        // include this entry until it runs.
        fragmentTransaction.commit();
    }

    void showSkillSettingsFragment(@NonNull DeviceGroup connectedDevice) {
        Fragment fragment = new AlexaConnectedSpeakerSkillSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", connectedDevice);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AbsAlexaConnectedSpeakerSkillFragment");
    }

    /**
     * Shows the Alexa splash screen.
     *
     * @param connectedDevice The DeviceGroup to interact with, or null if not applicable
     * @param deviceIndex the index of target device for stereo pair
     * @param fromSetupWiFi Flag indicating whether this splash screen is shown from PlayFi setup
     */
    void showSplashScreenFragment(DeviceGroup connectedDevice, int deviceIndex, boolean fromSetupWiFi) {
        Fragment fragment = new AlexaSplashScreenFragment();
        Bundle args = new Bundle();
        // connectedDevice may be null here; onCreate passes null when the splash opens from PlayFi
        // setup.
        args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", connectedDevice);
        args.putInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
        args.putBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", fromSetupWiFi);
        args.putSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list", playFiSetupDevices);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AlexaSplashScreenFragment");
    }

    void showLanguageFragment(@NonNull DeviceGroup connectedDevice, int deviceIndex, boolean enteredFromPlayFiSetup) {
        Fragment fragment = new AlexaLanguageFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", connectedDevice);
        args.putInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
        args.putBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", enteredFromPlayFiSetup);
        args.putSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list", playFiSetupDevices);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AlexaLanguageFragment");
    }

    void showOtherAppRequiredFragment(@NonNull Brand partner) {
        Fragment fragment = new AlexaOtherAppRequiredFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.alexa.extra.partner_serializable_arg", partner);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AlexaOtherAppRequiredFragment");
    }

    void showThingsToTryFragment(boolean enteredFromPlayFiSetup, boolean completedAlexaSetup) {
        Fragment fragment = new AlexaThingsToTryFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", enteredFromPlayFiSetup);
        args.putBoolean("com.solrovia.playfi.alexa.ui.completed_alexa_setup", completedAlexaSetup);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AlexaThingsToTryFragment");
    }

    void showConnectedSpeakerSetupFragment(@NonNull DeviceGroup connectedDevice, String token, String baseURL, String urlOption) {
        Fragment fragment = new AlexaConnectedSpeakerSetupFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", connectedDevice);
        args.putString("com.solrovia.playfi.alexa.extra.token_string_arg", token);
        args.putString("com.solrovia.playfi.alexa.extra.url_option_string_arg", urlOption);
        args.putString("com.solrovia.playfi.alexa.extra.base_url_option_string_arg", baseURL);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AlexaConnectedSpeakerSetupFragment");
    }

    void showStereoSettingFragment(@NonNull DeviceGroup baseDevice, int mainSpeakerIndex) {
        Fragment fragment = new AlexaConnectedSpeakerStereoSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", baseDevice);
        // The index is stored under a different argument key than the device index used by the
        // other screens.
        args.putInt("com.solrovia.playfi.alexa.extra.playfi_device_color_index_arg", mainSpeakerIndex);
        fragment.setArguments(args);
        addFragmentToBackStack(fragment, "AlexaConnectedSpeakerStereoSettingFragment");
    }

    //region Amazon Account Login Methods
    private void loginWithAmazon(@NonNull DeviceGroup device, int deviceIndex, @NonNull String productID, @NonNull String productDeviceSerialNumber, @NonNull String codeChallenge, @NonNull String localeCode) {
        // The ternary tolerates a null device only for logging; nothing else in this method checks
        // for null.
        Logger.debug("AlexaActivity - Amazon", "loginWithAmazon - device: " + ((device != null)?device.getGroupLabel():null) + ", index: " + deviceIndex + ", productId: " + productID + ", deviceSerialNumber: " + productDeviceSerialNumber + ", codeChallenge: " + codeChallenge);

        // These fields are what AuthorizeListenerImpl.onSuccess reads, because the authorization
        // result arrives later through the listener rather than as a return value. A second login
        // before the result arrives overwrites them.
        pendingDevice = device;
        pendingDeviceIndex = deviceIndex;
        pendingLocaleCode = localeCode;

        // Builds {"productID": id, "productInstanceAttributes": {"deviceSerialNumber": serial}} as
        // the options for the alexa:all scope.
        final JSONObject productInstanceAttributes = new JSONObject();
        final JSONObject productAlexaAttributes = new JSONObject();

        try {
            productInstanceAttributes.put("deviceSerialNumber", productDeviceSerialNumber);
            productAlexaAttributes.put("productInstanceAttributes", productInstanceAttributes);
            productAlexaAttributes.put("productID", productID);

            final AuthorizeRequest.Builder authRequest = new AuthorizeRequest.Builder(authorizationManager);
            authRequest.addScope(ScopeFactory.scopeNamed(
                    "alexa:all",
                    productAlexaAttributes));

            // Asks for an authorization code instead of a token, so the code can be handed to the
            // device, which then completes the exchange.
            authRequest.forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE);
            // Sends the device-made code challenge with method S256, as PKCE defines, so the code
            // is tied to the verifier held on the device.
            authRequest.withProofKeyParameters(codeChallenge, "S256");
            // Returns without waiting; the outcome goes to the listener registered on
            // authorizationManager in onCreate.
            AuthorizationManager.authorize(authRequest.build());
        } catch (final JSONException e) {
            Logger.error("AlexaActivity - Amazon", "loginWithAmazon caught JSONException", e);
        }
    }
    //endregion

    //region Async Tasks
    void requestAlexaProductMetadata(DeviceGroup device, int deviceIndex, final String localeCode) {
        // device is dereferenced at once, so a null device throws here before the task starts.
        Logger.debug("AlexaActivity - Amazon", "requestAlexaProductMetadata - " + device.getGroupLabel());
        RequestMetadataTask requestMetadataTask = new RequestMetadataTask(device, deviceIndex, localeCode);
        requestMetadataTask.execute();
    }

    private void authorizeProduct(DeviceGroup device, int deviceIndex, String authorizationCode, String clientId, String redirectUri, boolean enteredFromPlayFiSetup, @NonNull String localeCode) {
        Logger.debug("AlexaActivity - Amazon", "AuthorizeListenerImpl - device: " + device.getGroupLabel() + ", index: " + deviceIndex + ", authorizationCode: " + ((authorizationCode != null) ? "<hidden>" : null) + ", clientId: " + clientId + ", redirectUri: " + redirectUri + ", enteredFromPlayFiSetup: " + enteredFromPlayFiSetup+ ", localeCode: " + localeCode);
        // Flow state goes to the constructor. The device and credentials go to execute() as four
        // params, in the order doInBackground() reads them.
        AuthorizeProductTask authorizeProductTask = new AuthorizeProductTask(enteredFromPlayFiSetup, deviceIndex, localeCode);
        authorizeProductTask.execute(device, authorizationCode, clientId, redirectUri);
    }

    private void handleAuthorizationSuccess(boolean enteredFromPlayFiSetup, int deviceIndex, String localeCode) {
        // The toast shows before the checks below, so it appears even when more devices still need
        // sign-in.
        Toast.makeText(getApplicationContext(), R.string.Alexa_Setup_Complete, Toast.LENGTH_SHORT).show();

        // deviceIndex is the index of the device just signed in, and it is applied to every listed
        // device.
        boolean alexaSetupComplete = hasCompletedAlexaSetup(deviceIndex);
        Logger.debug("AlexaActivity - Amazon", "Authorization Success! enteredFromPlayFiSetup: " + enteredFromPlayFiSetup + ", alexaSetupComplete: " + alexaSetupComplete);

        // Check for other devices before launching Things To Try
        if (enteredFromPlayFiSetup && !alexaSetupComplete) {
            DeviceGroup notSetupDevice = findFirstUnsetupDevice(deviceIndex);
            Logger.debug("AlexaActivity - Amazon", "onAuthorizationSuccess - more devices - notSetupDevice: " + notSetupDevice);
            // Reached when the second pass finds no such device, for example when a device's
            // status changed between the two passes.
            if (notSetupDevice == null) {
                Logger.debug("AlexaActivity - Amazon", "onAuthorizationSuccess - more devices - launching ThingsToTry");

                Intent thisIntent = new Intent();
                thisIntent.setAction("com.solrovia.playfi.alexa.ui.alexa_things_to_try_fragment");
                thisIntent.putExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", true);
                thisIntent.putExtra("com.solrovia.playfi.alexa.ui.completed_alexa_setup", true);
                localBroadcastManager2.sendBroadcast(thisIntent);
            } else {
                // Sign in the next device
                Logger.debug("AlexaActivity - Amazon", "onAuthorizationSuccess - more devices - launching MultiSignIn - notSetupDevice: " + notSetupDevice.getGroupLabel() + ", localeCode: " + localeCode);

                // Example: if devices A and B were handed over, A has just synced and B has not,
                // this opens the multi sign-in screen for B with the same deviceIndex and locale
                // code.
                Intent thisIntent = new Intent();
                thisIntent.setAction("com.solrovia.playfi.alexa.ui.alexa_multi_sign_in_fragment");
                thisIntent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", notSetupDevice);
                thisIntent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
                thisIntent.putExtra("com.solrovia.playfi.alexa.locale_string_arg", localeCode);
                localBroadcastManager2.sendBroadcast(thisIntent);
            }
        } else {
            Intent thisIntent = new Intent();
            thisIntent.setAction("com.solrovia.playfi.alexa.ui.alexa_things_to_try_fragment");
            thisIntent.putExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", enteredFromPlayFiSetup);
            thisIntent.putExtra("com.solrovia.playfi.alexa.ui.completed_alexa_setup", true);
            localBroadcastManager2.sendBroadcast(thisIntent);
        }
    }
    //endregion

    private void sortPlayFiSetupDevices(ArrayList<DeviceGroup> playFiDeviceGroups) {
        // Sorts in place, so the field itself is reordered.
        Collections.sort(playFiDeviceGroups, new DeviceSupportComparator(this));
    }

    class RequestMetadataTask extends PriorityTask<Void, Void, String[]> {
        final AlexaActivity activity = AlexaActivity.this;
        private final DeviceGroup device;
        private final int deviceIndex;
        private final String localeCode;

        @Override
        protected void onPreExecute() {
            runOnUiThread(new AlexaCallbackRefreshRunnable(this));
        }

        /**
         * Flow state goes to the constructor; execute() receives no parameters.
         */
        private RequestMetadataTask(DeviceGroup device, int deviceIndex, String localeCode) {
            this.device = device;
            this.deviceIndex = deviceIndex;
            this.localeCode = localeCode;
        }

        @Override
        protected String[] doInBackground(Void... unused) {
            Logger.debug("AlexaActivity - Amazon", "RequestMetadataTask - mDevice: " + device.getGroupLabel() + ", ID: " + device.getGroupId());
            String[] productMetadata = null;
            try {
                // The same stereo-member test as elsewhere: only a valid index on a stereo pair
                // reads one member's data, and anything else reads the whole group.
                if (deviceIndex != -1
                    && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES
                    && device.getDeviceNames().size() > deviceIndex) {
                    productMetadata = controllerSdk.getDeviceStrings(device, deviceIndex);
                } else {
                    productMetadata = controllerSdk.getDeviceInfo(device);
                }
            } catch (DeviceGroup.GroupException e) {
                // Supress
            }
            Logger.debug("AlexaActivity - Amazon", "RequestMetadataTask - productMetadata: " + ((productMetadata != null)?productMetadata.length:null));
            return productMetadata;
        }

        @Override
        protected void onPostExecute(String[] productMetadata) {
            // If the Activity is finishing, do not continue with executing this task
            if(isFinishing())
                return;

            dismissProgressDialog();

            // Requires exactly three entries, read by position: [0] product ID, [1] serial number,
            // [2] code challenge. A null array or any other length gives the generic failure
            // toast.
            if (productMetadata != null && productMetadata.length == 3) {
                String productId = productMetadata[0];
                String deviceSerialNumber = productMetadata[1];
                String codeChallenge = productMetadata[2];

                Logger.debug("AlexaActivity - Amazon", "RequestMetadataTask - productId: " + productId + ", deviceSerialNumber: " + deviceSerialNumber + ", codeChallenge: " + codeChallenge);

                // All three must be non-empty, because loginWithAmazon takes each one as a
                // non-null argument for the scope JSON and the PKCE challenge.
                if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(deviceSerialNumber) || TextUtils.isEmpty(codeChallenge)) {
                    showProductMetadataError();
                } else {
                    loginWithAmazon(device, deviceIndex, productId, deviceSerialNumber, codeChallenge, localeCode);
                }

            } else {
                showAuthorizationFailed();
            }
        }
    }

    class AuthorizeProductTask extends PriorityTask<Object, Void, Boolean> {
        final AlexaActivity activity = AlexaActivity.this;
        final boolean enteredFromPlayFiSetup;
        private final int deviceIndex;
        private final String localeCode;

        @Override
        protected void onPreExecute() {
            runOnUiThread(new AlexaBinderRefreshRunnable(this));
        }

        /**
         * Flow state for handleAuthorizationSuccess is kept here, because doInBackground's params
         * carry only the device and credentials.
         */
        private AuthorizeProductTask(boolean enteredFromPlayFiSetup, int deviceIndex, String localeCode) {
            this.enteredFromPlayFiSetup = enteredFromPlayFiSetup;
            this.deviceIndex = deviceIndex;
            this.localeCode = localeCode;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean success = false;
            // Any other count, or a null device, skips all device calls and returns false.
            if (params != null && params.length == 4) {
                final DeviceGroup device = (DeviceGroup) params[0];
                final String authorizationCode = (String) params[1];
                final String clientId = (String) params[2];
                final String redirectUri = (String) params[3];

                if (device != null) {
                    try {
                        // The locale is sent first; its result is only logged and does not affect
                        // success.
                        Boolean responseCode = null;
                        if (deviceIndex != -1
                            && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES
                            && device.getDeviceNames().size() > deviceIndex) {
                            responseCode = controllerSdk.setDeviceLabelIndex(device, deviceIndex, localeCode);
                        } else {
                            responseCode = controllerSdk.setDeviceLabel(device, localeCode);
                        }
                        Logger.debug("AlexaActivity - Amazon", "AuthorizeProductTask - requestAlexaServiceSetLocale sent: " + responseCode);
                    } catch (DeviceGroup.GroupException e) {
                        // Suppress
                    }
                    // All three credentials must be non-empty before the update is sent; otherwise
                    // success stays false.
                    if(!TextUtils.isEmpty(authorizationCode) && !TextUtils.isEmpty(redirectUri) &&
                            !TextUtils.isEmpty(clientId)) {
                        try {
                            // Authorize device with our retrieved authorization code, client ID and redirect URI.
                            if (deviceIndex != -1
                                && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES
                                && device.getDeviceNames().size() > deviceIndex) {
                                success = controllerSdk.sendUpdateWithIndex(device, deviceIndex, authorizationCode, clientId, redirectUri);
                            } else {
                                success = controllerSdk.sendUpdate(device, authorizationCode, clientId, redirectUri);
                            }
                        } catch (DeviceGroup.GroupException e) {
                            // Suppress
                        }
                        // If the device was authorized, wait until it reports Alexa as registered
                        if(success) {
                            // Holds the last poll result and is used only to end the loop early.
                            boolean refreshSuccess = false;

                            // i runs from 0 to 40, so there are up to 41 checks, each followed by
                            // a one-second sleep when it fails. Example: if the check first passes
                            // at i = 2, the thread sleeps 2 s, breaks, then sleeps 3 s more, about
                            // 5 s in all. Never passing takes about 41 s plus 3 s.
                            for(int i = 0; i <= 40; i++) {
                                Logger.debug("AlexaActivity - Amazon", "time_loop - " + i);

                                try {
                                    if (deviceIndex != -1
                                            && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES
                                            && device.getDeviceNames().size() > deviceIndex) {
                                        refreshSuccess = controllerSdk.checkDeviceIndex(device, deviceIndex);
                                    } else {
                                        refreshSuccess = controllerSdk.isDeviceSynced(device);
                                    }
                                } catch (DeviceGroup.GroupException e) {
                                    // Suppress
                                }
                                // success keeps the update result either way; a device that never
                                // reports set up still returns true after the full wait.
                                if (refreshSuccess) {
                                    break;
                                }
                                // These sleeps block the thread running doInBackground for the
                                // whole wait.
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                // This extra 3 s wait runs whether or not polling ended early.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            Logger.debug("AlexaActivity - Amazon", "AuthorizeProductTask - success(1): " + success);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // If the Activity is finishing, do not continue with executing this task.
            if(isFinishing())
                return;

            dismissProgressDialog();
            Logger.debug("AlexaActivity - Amazon", "AuthorizeProductTask - success(2): " + success);
            // Unboxing here relies on doInBackground() always returning a non-null value, which
            // it does, since it returns a primitive boolean.
            if(success) {
                handleAuthorizationSuccess(enteredFromPlayFiSetup, deviceIndex, localeCode);
            } else {
                showAuthorizationFailed();
            }
        }
    }

    /**
     * Receives the result of the Amazon authorization request.
     */
    class AuthorizeListenerImpl extends AuthorizeListener {
        /**
         * Captures the outer activity, so the listener keeps it reachable for as long as the
         * request context holds the listener.
         */
        final AlexaActivity activity = AlexaActivity.this;
        private final boolean enteredFromPlayFiSetup;

        private AuthorizeListenerImpl(boolean entered) {
            this.enteredFromPlayFiSetup = entered;
        }

        @Override
        public void onSuccess(AuthorizeResult result) {
            // The authorization code is excluded from the log below; only whether it is present is
            // written.
            String authorizationCode = result.getAuthorizationCode();
            String redirectUri = result.getRedirectURI();
            String clientId = result.getClientId();

            Logger.debug("AlexaActivity - Amazon", "AuthorizeListenerImpl - onSuccess - authorizationCode: " + ((authorizationCode != null) ? "<hidden>" : null) + ", redirectUri: " + redirectUri + ", clientId: " + clientId);

            // Without a pending device or a complete result, report the failure on the main thread
            if (pendingDevice == null || authorizationCode == null || clientId == null || redirectUri == null || pendingLocaleCode == null) {
                new Handler(Looper.getMainLooper()).post(new AlexaReceiverRunnable(this));
            } else {
                // Otherwise, send the authorization code to the device
                authorizeProduct(pendingDevice, pendingDeviceIndex, authorizationCode, clientId, redirectUri, enteredFromPlayFiSetup, pendingLocaleCode);
            }

            // Reset Pending Params
            pendingDevice = null;
            pendingDeviceIndex = -1;
            pendingLocaleCode = null;
        }

        @Override
        public void onError(AuthError ae) {
            Logger.debug("AlexaActivity - Amazon", "AuthorizeListenerImpl - onError: " + ae);
            // Posts to the main looper so AlexaReceiverSecondRunnable runs on the UI thread; the
            // pending fields are not cleared on this path.
            new Handler(Looper.getMainLooper()).post(new AlexaReceiverSecondRunnable(this));
        }

        @Override
        public void onCancel(AuthCancellation ac) {
            // Only logs the cause; no message is shown and the pending fields keep their values
            // until the next login or success result.
            Logger.debug("AlexaActivity - Amazon", "AuthorizeListenerImpl - onCancel - cause: " + ac.getCause());
        }
    }
}
