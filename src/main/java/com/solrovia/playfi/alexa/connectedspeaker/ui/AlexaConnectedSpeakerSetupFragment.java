/*
 * Runs the speaker set-up step. onAttach reads the device group, token and URL options from the
 * arguments, and onCreate passes them to a sign-in helper that starts setup and reports back
 * through the AlexaSetupListener methods. Every move to another screen is a local broadcast: back
 * to the tag "AlexaFragment", to the main menu, or to the skill enabled or disabled screen. On
 * finish, a stereo-paired group of exactly two names goes through channel slot assignment and a
 * stereo pair loader, and any other device goes straight to a skill screen. The broadcast manager
 * and controller are set in onAttach, before any of this runs.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexasignin.AlexaConnectedSpeakerSignInHelper;
import com.solrovia.playfi.alexasignin.AlexaSetupListener;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fragment for handling the Alexa set up logic for Alexa Connected Speakers.
 */
public class AlexaConnectedSpeakerSetupFragment extends BaseActionBarFragment implements Toggleable, AlexaSetupListener {

    /**
     * Sign-in token from the arguments; onAttach and onCreate treat null as missing input and
     * leave the screen.
     */
    private String token = null;

    /**
     * Optional: it may stay null and is passed to the helper without a check.
     */
    private String baseUrlOption = null;

    private String urlOption = null;

    /**
     * Device group being set up; it is null when the argument is absent, and then setup never
     * starts.
     */
    private DeviceGroup device = null;

    private PlayFiController playFiController = null;

    /**
     * Skill flag recorded when a stereo pair request starts, and written out in
     * onSaveInstanceState.
     */
    private boolean playFiSkillEnabled = false;

    /**
     * Created in onCreate only when device, token and urlOption are all present; otherwise it
     * stays null.
     */
    private AlexaConnectedSpeakerSignInHelper skillSetupPresenter = null;

    private Unbinder unbinder;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Reset to -1 by createAlexStereoPair each time a stereo pair loader is started.
     */
    AtomicInteger pendingChannelCount;

    /**
     * At most one error dialog is kept: showAlexaError dismisses the previous one before showing a
     * new one, and onDestroy dismisses the last.
     */
    private AlertDialog errorDialog = null;

    /**
     * Becomes true once the stereo pair loader is started; saved under loader_initialized.
     */
    boolean loaderInitialized;

    // ======================== Activity Lifecycle ========================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Must be set before openAppMainMenu, which can run further down in this same method.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        playFiController = PlayFiController.getInstance();
        // Cleared first, so a fragment re-attached without arguments ends with null values rather
        // than old ones.
        device = null;
        token = null;

        // Get arguments
        Bundle args = getArguments();
        if (args != null) {
            // These keys must match the ones used by whoever builds the arguments Bundle.
            device = (DeviceGroup) args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
            token = args.getString("com.solrovia.playfi.alexa.extra.token_string_arg", null);
            baseUrlOption = args.getString("com.solrovia.playfi.alexa.extra.base_url_option_string_arg");
            urlOption = args.getString("com.solrovia.playfi.alexa.extra.url_option_string_arg", null);
        }

        // Debug
        Logger.debug(tag, "onAttach" + " - mToken: " + (token != null ? "***" : null) + ", mDevice: " + device + ", mBaseUrlOption" + baseUrlOption + ", mUrlOption: " + urlOption);

        // baseUrlOption is not required. onCreate runs after this and repeats the same check on
        // its own.
        if ((device == null) || (token == null) || (urlOption == null)) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            openAppMainMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup starts only when device, token and urlOption were all read in onAttach.
        if (device != null && token != null && urlOption != null) {
            skillSetupPresenter = new AlexaConnectedSpeakerSignInHelper(device, this, token, baseUrlOption, urlOption);
            // The helper was given this fragment as its AlexaSetupListener, so the outcome arrives
            // in the listener methods below.
            skillSetupPresenter.startSetup2();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            openAppMainMenu();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putBoolean("play_fi_skill_enabled", playFiSkillEnabled);
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Alexa;
    }

