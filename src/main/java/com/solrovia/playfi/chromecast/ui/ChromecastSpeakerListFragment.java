/*
 * Lists the zone-0 speakers that ChromecastDeviceUtils accepts, in alphabetical order, and turns a
 * tap on one into a local broadcast that carries that speaker. getItems stores each row's
 * DeviceGroup as its data, and onItemClick3 reads it back, so both methods rely on every row
 * holding a DeviceGroup.
 */
package com.solrovia.playfi.chromecast.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.chromecast.util.ChromecastDeviceUtils;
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
 * Lists the speakers of zone 0 that have Chromecast built-in. A tap opens that speaker's screen.
 */
public class ChromecastSpeakerListFragment extends AbsDummyListFragment {

    /**
     * The rows are built again from the controller on every call, so they show the speakers known
     * at that moment. A null device list gives an empty list, not an error.
     */
    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> listItems = new ArrayList<>();
        List<DeviceGroup> devices = PlayFiController.getInstance().getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if (devices != null) {
            // Speakers without Chromecast built-in are skipped, so a row's position need not match
            // its position in the controller's list.
            for (DeviceGroup device : devices) {
                if (ChromecastDeviceUtils.isChromecastDevice(device)) {
                    ListItem2 deviceItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    deviceItem.setTitle(device.getGroupLabel());
                    deviceItem.setData(device);
                    listItems.add(deviceItem);
                }
            }
        }
        return listItems;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.chromecast.launch_chromecast_select_action");
        // The cast cannot fail, because getItems adds no row without a DeviceGroup. The extra key
        // is the one ChromecastSpeakerSelectFragment reads from its arguments.
        intent.putExtra("com.solrovia.playfi.chromecast.intent_extra_playfi_device", (DeviceGroup) listItem.getData());
        // The manager is looked up through the hosting activity on each tap, so a tap is only
        // handled while the fragment is attached.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    public String getLogTag() {
        return "ChromecastSpeakerListFragment";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Chromecast_Built_In);
    }
}
