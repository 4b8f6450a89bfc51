/*
 * Offers Alexa sign-in for one device out of a setup that found several, or a way to skip.
 * onAttach takes the device, index, locale code and device list from the arguments and leaves for
 * the main menu if any of device, locale or list is missing. The sign-in button resolves whether
 * the device needs a partner app and broadcasts either the other-app screen or device setup. The
 * cancel menu item opens a confirmation dialog. skipSetup starts a loader, and the progress and
 * toast helpers are package-visible so the listener and callback classes in this package can reach
 * them.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

public class AlexaMultiSignInFragment extends BaseActionBarFragment implements Toggleable {

    private DeviceGroup device;

    /**
     * Is -1 when the argument is absent, but stays 0 when there are no arguments at all.
     */
    int deviceIndex;

    private String localeCode;

    /**
     * Only tested for null in this class; its contents are never read here.
     */
    ArrayList<DeviceGroup> deviceList;

    private Unbinder unbinder;

    private LocalBroadcastManager broadcastManager;

    /**
     * Created lazily by showProgressDialog and nulled by dismissProgressDialog, so repeated show
     * calls reuse one dialog instead of stacking several.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Sign_in_with_Amazon);
    }

    @Override
    protected String getTagName() {
        return "AlexaMultiSignInFragment";
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    // Reads the device and setup arguments when the fragment gets attached
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        device = null;
        Bundle args = getArguments();
        // With no arguments every field keeps its default, and the check below then fires because
        // device is null.
        if (args != null) {
            device = (DeviceGroup) args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
            deviceIndex = args.getInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
            localeCode = args.getString("com.solrovia.playfi.alexa.locale_string_arg", null);
            deviceList = (ArrayList<DeviceGroup>) args.getSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list");
        }

        // Any one of the three missing triggers the toast and navigation, but onAttach still
        // finishes and still asks for the options menu.
        if (device == null || localeCode == null || deviceList == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT)
                    .show();
            navigateToMainMenu();
        }
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container,
            Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alexa_fragment_multi_sign_in, container, false);

        // Bind our views
        unbinder = ButterKnife.bind(this, view);

        TextView tv = view.findViewById(R.id.text1);
        // device is null only when attach already left for the main menu. The layout text needs
        // one format placeholder for the bold label: "Set up %s" with label Kitchen becomes
        // "Set up <b>Kitchen</b>" before HTML rendering.
        if (device != null) {
            String deviceLabel = "<b>" + device.getGroupLabel() + "</b>";
            String textStr = String.format(tv.getText().toString(), deviceLabel);
            tv.setText(Html.fromHtml(textStr));
        }

        return view;
    }

    // Releases the view bindings when the view goes away
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Unlike the language screen, checks the stereo condition and resolves against the same
     * device. It needs device to be non-null, as onAttach requires. For example, index 0 on a
     * stereo pair with two names takes the stereo lookup, and index -1 always takes
     * resolveDeviceType.
     */
    public void signInWithAmazon() {

        Brand partner = null;
        if (deviceIndex != -1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES &&
                device.getDeviceNames().size() > deviceIndex) {
            partner = PlayFiDeviceResolver.resolveStereoDeviceType(device, deviceIndex);
        } else {
            partner = PlayFiDeviceResolver.resolveDeviceType(device);
        }

        // Check if the device has a partner app--if so, show the other-app-required screen
        if (partner != null) {
            Intent activityIntent = new Intent();
            activityIntent.setAction("com.solrovia.playfi.alexa.ui.alexa_other_app_required_fragment");
            activityIntent.putExtra("com.solrovia.playfi.alexa.extra.partner_serializable_arg", partner);
            broadcastManager.sendBroadcast(activityIntent);
        } else {
            // Uses the same action and extras as AlexaLanguageFragment.launchDeviceSetup, so both
            // routes reach device setup the same way.
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.alexa.ui.intent_action_setup_device");
            intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
            intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
            intent.putExtra("com.solrovia.playfi.alexa.locale_string_arg", localeCode);
            broadcastManager.sendBroadcast(intent);
        }
    }

    final void navigateToMainMenu() {
        final Intent navigateIntent = new Intent();
        navigateIntent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        broadcastManager.sendBroadcast(navigateIntent);
    }

    // Handles the cancel item of the options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the event as handled, so the superclass never sees the cancel item.
        if (item.getItemId() == R.id.action_cancel) {
            showSkipConfirmation();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Inflates the options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(tag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.alexa_cancel_text_menu, menu);
    }

    /**
     * setCancelable(false) keeps the dialog open on outside touches, leaving key presses to
     * AlexaMultiSignInBackKeyListener. The null negative listener only dismisses, while the
     * positive button hands off to AlexaMultiSignInCancelListener.
     */
    private void showSkipConfirmation() {
        final FragmentActivity activity = getActivity();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Alexa_Are_you_sure);
        builder.setMessage(R.string.Alexa_Skip_Sign_In_Message);
        builder.setOnKeyListener(new AlexaMultiSignInBackKeyListener(this));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.Alexa_Cancel, null);
        builder.setPositiveButton(R.string.Alexa_Skip_Sign_In, new AlexaMultiSignInCancelListener(this));
        builder.show();
    }

    /**
     * initLoader reuses an existing loader with the same id instead of starting a second one.
     * Without a device list the failure is recorded, shown, and the user is sent to the main menu.
     */
    final void skipSetup() {
        if (deviceList != null) {
            getLoaderManager().initLoader(2032,
                    null,
                    new AlexaMultiSignInLoaderCallbacks(this));
        } else {
            Logger.recordException2(
                    new Throwable("skipAlexaSetup() - mDeviceListFromPlayFiSetup was NULL!"));

            Toast.makeText(getActivity().getApplicationContext(), R.string.No_Devices_Detected, Toast.LENGTH_SHORT)
                    .show();

            navigateToMainMenu();
        }
    }

    /**
     * Indeterminate and not cancelable; key events go to AlexaMultiSignInDismissKeyListener
     * instead.
     */
    final void showProgressDialog() {
        if (progressDialog == null) {
            final FragmentActivity activity = getActivity();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new AlexaMultiSignInDismissKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    /**
     * Nulling the field makes the next show build a fresh dialog and makes extra dismiss calls
     * harmless.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Static entry point that only forwards to showErrorToast on the given fragment.
     */
    static void access$2000(AlexaMultiSignInFragment fragment, int errorCode) {
        fragment.showErrorToast(errorCode);
    }

    /**
     * The numeric code fills the placeholder of Alexa_Error_Code, so the code shown is the one
     * passed in.
     */
    final void showErrorToast(int errorCode) {
        Toast.makeText(getActivity().getApplicationContext(),
                       getString(R.string.Alexa_Error_Code, errorCode),
                       Toast.LENGTH_SHORT).show();
    }

    final void showSuccessToast() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Success, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Always reports this screen as not toggled.
     */
    @Override
    public boolean isToggled() {
        return false;
    }
}
