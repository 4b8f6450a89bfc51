/*
 * Fragment that lists the zone 0 devices alphabetically as checkable rows and saves the checked
 * set as a group through loader 2001, a GroupUpdateLoader. onAttach reads the group name and an
 * optional group to edit from the arguments and pre-checks that group's devices. Clicks toggle
 * rows while keeping the total of device names at or below 16. Controller events refresh the list
 * at most once every five seconds while the fragment is resumed. The loader result becomes a
 * toast, an optional created/deleted broadcast and a pop back to the groups screen. Saved state
 * keeps the selection, the loader flag and which dialog was open.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.speaker.group.fragment.loader.GroupUpdateLoader;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A fragment to display a list of PlayFi devices for selecting and/or creating groups
 */
public class PlayFiGroupSelectDeviceFragment extends ThemedActionBarFragment implements EventListener, LoaderManager.LoaderCallbacks<Integer> {
    /**
     * Controller singleton, set in onAttach; it supplies the device list and the event
     * subscription.
     */
    PlayFiController mManager;
    /**
     * Holds the local broadcast manager for the attached context, despite its name; it is not the
     * androidx loader manager.
     */
    LocalBroadcastManager mLoaderManager;

    private AlertDialog mMaxDevicesDialog = null;
    private AlertDialog mMaximumGroupsDialog = null;
    private AlertDialog mGroupWarningDialog = null;
    private AlertDialog mUpdateRequiredDialog = null;
    private ProgressDialog mPleaseWaitDialog = null;
    /**
     * Starts at 0, so the first network or device event after creation always passes the five
     * second check in onEvent.
     */
    private long mLastRefreshTime;
    /**
     * The device that the update-required dialog is about; it is saved with that dialog so the
     * dialog can be rebuilt after a restore.
     */
    private DeviceGroup mUpdateRequiredDevice;

    /**
     * Group from the arguments when an existing group is edited; it stays null when a new group is
     * created, and it is passed as-is to the update loader.
     */
    DeviceGroup2 mGroupToEdit;
    /**
     * Checked entries, matched with contains and remove, so selection depends on DeviceGroup
     * equality rather than on identity.
     */
    private ArrayList<DeviceGroup> mCheckedDevices;
    private ArrayList<DeviceGroup> mAllDevices;

    /**
     * Sum of getDeviceNames().size() over the checked entries, not the number of entries; for
     * example, one single speaker plus a two-name pair gives 3. It is capped at 16.
     */
    int mNumberOfCheckedDevices;

    private String mGroupName;

    private ListItemRules mListItemRuleHelper;

    /**
     * Set to true by initLoader and saved, so a restored fragment reconnects to loader 2001 and
     * still gets its result.
     */
    private boolean mLoaderInitialized;

