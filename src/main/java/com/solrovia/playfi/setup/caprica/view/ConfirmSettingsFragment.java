/*
 * Final setup screen that shows the selected network's name and password, and starts setup once
 * location services are on. The view model supplies the network and the show-password state. The
 * checkbox pushes its state to the view model, whose LiveData drives the password masking. A setup
 * tap first checks location. If it is off, a confirm dialog with Settings and Cancel buttons
 * appears; if it is on, the setup steps run on SetupFacade and the view model. The location
 * dialog's showing state is saved and restored across configuration changes.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.setup.caprica.dialogs.DialogFactory;
import com.solrovia.playfi.setup.caprica.step.SetupStepMarker;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseActionBarFragment;

public class ConfirmSettingsFragment extends BaseActionBarFragment implements SetupStepMarker {
    private WifiNetworkInfo networkInfo;
    private SetupFacade networkController;
    private Unbinder unbinder;
    private SetupViewModel viewModel;
    TextView mNetworkName;
    TextView mPassword;
    CheckBox mShowPasswordCheckbox;
    AlertDialog locationDialog;

    /**
     * Both branches set the same text and differ only in the transformation. A null networkInfo
     * leaves the text untouched, but the checkbox still follows the value.
     */
    private void updatePasswordVisibility(boolean showPassword) {
        if (networkInfo != null) {

            if (!showPassword) {
                mPassword.setText(networkInfo.getPassword());
                mPassword.setTransformationMethod(new PasswordTransformationMethod());
            } else {
                mPassword.setText(networkInfo.getPassword());
                mPassword.setTransformationMethod(null);
            }
        }

        // setChecked tells the checkbox's listener only when the state actually changes, so
        // calling it from the observer with the current value starts no further change.
        mShowPasswordCheckbox.setChecked(showPassword);
    }

    /**
     * From Android P on, LocationManager.isLocationEnabled is asked directly. Earlier versions
     * read the LOCATION_MODE secure setting, where any mode other than LOCATION_MODE_OFF counts as
     * on, and a missing setting counts as off. The context comes from AppSession, so the method
     * needs no attached fragment.
     */
    public static Boolean isLocationEnabled() {
        Context context = AppSession.getInstance().getAppContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();

        } else {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;

        }
    }

    private void showLocationDialog() {
        // The dialog is not cancelable, so only its Settings or Cancel button closes it. Each call
        // replaces locationDialog with a new dialog.
        locationDialog = DialogFactory.createConfirmDialog(getActivity(),
                getString(R.string.Enable_Location_Services),
                getString(R.string.Location_Services_Must_Be_Enabled),
                getString(R.string.Settings), new OpenLocationSettingsListener(this),
                getString(R.string.Cancel), new ConfirmSettingsDismissListener(this));

        locationDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onSaveInstanceState runs before onDestroyView, so the flag saved there still shows
        // whether the dialog was open before this dismiss.
        if (locationDialog != null) {
            locationDialog.dismiss();
        }

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (locationDialog != null) {
            outState.putBoolean("gps_dialog", locationDialog.isShowing());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No saved state means a fresh start, so no dialog is restored.
        if (savedInstanceState == null) {
            return;
        }

        if (savedInstanceState.getBoolean("gps_dialog", false)) {
            showLocationDialog();
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Confirm_and_Setup);
    }

    public void onSetupButtonClicked() {
        // With location off, only the dialog is shown and none of the steps below run. Otherwise
        // they run in order: scanning on, device list cleared, network credentials sent, then the
        // broadcast.
        if (!isLocationEnabled()) {
            showLocationDialog();
        } else {
            networkController.setScanning(true);
            networkController.clearDeviceList();
            // In the view model this calls clearRouterList on SetupFacade.
            viewModel.sendNetworkCredentials();
            getLocalBroadcastManager().sendBroadcast(new Intent("unregister.network.update.callback"));
        }
    }

    public void onShowPasswordCheckedChanged(boolean state) {
        // The state argument is not used; the value is read from the checkbox itself. The observer
        // from onViewCreated then reapplies the masking.
        viewModel.setShowPassword(mShowPasswordCheckbox.isChecked());
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.setup_fragment_confirm_settings, container, false);

        viewModel = ViewModelProviders.of(this).get(SetupViewModel.class);
        unbinder = ButterKnife.bind(this, v);
        // This is the same shared SetupFacade instance from which the view model reads the
        // selected network.
        networkController = SetupFacade.getInstance();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // networkInfo is read once per view. If it is null, the name stays empty and masking
        // changes only move the checkbox.
        networkInfo = viewModel.getSelectedNetwork();
        if (networkInfo != null) {
            mNetworkName.setText(networkInfo.getSsid());
        }

        // The first state comes from getStoredShowPassword(); later changes follow the shared show-password
        // value.
        updatePasswordVisibility(viewModel.getStoredShowPassword());
        // The LiveData keeps the last value set on this fragment's view model. A new view's
        // observer gets that value replayed, which overrides the first call above.
        viewModel.getShowPassword().observe(getViewLifecycleOwner(), value -> updatePasswordVisibility(value));
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected String getTagName() {
        // The tag is a fixed string literal, so renaming the class does not change it.
        return "ConfirmSettingsFragment";
    }
}
