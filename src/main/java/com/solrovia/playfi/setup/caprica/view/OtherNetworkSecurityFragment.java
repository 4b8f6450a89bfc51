/*
 * Lets the user pick the security type of the network chosen for setup, shown as a header and five
 * radio rows. A row's checked state is kept in its pressed flag and its radio colour in maxValue.
 * Tapping a row writes that type into the selected network held by SetupViewModel. The Next button
 * then broadcasts either the password step or the confirm step. The route depends on
 * isOtherNetwork, read from arguments by readNetworkTypeExtra, and on the selected network's type
 * and password.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.setup.caprica.step.SetupStepMarker;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OtherNetworkSecurityFragment extends AbsDummyListFragment implements SetupStepMarker {

    private SetupViewModel setupViewModel;

    /**
     * Defaults to false until readNetworkTypeExtra sets it.
     */
    boolean isOtherNetwork;

    /**
     * Turns a colour resource into an ARGB int using the themed context.
     */
    private int resolveColor(int colorResId) {
        return ContextCompat.getColor(getThemedContext(), colorResId);
    }

    @Override
    protected View createContentView(Context context, ViewGroup v, Bundle bundle) {
        View parentView = super.createContentView(context, v, bundle);
        // The layout may lack button1; in that case no Next action is wired.
        Button mButton = parentView.findViewById(R.id.button1);
        if (mButton != null) {
            mButton.setText(R.string.Next);
            mButton.setOnClickListener(v1 -> {
                Intent intent = new Intent();
                // Other network: a null network, an open network, or a secured one with a password
                // all go to confirm. A secured network with a null or empty password goes to the
                // password step. For example, WPA2 with password "" gets the password step.
                if (isOtherNetwork) {
                    WifiNetworkInfo selectedNetwork = setupViewModel.getSelectedNetwork();
                    if (selectedNetwork == null) {
                        intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
                    } else if (selectedNetwork.getSecurityType() == SecurityType.NONE) {
                        // Any password entered earlier is replaced with an empty string before
                        // confirming an open network.
                        selectedNetwork.setPassword("");
                        intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
                    } else if (selectedNetwork.getPassword() == null || selectedNetwork.getPassword().equals("")) {
                        intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_password_fragment");
                    } else {
                        intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
                    }
                } else {
                    // Listed network: only the security type decides, and any stored password is
                    // ignored. Any type other than NONE gets the password step; NONE or no network
                    // goes to confirm.
                    if (setupViewModel.getSelectedNetwork() != null && setupViewModel.getSelectedNetwork().getSecurityType() != SecurityType.NONE) {
                        intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_password_fragment");
                    } else {
                        intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
                    }
                }

                getBroadcastManager().sendBroadcast(intent);
            });
        }
        return parentView;
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> list = new ArrayList<>();
        // The header is disabled so it does not act as an option.
        ListItem2 headerItem = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
        headerItem.setEnabled(false);
        headerItem.setTitle(getString(R.string.Security_Type).toUpperCase(Locale.getDefault()));
        list.add(headerItem);

        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_RADIO_BUTTON);
        item.setTitle(SecurityType.WPA2.getLabel().toUpperCase(Locale.getDefault()));
        item.setData(SecurityType.WPA2);
        // Every row starts with the unchecked colour; only the row matching the current type is
        // switched to the enabled colour below.
        item.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_disabled));
        list.add(item);
        ListItem2 wpa2 = item;

        ListItem2 item1 = new ListItem2(ListItemType.LIST_ITEM_TEXT_RADIO_BUTTON);
        item1.setTitle(SecurityType.WPA.getLabel().toUpperCase(Locale.getDefault()));
        item1.setData(SecurityType.WPA);
        item1.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_disabled));
        list.add(item1);
        ListItem2 wpa = item1;

        ListItem2 item2 = new ListItem2(ListItemType.LIST_ITEM_TEXT_RADIO_BUTTON);
        item2.setTitle(SecurityType.WEP.getLabel().toUpperCase(Locale.getDefault()));
        item2.setData(SecurityType.WEP);
        item2.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_disabled));
        list.add(item2);
        ListItem2 wep = item2;

        ListItem2 item3 = new ListItem2(ListItemType.LIST_ITEM_TEXT_RADIO_BUTTON);
        item3.setTitle(SecurityType.WPA_PSK.getLabel().toUpperCase(Locale.getDefault()));
        item3.setData(SecurityType.WPA_PSK);
        item3.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_disabled));
        list.add(item3);
        ListItem2 wpa_psk = item3;

        ListItem2 item4 = new ListItem2(ListItemType.LIST_ITEM_TEXT_RADIO_BUTTON);
        item4.setTitle(SecurityType.NONE.getLabel().toUpperCase(Locale.getDefault()));
        item4.setData(SecurityType.NONE);
        item4.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_disabled));
        list.add(item4);
        ListItem2 none = item4;

        WifiNetworkInfo selectedNetwork = setupViewModel.getSelectedNetwork();
        // A missing network or missing type checks NONE.
        if (selectedNetwork == null || selectedNetwork.getSecurityType() == null) {
            // No security type known yet: NONE is checked by default
            none.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_enabled));
            none.setPressed(true);
        } else {
            // The switch has no default branch, so only these five types mark a row.
            switch (selectedNetwork.getSecurityType()) {
                case WPA2:
                    wpa2.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    wpa2.setPressed(true);
                    break;
                case WPA:
                    wpa.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    wpa.setPressed(true);
                    break;
                case WEP:
                    wep.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    wep.setPressed(true);
                    break;
                case WPA_PSK:
                    wpa_psk.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    wpa_psk.setPressed(true);
                    break;
                case NONE:
                    none.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    none.setPressed(true);
                    break;
            }
        }
        return list;
    }

    public void readNetworkTypeExtra(Bundle argument) {
        // A null bundle or a missing key both give false.
        if (argument != null) {
            isOtherNetwork = argument.getBoolean("com.solrovia.playfi.setup.extra.network.type", false);
        } else {
            isOtherNetwork = false;
        }
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Other_Network);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "OtherNetworkSecurityFragment";
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Setup_OtherNetworkScreen;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViewModel stays null until the fragment is attached here. getItems and onItemClick3
        // both read it.
        if (getActivity() != null) {
            setupViewModel = ViewModelProviders.of(this).get(SetupViewModel.class);
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {

        // Tapping the row that is already checked changes nothing and skips the refresh.
        if (item.isPressed()) {
            return;
        }

        // Walks every row, including the header. Only the tapped position is checked; all others
        // are unchecked. For example, tapping position 3 checks WEP, unchecks rows 1, 2, 4 and 5,
        // and sets the network's type to WEP.
        for (int i = 0; i < getItemCount(); i++) {
            ListItem2 tempItem = getItem2(i);
            if (tempItem != null) {
                if (i == position) {
                    tempItem.setPressed(true);
                    tempItem.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    WifiNetworkInfo selectedNetwork = setupViewModel.getSelectedNetwork();
                    if (selectedNetwork != null) {
                        // The type is taken from the clicked row's data. It is written only when a
                        // network is selected; otherwise only the radio state changes.
                        selectedNetwork.setSecurityType((SecurityType) item.getData());
                        // The same network object, now modified, is passed back through
                        // selectNetwork.
                        setupViewModel.selectNetwork(selectedNetwork);
                    }
                } else {
                    tempItem.setMaxValue(resolveColor(R.color.generic_material_radio_button_color_disabled));
                    tempItem.setPressed(false);
                }
            }
        }
        // Redraws the rows so the new pressed flags and colours show.
        refresh(true);
    }
}
