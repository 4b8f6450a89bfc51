/*
 * First screen of Alexa setup. onAttach reads the device, index, entry flag and device list, and
 * leaves for the main menu when no device came in outside setup. The title is the device label
 * outside setup and the Amazon Alexa string otherwise. The next button broadcasts the
 * language-screen action with the device, index and flag. Only when entered from setup does the
 * screen offer a skip item. Skipping asks for confirmation, then starts a loader, and the progress
 * and toast helpers are package-visible for the helper classes built here.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.widget.BaseActionBarFragment;

import java.util.ArrayList;

public class AlexaSplashScreenFragment extends BaseActionBarFragment {

    private DeviceGroup device;

    /**
     * Package-visible; -1 when the argument is absent, 0 when there are no arguments.
     */
    int deviceIndex;

    private boolean enteredFromPlayFiSetup;

    /**
     * Checked only for null in skipSetup; not included in the next-button broadcast.
     */
    ArrayList<DeviceGroup> deviceList;

    private Unbinder unbinder;

    private LocalBroadcastManager broadcastManager;

    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Depends on onAttach having run. Outside setup with a device labeled Kitchen the title is
        // Kitchen; from setup, or without a device, it stays the Amazon Alexa string.
        String title = getThemedContext().getResources().getString(R.string.Amazon_Alexa);

        if (!enteredFromPlayFiSetup && device != null) {
            title = device.getGroupLabel();
        }

        return title;
    }

    @Override
    protected String getTagName() {
        return "AlexaSplashScreenFragment";
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    // Reads the device and setup arguments when the fragment gets attached
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        device = null;
        Bundle args = getArguments();
        // Without arguments the flag is false and device is null, so the missing-device branch
        // below fires.
        if (args != null) {
            device = (DeviceGroup) args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
            deviceIndex = args.getInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
            enteredFromPlayFiSetup = args.getBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
            deviceList = (ArrayList<DeviceGroup>) args.getSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list");
        }
        // The mDevice may be NULL when doing Alexa Setup against a newly added device from PlayFi Setup
        if (device == null && !enteredFromPlayFiSetup) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT)
                    .show();
            // onAttach still completes after this request.
            navigateToMainMenu();
        }
        // Requests the options menu only on the setup path, which is the only path with a skip
        // item.
        setHasOptionsMenu(enteredFromPlayFiSetup);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container,
                                Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alexa_fragment_splash_screen, container, false);

        // Bind our views
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    // Releases the view bindings when the view goes away
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Passes device, index and entry flag under the keys AlexaLanguageFragment reads; the device
     * list is not among these extras.
     */
    public void nextButton() {

        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.alexa_language_fragment");
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
        intent.putExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", enteredFromPlayFiSetup);
        broadcastManager.sendBroadcast(intent);
    }

    final void navigateToMainMenu() {
        final Intent navigateIntent = new Intent();
        navigateIntent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        broadcastManager.sendBroadcast(navigateIntent);
    }

    // Handles the skip item of the options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the skip item so the superclass does not also handle it.
        if (item.getItemId() == R.id.action_skip) {
            showSkipConfirmation();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Inflates the options menu, which only has items when entered from PlayFi setup
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(tag, "onCreateOptionsMenu [" + this + "] - mbEnteredFromPlayFiSetup: " + enteredFromPlayFiSetup);
        // Checked again here in case the menu is created without the flag set.
        if (enteredFromPlayFiSetup) {
            inflater.inflate(R.menu.alexa_skip_text_menu, menu);
        }
    }

    private void showSkipConfirmation() {
        final FragmentActivity activity = getActivity();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Alexa_Are_you_sure);
        builder.setMessage(R.string.Alexa_Skip_Sign_In_Message);
        // Not cancelable by outside touch; key presses go to SplashScreenBackKeyListener, and the
        // positive button goes to SplashScreenOkClickListener.
        builder.setOnKeyListener(new SplashScreenBackKeyListener(this));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.Alexa_Cancel, null);
        builder.setPositiveButton(R.string.Alexa_Skip_Sign_In, new SplashScreenOkClickListener(this));
        builder.show();
    }

    final void skipSetup() {
        // initLoader keeps an existing loader with this id instead of starting another. A null
        // list is recorded and shown, and the user is sent to the main menu.
        if (deviceList != null) {
            getLoaderManager().initLoader(2032,
                    null,
                    new SplashScreenLoaderCallbacks(this));
        } else {
            Logger.recordException2(
                    new Throwable("skipAlexaSetup() - mDeviceListFromPlayFiSetup was NULL!"));

            Toast.makeText(getActivity().getApplicationContext(), R.string.No_Devices_Detected, Toast.LENGTH_SHORT)
                    .show();

            navigateToMainMenu();
        }
    }

    final void showProgressDialog() {
        // Built once and reused until dismissProgressDialog clears it; key events go to
        // SplashScreenDialogKeyListener because the dialog cannot be cancelled.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SplashScreenDialogKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    final void dismissProgressDialog() {
        // Clearing the field makes further dismiss calls harmless and the next show build a new
        // dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Static entry point that forwards to showErrorToast on the given fragment.
     */
    static void access$2000(AlexaSplashScreenFragment fragment, int errorCode) {
        fragment.showErrorToast(errorCode);
    }

    final void showErrorToast(int errorCode) {
        // The error code fills the placeholder of Alexa_Error_Code.
        Toast.makeText(getActivity().getApplicationContext(),
                       getString(R.string.Alexa_Error_Code, errorCode),
                       Toast.LENGTH_SHORT).show();
    }

    final void showSuccessToast() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Success, Toast.LENGTH_SHORT)
                .show();
    }
}
