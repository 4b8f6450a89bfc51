/*
 * Holds setup-screen state and forwards most calls to the shared SetupFacade and controller
 * singletons. Router networks become ListItems plus an extra Other Network entry. That list is
 * published through LiveData either at once (getNetworkItems) or from a refresh callback
 * (refreshNetworks). startSetup subscribes to controller events, so that FOUND_DEVICES can select
 * a matching main-zone device. Its callback then posts the selected device and unsubscribes.
 * onCleared nulls the LiveData fields, and every method that posts values checks for null first.
 */
package com.solrovia.playfi.setup.caprica.viewmodel;

import android.content.res.Resources;
import android.util.TypedValue;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.ItemLayoutType;
import com.solrovia.playfi.widget.ListItem;

import java.util.ArrayList;
import java.util.List;

public class SetupViewModel extends ViewModel implements EventListener {

    /**
     * Each LiveData starts with no value, so observers get nothing until a value is set or posted.
     */
    private MutableLiveData<List<ListItem>> networkItems = new MutableLiveData<>();
    private MutableLiveData<List<ListItem>> networkItemsUpdates = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<Boolean> showPassword = new MutableLiveData<>();
    private MutableLiveData<Boolean> networkSwitched = new MutableLiveData<>();
    private MutableLiveData<DeviceGroup> selectedDevice = new MutableLiveData<>();
    private final SetupFacade networkController;
    private final PlayFiController deviceManager;

    public SetupViewModel() {
        networkController = SetupFacade.getInstance();
        deviceManager = PlayFiController.getInstance();
    }

    private void unregisterListener() {
        PlayFiController.getInstance().removeSubscriber(this);
    }

    /**
     * A null router list still yields one item. For example, two networks give three items. The
     * first two carry their WifiNetworkInfo as tag; the last is titled and tagged with the Other
     * Network string, so the tag type tells the entries apart.
     */
    private List<ListItem> buildNetworkItems() {
        List<WifiNetworkInfo> networkInfoList = networkController.getRouterNetworks();
        List<ListItem> networkItems = new ArrayList<>();

        if (networkInfoList != null) {
            for (WifiNetworkInfo network : networkInfoList) {
                ListItem networkItem = new ListItem(ItemLayoutType.LIST_ITEM_TEXT);
                networkItem.setTitle(network.getSsid());
                networkItem.setTag(network);
                networkItems.add(networkItem);
            }
        }

        ListItem item = new ListItem(ItemLayoutType.LIST_ITEM_TEXT);
        item.setTitle(AppSession.getInstance().getAppContext().getString(R.string.Other_Network));
        item.setTag(AppSession.getInstance().getAppContext().getString(R.string.Other_Network));
        networkItems.add(item);
        return networkItems;
    }

    public void selectNetwork(WifiNetworkInfo network) {
        networkController.selectRouterNetwork(network);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        networkItems = null;
        networkItemsUpdates = null;
        loading = null;
        showPassword = null;
        networkSwitched = null;
        selectedDevice = null;
    }

    public synchronized void waitForNetworkSwitch() {
        networkController.removeListener(this::setNetworkSwitched);
    }

    /**
     * postValue lets this run from any thread, and the null check makes calls after onCleared do
     * nothing.
     */
    public void setNetworkSwitched(boolean switched) {
        if (networkSwitched != null) {
            networkSwitched.postValue(switched);
        }
    }

    /**
     * Rebuilds the list on every call and sets it with setValue. It must therefore run on the main
     * thread and before onCleared, while the field is still non-null.
     */
    public MutableLiveData<List<ListItem>> getNetworkItems() {
        networkItems.setValue(buildNetworkItems());
        return networkItems;
    }

    public void setLoading(boolean visible) {
        if (loading != null) {
            loading.postValue(visible);
        }
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<List<ListItem>> getNetworkItemsUpdates() {
        return networkItemsUpdates;
    }

    public WifiNetworkInfo getSelectedNetwork() {
        return networkController.getSelectedRouterNetwork();
    }

    public MutableLiveData<DeviceGroup> getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * The value comes from networkController.isSetupComplete().
     */
    public boolean getStoredShowPassword() {
        return networkController.isSetupComplete();
    }

    public boolean isOnOtherNetwork() {
        if (networkController.isHiddenNetworkSelected()) {
            return true;
        }
        return false;
    }

    /**
     * The callback and the true flag go to notifyListeners. Only a successful result rebuilds the
     * list, and it is posted to networkItemsUpdates, not networkItems.
     */
    public void refreshNetworks() {
        networkController.notifyListeners(isSuccess -> {
            if (isSuccess) {
                if (networkItemsUpdates != null) {
                    networkItemsUpdates.postValue(buildNetworkItems());
                }
            }
        }, true);
    }

    /**
     * The only step here is clearing the router list on networkController.
     */
    public void sendNetworkCredentials() {
        networkController.clearRouterList();
    }

    public void setSelectedDevice(DeviceGroup device) {
        if (selectedDevice != null) {
            selectedDevice.postValue(device);
        }
    }

    /**
     * Subscribing first lets FOUND_DEVICES events reach onEvent while setup is pending. The
     * callback posts networkController's selected device on success or null on failure, then
     * removes this subscriber.
     */
    public synchronized void startSetup() {
        deviceManager.setSubscriber(this);
        networkController.notifyListener(isSuccess -> {
            setSelectedDevice(isSuccess ? networkController.getSelectedDevice() : null);
            unregisterListener();
        });
    }
    /**
     * Forwards the value to networkController.setWifiEnabled.
     */
    public void setStoredShowPassword(boolean showPassword) {
        networkController.setWifiEnabled(showPassword);
    }

    public MutableLiveData<Boolean> getNetworkSwitched() {
        return networkSwitched;
    }

    /**
     * setValue requires the main thread. Unlike the posting setters, this has no null check, so it
     * must not be called after onCleared.
     */
    public void setShowPassword(boolean showPassword) {
        this.showPassword.setValue(showPassword);
    }

    public MutableLiveData<Boolean> getShowPassword() {
        return showPassword;
    }

    @Override
    public void onEvent(ControllerEvent event, String id, ZoneId zoneId) {
        // Only FOUND_DEVICES is handled; all other events are ignored. The local selectedDevice
        // shadows the LiveData field and is passed only to networkController.selectDevice; it is
        // never posted.
        switch (event) {
            case FOUND_DEVICES: {
                List<DeviceGroup> mainZoneDevices = deviceManager.getMainZoneDevices();
                DeviceGroup selectedDevice = networkController.findSelectedDevice(mainZoneDevices);
                if (selectedDevice != null) {
                    networkController.selectDevice(selectedDevice);
                }

                break;
            }
        }
    }

    /**
     * Returns the resource id that the theme's highlight_text_color attribute resolves to, not a
     * color value; callers pass it to ContextCompat.getColor. The id is 0 when the attribute holds
     * a literal color instead of a reference.
     */
    public int getHighlightTextColor(Resources.Theme theme) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.highlight_text_color, typedValue, true);
        return typedValue.resourceId;
    }
}
