/*
 * Lets the user type a WiFi network name by hand and stores the result in the setup view model.
 * createContentView inflates the password-entry layout, binds its views and then adapts them for
 * name entry. Listener objects on the text field and the Next button call back into onNextClicked.
 * That method builds a network record from the typed name and broadcasts which screen comes next,
 * depending on whether a network was already known.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseActionBarFragment;

/**
 * The other network fragment, which allows the user to enter in the name (SSID) of a
 * WiFi network.
 */
public class OtherNetworkNameFragment extends BaseActionBarFragment {

    //***************************************************
    // Member Variables
    //***************************************************

    private SetupViewModel viewModel;
    /**
     * Holds the view bindings made in createContentView; released in onDestroyView.
     */
    private Unbinder unbinder;
    private LocalBroadcastManager broadcastManager;
    /**
     * When true, the typed name replaces the SSID of the network already in the view model rather
     * than starting a new entry; restored from saved state under the network-name extra key.
     */
    boolean networkKnown;

    TextView mInfoTextView;
    TextInputEditText mNetworkNameEdittext;
    CheckBox mShowPasswordCheckbox;
    Button mNextButton;

    //***************************************************
    // Lifecycle Management
    //***************************************************

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the view was never created, so there is nothing to release.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setup_enter_password, container, false);
        // The view model is scoped to this fragment, not to the activity.
        viewModel = ViewModelProviders.of(this).get(SetupViewModel.class);
        // Binding must come before setupViews, which uses the bound fields and would otherwise hit
        // nulls.
        unbinder = ButterKnife.bind(this, view);
        setupViews();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.WiFi_Network);
    }

    //***************************************************
    // Overridden Methods
    //***************************************************

    public void restoreState(Bundle savedInstanceState) {
        // A missing bundle and a missing key both give false.
        if (savedInstanceState != null) {
            networkKnown = savedInstanceState.getBoolean("com.solrovia.playfi.setup.extra.network.name", false);
        } else {
            networkKnown = false;
        }
    }

    protected void setupViews() {
        mInfoTextView.setText(R.string.Enter_the_WiFi_network_name_to_connect_to_your_PlayFi_device);
        // INVISIBLE hides the checkbox but keeps its space in the layout.
        mShowPasswordCheckbox.setVisibility(View.INVISIBLE);
        // Next starts disabled; onNextClicked also rejects empty text on its own.
        mNextButton.setEnabled(false);
        mNetworkNameEdittext.addTextChangedListener(new NetworkNameTextWatcher(this));
        mNextButton.setOnClickListener(new NetworkNameNextClickListener(this));
        mNetworkNameEdittext.setHint(R.string.Enter_Name);
        mNetworkNameEdittext.setOnKeyListener(new OtherNetworkKeyListener(this));
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected String getTagName() {
        return "OtherNetworkNameFragment";
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    //***************************************************
    // Implementation Methods
    //***************************************************

    void onNextClicked() {
        String result = String.valueOf(mNetworkNameEdittext.getText());
        // Only an empty name is rejected; the text is not trimmed, so a single space passes with
        // length 1.
        if (result.length() > 0) {
            Intent intent = new Intent();
            WifiNetworkInfo network;

            // Keep the security type and the password of the already selected network
            if (networkKnown) {
                // Requires a selected network to exist in the view model whenever networkKnown is
                // set.
                WifiNetworkInfo selectedNetwork = viewModel.getSelectedNetwork();
                String currentPassword = selectedNetwork.getPassword();

                // For example, entering "HomeNet" for a known secured network keeps its security
                // type and password and only swaps the SSID.
                network = new WifiNetworkInfo(result, selectedNetwork.getSecurityType());
                network.setPassword(currentPassword);

                intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
            } else {
                // A new entry starts with no security, and the action chosen below leads to the
                // security screen.
                network = new WifiNetworkInfo(result, SecurityType.NONE);
                intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_security_fragment");
            }

            // The network is stored in the view model before the broadcast that moves to the next
            // screen is sent.
            viewModel.selectNetwork(network);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
