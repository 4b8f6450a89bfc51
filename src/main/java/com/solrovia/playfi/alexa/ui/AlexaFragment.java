package com.solrovia.playfi.alexa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.alexa.config.AlexaEndpoints;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Alexa screen. Lists the speakers that offer Alexa Voice Service or the Play-Fi skill and
 * opens the Alexa settings of the one tapped. The button below the list starts the setup of a new
 * speaker.
 */
public class AlexaFragment extends AbsDummyListFragment {

    private LocalBroadcastManager localBroadcastManager;

    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.createContentView(context, parent, savedInstanceState);
        // Binds the setup button of the layout returned by getLayoutId2().
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.alexa_fragment;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Alexa;
    }

    @Override
    public String getLogTag() {
        return "AlexaFragment";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Amazon_Alexa);
    }

    @Override
    protected List<ListItem2> getItems() {
        // One row per speaker (or stereo pair) of the network that has an Alexa Voice Service or
        // a Play-Fi skill device; the row carries its DeviceGroup.
        List<ListItem2> listItems = new ArrayList<>();
        List<DeviceGroup> devices = PlayFiController.getInstance().getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if (devices != null) {
            for (DeviceGroup device : devices) {
                if (device.hasAnyGaDevice() || device.hasAnyEaDevice()) {
                    ListItem2 deviceItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    deviceItem.setTitle(device.getGroupLabel());
                    deviceItem.setData(device);
                    listItems.add(deviceItem);
                }
            }
        }

        // Only for staging
        if (AlexaEndpoints.isStagingEnabled()) {
            ListItem2 testItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            testItem.setTitle("Connected Speaker Test");
            testItem.setData("list_item_connected_speaker_test");
            listItems.add(testItem);
        }

        return listItems;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        Intent intent = new Intent();
        if (listItem.getData() instanceof DeviceGroup) {
            DeviceGroup device = (DeviceGroup) listItem.getData();
            intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
            // A stereo pair of two speakers gets the screen that lists both speakers; the row's
            // position picks their icon colour. Any other group opens its Alexa settings.
            if (device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() == 2) {
                intent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_stereo_setting_fragment");
                intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_color_index_arg", position);
            } else {
                intent.setAction("com.solrovia.playfi.alexa.ui.alexa_settings_fragment");
                intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
            }
        } else {
            intent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_test_fragment");
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Click target of button1 through the view binding. The main screen starts the speaker setup
     * once it is back in front, so this screen closes to it.
     */
    void onSetupNewDeviceClicked() {
        Intent setupIntent = new Intent();
        setupIntent.setAction("com.solrovia.playfi.settings.add_device_activity");
        localBroadcastManager.sendBroadcast(setupIntent);

        Intent mainMenuIntent = new Intent();
        mainMenuIntent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        localBroadcastManager.sendBroadcast(mainMenuIntent);
    }
}