    /**
     * One static map shared by all instances, filled once by the block below and passed to
     * getIconWithRules for every row.
     */
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> mRuleDefaultsMap = new HashMap<ListItemRules.SpeakerRuleType, Boolean>();
    static {
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, true);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        mRuleDefaultsMap.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);

    }


    protected static final String LOG_TAG = "PlayFiGroupSelectDeviceFragment";

    @Override
    protected int getLayoutId2() {
        // Layout with a footer button; createContentView turns its button1 into the Done button.
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected boolean shouldShowLoadingIndicator() {
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Never null after onAttach, because a missing name argument becomes an empty string.
        return mGroupName;
    }

    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        // getItems depends on this helper, and it is built here because it needs the themed
        // context.
        mListItemRuleHelper = new ListItemRules(themedContext);
        View contentView = super.createContentView(themedContext, container, savedInstanceState);
        // The layout's button1 becomes Done, and its clicks go to DoneClickListener with this
        // fragment as host.
        Button doneButton = (Button) contentView.findViewById(R.id.button1);
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(new DoneClickListener(this));
        return contentView;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The cast requires the root of generic_emptyview_text to be a TextView.
        View el = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)el).setText(R.string.No_PlayFi_Devices_Found);
        return el;
    }

    @Override
    protected void saveResults(Bundle outState, String dataSetKey) {
        outState.putSerializable(dataSetKey, mAllDevices);
        outState.putSerializable("checked_playfi_device_list", mCheckedDevices);
        outState.putInt("number_of_checked_devices", mNumberOfCheckedDevices);
        outState.putBoolean("loader_initialized", mLoaderInitialized);

        // Each dialog flag is written only when that dialog object exists; a missing key reads
        // back as false in restoreResults.
        if (mPleaseWaitDialog != null) outState.putBoolean("please_wait_dialog", mPleaseWaitDialog.isShowing());
        if (mMaxDevicesDialog != null) outState.putBoolean("max_device_dialog", mMaxDevicesDialog.isShowing());
        if (mMaximumGroupsDialog != null) outState.putBoolean("maximum_groups_dialog", mMaximumGroupsDialog.isShowing());
        if (mGroupWarningDialog != null) outState.putBoolean("group_warning_dialog", mGroupWarningDialog.isShowing());
        if (mUpdateRequiredDialog != null) {
            outState.putBoolean("update_required_dialog", mUpdateRequiredDialog.isShowing());
            // The device is saved with the flag because showUpdateRequiredDialog needs it to
            // rebuild the dialog.
            outState.putSerializable("update_required_dialog_device", mUpdateRequiredDevice);
        }
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String dataSetKey) {
        // Only DeviceGroup elements of the saved list are kept; a missing or non-list value leaves
        // mAllDevices empty.
        ArrayList<DeviceGroup> browseChildList = new ArrayList<DeviceGroup>();

        Serializable allDeviceGroupsRestored = savedInstanceState.getSerializable(dataSetKey);
        collectCheckedDevices(allDeviceGroupsRestored, browseChildList);
        mAllDevices = browseChildList;
        mCheckedDevices = (ArrayList<DeviceGroup>) savedInstanceState.getSerializable("checked_playfi_device_list");
        mNumberOfCheckedDevices = savedInstanceState.getInt("number_of_checked_devices", 0);

        mLoaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        // Calling initLoader again with id 2001 reattaches to the running loader instead of
        // starting a second save.
        if (mLoaderInitialized) {
            Logger.debug(logTag, "onRestoreDataSet - GROUP");
            initLoader();
        }

        boolean showProgressDialog = savedInstanceState.getBoolean("please_wait_dialog", false);
        boolean showMaxDevices = savedInstanceState.getBoolean("max_device_dialog", false);
        boolean showMaxGroups = savedInstanceState.getBoolean("maximum_groups_dialog", false);
        boolean showGroupWarning = savedInstanceState.getBoolean("group_warning_dialog", false);
        boolean showUpdateRequired = savedInstanceState.getBoolean("update_required_dialog", false);
        mUpdateRequiredDevice = (DeviceGroup) savedInstanceState.getSerializable("update_required_dialog_device");

        // At most one dialog is reopened, in this priority: please-wait, max devices, max groups,
        // group warning, then update-required, which also needs its saved device.
        if (showProgressDialog) {
            showPleaseWaitDialog();
        } else if (showMaxDevices) {
            showMaxDevicesDialog();
        } else if (showMaxGroups) {
            showMaximumGroupsDialog();
        } else if (showGroupWarning) {
            showGroupWarningDialog();
        } else if (showUpdateRequired && mUpdateRequiredDevice != null) {
            showUpdateRequiredDialog(mUpdateRequiredDevice);
        }
    }

    /**
     * Copies into browseChildList only those elements of allDeviceGroups that are DeviceGroup
     * instances, and only when the value is an ArrayList.
     */
    private void collectCheckedDevices(Serializable allDeviceGroups, ArrayList<DeviceGroup> browseChildList) {
        if(allDeviceGroups instanceof ArrayList) {
            for(int i = 0; i < ((List<?>)allDeviceGroups).size(); i++) {
                Object deviceGroup = ((List<?>)allDeviceGroups).get(i);
                if(deviceGroup instanceof DeviceGroup) {
                    browseChildList.add((DeviceGroup) deviceGroup);
                }
            }
        }
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> listItems = new ArrayList<ListItem2>();
        // Each call queries the controller again and replaces mAllDevices; if the controller
        // returns null, the method returns an empty list.
        mAllDevices = (ArrayList) mManager.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if(mAllDevices != null) {

            final Context themedContext = getThemedContext();
            // Cursor into the shared icon palette; it moves only for rows whose rules ask it to,
            // so neighbouring rows can share a colour.
            int iconColorIndex = 0;
            for(DeviceGroup device : mAllDevices) {
                ListItem2 item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);

                // The index wraps before use; with a palette of 4, an index of 4 becomes 0.
                iconColorIndex = iconColorIndex % ListItemRules.iconColorIds.size();
                int iconColorId = ListItemRules.iconColorIds.get(iconColorIndex);

                // These holders are out-parameters that getIconWithRules fills in for this device.
                AtomicBoolean incrementColorIndex = new AtomicBoolean(false);
                AtomicBoolean hasTextToBeShown = new AtomicBoolean(false);
                StringBuilder textToBeShown = new StringBuilder();

                AtomicBoolean stateChanged = new AtomicBoolean(false);
                AtomicBoolean enabled = new AtomicBoolean(false);

                String description = null;
                Drawable icon = mListItemRuleHelper.getIconWithRules(device, iconColorId, incrementColorIndex, hasTextToBeShown, textToBeShown, stateChanged, enabled, mRuleDefaultsMap);
                // When no icon comes back, the row is still added, with no icon, no label and the
                // default expansion.
                if(icon != null) {

                    if(incrementColorIndex.get()) {
                        ++iconColorIndex;
                    }

                    // This value is passed on unchanged when the rules report no state change.
                    int textColor = -666;
                    if(stateChanged.get()) {
                        // On a state change the text is red if the rule reports enabled and black
                        // otherwise.
                        textColor = (enabled.get()) ? ContextCompat.getColor(themedContext, android.R.color.holo_red_dark) : ContextCompat.getColor(themedContext, android.R.color.black);
                    }

                    // A row is expanded only when its state did not change.
                    item.setExpanded(!stateChanged.get(), textColor);

                    if(hasTextToBeShown.get()) {
                        description = textToBeShown.toString();
                    }

                }

                item.setTitle(device.getGroupLabel());
                item.setLabel(description);
                item.setVisible(true);
                item.setIcon(icon);

                // The checkbox reflects membership in mCheckedDevices, so each rebuild after a
                // click shows the current selection.
                boolean isChecked = mCheckedDevices.contains(device);
                item.setPressed(isChecked);

                item.setData(device);

                listItems.add(item);
            }
        }
        return listItems;
    }


    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        DeviceGroup deviceGroup = (DeviceGroup)item.getData();

        //See how many devices are a part of this entity
        int numberOfDevices = deviceGroup.getDeviceNames().size();
        Logger.verbose(logTag, "mNumberOfCheckedDevices: " + mNumberOfCheckedDevices + ", numberOfDevicesAttemptingToModify: " + numberOfDevices);

        // A device that needs an update cannot be toggled; the update dialog is shown and the
        // selection is left as it was.
        if(AppSession.needsUpdate(deviceGroup)) {
            showUpdateRequiredDialog(deviceGroup);
        } else if(mCheckedDevices.contains(deviceGroup)) {
            //If the item is already checked, this requires that we reduce the number of devices in a group by the number of devices we are going to uncheck
            mNumberOfCheckedDevices -= numberOfDevices;
            mCheckedDevices.remove(deviceGroup);
        } else {
            //If the item is not already checked, we need to make sure that checking this item will not put us over the maximum number of devices. We will increase
            //the number of devices in a group by the number of devices attempting to modify (checking)
            if (mNumberOfCheckedDevices + numberOfDevices > 16) {
                showMaxDevicesDialog();
                return;
            }
            mNumberOfCheckedDevices += numberOfDevices;
            mCheckedDevices.add(deviceGroup);
        }
        // The whole list is rebuilt, which also fetches the device list from the controller again.
        setItems(getItems());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, "onActivityCreated this ["
                + this + "]");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onEvent(ControllerEvent event, String data, ZoneId zone) {
        switch(event) {
            case NETWORK_HAS_CHANGED:
            case FOUND_DEVICES:
                long currTime = System.currentTimeMillis();
                long timeSinceLastRefresh = currTime - mLastRefreshTime;
                // Events that arrive within 5000 ms of the last refresh are dropped, not delayed,
                // so a late change may show only at the next event.
                if(timeSinceLastRefresh > 5000) {
                    mLastRefreshTime = currTime;
                    setItems(getItems());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        Logger.verbose(logTag, "onCreateLoader called");
        // The wait dialog is shown only when a new loader is created; a reattached loader does not
        // call this method.
        showPleaseWaitDialog();
        FragmentActivity activity = getActivity();
        // The loader gets the current group name, checked list and edited group at creation time.
        return new GroupUpdateLoader(activity, mGroupName, mCheckedDevices, mGroupToEdit);
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
        Logger.verbose(logTag, "onLoadFinished called");
        dismissPleaseWaitDialog();
        String message;
        // Result codes: 0 means saved and triggers the created/deleted broadcast, 4 means Wi-Fi is
        // off, 2 means the group limit was reached, and any other value gets the generic
        // not-created message.
        if(data == 0) {
            //Broadcast Message
            message = String.format(getString(R.string.Group_has_been_saved), mGroupName);
            Intent mIntent = new Intent();
            mIntent.setAction("com.solrovia.playfi.speaker.action.playfi_group_created_deleted_intent_action");
            getBroadcastManager().sendBroadcast(mIntent);
        } else if (data == 4) {
            message = getString(R.string.WiFi_is_Off);
        } else if (data == 2) {
            message = getString(R.string.Groups_Maximum_Verbose);
        } else {
            message = getString(R.string.Group_Not_Created);
        }
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();

        // Whatever the result, a broadcast asks to pop back to the screen tagged
        // PlayFiGroupsFragment.
        Intent mIntent = new Intent();
        mIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        mIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "PlayFiGroupsFragment");
        getBroadcastManager().sendBroadcast(mIntent);
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        Logger.verbose(logTag, "onLoaderReset called");
    }


    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    /**
     * The field is cleared after dismiss so later null checks and saveResults see no open wait
     * dialog.
     */
    private void dismissPleaseWaitDialog() {
        if(mPleaseWaitDialog != null) {
            mPleaseWaitDialog.dismiss();
            mPleaseWaitDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mManager = PlayFiController.getInstance();
        mLoaderManager = LocalBroadcastManager.getInstance(context);
        // The selection starts empty on each attach and is then filled from the group being
        // edited, if there is one.
        mCheckedDevices = new ArrayList<DeviceGroup>();
        mNumberOfCheckedDevices = 0;
        mLoaderInitialized = false;

        Bundle bundle = getArguments();
        if(bundle != null) {
            mGroupName = bundle.getString("com.solrovia.playfi.speaker.playfi_group_name_string_arg");
            mGroupToEdit = (DeviceGroup2) bundle.getSerializable("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg");
        }

        // The empty-string fallback keeps the title and the saved-message format from getting
        // null.
        if(mGroupName == null) {
            mGroupName = "";
        }

        if(mGroupToEdit != null) {
            // Seeds the count the same way onItemClick3 adds to it; for example, a group of one
            // speaker and one two-name pair starts at 3 with two checked entries.
            for(DeviceGroup device : mGroupToEdit.getDevices()) {
                mNumberOfCheckedDevices += device.getDeviceNames().size();
                mCheckedDevices.add(device);
            }
        }

        Logger.verbose(logTag, "onAttach - mGroupName: " + mGroupName + ", mGroupToEdit: " + mGroupToEdit);
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        Drawable primarySrc = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_speaker_groups);
        // mutate makes the tint apply to this copy only, not to other users of the shared
        // drawable.
        Drawable tinted = DrawableCompat.wrap(primarySrc.mutate());
        DrawableCompat.setTint(tinted, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return tinted;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment is subscribed only while resumed, so onEvent refreshes happen only then.
        mManager.removeSubscriber(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeSubscriber in onPause.
        mManager.addSubscriber(this);
    }

    @Override
    public void onDestroy() {
        // Every dialog is dismissed and cleared here so no dialog window outlives the fragment.
        super.onDestroy();
        if(mMaxDevicesDialog != null) {
            mMaxDevicesDialog.dismiss();
            mMaxDevicesDialog = null;
        }
        if(mMaximumGroupsDialog != null) {
            mMaximumGroupsDialog.dismiss();
            mMaximumGroupsDialog = null;
        }
        if(mGroupWarningDialog != null) {
            mGroupWarningDialog.dismiss();
            mGroupWarningDialog = null;
        }
        if(mPleaseWaitDialog != null) {
            mPleaseWaitDialog.dismiss();
            mPleaseWaitDialog = null;
        }
        if(mUpdateRequiredDialog != null) {
            mUpdateRequiredDialog.dismiss();
            mUpdateRequiredDialog = null;
        }
    }

    private void showUpdateRequiredDialog(DeviceGroup deviceGroup) {
        // The device is stored before the dialog is built so saveResults can save it.
        mUpdateRequiredDevice = deviceGroup;
        FragmentActivity activity = getActivity();
        // Any earlier update dialog is closed first, so only one is ever shown.
        if(mUpdateRequiredDialog != null) {
            mUpdateRequiredDialog.dismiss();
            mUpdateRequiredDialog = null;
        }
        mUpdateRequiredDialog = AppSession.getInstance().createMandatoryUpdateDialog(activity, new UpdateCheckClickListener(this, activity, deviceGroup), null);
        mUpdateRequiredDialog.show();
    }

    final void initLoader() {
        // The flag is set before the loader starts so that a save during the work still records
        // it.
        mLoaderInitialized = true;
        // 2001 is the id of the group update loader
        getLoaderManager().initLoader(2001, null, this);
    }

    private void showPleaseWaitDialog() {
        // Any earlier wait dialog is closed first; the new one cannot be cancelled, and its back
        // key goes to BackKeyListener.
        dismissPleaseWaitDialog();
        Context context = getActivity();
        mPleaseWaitDialog = new ProgressDialog(context);
        mPleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        mPleaseWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPleaseWaitDialog.setCancelable(false);
        mPleaseWaitDialog.setOnKeyListener(new BackKeyListener(this));
        mPleaseWaitDialog.show();
    }

    /**
     * The dialog cannot be cancelled; its back key goes to BackKeyListener2, and OK only closes
     * it.
     */
    final void showMaximumGroupsDialog() {
        Context context = getActivity();
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setIcon(R.drawable.warning_icon_yellow);
        adb.setTitle(R.string.Maximum_Groups);
        adb.setMessage(R.string.Maximum_Groups_Verbose);
        adb.setCancelable(false);
        adb.setOnKeyListener(new BackKeyListener2(this));
        adb.setPositiveButton(android.R.string.ok, null);
        mMaximumGroupsDialog = adb.create();
        mMaximumGroupsDialog.show();
    }

    final void showGroupWarningDialog() {
        // Closes any earlier warning dialog first; here Yes runs CancelClickListener and No only
        // closes the dialog.
        if(mGroupWarningDialog != null) {
            mGroupWarningDialog.dismiss();
            mGroupWarningDialog = null;
        }
        FragmentActivity activity = getActivity();
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(R.string.Are_you_sure);
        adb.setMessage(R.string.Groups_Usually_Have_Two_Or_More_Speakers);
        adb.setCancelable(true);
        adb.setOnKeyListener(new BackKeyListener3(this));
        adb.setNegativeButton(R.string.No, null);
        adb.setPositiveButton(R.string.Yes, new CancelClickListener(this));
        mGroupWarningDialog = adb.create();
        mGroupWarningDialog.show();
    }

    private void showMaxDevicesDialog() {
        Context context = getActivity();
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setIcon(R.drawable.warning_icon_yellow);
        adb.setTitle(R.string.Max_Devices_in_Use);
        // The limit shown in the message is the same 16 that onItemClick3 enforces.
        adb.setMessage(getString(R.string.Max_Devices_in_Use_Verbose, 16));
        adb.setCancelable(true);
        adb.setPositiveButton(android.R.string.cancel, null);
        mMaxDevicesDialog = adb.create();
        mMaxDevicesDialog.show();
    }
}
