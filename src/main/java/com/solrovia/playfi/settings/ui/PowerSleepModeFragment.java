/*
 * Shows each zone 0 device as a switch row, sorted alphabetically, and lets the user change its
 * power sleep mode through PowerSleepModeViewModel. The rows are rebuilt by getItems on three
 * occasions: after a click, when a power_sleep_mode_complete broadcast reaches
 * PowerSleepModeReceiver, and on FOUND_DEVICES or NETWORK_HAS_CHANGED controller events, which are
 * throttled to one per 5 seconds. The lifecycle order matters. onAttach obtains the controller and
 * broadcast manager that onCreate and onResume use. createContentView builds the rule helper that
 * getItems needs. The receiver lives from onCreate to onDestroy, and the event listener is
 * attached only between onResume and onPause.
 */
package com.solrovia.playfi.settings.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.powersleep.PowerSleepModeViewModel;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PowerSleepModeFragment extends AbsDummyListFragment implements EventListener {
    /**
     * Set in onAttach and used by onCreate to register powerSleepReceiver and by onDestroy to
     * unregister it.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Time of the last event-driven refresh. It starts at 0, so the first qualifying event always
     * refreshes.
     */
    private long lastRefreshTime;
    /**
     * Created in createContentView. getItems calls it for every compatible device, so it must
     * exist before the list is built.
     */
    private ListItemRules speakerRuleHelper;
    private PlayFiController deviceController;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, which keeps the
     * pair balanced.
     */
    private BroadcastReceiver powerSleepReceiver;

    /**
     * Per-rule flags passed unchanged to getIconWithRules for every compatible row. The map is
     * filled once, in the static block, and shared by all instances.
     */
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> ruleDefaults = new HashMap<>();

    static {
        // Nineteen rule types are listed here: the three CAPRICA update rules, NAME_BASED, STEREO,
        // STEREO_MISSING_SPEAKER and DEFAULT are true, and the other twelve are false.
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, true);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleDefaults.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);
    }

    /**
     * Refresh the list on the screen
     */
    final synchronized void refreshList() {
        // Called from click handling, controller events and the completion receiver. Synchronizing
        // on the fragment makes concurrent rebuilds run one at a time, and each rebuild queries
        // the controller afresh through getItems.
        setItems(getItems());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        localBroadcastManager.unregisterReceiver(powerSleepReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events that arrive while the fragment is paused are never delivered, so the list is not
        // updated for them.
        deviceController.addEventListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        deviceController.removeEventListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so localBroadcastManager is ready when the receiver is
        // registered.
        deviceController = PlayFiController.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // This action must match the case string in PowerSleepModeReceiver.onReceive, or
        // completion results would be ignored.
        filter.addAction("com.solrovia.playfi.settings.model.power_sleep_mode_complete");
        powerSleepReceiver = new PowerSleepModeReceiver(this);
        localBroadcastManager.registerReceiver(powerSleepReceiver, filter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ListItem2> getItems() {
        // A null result is skipped, and an empty item list is returned.
        List<DeviceGroup> availablePlayFiDeviceList = deviceController.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);

        List<ListItem2> items = new ArrayList<>();

        if (availablePlayFiDeviceList != null) {
            // The cast relies on getViewModelClass returning PowerSleepModeViewModel. The pending
            // device marks which row has a change in flight.
            final DeviceGroup pendingDevice = ((PowerSleepModeViewModel)viewModel).getPendingDevice();
            final Context context = getThemedContext();
            // Advances only when the rules set incrementColorIndex, so consecutive devices can
            // share an icon color.
            int colorListIndex = 0;
            for (DeviceGroup currentPlayFiDevice: availablePlayFiDeviceList) {
                ListItem2 item;
                if (currentPlayFiDevice.isCompatible()) {
                    // True only for the device whose change is pending. That row becomes a
                    // progress-bar row, and it gets no subtext label.
                    final boolean isEverythingRunning = (pendingDevice != null && pendingDevice.equals(currentPlayFiDevice));

                    item = isEverythingRunning ? new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_INDETERMINATE_PROGRESSBAR) :
                            new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
                    // Wraps the index around the color list. For example, with 4 colors and
                    // colorListIndex 5, the index is 1.
                    final int iconColorIndex = colorListIndex % ListItemRules.iconColorIds.size();
                    final int iconColor = ListItemRules.iconColorIds.get(iconColorIndex);
                    // These AtomicBoolean values and the StringBuilder act as out-parameters that
                    // getIconWithRules fills in.
                    final AtomicBoolean incrementColorIndex = new AtomicBoolean(false);
                    final AtomicBoolean hasSubtext = new AtomicBoolean(false);
                    final StringBuilder subtext = new StringBuilder();
                    final AtomicBoolean enabled = new AtomicBoolean(false);
                    final AtomicBoolean showIssueIcon = new AtomicBoolean(false);
                    Drawable icon = speakerRuleHelper.getIconWithRules(currentPlayFiDevice, iconColor, incrementColorIndex, hasSubtext, subtext, enabled, showIssueIcon, ruleDefaults);
                    String subtextStr = null;
                    if (icon != null) {
                        if (incrementColorIndex.get()) {
                            colorListIndex++;
                        }
                        // Stays -666 when the rules leave the row disabled. When enabled, the
                        // filter is red if the issue icon is shown and black otherwise.
                        int iconColorFilter = -666;
                        if (enabled.get()) {
                            iconColorFilter = showIssueIcon.get() ? ContextCompat.getColor(context, android.R.color.holo_red_dark) :
                                    ContextCompat.getColor(context, android.R.color.black);
                        }
                        // The expanded flag is the inverse of enabled.
                        item.setExpanded(!enabled.get(), iconColorFilter);

                        if (hasSubtext.get()) {
                            subtextStr = subtext.toString();
                        }
                    }
                    // When the icon is null, the color filter and expanded state are not set and
                    // subtextStr stays null.
                    item.setIcon(icon);

                    if (!isEverythingRunning) {
                        item.setLabel(subtextStr);
                    }
                    // Compatible rows are always clickable and undimmed, whatever the rules
                    // returned.
                    item.setEnabled(true);
                    item.setDimmed(false);
                } else {
                    // Incompatible devices get a fixed unavailable label, a black filter, and a
                    // disabled, dimmed row.
                    item = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT);
                    item.setTextColor(R.drawable.modular_icon_speaker_in_use_blocking);
                    item.setLabel(getString(R.string.Power_Sleep_Timer_Unavailable));
                    item.setExpanded(false, ContextCompat.getColor(context, android.R.color.black));
                    item.setEnabled(false);
                    item.setDimmed(true);
                }

                final String deviceNameString = currentPlayFiDevice.getGroupLabel();
                // The switch state comes from isDeviceConnected. When it throws a GroupException,
                // the switch shows off.
                boolean isPowerSleepOn = false;
                try {
                    isPowerSleepOn = deviceController.isDeviceConnected(currentPlayFiDevice);
                } catch (DeviceGroup.GroupException ge) {
                }

                item.setTitle(deviceNameString);
                item.setVisible(true); // this is how to show the switch
                item.setPressed(isPowerSleepOn); // this is to set the initial state
                // onItemClick3 casts this data back to DeviceGroup.
                item.setData(currentPlayFiDevice);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // Decides the type of viewModel that getItems and onItemClick3 cast to.
        return PowerSleepModeViewModel.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Power_Sleep_Timer);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent. The cast on the next line requires the layout's root to be a
        // TextView.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.No_PlayFi_Devices);
        return emptyView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // getItems depends on this helper, so it is assigned here before the content view is
        // built.
        speakerRuleHelper = new ListItemRules(context);
        return super.createContentView(context, container, savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        PowerSleepModeViewModel viewModel = (PowerSleepModeViewModel) this.viewModel;
        // Only one change runs at a time. While a task is running, clicks just show the
        // Please_Wait toast.
        if(viewModel.isTaskRunning()) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
            return;
        }
        // Requests the opposite of the switch's current state. For example, a pressed row sends
        // false, which asks to turn sleep mode off.
        viewModel.startSleepModeChange((DeviceGroup)item.getData(), !item.isPressed());

        // Rebuilds the list at once so the rows reflect the pending device the view model now
        // reports.
        refreshList();
    }

    @Override
    public void onEvent(ControllerEvent event, String deviceId, ZoneId zoneId) {
        // Only FOUND_DEVICES and NETWORK_HAS_CHANGED trigger a refresh, and both share the
        // throttle below.
        switch (event) {
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                // Avoid excessive list refreshing be setting a minimum time between refreshes to 5 seconds.
                if ((System.currentTimeMillis() - lastRefreshTime) > 5000) {
                    // Skipped events are dropped, not deferred. For example, after a refresh at
                    // 10000 ms, an event at 13000 ms does nothing, and one at 15001 ms refreshes.
                    lastRefreshTime = System.currentTimeMillis();
                    // No need to query the deviceController, as the refresh of the list will do that.
                    refreshList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        // Tells the base class to use this fragment's action bar title.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {
        return "PowerSleepModeFragment";
    }
}
