/*
 * Shows a "connecting" screen while SetupViewModel waits for the phone to switch networks, then
 * starts setup and turns the selected-device result into one of three local broadcasts: rename,
 * unable to connect, or devices not found. The broadcast manager is set in onAttach, before
 * onCreate registers the observers that send through it. The view shows the chosen network's SSID
 * in a highlight colour taken from the theme.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.setup.caprica.step.SetupStepMarker;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;
import java.util.List;

public class ConnectingFragment extends BaseActionBarFragment implements SetupStepMarker, Toggleable {

    /**
     * Bound by ButterKnife in createContentView and set back to null when onDestroyView unbinds
     * it.
     */
    TextView mInfoTextView;

    private Unbinder unbinder;

    protected SetupViewModel setupViewModel;

    protected LocalBroadcastManager localBroadcastManager;

    @Override
    protected String getTagName() {
        return "ConnectingFragment";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Records the device as the only entry of a new found-speakers list in AppSession. It then
     * broadcasts the rename step with the device serialized under the key "DeviceToSetup".
     */
    public void onDeviceFound(DeviceGroup deviceToSetup) {
        Logger.debug(tag, "In onDeviceFound");

        List<DeviceGroup> devicesList = new ArrayList<>();
        devicesList.add(deviceToSetup);
        AppSession.getInstance().addFoundSpeakers(devicesList);

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setup.caprica.rename_fragment");
        Bundle bundle = new Bundle();
        DeviceGroup deviceGroup = deviceToSetup;
        bundle.putSerializable("DeviceToSetup", deviceGroup);
        intent.putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Obtained here so every later callback that broadcasts already has a manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the same ViewModel and its LiveData survive recreation.
        setupViewModel = ViewModelProviders.of(this).get(SetupViewModel.class);
        // Starts the wait only on a fresh start. After recreation the ViewModel already holds the
        // wait's result, so waiting again would repeat it.
        if (savedInstanceState == null) {
            setupViewModel.waitForNetworkSwitch();
        }

        // A true value means the device joined the network and setup proceeds; false is handled
        // the same way as joining another network.
        setupViewModel.getNetworkSwitched().observe(this, isDeviceConnectedToNetwork-> {
            if (isDeviceConnectedToNetwork) {
                setupViewModel.startSetup();
            } else {
                onDeviceConnectedToAnotherNetwork();
            }
        });

        // A null device means no device was selected. If the phone is on another network, that
        // counts as joining another network. Otherwise no device was found.
        setupViewModel.getSelectedDevice().observe(this, device -> {
            if (device != null) {
                onDeviceFound(device);
            } else if (setupViewModel.isOnOtherNetwork()) {
                onDeviceConnectedToAnotherNetwork();
            } else {
                onDeviceNotFound();
            }
        });
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Connecting_setup);
    }

    @Override
    public boolean isToggled() {
        return false;
    }

    public void onDeviceConnectedToAnotherNetwork() {
        Logger.debug(tag, "In onDeviceConnectedToAnotherNetwork");
        localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.unable_to_connect_fragment"));
    }

    public void onDeviceNotFound() {
        Logger.debug(tag, "In onDeviceNotFound");
        localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment"));
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.setup_connecting_device, parent, false );
        unbinder = ButterKnife.bind(this, v );
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The network is read once. If it is null, the layout's default text stays.
        showConnectingDevice(setupViewModel.getSelectedNetwork());
    }

    private void showConnectingDevice(WifiNetworkInfo network) {
        if (network != null) {
            // The theme gives a colour resource, which ContextCompat resolves to an ARGB int; that
            // int is written into the font tag as a decimal number.
            int htmlColor = setupViewModel.getHighlightTextColor(getActivity().getTheme());
            String htmlText = requireContext().getString(R.string.Your_PlayFi_device_is_connecting_to,
                    "<font color=\"" + ContextCompat.getColor(getThemedContext(), htmlColor) + "\">" + network.getSsid() + "</font>");
            mInfoTextView.setText(Html.fromHtml(htmlText));
        }
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Setup;
    }
}
