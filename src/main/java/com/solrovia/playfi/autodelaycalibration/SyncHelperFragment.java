/*
 * Lists speaker groups for the sync helper and lets the user reset sync on each one or open its
 * calibration screen. An observer on the view model fills devices, and getItems turns that list
 * into rows. Each row's type, icon, dimming and context menu depend on the device's first volume
 * level and on whether a sync reset is running for it. The add action shows unsupported devices
 * too. Starting a sync adds the device to syncingDevices and observes the view model's calibration
 * LiveData. A device leaves that set once its first volume level reads 0.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.Observer;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncHelperFragment extends ThemedActionBarFragment {

    /**
     * This is the raw device list. Filtering by support and by addingDevices happens each time
     * getItems rebuilds the rows.
     */
    List<DeviceGroup> devices = new ArrayList<>();

    /**
     * Holds the devices whose sync reset was started from the context menu. While a device is in
     * this set, its row is a progress row, dimmed, and has no menu.
     */
    private Set<DeviceGroup> syncingDevices = new HashSet<>();

    /**
     * While false, only supported devices are listed. The code here only ever sets it to true, in
     * onOptionsItemSelected.
     */
    private boolean addingDevices = false;


    /**
     * One observer instance is reused, so every LiveData returned by startCalibration reports to
     * the same CalibrationStateObserver.
     */
    Observer<AutoDelayCalibrationProgressViewModel2.CalibrationResult> deviceObserver = new CalibrationStateObserver(this);


    private void invalidateMenu() {
        // Invalidating the menu makes Android call onPrepareOptionsMenu again, so the add item's
        // visibility follows addingDevices.
        getActivity().invalidateOptionsMenu();
    }

    private void updateList() {
        setItems(getItems());
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<>();
        // The color index only advances when getIcon reports list data as updated. Devices with a
        // nonzero volume level never call getIcon, so they never advance it.
        int itemIndex = 0;

        for (DeviceGroup device : devices) {
            // unless devices are being added, only supported devices are listed
            if (addingDevices || AutoDelayDeviceFilter.isSupportedDevice(device)) {
                // A syncing device whose first volume level has dropped to 0 leaves the syncing
                // set. The same pass then builds it as a plain icon row. For example, a syncing
                // device that reads 0 gets LIST_ITEM_ICON_TEXT_SUBTEXT, is not dimmed and gets no
                // menu.
                if (device.getFirstVolumeLevel() == 0 && syncingDevices.contains(device)) {
                    syncingDevices.remove(device);
                }

                ListItem2 listItem;
                // The row type is chosen in this order. A syncing device gets a progress row. A
                // device with volume level 0 gets an icon row without a menu. Any other device
                // gets an icon row with a context menu.
                if (syncingDevices.contains(device)) {
                    listItem = new ListItem2(ListItemType.LIST_ITEM_PROGRESSBAR_TEXT_SUBTEXT);
                } else if (device.getFirstVolumeLevel() == 0) {
                    listItem = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT);
                } else {
                    listItem = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CONTEXT_MENU);
                }

                // Colors cycle through iconColorIds. If that list held four colors, an itemIndex
                // of 5 would pick the second color (5 % 4 = 1).
                int colorId = ListItemRules.iconColorIds.get(itemIndex % ListItemRules.iconColorIds.size());

                // These flags and the builder are outputs that getIcon fills in. They start false
                // and empty, so a row whose icon came from the check-mark branch keeps them unset.
                AtomicBoolean listDataUpdated = new AtomicBoolean(false);
                AtomicBoolean statusTextSet = new AtomicBoolean(false);
                StringBuilder statusText = new StringBuilder();
                AtomicBoolean detailDataSet = new AtomicBoolean(false);
                AtomicBoolean iconDataSet = new AtomicBoolean(false);

                Drawable iconRes;

                // A device with a nonzero first volume level gets the tinted check-mark icon. A
                // device at 0 has its icon chosen by iconHelper.
                if (device.getFirstVolumeLevel() != 0) {
                    iconRes = ContextCompat.getDrawable(getContext(), R.drawable.modular_icon_speaker_check_mark);
                    iconRes = TintUtils.tintDrawableColor(iconRes, ContextCompat.getColor(getContext(), R.color.modular_icon_color_3));
                } else {
                    iconRes = iconHelper.getIcon(device, colorId, listDataUpdated, statusTextSet, statusText, detailDataSet, iconDataSet);
                }


                // When no icon is returned, the flag-driven steps below are skipped, but the row
                // is still titled and added with a null icon.
                if (iconRes != null) {
                    if (listDataUpdated.get()) {
                        itemIndex++;
                    }

                    // When the detail flag is false, the color passed on keeps this initial value.
                    // When it is true, the icon flag chooses between dark red and black.
                    int defaultTextColor = -666;
                    if (detailDataSet.get()) {
                        if (iconDataSet.get()) {
                            defaultTextColor = ContextCompat.getColor(getContext(), android.R.color.holo_red_dark);
                        } else {
                            defaultTextColor = ContextCompat.getColor(getContext(), android.R.color.black);
                        }
                    }
                    // A row is expanded only when no detail data was set.
                    listItem.setExpanded(!detailDataSet.get(), defaultTextColor);
                    if (statusTextSet.get()) {
                        // the status text is built but not shown
                        statusText.toString();
                    }
                }

                listItem.setTitle(device.getGroupLabel());

                // Dimming marks a row whose sync reset is still running.
                if (syncingDevices.contains(device)) {
                    listItem.setDimmed(true);
                }

                listItem.setIcon(iconRes);
                listItem.setData(device);

                listItem.setVisible(true);
                // Only rows that are not syncing and have a nonzero volume level get the
                // sync_helper_menu resource. That makes them the only rows built with the
                // context-menu type.
                if (!syncingDevices.contains(device) && device.getFirstVolumeLevel() != 0) {
                    listItem.setGravity(R.menu.sync_helper_menu);
                }

                items.add(listItem);
            }
        }

        // When no device passes the filter, a single disabled text row with null data says that
        // all devices are properly configured.
        if (items.size() == 0) {
            ListItem2 allGoodItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            allGoodItem.setTitle(getString(R.string.All_Devices_Are_Properly_Configured));
            allGoodItem.setEnabled(false);
            allGoodItem.setData(null);
            items.add(allGoodItem);
        }

        return items;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return AutoDelayCalibrationProgressViewModel2.class;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getText(R.string.Sync_Helper);
    }

    @Override
    public String getLogTag() {
        return "AutoDelayCalibrationFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called.
        setHasOptionsMenu(true);
    }

    /**
     * iconHelper stays null until createContentView runs.
     */
    private ListItemRules iconHelper;

    @Override
    protected View createContentView(Context context, ViewGroup viewGroup, Bundle bundle) {
        View inflatedView = super.createContentView(context, viewGroup, bundle);

        // getItems relies on iconHelper, so the list can only be built after this view has
        // been created.
        iconHelper = new ListItemRules(context);

        AutoDelayCalibrationProgressViewModel2 vm = (AutoDelayCalibrationProgressViewModel2) viewModel;

        // Existing observers are removed first. Otherwise, recreating the content view would add
        // another observer, and each device update would rebuild the list once per observer.
        vm.getDevices().removeObservers(this);
        vm.getDevices().observe(this, new CalibrationDevicesObserver(this));

        return inflatedView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem addItem = menu.findItem(R.id.action_add);

        if (addingDevices) {
            addItem.setVisible(false);
        } else {
            addItem.setVisible(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(getLogTag(), "onCreateOptionsMenu [" + this + "]");

        inflater.inflate(R.menu.generic_add_menu, menu);

        Context context = getContext();
        if (context != null) {
            MenuItem addItem = menu.findItem(R.id.action_add);
            // The icon is mutated before tinting, so the tint does not change other drawables that
            // share the same state.
            Drawable addDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(addItem.getIcon().mutate());
            androidx.core.graphics.drawable.DrawableCompat.setTint(addDrawable,
                    ContextCompat.getColor(context, R.color.modular_menu_icon_color));
            addItem.setIcon(addDrawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_add) {
            // Setting the flag before updateList lets the rebuilt list include unsupported
            // devices. The menu is invalidated so that the add item is hidden.
            addingDevices = true;

            invalidateMenu();
            updateList();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startSync(DeviceGroup device) {
        AutoDelayCalibrationProgressViewModel2 vm = (AutoDelayCalibrationProgressViewModel2) this.viewModel;

        // The device goes into the set before calibration is observed, so the next list rebuild
        // shows it as a progress row.
        syncingDevices.add(device);

        // use the deviceObserver from this class
        vm.startCalibration(device).observe(this, deviceObserver);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // A row's data is read as a DeviceGroup. The placeholder row built with null data would
        // pass null on.
        DeviceGroup device = (DeviceGroup) listItem.getData();
        openCalibrationScreen(device);
    }

    private void openCalibrationScreen(DeviceGroup device) {
        AutoDelayCalibrationProgressViewModel2 vm = (AutoDelayCalibrationProgressViewModel2) this.viewModel;
        // The selected device is stored in the view model and also sent as a serializable extra
        // with the broadcast that opens the calibration progress screen.
        vm.setSelectedDevice(device);
        Intent intent = new Intent("com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_progress_fragment");
        intent.putExtra("com.solrovia.playfi.autodelaycalibration.device_serializable_arg", device);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean onMenuItemSelected(final PopupMenu itemMenu, final MenuItem menuItem, final ListItem2 listItem, int position) {
        Logger.verbose(getLogTag(), "onContextMenuItemClick - position clicked: " + position);

        boolean bHandled = false;
        int itemId = menuItem.getItemId();

        // Only the sync-reset item is handled. It returns true even when the row data is not a
        // DeviceGroup. Every other item returns false.
        if (itemId == R.id.action_sync_reset) {
            if (listItem.getData() instanceof DeviceGroup) {
                DeviceGroup selectedDevice = (DeviceGroup) listItem.getData();
                Logger.verbose(getLogTag(), "onContextMenuItemClick - Sync Reset - device: " + selectedDevice);

                if (selectedDevice != null) {
                    startSync(selectedDevice);
                } else {
                    // If the selected device was null for some reason
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                }
            }
            bHandled = true;
        }

        return bHandled;
    }
}