    @Nullable
    @Override
    protected View createContentView(@NonNull Context context, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the context passed in rather than with an inflater handed to the fragment.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.alexa_fragment_connected_speaker_setup, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Nullable
    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Alexa_Registering);
    }

    @Override
    protected String getTagName() {
        return "AlexaConnectedSpeakerSetupFragment";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    public boolean isToggled() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the fragment.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    // ======================== AlexaSetupListener ========================

    @Override
    public void onConnectionLost(ZoneId connectedSpeakerZoneId) {
        // The toast and unpair happen only while an activity is attached; the pop broadcast needs
        // only the broadcast manager, so it is sent in every case.
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.Communication_Lost, Toast.LENGTH_SHORT).show();
            unpairDevice(connectedSpeakerZoneId);
        }
        popToAlexaFragment();
    }

    @Override
    public void onSetupFinished(final ZoneId zoneId, boolean playFiSkillEnabled) {

        // The speaker zone is released before branching, so both the stereo path and the
        // single-device path start from the same state.
        unpairDevice(zoneId);

        // Only a STEREO_PAIRED_DEVICES group listing exactly two device names takes the slot path.
        // For example, a stereo group that lists three names goes to the skill screens instead.
        if (device != null && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() == 2) {

            // Every branch of the loop body sets finished, so the body runs once.
            boolean finished = false;
            int availableSlot;

            // Assign one of the two channel slots, or fail the setup
            do {
                // Slot 0 is tried before slot 1. A false result or a GroupException counts as not
                // assigned; when neither slot is assigned, setup fails.
                if (isChannelPaired(device, 0)) {
                    Logger.debug(tag, "CHANNEL_LEFT");

                    availableSlot = 0;

                    String stereoPairName = device.getGroupLabel();
                    // The same group is passed as the pair group and as the left, right and mono
                    // device; only availableSlot differs between the two branches.
                    createAlexStereoPair(stereoPairName, device, device, device, device, availableSlot, playFiSkillEnabled);

                    finished = true;
                } else if (isChannelPaired(device, 1)) {
                    Logger.debug(tag, "CHANNEL_RIGHT");

                    availableSlot = 1;

                    String stereoPairName = device.getGroupLabel();
                    createAlexStereoPair(stereoPairName, device, device, device, device, availableSlot, playFiSkillEnabled);

                    finished = true;
                } else {
                    Logger.debug(tag, "No channel slot available");
                    finished = true;
                    // -1 is the id that onSetupFailed turns into a toast and a pop back, not an
                    // error dialog.
                    onSetupFailed(zoneId, -1);
                }
            } while (!finished);

        } else {
            // A device that is not a stereo pair goes straight to a skill screen: true picks the
            // enabled screen, false the disabled one.
            if (playFiSkillEnabled) {
                openSkillEnabledFragment();
            } else {
                openSkillDisabledFragment();
            }
        }
    }

    @Override
    public void onSetupFailed(final ZoneId zoneId, int errorId) {

        unpairDevice(zoneId);

        Activity activity = getActivity();
        if (activity != null) {
            // -1 marks a generic failure. Any other id becomes a modal error dialog chosen by that
            // id, and no pop broadcast is sent from here.
            if (errorId == -1) {
                Toast.makeText(activity.getApplicationContext(), R.string.Failed_To_Setup, Toast.LENGTH_SHORT).show();
                popToAlexaFragment();
            } else showAlexaError(errorId);
        }
    }

    // ======================== Private APIs ========================

    private void unpairDevice(ZoneId connectedSpeakerZoneId) {
        // The zone is always muted, but search is paused only when no paired zones remain; if
        // other zones are still paired, search is left alone.
        playFiController.muteZone(connectedSpeakerZoneId);
        if (playFiController.getNumberOfPairedZones() == 0) {
            Logger.debug(tag, "Unpair request for [" + connectedSpeakerZoneId + "] startSearchingForPlayFiDevices");
            playFiController.pauseSearch();
        }
    }

    final void popToAlexaFragment() {
        Intent intent = new Intent();
        // Navigation is requested by a local broadcast; the receiver of this action does the
        // actual pop to the tag AlexaFragment.
        intent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void openSkillEnabledFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_enabled_fragment");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void openSkillDisabledFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_disabled_fragment");
        localBroadcastManager.sendBroadcast(intent);
    }

    private void createAlexStereoPair(String stereoPairName, final DeviceGroup deviceGroup, final DeviceGroup deviceLeft, final DeviceGroup deviceRight, final DeviceGroup deviceMono, final int stereoPairIndex, boolean playFiSkillEnabled) {
        Logger.debug(tag, "createAlexStereoPair" + " - name: " + stereoPairName + ", stereoPairIndex: " + stereoPairIndex);

        // Both flags set here are the values that onSaveInstanceState writes out.
        loaderInitialized = true;
        this.playFiSkillEnabled = playFiSkillEnabled;
        pendingChannelCount = new AtomicInteger(-1);
        Bundle args = null;
        StereoPairLoaderCallbacks loaderCallbacks = new StereoPairLoaderCallbacks(this, stereoPairName, stereoPairIndex, deviceGroup, deviceLeft, deviceRight, deviceMono, playFiSkillEnabled);
        // Uses loader id 2016 with null args. If a loader with this id already exists, initLoader
        // reuses it instead of starting another.
        getLoaderManager().initLoader(2016, args, loaderCallbacks);
    }

    private boolean isChannelPaired(DeviceGroup deviceGroup, int channel) {
        boolean isPaired = false;
        try {
            // A true result from setDeviceSlot means the slot was taken. A GroupException is
            // printed, and the method then returns false.
            isPaired = PlayFiController.getInstance().setDeviceSlot(deviceGroup, channel);
        } catch (DeviceGroup.GroupException e) {
            e.printStackTrace();
        }
        return isPaired;
    }

    private void showAlexaError(int errorId) {
        String errorTitle;
        String errorDescription;

        // Known ids choose a specific title and message, and the id appears in either the title or
        // the message. For example, 462 gives the configuration title with 462 in the message,
        // while 455 puts 455 in the title.
        switch (errorId) {
            case 462:
            case 465:
            case 466:
            case 472:
            case 482:
                errorTitle = getString(R.string.Works_With_Alexa_Configuration_Error_Title);
                errorDescription = getString(R.string.Works_With_Alexa_Configuration_Error_Message, errorId);
                break;
            case 464:
                errorTitle = getString(R.string.Works_With_Alexa_Invalid_Character_Error_Title);
                errorDescription = getString(R.string.Works_With_Alexa_Invalid_Character_Error_Message);
                break;
            case 455:
                errorTitle = getString(R.string.Works_With_Alexa_Engineering_Error_Title, errorId);
                errorDescription = getString(R.string.Works_With_Alexa_Engineering_Error_Message_455);
                break;
            case 461:
            case 463:
            case 471:
            case 473:
            case 481:
            case 483:
                errorTitle = getString(R.string.Works_With_Alexa_Version_Mismatch_Error_Title, errorId);
                errorDescription = getString(R.string.Works_With_Alexa_Version_Mismatch_Error_Message);
                break;
            case 456:
                errorTitle = getString(R.string.Works_With_Alexa_Engineering_Error_Title, errorId);
                errorDescription = getString(R.string.Works_With_Alexa_Engineering_Error_Message_456);
                break;
            case 457:
                errorTitle = getString(R.string.Works_With_Alexa_Engineering_Error_Title, errorId);
                errorDescription = getString(R.string.Works_With_Alexa_Engineering_Error_Message_457);
                break;
            // Any id not listed above, such as 400, gets the general title with the id in the
            // message.
            default:
                errorTitle = getString(R.string.Works_With_Alexa_General_Error_Title);
                errorDescription = getString(R.string.Works_With_Alexa_General_Error_Message, errorId);
                break;
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(errorTitle);
            builder.setMessage(errorDescription);
            // The dialog cannot be cancelled, so the user closes it through the OK button; the key
            // listener sees key presses while it is shown.
            builder.setCancelable(false);
            builder.setOnKeyListener(new SearchKeyListener(this));
            builder.setPositiveButton(android.R.string.ok, new DialogButtonClickListener(this));
            errorDialog = builder.create();
            errorDialog.show();
        }
    }

    private void openAppMainMenu() {
        Intent intent = new Intent();
        // Sent when required arguments are missing, to leave the set-up screen for the app's main
        // menu.
        intent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        localBroadcastManager.sendBroadcast(intent);
    }
}
