/*
 * Turns local broadcasts sent by the setup flow's fragments into navigation calls on the owning
 * CapricaSetupActivity. Each recognized action maps to one of the activity's show or handle
 * methods, and two of the actions carry a DeviceGroup under the "DeviceToSetup" extra. While the
 * activity is not resumed, every intent is put in its pendingIntents list instead, and the
 * activity re-broadcasts that list from onResume. Actions not listed here are ignored.
 */
package com.solrovia.playfi.setup.caprica;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class CapricaBroadcastReceiver extends BroadcastReceiver {
    /**
     * The activity whose package-visible flags, intent queue, SDK handle and show methods this
     * receiver reads and calls.
     */
    final CapricaSetupActivity activity;

    CapricaBroadcastReceiver(CapricaSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fragment screens are not switched while the activity is paused, so the intent is kept in
        // arrival order and replayed once onResume sets resumed back to true.
        if (!activity.resumed) {
            activity.pendingIntents.add(intent);
            return;
        }
        String action;

        if ((intent != null) && (intent.getAction() != null)) {
            action = intent.getAction();

            if ("com.solrovia.playfi.setup.caprica.view.other_network_password_fragment".equals(action)) {
                activity.showOtherNetworkPasswordFragment();
            }
            else if ("com.solrovia.playfi.setup.caprica.view.select_network_password_fragment".equals(action)) {
                activity.showSelectedNetworkPasswordFragment();
            }
            else if ("com.solrovia.playfi.setup.caprica.view.other_network_name_fragment".equals(action)) {
                // The extras go to the activity unchanged and may be null; the activity hands them
                // on only to a fragment that already exists under that tag.
                Bundle extras = intent.getExtras();
                activity.showOtherNetworkNameFragment(extras);
            }
            else if ("com.solrovia.playfi.setup.caprica.view.other_network_security_fragment".equals(action)) {
                Bundle extras = intent.getExtras();
                activity.showOtherNetworkSecurityFragment(extras);
            }
            else if ("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment".equals(action)) {
                activity.showOtherNetworkConfirmFragment();
            }
            else if ("com.solrovia.playfi.setup.caprica.view.confirm_settings_fragment".equals(action)) {
                activity.showConfirmSettingsFragment();
            }
            else if ("com.solrovia.playfi.setup.caprica.view.unable_to_connect_fragment".equals(action)) {
                activity.showUnableToConnectFragment();
            }
            else if ("com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment".equals(action)) {
                activity.showDevicesNotFoundFragment();
            }
            else if ("com.solrovia.playfi.setup.caprica.view.searching_fragment".equals(action)) {
                activity.showSearchingFragment();
            }
            else if ("com.solrovia.playfi.setup.caprica.view.connecting_fragment".equals(action)) {
                activity.showConnectingFragment();
            }
            else if ("com.solrovia.playfi.setup.caprica.rename_fragment".equals(action)) {
                // Stays null when the intent has no extras, and in that case handleRenameDevice
                // shows a toast instead of the rename screen.
                DeviceGroup discoveredGroup = null;

                if (intent.getExtras() != null) {
                    discoveredGroup = (DeviceGroup) intent.getExtras().getSerializable("DeviceToSetup");
                }

                activity.handleRenameDevice(discoveredGroup);
            }

            else if ("com.solrovia.playfi.setup.caprica.view.setup_custom_name_fragment".equals(action)) {
                // Unlike the rename action, a null group is not checked here and goes straight
                // into the custom name fragment's arguments.
                DeviceGroup discoveredGroup = null;
                if (intent.getExtras() != null) {
                    discoveredGroup = (DeviceGroup) intent.getExtras().getSerializable("DeviceToSetup");
                }
                activity.showSetupCustomNameFragment(discoveredGroup);
            } else if ("unregister.network.update.callback".equals(action)) {
                // Stops SDK events from reaching the activity until its next onResume adds the
                // listener again, so no FOUND_DEVICES or NETWORK_HAS_CHANGED handling happens in
                // the meantime.
                activity.controllerSdk.removeEventListener(activity);
                activity.showConnectingFragment();
            }
        }
    }
}
