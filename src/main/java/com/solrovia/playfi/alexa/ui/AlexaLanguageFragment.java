/*
 * Lets the user pick an Alexa language and then starts the next setup step for the chosen locale.
 * onAttach reads the device, its index, the entry flag and the device list from the arguments.
 * createContentView fills the spinner from AlexaLanguages.languageNames. signInWithAmazon, run by
 * the bound button, maps the chosen name to a locale code. It then sends one of several local
 * broadcasts, choosing by the entry flag and by how many devices the list holds. The fragment
 * never moves between screens itself: each step is a broadcast action that a receiver on the same
 * LocalBroadcastManager must handle.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.widget.BaseActionBarFragment;

import java.util.ArrayList;

public class AlexaLanguageFragment extends BaseActionBarFragment {

    /**
     * Package-visible so that AlexaLanguageFragment_ViewBinding can assign it when the view is
     * bound; its unbind sets it back to null, so it is usable only between createContentView and
     * onDestroyView.
     */
    Spinner mLanguageSpinner;

    private LocalBroadcastManager broadcastManager;

    private DeviceGroup device;

    /**
     * Holds -1 when the argument is absent, and -1 forces the non-stereo partner lookup in
     * signInWithAmazon.
     */
    private int deviceIndex;

    private boolean enteredFromPlayFiSetup;

    /**
     * Its size chooses the route in signInWithAmazon when entered from setup: one device goes
     * straight to partner lookup, more than one goes to multi sign-in, and null or empty shows a
     * toast.
     */
    private ArrayList<DeviceGroup> deviceList;

    private Unbinder unbinder;

    /**
     * Only asks for navigation; the fragment keeps running after the broadcast, so callers return
     * on their own.
     */
    private void navigateToMainMenu() {
        final Intent navigateIntent = new Intent();
        navigateIntent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        broadcastManager.sendBroadcast(navigateIntent);
    }

    /**
     * The target tag travels as an extra, so the receiver decides how far back to pop.
     */
    private void popToAlexaFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        Resources resources = getThemedContext().getResources();
        return resources.getString(R.string.Alexa_Set_Language);
    }

    @Override
    protected String getTagName() {
        return "AlexaLanguageFragment";
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    // Reads the device and setup arguments when the fragment gets attached
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched first because the missing-device branch below sends its broadcast through it.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        device = null;
        Bundle args = getArguments();
        device = (DeviceGroup) args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
        // Defaults to -1 so a missing index is told apart from a real position 0.
        deviceIndex = args.getInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
        enteredFromPlayFiSetup = args.getBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
        deviceList = (ArrayList<DeviceGroup>) args.getSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list");
        // The mDevice may be NULL when doing Alexa Setup against a newly added device from PlayFi Setup
        if (device == null && !enteredFromPlayFiSetup) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT)
                    .show();
            // onAttach still returns normally after this, so createContentView can still run with
            // device null.
            navigateToMainMenu();
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container,
                                Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alexa_fragment_language, container, false);

        // Bind our views
        unbinder = ButterKnife.bind(this, view);

        // Spinner positions line up with indices of AlexaLanguages.languageNames, which
        // signInWithAmazon relies on to turn a position back into a name.
        final ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<>(getThemedContext(), android.R.layout.simple_spinner_item,
                                   AlexaLanguages.languageNames);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        mLanguageSpinner.setAdapter(adapter);
        // Starts on the first language, so a tap without any choice uses entry 0.
        mLanguageSpinner.setSelection(0);

        // Change the button text to 'Next' for Alexa setup
        if (deviceList != null && deviceList.size() > 1) {
            // Uses the same button1 that the binding wires to signInWithAmazon, so only its label
            // changes here.
            Button nextButton = view.findViewById(R.id.button1);
            nextButton.setText(getText(R.string.Alexa_Next));
        }

        return view;
    }

    // Releases the view bindings when the view goes away
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding clears its target on the first call, so a second unbind throws
        // IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Turns the spinner position into a name and then a locale code, and routes as follows.
     * Entered from setup with three devices: multi sign-in for the first device. Entered with one
     * device: partner lookup, then either the other-app screen or device setup. Not entered from
     * setup: device setup for device, or an error path when device is null.
     */
    public void signInWithAmazon() {

        final int selected = mLanguageSpinner.getSelectedItemPosition();
        final CharSequence languageName = AlexaLanguages.languageNames.get(selected);
        final String localeCode = AlexaLanguages.localeCodes.get(languageName);
        Logger.debug(tag, "signInWithAmazon - localeCode: " + localeCode);

        // Now go to next step of the alexa setup depending on where we entered
        // 1. If you entered from playfi setup then check if the device list has just one device
        // if yes then launch device directly, else go to multi sign in page.
        // 2. If you do not enter from playfi setup then fall back on mDevice.
        Logger.debug(tag, "signInWithAmazon - enteredFromPlayFiSetup: " + enteredFromPlayFiSetup);
        if (enteredFromPlayFiSetup) {
            if (deviceList != null && deviceList.size() > 0) {

                // If there is just one device on the list just go right to the sign-in screen
                if (deviceList.size() == 1) {

                    DeviceGroup deviceGroup = deviceList.get(0);

                    // The stereo lookup runs only when the index is set and device is a stereo
                    // pair with more names than the index. For example, index 1 on a pair with two
                    // names passes (2 > 1), while index 2 falls back to resolveDeviceType.
                    Brand partner = null;
                    if (deviceIndex != -1) {
                        if (device != null && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES &&
                                device.getDeviceNames().size() > deviceIndex) {
                            partner = PlayFiDeviceResolver.resolveStereoDeviceType(deviceGroup, deviceIndex);
                        } else {
                            partner = PlayFiDeviceResolver.resolveDeviceType(deviceGroup);
                        }
                    } else {
                        partner = PlayFiDeviceResolver.resolveDeviceType(deviceGroup);
                    }

                    // Check if the device has a partner app--if so, show the other-app-required screen
                    if (partner != null) {
                        Intent activityIntent = new Intent();
                        activityIntent.setAction("com.solrovia.playfi.alexa.ui.alexa_other_app_required_fragment");
                        activityIntent.putExtra("com.solrovia.playfi.alexa.extra.partner_serializable_arg", partner);
                        broadcastManager.sendBroadcast(activityIntent);
                    } else {
                        // Go straight to the device setup
                        launchDeviceSetup(deviceGroup, deviceIndex, localeCode);
                    }
                } else {
                    // Going to sign in page where user can decide to sign in or skip Alexa Setup.
                    launchMultiSignIn(deviceList.get(0), deviceIndex, localeCode);
                }
            } else {
                // Reached when the list is null or empty.
                Toast.makeText(getActivity().getApplicationContext(), R.string.No_Devices_Detected, Toast.LENGTH_SHORT)
                     .show();
            }
        } else {
            if (device != null) {
                launchDeviceSetup(device, deviceIndex, localeCode);
            } else {
                // Without a device there is nothing to set up, so the error is recorded, the user
                // is told, and the flow pops back to the fragment tagged AlexaFragment.
                Logger.recordException2(
                        new Throwable("signInWithAmazon() - mDevice was NULL!"));

                Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_In_Error, Toast.LENGTH_SHORT)
                     .show();

                popToAlexaFragment();
            }
        }
    }

    /**
     * Puts the values under the same keys that the other fragments read in onAttach, so a receiver
     * can forward the extras as arguments.
     */
    private void launchDeviceSetup(DeviceGroup deviceGroup, int deviceIndex, String localeCode) {
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.intent_action_setup_device");
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", deviceGroup);
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
        intent.putExtra("com.solrovia.playfi.alexa.locale_string_arg", localeCode);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Differs from launchDeviceSetup only in the action, so the multi sign-in screen reads the
     * same three keys.
     */
    private void launchMultiSignIn(DeviceGroup deviceGroup, int deviceIndex, String localeCode) {
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.alexa_multi_sign_in_fragment");
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", deviceGroup);
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
        intent.putExtra("com.solrovia.playfi.alexa.locale_string_arg", localeCode);
        broadcastManager.sendBroadcast(intent);
    }
}
