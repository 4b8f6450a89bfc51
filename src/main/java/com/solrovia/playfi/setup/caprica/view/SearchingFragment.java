/*
 * Shows a searching screen for the selected network, starts setup through the view model and
 * routes the flow once a device outcome arrives. onViewCreated fills in the text, calls startSetup
 * and then observes the view model's selected device. Each outcome becomes a local broadcast
 * naming the next screen. A found device is passed on for renaming and the hosting activity is
 * finished. The view model and the broadcast manager are the shared pieces linking this fragment
 * to the rest of setup.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.setup.caprica.step.SetupStepMarker;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

public class SearchingFragment extends BaseActionBarFragment implements SetupStepMarker, Toggleable {

    //*********************************************************
    // Member Variables
    //*********************************************************

    protected LocalBroadcastManager broadcastManager;
    protected SetupViewModel viewModel;
    /**
     * Holds bindings made in createContentView; released in onDestroyView.
     */
    private Unbinder unbinder;

    ImageView mSearchImageView;
    TextView mInfoTextView;
    TextView mSubTextView;

    //*********************************************************
    // Lifecycle Management
    //*********************************************************

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null if the view was never created.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setup_connecting_device, container, false);
        // Obtained here so onViewCreated can use it; scoped to this fragment.
        viewModel = ViewModelProviders.of(this).get(SetupViewModel.class);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Searching_Setup);
    }

    @Override
    protected String getTagName() {
        return "SearchingFragment";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        // No up navigation is offered from this screen.
        return false;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    //*********************************************************
    // Critical Fragment Lifecycle
    //*********************************************************

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The text is set before setup starts so the screen already names the network when results
        // begin.
        showSearchingFor(viewModel.getSelectedNetwork());
        // Setup starts before the observer is registered; LiveData hands a newly active observer
        // its latest value, so an outcome set in between is still delivered.
        viewModel.startSetup();

        // Three outcomes: a device means it was found. Null on another network means it joined
        // another network. Null otherwise means it was not found.
        viewModel.getSelectedDevice().observe(this, device -> {

            if (device != null) {
                onDeviceFound(device);

            } else if (viewModel.isOnOtherNetwork()) {
                // isOnOtherNetwork is only consulted when the device is null.
                onDeviceConnectedToAnotherNetwork();

            } else {
                onDeviceNotFound();
            }
        });
    }

    // Device was connected to the wrong network, prompt user for action
    public void onDeviceConnectedToAnotherNetwork() {
        Logger.debug(tag, "In onDeviceConnectedToAnotherNetwork");
        Intent intent = new Intent("com.solrovia.playfi.setup.caprica.view.unable_to_connect_fragment");
        // Navigation is left to whatever receives this local broadcast; this screen itself is not
        // finished.
        broadcastManager.sendBroadcast(intent);
    }

    // Device was not found at all, prompt user for action
    public void onDeviceNotFound() {
        Logger.debug(tag, "In onDeviceNotFound");
        Intent intent = new Intent("com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    //*********************************************************
    // Overridden Methods
    //*********************************************************

    @Override
    public boolean isToggled() {
        // Always reports untoggled.
        return false;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Setup;
    }

    //*********************************************************
    // Implementation Methods
    //*********************************************************

    private void showSearchingFor(WifiNetworkInfo wifiNetworkInfo) {
        // With no selected network the layout keeps its default text and image.
        if (wifiNetworkInfo != null) {
            // The view model returns a color resource id, which is resolved against the themed
            // context on the next line.
            int highlightTextColor = viewModel.getHighlightTextColor(getActivity().getTheme());
            // The SSID is wrapped in a font tag carrying the resolved color integer and inserted
            // into the localized string, which Html.fromHtml then renders.
            String format = getResources().getString(R.string.Searching_for_new_PlayFi_devices_on, "<font color=\"" + ContextCompat.getColor(getThemedContext(), highlightTextColor) + "\">" + wifiNetworkInfo.getSsid() + "</font>");
            mInfoTextView.setText(Html.fromHtml(format));

            // GONE hides the secondary line and frees its space.
            mSubTextView.setVisibility(View.GONE);
            mSearchImageView.setImageResource(R.drawable.illustration_searching_for_playfi_device);
        }
    }

    // Device was found, continue with renaming it
    public void onDeviceFound(DeviceGroup result) {
        Logger.debug(tag, "In onDeviceFound");

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.rename_activity");

        Bundle bundle = new Bundle();
        // Same key under which CustomNameFragment reads the device from its arguments.
        bundle.putSerializable("DeviceToSetup", result);
        intent.putExtras(bundle);

        // The broadcast is sent before the activity is finished; finishing is skipped when the
        // fragment is already detached.
        broadcastManager.sendBroadcast(intent);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
