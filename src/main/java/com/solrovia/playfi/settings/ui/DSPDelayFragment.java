package com.solrovia.playfi.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for setting the audio sync delay of each device
 */
public class DSPDelayFragment extends AbsDummyListFragment implements EventListener {

    /**
     * Starts at 0, so the first qualifying event always rebuilds the list.
     */
    private long lastUpdateTime;

    private PlayFiController controller;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    /**
     * 101 slots = maxDspDelay - minDspDelay + 1, i.e. 50 - (-50) + 1. A wider range needs a larger
     * array, or filling it in onCreate overflows.
     */
    final String[] delayLabels = new String[101];

    /**
     * The minimum time delay to show to the user
     */
    private final int minDspDelay = -50;

    /**
     * The maximum time delay to show to the user
     */
    private final int maxDspDelay = 50;

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing stops onEvent from rebuilding the device list while the screen is paused.
        controller.removeSubscriber(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.setSubscriber(this);
    }

    @Override
    protected List<ListItem2> getItems() {

        List<ListItem2> items = new ArrayList<ListItem2>();

        ListItem2 item;

        // Only ZONE_0 devices, in alphabetical order. A null result gives an empty list, which
        // shows the empty view.
        List<DeviceGroup> deviceGroups = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);

        if (deviceGroups != null) {
            for (DeviceGroup deviceGroup : deviceGroups) {
                item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                item.setTitle(deviceGroup.getGroupLabel());
                // The DeviceGroup itself is the item data. onItemClick3 casts it back.
                item.setData(deviceGroup);
                items.add(item);
            }
        }

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getText(R.string.Audio_Sync_Title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        controller = PlayFiController.getInstance();
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // Populate the time delay dialog list
        int index = 0;
        for (int i = minDspDelay; i <= maxDspDelay; i++) {
            delayLabels[index] = Integer.toString(i);
            index++;
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {

        final DeviceGroup device = (DeviceGroup) item.getData();

        // Does nothing if the item has no device or getActivity() returns null.
        if (device != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Create an AlertDialog with a NumberPicker to allow the user enter the additional
                // time delay required
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setOnKeyListener(new DismissKeyListener(this));
                dialogBuilder.setTitle(String.format(getString(R.string.Audio_Sync_for_Device), device.getGroupLabel()));
                // The range text is built from the same bounds as the labels, so it matches the
                // picker.
                dialogBuilder.setMessage(String.format(getString(R.string.Audio_Sync_Range), minDspDelay, maxDspDelay));
                final NumberPicker picker = new NumberPicker(activity);
                // The picker works on indices 0..100 and shows delayLabels as their text.
                // NumberPicker rejects a displayed-values array shorter than the range.
                picker.setMinValue(0);
                picker.setMaxValue(delayLabels.length - 1);
                // 101 / 2 = 50, whose label is "0", so the picker opens at no delay.
                picker.setValue(delayLabels.length / 2);
                picker.setDisplayedValues(delayLabels);
                // Without wrapping, scrolling past -50 does not jump to 50.
                picker.setWrapSelectorWheel(false);
                // Blocking descendant focus keeps the picker's text field from taking input.
                // Values come only from the wheel.
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                dialogBuilder.setView(picker);

                dialogBuilder.setNegativeButton(android.R.string.cancel, new NoOpClickListener(this));

                dialogBuilder.setPositiveButton(android.R.string.ok, new DspDelayClickListener(this, picker, device));
                dialogBuilder.show();
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent, so no parent layout params apply. The layout's root must be a
        // TextView for the cast below.
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) v).setText(R.string.No_PlayFi_Devices);
        return v;
    }

    /**
     * Implementation of the EventListener interface callback for receiving notifications from the PlayFiController.
     * This method is called by the PlayFiController when a controller event occurs.
     *
     * @param source    ControllerEvent enum that the source is originating from
     * @param str       Additional information as a String
     * @param zoneId    ZoneId enum of the zone
     */
    @Override
    public void onEvent(ControllerEvent source, String str, ZoneId zoneId) {
        switch (source) {
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                // Rebuilds at most once per 5000 ms. Events inside the window are dropped, so a
                // new device can stay hidden until a later event.
                if (System.currentTimeMillis() - lastUpdateTime > 5000) {
                    lastUpdateTime = System.currentTimeMillis();
                    this.setItems(getItems());
                }
                break;
            default:
                break;
        }
    }

    void playDspDelay(DeviceGroup device, int additionalTimeDelay) {
        Logger.debug(logTag, "playbackAdditionalDSPDelay - " + device.getGroupLabel() +  ", dspDelay: "
                + additionalTimeDelay);

        // Launch an async task to play the additional time delay to the desired device
        DspDelayTask dspDelayTask = new DspDelayTask(device, additionalTimeDelay);
        // Each OK tap starts its own task. Earlier tasks are neither cancelled nor merged.
        dspDelayTask.execute();
    }

    /**
     * Sends the DSP delay to the device in the background and shows the result in a toast.
     */
    private class DspDelayTask extends PriorityTask<Void, Void, Boolean> {

        private final DeviceGroup device;
        private final int dspDelay;

        DspDelayTask(DeviceGroup device, int dspDelay) {
            this.device = device;
            this.dspDelay = dspDelay;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Logger.debug(logTag, "DSPDelayTask - mDevice: " + device.getGroupLabel()
                    + ", mDSPDelay: " + dspDelay);
            boolean success = false;
            try {
                // A GroupException leaves success false, which shows the failure toast.
                success = controller.isDeviceMatch(device, dspDelay);
            } catch (DeviceGroup.GroupException e) {
            }
            Logger.debug(logTag, "DSPDelayTask - mDevice: " + device.getGroupLabel() + ", success: " + success);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The toast is skipped when getActivity() returns null.
            if (getActivity() != null) {
                int toastString = R.string.Audio_Sync_Sent_Unsuccessfully;
                // doInBackground always returns a non-null value, so unboxing here cannot throw.
                if (success) {
                    toastString = R.string.Audio_Sync_Sent_Successfully;
                }
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        String.format(getString(toastString), device.getGroupLabel()),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    public String getLogTag() {
        return "DSPDelayFragment";
    }
}
