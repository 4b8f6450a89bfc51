/*
 * Lets the user choose the PlayFi devices in a Spotify group, either a new one named by the
 * fragment arguments or an existing ServiceAccount being edited. getItems builds one checkbox row
 * per zone-0 device and dims devices that are in another Spotify account or fail the support
 * checks. onItemClick3 toggles the selection and keeps a running count of device names capped at
 * 16. startGroupLoader runs GroupModifyLoader (id 1001) on a copy of the selection, and its result
 * either broadcasts a pop back to SpotifyGroupsFragment or shows a failure dialog. Selection,
 * loader state and the dialog that is showing survive recreation through saveResults and
 * restoreResults, and controller events refresh the list at most once every five seconds while
 * resumed.
 */
package com.solrovia.playfi.spotify.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ServiceAccount;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpotifyGroupSelectDeviceFragment extends AbsDummyListFragment implements EventListener, LoaderManager.LoaderCallbacks<Boolean> {

    // region Member variables
    PlayFiController mController;
    private String  mGroupName;
    private ServiceAccount mGroupToEdit;
    private ArrayList<DeviceGroup> allDevices;
    /**
     * Devices the user has ticked. onAttach pre-fills it from the edited group, and onCreateLoader
     * copies it into the loader.
     */
    private ArrayList<DeviceGroup> mCheckedPlayFiDeviceList;
    /**
     * Maps a device's group id to the name of another Spotify service account that already
     * contains it. getItems rebuilds it, and a tap on a dimmed row reads it.
     */
    private HashMap<String, String> mDevicesInAnotherGroup;
    /**
     * Sum of getDeviceNames().size() over the checked devices, not the number of checked entries.
     * It is kept in step with mCheckedPlayFiDeviceList and checked against the limit of 16.
     */
    int mNumberOfCheckedDevices;
    /**
     * Time in milliseconds of the last event-driven refresh. It starts at 0, so the first
     * qualifying event refreshes.
     */
    private long  mLastStateChangeTime;
    private ProgressDialog mPleaseWaitDialog;
    private AlertDialog mMaxDeviceDialog;
    private AlertDialog mUpdateRequiredDialog;
    private AlertDialog mEditFailedDialog;
    private AlertDialog mGroupWarningDialog;
    private ListItemRules mIconRetrievalManager;

    /**
     * Device whose update dialog is showing, kept so saveResults can store it and restoreResults
     * can show the dialog again for the same device.
     */
    private DeviceGroup mUpdateRequiredDeviceTemp;

    /**
     * True from startGroupLoader until onLoadFinished. It is saved so that a recreated fragment
     * calls startGroupLoader again.
     */
    private boolean mLoaderInitialized;
    // endregion

    // region Constants
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> RULE_LIST = new HashMap<>();
    // endregion

    // region Classes
    private static class GroupModifyLoader extends ResultCachingLoader<Boolean> {

        //region Constants
        private static final String tag = "SpotifyGroupAsyncTaskLoader";
        //endregion

        // region Member Variables
        private final String mGroupName;
        /**
         * Holds the copy made in onCreateLoader, so ticks made while the loader runs do not change
         * what it sends.
         */
        private final ArrayList<DeviceGroup> mSelectedDevices;
        /**
         * Null when a new group is being created, which selects the create branch in
         * loadInBackground.
         */
        private final ServiceAccount mGroupToEdit;
        // endregion

        GroupModifyLoader(Context context, String groupName, ArrayList<DeviceGroup> selectedDevices, ServiceAccount groupToEdit) {
            super(context);
            mGroupName = groupName;
            mSelectedDevices = selectedDevices;
            mGroupToEdit = groupToEdit;

        }

        @Override
        public Boolean loadInBackground() {

            Logger.verbose(tag, "loadInBackground called");

            final PlayFiController controller = PlayFiController.getInstance();
            boolean commandResult = false;

            try {

                // Editing compares the group's current members with the selection. Example: group
                // {A, B} and selection {B, C} put A in the first set and C in the second, giving a
                // count of 2, so the controller is called. A selection with the same members in
                // any order gives 0 and succeeds without a call.
                if (mGroupToEdit != null) {

                    // Holds group members that are not selected. LinkedHashSet keeps the group's
                    // order and drops duplicates, and removeAll matches by DeviceGroup.equals.
                    LinkedHashSet<DeviceGroup> devicesAdded = new LinkedHashSet<DeviceGroup>();
                    devicesAdded.addAll(mGroupToEdit.getDevices());
                    devicesAdded.removeAll(mSelectedDevices);

                    LinkedHashSet<DeviceGroup> devicesRemoved = new LinkedHashSet<DeviceGroup>();
                    devicesRemoved.addAll(mSelectedDevices);
                    devicesRemoved.removeAll(mGroupToEdit.getDevices());

                    int globalCount = devicesAdded.size() + devicesRemoved.size();

                    if (globalCount == 0) {
                        commandResult = true;

                    } else {
                        // When anything differs, the whole selection is sent for the edited
                        // account, not only the changed devices.
                        commandResult = controller.negotiateFormatForDevices(mGroupToEdit, mSelectedDevices, 30);

                    }

                } else {

                    // Creating passes the Spotify service type, the new name and the selection to
                    // the controller and returns its result.
                    commandResult = controller.queryMediaWithFilter(ServiceAccount.ServiceType.SPOTIFY, mGroupName, mSelectedDevices, 30);

                }

            } catch (DeviceGroup.GroupException e) {

            }

            // A DeviceGroup.GroupException from either call skips the assignment, so the result
            // stays false and onLoadFinished shows the failure dialog.
            return commandResult;
        }

        @Override
        public String getLogTag() {
            return tag;
        }
    }
    // endregion

    static {
        // Per-rule flags that getItems passes unchanged to ListItemRules.getIconWithRules for
        // every row not already dimmed by its own checks.
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, true);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, true);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, false);
        RULE_LIST.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);
    }

    // region Abstract/Overridden Methods
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {

        // Flag to trigger list reload.
        boolean reloadList = false;

        final DeviceGroup clickedDevice = (DeviceGroup) listItem.getData();

        // Number of speaker names in the tapped entry. One DeviceGroup can add more than one to
        // the running total.
        final int numberOfDevicesAttemptingToModify = clickedDevice.getDeviceNames().size();
        Logger.verbose(logTag, "mNumberOfCheckedDevices: " + mNumberOfCheckedDevices + ", numberOfDevicesAttemptingToModify: " + numberOfDevicesAttemptingToModify);

        // Rows that getItems marked dimmed take the explanation branch below. Undimmed rows toggle
        // their selection.
        final boolean clickable = listItem.isDimmed();
        if (!clickable) {

            if (mCheckedPlayFiDeviceList.contains(clickedDevice)) {
                // Unticking subtracts the same count that ticking added, so the total stays equal
                // to the sum over the checked list.
                mNumberOfCheckedDevices -= numberOfDevicesAttemptingToModify;
                mCheckedPlayFiDeviceList.remove(clickedDevice);
                reloadList = true;
            } else {

                // Example: with 14 names checked, tapping an entry with 3 names gives 17, which is
                // above 16, so the limit dialog appears and the selection is left unchanged. An
                // entry with 2 names reaches exactly 16 and is accepted.
                if ((mNumberOfCheckedDevices + numberOfDevicesAttemptingToModify) > 16) {

                    SpotifyGroupSelectDeviceFragment.this.showMaxDevicesDialog();
                    return;
                } else {
                    mNumberOfCheckedDevices += numberOfDevicesAttemptingToModify;
                    mCheckedPlayFiDeviceList.add(clickedDevice);
                    reloadList = true;
                }
            }

        } else {

            // Only the first matching reason is reported, so the order of these checks decides
            // which message a dimmed device shows.
            if (hasUnsupportedDevice(clickedDevice)) {

                Toast.makeText(getThemedContext(), R.string.Old_Gen_Device_Spotify_Not_Supported, android.widget.Toast.LENGTH_SHORT).show();

            } else if (mController.isUpdateInProgressForDevice(clickedDevice)) {

                Toast.makeText(getThemedContext(), R.string.Update_In_Progress, android.widget.Toast.LENGTH_SHORT).show();

            } else if (AppSession.needsUpdate(clickedDevice)) {

                showUpdateRequiredDialog(clickedDevice);

            } else if (!clickedDevice.hasAnyDeviceKindDa()) {

                Toast.makeText(getThemedContext(), R.string.Spotify_Not_Certified, android.widget.Toast.LENGTH_SHORT).show();

            } else if (AppSession.isStandaloneSpeaker(clickedDevice)) {

                Toast.makeText(getThemedContext(), R.string.Unplug_mini_jack_to_use, android.widget.Toast.LENGTH_SHORT).show();

            } else {

                // The group name comes from mDevicesInAnotherGroup as filled by the most recent
                // getItems run.
                String groupName = mDevicesInAnotherGroup.get(clickedDevice.getGroupId());
                showRemoveSpeakerWarning(groupName);
            }
        }

        //Reload the list if needed.
        if (reloadList != false) {
            // Rebuilding every row refreshes the checkbox states from mCheckedPlayFiDeviceList.
            List<ListItem2> listItems = getItems();
            setItems(listItems);
        }
    }

    @Override
    public String getLogTag() {
        return "SpotifyGroupSelectDeviceFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Spotify_GroupSelectDevice;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return mGroupName;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean shouldShowLoadingIndicator() {
        return false;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_PlayFi_Devices_Found);
        return emptyView;
    }

    @Override
    protected List<ListItem2> getItems() {

        final List<ListItem2> listItems = new ArrayList<>();

        // Zone-0 devices in alphabetical order are kept in allDevices, which saveResults persists.
        // A null result gives an empty row list.
        allDevices = (ArrayList<DeviceGroup>) mController.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if (allDevices != null) {
            final Resources res = getResources();
            boolean showErrorColor = false;
            // Index into ListItemRules.iconColorIds. It advances only when the rules ask for it,
            // so colors cycle only across the rows that consume one.
            int iconColorIndex = 0;
            for (DeviceGroup zoneDevice : allDevices) {

                ListItem2 listItem = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
                String deviceLabel = zoneDevice.getGroupLabel();
                String deviceSubtext = null;
                boolean clickable = false;
                Drawable icon = null;

                boolean inAutoGroup = false;
                String groupName = null;

                // Searches every Spotify service account except the one being edited, or all of
                // them when creating. The first account that contains the device supplies the
                // other group's name.
                for (ServiceAccount serviceGroup : mController.queryMedia(ServiceAccount.ServiceType.SPOTIFY)) {
                    if (mGroupToEdit == null || !serviceGroup.equals(mGroupToEdit)) {

                        if (serviceGroup.containsDevice(zoneDevice)) {
                            inAutoGroup = true;
                            groupName = serviceGroup.getName();
                            break;
                        }
                    }
                }

                // Updating the map on every pass also removes entries for devices that are no
                // longer in another account.
                if (inAutoGroup) {
                    mDevicesInAnotherGroup.put(zoneDevice.getGroupId(), groupName);
                } else {
                    mDevicesInAnotherGroup.remove(zoneDevice.getGroupId());
                }

                final Context context = getThemedContext();
                // A device that is in another account, has a member whose label is "1", or lacks
                // hasAnyDeviceKindDa is dimmed with a fixed icon. Only the other-account case gets
                // the Remove From subtext; the rest show Unsupported_Device.
                boolean isCheckedButtonBlue = inAutoGroup || hasUnsupportedDevice(zoneDevice) || zoneDevice.hasAnyDeviceKindDa() == false;
                if (isCheckedButtonBlue) {

                    if (inAutoGroup) {

                        clickable = true;
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_another_spotify_group);
                        deviceSubtext = String.format(getActivity().getApplicationContext().getText(R.string.Remove_From).toString(), mDevicesInAnotherGroup.get(zoneDevice.getGroupId()));
                    } else {

                        clickable = true;
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
                        deviceSubtext = res.getString(R.string.Unsupported_Device);
                    }

                } else {

                    // The modulo wraps the index. Example: if iconColorIds held four colors, index
                    // 5 would use position 1.
                    final int iconColorPosition = iconColorIndex % ListItemRules.iconColorIds.size();
                    final int iconColor = ListItemRules.iconColorIds.get(iconColorPosition);

                    final AtomicBoolean advanceIconIndex = new AtomicBoolean(false);
                    final AtomicBoolean overrideSubtitle = new AtomicBoolean(false);
                    final StringBuilder subtitleOverride = new StringBuilder();
                    final AtomicBoolean itemDisabled = new AtomicBoolean(false);
                    final AtomicBoolean raiseError = new AtomicBoolean(false);

                    // The atomic flags and the builder act as out-parameters. The rules set
                    // whether to advance the color, a replacement subtitle, whether to dim the row
                    // and whether to use error text.
                    icon =  mIconRetrievalManager.getIconWithRules(zoneDevice, iconColor, advanceIconIndex, overrideSubtitle, subtitleOverride, itemDisabled, raiseError, RULE_LIST);

                    if (icon != null) {
                        if (advanceIconIndex.get()) {
                            iconColorIndex++;
                        }

                        if (overrideSubtitle.get()) {
                            deviceSubtext = subtitleOverride.toString();
                        }
                    }

                    // Here the dimming comes from the rules, so a device the rules disable also
                    // takes the explanation branch in onItemClick3.
                    clickable = itemDisabled.get();
                    showErrorColor = raiseError.get();
                }

                listItem.setTitle(deviceLabel);
                listItem.setLabel(deviceSubtext);
                listItem.setVisible(true);
                listItem.setDimmed(clickable);
                int buttonColor = 0;
                int textColor = 0;
                // Dimmed rows get the disabled checkbox color with red text when the rules raised
                // an error, otherwise black. Undimmed rows get the green checkbox.
                if (clickable) {
                    buttonColor = R.color.modular_disabled_checkbox;
                    if (showErrorColor) {
                        textColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                    } else {
                        textColor = ContextCompat.getColor(context, android.R.color.black);
                    }
                } else {
                    textColor = -666;
                    buttonColor = R.color.spotify_green_color;
                }
                listItem.setExpanded(clickable ? false : true, textColor);
                listItem.setMode(ContextCompat.getColor(context, buttonColor));
                // The checkbox shows ticked for devices in the current selection, matched by
                // DeviceGroup.equals.
                listItem.setPressed(mCheckedPlayFiDeviceList.contains(zoneDevice));
                listItem.setData(zoneDevice);
                listItem.setIcon(icon);
                listItems.add(listItem);
                // Reset here because only the rules branch sets it, and an error from one row must
                // not color the next.
                showErrorColor = false;
            }
        }

        return listItems;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each dialog is dismissed and its field cleared, so none stays on screen after the
        // fragment is destroyed.
        if (mMaxDeviceDialog != null) {
            mMaxDeviceDialog.dismiss();
            mMaxDeviceDialog = null;
        }

        if (mPleaseWaitDialog != null) {
            mPleaseWaitDialog.dismiss();
            mPleaseWaitDialog = null;
        }

        if (mUpdateRequiredDialog != null) {
            mUpdateRequiredDialog.dismiss();
            mUpdateRequiredDialog = null;
        }

        if (mEditFailedDialog != null) {
            mEditFailedDialog.dismiss();
            mEditFailedDialog = null;
        }

        if (mGroupWarningDialog != null) {
            mGroupWarningDialog.dismiss();
            mGroupWarningDialog = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Controller events arrive only between onResume and onPause, so a paused fragment does
        // not rebuild its list.
        mController.removeEventListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mController.addEventListener(this);
    }


    /**
     * Stores the device list under the caller's key, and the selection, count, group map and
     * loader flag under fixed keys. A dialog's showing state is written only if that dialog was
     * ever created.
     */
    @Override
    protected void saveResults(Bundle outBundle, String resultsKey) {
        // Save allDevices.
        outBundle.putSerializable(resultsKey, allDevices);

        // Save mCheckedPlayFiDeviceList.
        outBundle.putSerializable("checked_playfi_device_list", mCheckedPlayFiDeviceList);

        // Save mNumberOfCheckedDevices.
        outBundle.putInt("number_of_checked_devices", mNumberOfCheckedDevices);

        // Save mDevicesInAnotherGroup.
        outBundle.putSerializable("hash_of_devices_in_another_group", mDevicesInAnotherGroup);

        // Save mLoaderInitialized
        outBundle.putBoolean("loader_initialized", mLoaderInitialized);

        // Save mPleaseWaitDialog status.
        if (mPleaseWaitDialog != null) {
            outBundle.putBoolean("please_wait_dialog", mPleaseWaitDialog.isShowing());
        }

        // Save mMaxDeviceDialog status.
        if (mMaxDeviceDialog != null) {
            outBundle.putBoolean("max_device_dialog", mMaxDeviceDialog.isShowing());
        }

        if (mUpdateRequiredDialog != null) {
            outBundle.putBoolean("update_required_dialog", mUpdateRequiredDialog.isShowing());
            // The device is stored with the flag so restoreResults can rebuild the update dialog
            // for the same device.
            outBundle.putSerializable("update_required_dialog_device", mUpdateRequiredDeviceTemp);
        }

        // Save mEditFailedDialog status.
        if (mEditFailedDialog != null) {
            outBundle.putBoolean("edit_failed_dialog", mEditFailedDialog.isShowing());
        }

        // Save mGroupWarningDialog status.
        if (mGroupWarningDialog != null) {
            outBundle.putBoolean("group_warning_dialog", mGroupWarningDialog.isShowing());
        }

    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String resultsKey) {
        // Restore allDevices.
        ArrayList<DeviceGroup> allDevices = new ArrayList<DeviceGroup>();
        collectDevices(savedInstanceState.getSerializable(resultsKey), allDevices);
        this.allDevices = allDevices;

        // Restore mCheckedPlayFiDeviceList.
        mCheckedPlayFiDeviceList = (ArrayList<DeviceGroup>) savedInstanceState.getSerializable("checked_playfi_device_list");

        // Restore mNumberOfCheckedDevices.
        mNumberOfCheckedDevices = savedInstanceState.getInt("number_of_checked_devices", 0);

        // Restore mDevicesInAnotherGroup.
        mDevicesInAnotherGroup = (HashMap<String, String>) savedInstanceState.getSerializable("hash_of_devices_in_another_group");

        // Restore mLoaderInitialized.
        mLoaderInitialized = savedInstanceState.getBoolean("loader_initialized");

        // startGroupLoader goes through initLoader, which reconnects to a loader still held under
        // id 1001 and otherwise calls onCreateLoader, which also shows the wait dialog.
        if (mLoaderInitialized) {
            Logger.debug(logTag, "onRestoreDataSet - GROUP");
            // Start the group loader.
            startGroupLoader();
        }

        // Restore the dialogs that were showing.
        boolean showPleaseWaitDialog = savedInstanceState.getBoolean("please_wait_dialog", false);
        boolean showMaxNumberDevicesDialog = savedInstanceState.getBoolean("max_device_dialog", false);
        boolean showUpdateRequiredDialog = savedInstanceState.getBoolean("update_required_dialog", false);
        boolean showEditFailedDialog = savedInstanceState.getBoolean("edit_failed_dialog", false);
        boolean showGroupWarningDialog = savedInstanceState.getBoolean("group_warning_dialog", false);

        // At most one dialog is shown again, chosen in this order, even if several were saved as
        // showing.
        if (showPleaseWaitDialog) {
            showPleaseWaitDialog();

        } else if (showMaxNumberDevicesDialog) {
            showMaxDevicesDialog();

        } else if (showUpdateRequiredDialog) {
            mUpdateRequiredDeviceTemp = (DeviceGroup) savedInstanceState.getSerializable("update_required_dialog_device");
            showUpdateRequiredDialog(mUpdateRequiredDeviceTemp);

        } else if (showEditFailedDialog) {
            showEditFailedDialog();

        } else if (showGroupWarningDialog) {
            showGroupWarningDialog();
        }

    }

    /**
     * Copies only DeviceGroup elements out of a saved ArrayList. A missing value or a value of
     * another type leaves the target list empty.
     */
    private void collectDevices(Serializable value, ArrayList<DeviceGroup> allDevices) {
        if (value instanceof ArrayList<?>) {
            List<?> temp = (List<?>) value;
            for (int i = 0; i < temp.size(); i++) {
                Object tempDevice = temp.get(i);
                if (tempDevice instanceof DeviceGroup) {
                    allDevices.add((DeviceGroup) tempDevice);
                }
            }
        }

    }

    // endregion

    // region Event Handling
    @Override
    public void onEvent(ControllerEvent event, String string, ZoneId zoneId) {

        switch (event) {

            // Both events share one throttle: the list is rebuilt only when more than 5000 ms have
            // passed since the last refresh. Example: an event 3000 ms after a refresh is dropped,
            // while one at 6000 ms rebuilds the list and resets the timer.
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                final long now = System.currentTimeMillis();

                if ((now - mLastStateChangeTime) > 5000L) {
                    mLastStateChangeTime = now;
                    Logger.verbose(logTag, "stateChanged - " + event);

                    // The timer has already been reset, so an event that arrives while the
                    // fragment is detached uses up the window without a refresh.
                    if (getActivity() != null && isAdded()) {
                        final List<ListItem2> listItems = getItems();
                        setItems(listItems);
                    }
                }

                break;
            default:
                break;
        }

    }
    // endregion

    // region Loader Methods
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose(logTag, "onCreateLoader called");

        showPleaseWaitDialog();
        // The loader gets a copy, so its background thread does not see later changes to
        // mCheckedPlayFiDeviceList.
        final ArrayList<DeviceGroup> selectedDevicesList = new ArrayList<DeviceGroup>(mCheckedPlayFiDeviceList);
        return new GroupModifyLoader(getActivity(), mGroupName, selectedDevicesList, mGroupToEdit);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        Logger.verbose(logTag, "onLoadFinished called");

        dismissPleaseWaitDialog();

        mLoaderInitialized = false;
        // Clearing the flag and destroying id 1001 makes the next startGroupLoader create a new
        // GroupModifyLoader with the current selection instead of reusing this finished result.
        getLoaderManager().destroyLoader(1001);

        boolean successful = data.booleanValue();
        if (successful == true) {
            // On success it sends the pop-to-tag broadcast with SpotifyGroupsFragment as the tag.
            // A false result shows the failure dialog instead.
            Intent intentGroupsFragment = new Intent("com.solrovia.playfi.spotify.spotify_pop_to_specified_tag");
            intentGroupsFragment.putExtra("com.solrovia.playfi.spotify.spotify_pop_tag", "SpotifyGroupsFragment");
            getBroadcastManager().sendBroadcast(intentGroupsFragment);
        } else {
            showEditFailedDialog();
        }

    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose(logTag, "onLoaderReset called");
    }

    final void startGroupLoader() {
        // The flag is set before initLoader and saved by saveResults, so a recreated fragment
        // restarts or reconnects to this loader.
        mLoaderInitialized = true;
        getLoaderManager().initLoader(1001, null, this);
    }
    // endregion

    // region Helper Methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Initialize the instance variables.
        mController = PlayFiController.getInstance();
        // Selection state is reset on every attach, before the arguments are read.
        mCheckedPlayFiDeviceList = new ArrayList<DeviceGroup>();
        mDevicesInAnotherGroup = new HashMap<String, String>();
        mNumberOfCheckedDevices = 0;
        mLoaderInitialized = false;

        // Get the arguments passed in.
        Bundle fragmentArgumentBundle = getArguments();
        if (fragmentArgumentBundle != null) {
            mGroupName = fragmentArgumentBundle.getString("com.solrovia.playfi.spotify.spotify_group_name_string_arg");
            mGroupToEdit = (ServiceAccount) fragmentArgumentBundle.getSerializable("com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg");
        }

        // A missing name becomes the empty string, so the action bar title and the loader always
        // receive a non-null name.
        if (mGroupName == null) {
            mGroupName = "";
        }

        // If we are editing a group, then pre-populate the selected devices list.
        if (mGroupToEdit != null) {

            // Editing starts with every current member ticked and the count set to their total
            // names. Example: members with 2 and 1 names give 3.
            final List<DeviceGroup> groupDevices = mGroupToEdit.getDevices();
            for (DeviceGroup zoneDevice : groupDevices) {
                mNumberOfCheckedDevices += zoneDevice.getDeviceNames().size();
                mCheckedPlayFiDeviceList.add(zoneDevice);
            }
        }

        Logger.verbose(logTag, "onAttach - mGroupName: " + mGroupName + ", mGroupToEdit: " + mGroupToEdit);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, "onActivityCreated this [" + this + "]");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {

        // The rules helper that getItems uses for icons is built from the context passed in here.
        mIconRetrievalManager = new ListItemRules(context);
        final View rootView = super.createContentView(context, container, savedInstanceState);

        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                // The up indicator combines the themed back arrow with the Spotify action bar
                // icon.
                Drawable upArrow = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.spotify_ab_icon);
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }

        //Get a reference to the button.
        View buttonView = rootView.findViewById(R.id.button1);
        Button buttonDone = (Button) buttonView;

        //Set the onClickListener.
        buttonDone.setText(R.string.Done);
        buttonDone.setOnClickListener(new DoneClickListener(SpotifyGroupSelectDeviceFragment.this));

        return rootView;
    }

    private void dismissPleaseWaitDialog() {

        if (mPleaseWaitDialog != null) {
            mPleaseWaitDialog.dismiss();
            mPleaseWaitDialog = null;
        }

    }

    private void showPleaseWaitDialog() {
        // Any earlier wait dialog is dismissed first, so repeated loader starts show a single
        // spinner. The new one cannot be cancelled and carries its own key listener.
        dismissPleaseWaitDialog();

        final Context context = getActivity();
        final ProgressDialog pleaseWaitDialog = new ProgressDialog(context);
        pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        pleaseWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pleaseWaitDialog.setCancelable(false);
        pleaseWaitDialog.setOnKeyListener(new SpotifyConnectKeyListener(SpotifyGroupSelectDeviceFragment.this));
        mPleaseWaitDialog = pleaseWaitDialog;

        mPleaseWaitDialog.show();
    }

    private void showMaxDevicesDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Max_Devices_in_Use);
        // The limit 16 is formatted into the message, the same value onItemClick3 checks against.
        String message = String.format(getActivity().getApplicationContext().getText(R.string.Max_Devices_in_Use_Verbose).toString(), 16);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.cancel, null);
        mMaxDeviceDialog = builder.create();
        mMaxDeviceDialog.show();
    }

    private void showRemoveSpeakerWarning(String groupName) {
        String message = String.format(SpotifyGroupSelectDeviceFragment.this.getActivity().getApplicationContext().getText(R.string.Remove_Speaker_Before_Adding).toString(), groupName);

        Toast toast = Toast.makeText(getThemedContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void showUpdateRequiredDialog(final DeviceGroup clickedDevice) {
        // Recorded before showing, so saveResults can persist which device the dialog is about.
        mUpdateRequiredDeviceTemp = clickedDevice;
        final FragmentActivity context = SpotifyGroupSelectDeviceFragment.this.getActivity();

        if (mUpdateRequiredDialog != null) {
            mUpdateRequiredDialog.dismiss();
            mUpdateRequiredDialog = null;
        }

        mUpdateRequiredDialog = AppSession.getInstance().createMandatoryUpdateDialog(context,
                new UpdateDialogClickListener(SpotifyGroupSelectDeviceFragment.this, clickedDevice), null);
        mUpdateRequiredDialog.show();
    }

    private void showEditFailedDialog() {

        // Dismiss the mEditFailedDialog dialog if it is showing.
        if (mEditFailedDialog != null) {
            mEditFailedDialog.dismiss();
            mEditFailedDialog = null;
        }

        final FragmentActivity context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.Operation_Failed);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SpotifyConnectKeyListener2(SpotifyGroupSelectDeviceFragment.this));
        builder.setPositiveButton(R.string.OK, null);
        mEditFailedDialog = builder.create();
        mEditFailedDialog.show();
    }

    final void showGroupWarningDialog() {

        // Dismiss the mGroupWarningDialog dialog if it is showing.
        if (mGroupWarningDialog != null) {
            mGroupWarningDialog.dismiss();
            mGroupWarningDialog = null;
        }

        final FragmentActivity context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Are_you_sure);
        builder.setMessage(R.string.Groups_Usually_Have_Two_Or_More_Speakers);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SpotifyConnectKeyListener3(SpotifyGroupSelectDeviceFragment.this));
        builder.setNegativeButton(R.string.No, null);
        // Only Yes has a listener. No, back and outside taps just close the dialog.
        builder.setPositiveButton(R.string.Yes, new SpotifyConnectCancelListener(SpotifyGroupSelectDeviceFragment.this));
        mGroupWarningDialog = builder.create();
        mGroupWarningDialog.show();
    }

    /**
     * Returns true as soon as one member name's label equals "1". An entry with no member names
     * returns false.
     */
    private boolean hasUnsupportedDevice(DeviceGroup serviceGroup) {

        boolean hasUnsupported = false;
        final List<String> memberNames = serviceGroup.getDeviceNames();

        for (String device : memberNames) {
            String productId = serviceGroup.getLabelByName(device);
            hasUnsupported = productId.equals("1") ? true : false;

            if (hasUnsupported) {
                break;
            }
        }

        return hasUnsupported;
    }
    // endregion

}
