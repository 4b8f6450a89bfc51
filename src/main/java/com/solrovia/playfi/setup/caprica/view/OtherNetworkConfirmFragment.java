/*
 * Shows a confirmation list for a manually entered Wi-Fi network and starts device setup when the
 * user confirms. getItems builds a header plus name, security and, unless security is NONE,
 * password rows from the view model's selected network; tapping a row broadcasts an action that
 * opens the matching edit screen. The footer button sends the credentials when location services
 * are on and otherwise shows a dialog pointing to location settings. Whether that dialog is
 * showing is saved with the state and reshown after recreation, and getItems and the button both
 * read the view model that onViewCreated fetches.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.lifecycle.ViewModelProviders;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.setup.caprica.dialogs.DialogFactory;
import com.solrovia.playfi.setup.caprica.step.SetupStepMarker;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OtherNetworkConfirmFragment extends AbsDummyListFragment implements Toggleable, SetupStepMarker {

    /**
     * Fetched in createContentView and used by the setup button handler to mark scanning and clear
     * the device list.
     */
    private SetupFacade setupManager;
    private SetupViewModel viewModel;
    /**
     * Package-visible so the dialog's button listeners can dismiss it; holds the most recently
     * shown dialog and stays null until showLocationDialog first runs.
     */
    androidx.appcompat.app.AlertDialog gpsDialog;

    /**
     * On API 28 and later asks LocationManager directly; on older releases reads the secure
     * LOCATION_MODE setting with a default of off, so any stored mode other than off counts as
     * enabled. Uses the application context, so it does not need an attached fragment.
     */
    public static Boolean isLocationEnabled() {
        Context context = AppSession.getInstance().getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else {
            int mode =
                    Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                            Settings.Secure.LOCATION_MODE_OFF);
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        }
    }

    /**
     * Creates a new dialog on each call and replaces gpsDialog with it; the Settings button opens
     * location settings and Cancel dismisses through a listener that holds this fragment.
     */
    private void showLocationDialog() {
        gpsDialog = DialogFactory.createConfirmDialog(getActivity(), getString(R.string.Enable_Location_Services),
                getString(R.string.Location_Services_Must_Be_Enabled), getString(R.string.Settings),
                new OtherNetworkLocationSettingsListener(this), getString(R.string.Cancel), new OtherNetworkDismissListener(this));
        gpsDialog.show();
    }

    /**
     * Stores whether the dialog is up so onActivityCreated can reshow it; if no dialog was ever
     * created nothing is written, which reads back as false.
     */
    @Override
    protected void saveResults(Bundle outState, String bundleName) {
        super.saveResults(outState, bundleName);
        if (gpsDialog != null) {
            outState.putBoolean("gps_dialog", gpsDialog.isShowing());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            boolean isGPSDialogShowing = savedInstanceState.getBoolean("gps_dialog", false);
            // A true flag makes a fresh dialog, since the earlier dialog instance is not carried
            // into the new fragment.
            if (isGPSDialogShowing) {
                showLocationDialog();
            }
        }
    }

    /**
     * Each data row carries a ConfirmItemType so onItemClick3 can route taps; with no selected
     * network only the disabled header is returned.
     */
    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> listItems = new ArrayList<>();

        // header
        ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
        header.setEnabled(false);
        // Upper-cases the title with the device's default locale.
        header.setTitle(getString(R.string.Confirm_Settings).toUpperCase(Locale.getDefault()));
        listItems.add(header);

        WifiNetworkInfo networkInfo = viewModel.getSelectedNetwork();
        if (networkInfo != null) {
            // network name row
            ListItem2 networkNameRow = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
            networkNameRow.setTitle(getString(R.string.Confirm_Settings_Network));
            networkNameRow.setLabel(networkInfo.getSsid());
            networkNameRow.setData(ConfirmItemType.NETWORK_NAME);
            listItems.add(networkNameRow);

            // network security type row
            ListItem2 securityTypeRow = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
            securityTypeRow.setTitle(getString(R.string.Confirm_Settings_Security));
            securityTypeRow.setLabel(networkInfo.getSecurityType().getLabel());
            securityTypeRow.setData(ConfirmItemType.SECURITY_TYPE);
            listItems.add(securityTypeRow);

            // password row
            if (networkInfo.getSecurityType() != SecurityType.NONE) {
                ListItem2 passwordRow = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                passwordRow.setTitle(getString(R.string.Password));
                passwordRow.setLabel(networkInfo.getPassword());
                passwordRow.setData(ConfirmItemType.PASSWORD);
                passwordRow.setSticky(true);
                listItems.add(passwordRow);
            }
        }
        return listItems;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Other_Network);
    }

    /**
     * Uses the parent layout, then relabels its button1 as Set up and attaches the confirm
     * handler; a layout without that id gets no handler.
     */
    @Override
    protected View createContentView(Context context, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = super.createContentView(context, viewGroup, savedInstanceState);
        setupManager = SetupFacade.getInstance();

        Button setupButton = (Button) rootView.findViewById(R.id.button1);
        if (setupButton != null) {
            setupButton.setText(R.string.Set_up);
            // Does nothing without a selected network. With location on, it marks scanning, clears
            // the device list before sending the credentials, then broadcasts the
            // unregister.network.update.callback action; with location off it only shows the
            // dialog.
            setupButton.setOnClickListener((View view) -> {
                WifiNetworkInfo currentNetwork = viewModel.getSelectedNetwork();
                if (currentNetwork != null) {

                    if (isLocationEnabled()) {
                        setupManager.setScanning(true);
                        setupManager.clearDeviceList();
                        viewModel.sendNetworkCredentials();
                        getBroadcastManager().sendBroadcast(new Intent("unregister.network.update.callback"));
                    } else {
                        showLocationDialog();
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getItems and the setup button both read viewModel, so they depend on this having run
        // while an activity was attached.
        if (getActivity() != null) {
            // ViewModelProviders.of(this) scopes the model to this fragment, so repeated calls
            // return the same instance while the fragment lives.
            viewModel = ViewModelProviders.of(this).get(SetupViewModel.class);
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 itemClicked) {
        ConfirmItemType itemType = (ConfirmItemType) itemClicked.getData();
        Intent i = new Intent();
        Bundle bundle = new Bundle();

        switch (itemType) {
            case NETWORK_NAME:
                i.setAction("com.solrovia.playfi.setup.caprica.view.other_network_name_fragment");
                bundle.putBoolean("com.solrovia.playfi.setup.extra.network.name", true);
                i.putExtras(bundle);
                break;

            case SECURITY_TYPE:
                i.setAction("com.solrovia.playfi.setup.caprica.view.other_network_security_fragment");
                bundle.putBoolean("com.solrovia.playfi.setup.extra.network.type", true);
                i.putExtras(bundle);
                break;

            case PASSWORD:
                i.setAction("com.solrovia.playfi.setup.caprica.view.other_network_password_fragment");
                break;
        }
        // One broadcast goes out per tap, through the same broadcast manager the setup button
        // uses.
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    public String getLogTag() {
        return "OtherNetworkConfirmFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Setup_OtherNetworkScreen;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    public boolean isToggled() {
        return true;
    }

    /**
     * Tags rows by meaning, so routing a tap does not depend on the row's position in the list.
     */
    enum ConfirmItemType {
        NETWORK_NAME, SECURITY_TYPE, PASSWORD
    }
}
