/*
 * Lists the stereo-paired device groups of the current zone, keeps that list fresh by polling, and
 * drives deletion and renaming of pairs. A PollingThread posts to a weakly held handler that calls
 * reloadPairs, which rebuilds every row through getItems. The row menu opens either a confirm
 * dialog or a missing-speaker dialog; the latter's Continue button leads to startPairOperation.
 * That method starts one of two loaders under id 2003, depending on voice-assistant support and
 * link state. The loader callback classes read and reset the package-private fields
 * pleaseWaitDialog, loaderInitialized, deleteDevice and pendingRequestId, then call reloadPairs.
 * saveResults and restoreResults carry a pending delete and the visible dialog across recreation.
 */
package com.solrovia.playfi.speaker.stereo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <b>Description</b><br>
 * Fragment that allows the user to remove, edit, or add a stereo pair from discovered devices.
 */
public class StereoSetupFragment extends ThemedActionBarFragment {

    /**
     * Null whenever the fragment is paused or destroyed. onResume only starts a thread when this
     * is null, so at most one polling thread runs at a time.
     */
    private PollingThread mRefreshThread;

    // Managers
    private PlayFiController mSpeakerController;
    private AppSession mPlayFiManager;

    /**
     * Receives the polling thread's messages on the looper of the thread that created it, and
     * reloads the pair list for every message regardless of its contents. It holds only a weak
     * reference so queued messages do not keep the fragment reachable. Once the fragment is
     * collected, messages are dropped.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<StereoSetupFragment> mActivity;
        private FragmentHandler(StereoSetupFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StereoSetupFragment activity = mActivity.get();
            if (activity != null) {
                activity.reloadPairs();
            }
        }

    }

    // Rules for determining DeviceGroup list item icons and colors.
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> rules;
    static {
        // Shared by all instances and handed to getIconWithRules for every row. Nineteen rule
        // types are listed; only the name-based, stereo, stereo-missing-speaker and default rules
        // are set to true.
        rules = new HashMap<>();
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, true);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        rules.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);
    }

    /**
     * Created in createContentView. getItems dereferences it, so the list must not be built before
     * the content view.
     */
    private ListItemRules mIconProvider;

    /**
     * Package-private so the loader callbacks can show and dismiss it. It is null whenever no
     * please-wait dialog is up.
     */
    ProgressDialog pleaseWaitDialog;
    /**
     * The pair picked for deletion from the row menu. It is set before either dialog opens so that
     * RemoveMissingPairClickListener and a restored state can act on it.
     * RefreshPairsLoaderCallbacks clears it when its load ends.
     */
    DeviceGroup deleteDevice;
    /**
     * True from the moment a pair loader is started until a callback's onLoadFinished clears it.
     * restoreResults uses it to restart an interrupted delete.
     */
    boolean loaderInitialized;

    private AlertDialog removePairDialog;

    private AlertDialog removeMissingPairDialog;

    /**
     * Replaced by startRemovePairing with a new instance holding -1. RemovePairingLoaderCallbacks
     * hands it to DeleteStereoPairLoader and later reads it for the DELETE error toast.
     */
    AtomicInteger pendingRequestId;

    /**
     * Built in onAttach, which the framework runs before onResume passes it to the polling thread.
     */
    private FragmentHandler refreshHandler;

/*------------------------------------------------------------------------------------------------------
ACCESSORS
------------------------------------------------------------------------------------------------------*/

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected final boolean isFabVisible() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    public String getLogTag() {
        return "StereoSetupFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Stereo_Pairs);
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // The back arrow and the stereo-pair icon are combined into one drawable. mutate() gives
        // it its own state so the tint below does not affect other users of the same resources,
        // and DrawableCompat.wrap lets setTint work on older platform versions.
        Drawable actionBarHomeIcon = DrawableCompat.wrap(
                AppSession.combineImages(getResources(),
                        AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                        R.drawable.ic_settings_stereo_pair).mutate());
        DrawableCompat.setTint(actionBarHomeIcon, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return actionBarHomeIcon;
    }

    /**
     * Get a list of stereo pair DeviceGroup objects to populate the list view.
     *
     * @return a list of objects representing the stereo pairs to be rendered
     */
    @Override
    protected List<ListItem2> getItems() {
        // Returns an empty list, never null, when the controller reports no devices for the zone.
        // Null entries and non-stereo groups are skipped.
        List<ListItem2> listItemsList = new ArrayList<>();

        // Get the devices of the current zone.
        List<DeviceGroup> deviceGroups;
        deviceGroups = mSpeakerController.getDevicesForZone(mPlayFiManager.getCurrentZone());
        if (deviceGroups != null) {
            // Advances only for rows whose icon rule reports that it used a color, so rows that
            // did not take one leave the palette position unchanged.
            int colorIterator = 0;

            for (DeviceGroup group : deviceGroups) {
                // Create a list item for the row.
                if (group != null && group.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CONTEXT_MENU);
                    String iconSubText = null;

                    // Get Icon and Color, cycling through the icon colors
                    int devicesSeen = colorIterator % ListItemRules.iconColorIds.size();
                    // The index wraps around the palette. With four colors, the fifth counted pair
                    // has colorIterator 4 and gets index 4 % 4 = 0, which is the first color
                    // again.
                    int colorId = ListItemRules.iconColorIds.get(devicesSeen);
                    // These flags and the builder are out-parameters filled by getIconWithRules.
                    // They are created fresh per row so no result carries over from one pair to
                    // the next.
                    AtomicBoolean countedIcon = new AtomicBoolean(false);
                    AtomicBoolean consumedIcon = new AtomicBoolean(false);
                    StringBuilder iconText = new StringBuilder();
                    AtomicBoolean overrideColor = new AtomicBoolean(false);
                    AtomicBoolean useRedIcon = new AtomicBoolean(false);

                    Drawable icon = mIconProvider.getIconWithRules(
                            group,
                            colorId,
                            countedIcon,
                            consumedIcon,
                            iconText,
                            overrideColor,
                            useRedIcon,
                            rules);

                    // With no icon, the color, expansion and sub-text steps are skipped. The row
                    // still gets a null icon and the device-name label.
                    if (icon != null) {
                        // Advance to the next color if the rule used this one.
                        if (countedIcon.get()) {
                            colorIterator++;
                        }

                        // Determine item color
                        int itemColor = -666;
                        if (overrideColor.get()) {
                            if (useRedIcon.get()) {
                                Context context = getContext();
                                itemColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                            } else {
                                Context context = getContext();
                                itemColor = ContextCompat.getColor(context, android.R.color.black);
                            }
                        }
                        listItem.setExpanded(!overrideColor.get(), itemColor);

                        // Determine if we need to display any sub text
                        if (consumedIcon.get()) {
                            // Sub-text from the icon rule takes priority over the device-name
                            // label built below.
                            iconSubText = iconText.toString();
                        }

                    }

                    // Set the pair name as title.
                    listItem.setTitle((CharSequence) group.getGroupLabel());

                    listItem.setIcon(icon);


                    // Determines the label text of the list item
                    List<String> nameList = group.getDeviceNames();
                    // A pair must report at least one device name, since the first is read
                    // unconditionally. With two or more names, only the first two are used: names
                    // A and B give getIdByName(A) + ", " + getIdByName(B).
                    CharSequence devicetext = group.getIdByName(nameList.get(0));
                    if (nameList.size() > 1) {
                        devicetext = TextUtils.concat(group.getIdByName(nameList.get(0)),
                                ", ",
                                group.getIdByName(nameList.get(1)));
                    }

                    if (iconSubText != null) {
                        listItem.setLabel(iconSubText);
                    } else {
                        listItem.setLabel(devicetext.toString());
                    }

                    // Set data of the list item row.
                    listItem.setData(group);

                    listItem.setGravity(R.menu.stereo_setup_menu);

                    listItemsList.add(listItem);
                }
            }
        }
        return listItemsList;
    }

/*------------------------------------------------------------------------------------------------------
Life Cycle
------------------------------------------------------------------------------------------------------*/
    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause()");
        // Cancelling and nulling the thread here lets the null check in onResume start a new one
        // when the fragment returns.
        if (mRefreshThread != null) {
            mRefreshThread.cancel();
            mRefreshThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume()");
        super.onResume();
        if (mRefreshThread == null) {
            // Each message the thread posts to refreshHandler triggers reloadPairs, so the list is
            // rebuilt from the controller for as long as the fragment stays resumed.
            mRefreshThread = new PollingThread(refreshHandler, 2000L, "StereoSetupFragment Thread");
            mRefreshThread.start();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(logTag, "onDestroy()");
        // The thread is cancelled here too in case it is still set. Each dialog is dismissed and
        // dropped so none stays attached to the activity window after the fragment goes away.
        if (mRefreshThread != null) {
            mRefreshThread.cancel();
            mRefreshThread = null;
        }
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
        if (removePairDialog != null) {
            removePairDialog.dismiss();
            removePairDialog = null;
        }
        if (removeMissingPairDialog != null) {
            removeMissingPairDialog.dismiss();
            removeMissingPairDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // The singletons are fetched before any list is built, since getItems reads both.
        mSpeakerController = PlayFiController.getInstance();
        mPlayFiManager = AppSession.getInstance();
        refreshHandler = new FragmentHandler(this);

    }

/*------------------------------------------------------------------------------------------------------
Action bar items
------------------------------------------------------------------------------------------------------*/
    @Override
    protected void onHeaderBound(View view) {
        // Every time the header is bound, a broadcast with the select-device action is sent
        // through the fragment's broadcast manager.
        Intent intent = new Intent ();
        intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_select_device_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.Create_a_stereo_pair_Message);
        return emptyView;
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        super.restoreResults(savedInstanceState, key);

        // A saved delete is resumed only if a loader was running and a device was saved.
        // startPairOperation then decides again which loader to use.
        loaderInitialized = savedInstanceState.getBoolean(STATES.LOADER_INITIALIZED);
        deleteDevice = (DeviceGroup) savedInstanceState.getSerializable(STATES.DELETE_DEVICE);


        if (loaderInitialized && deleteDevice != null) {
            startPairOperation(deleteDevice);
        }

        // Restore state of dialogs.
        boolean pleaseWaitDialog = savedInstanceState.getBoolean(STATES.PLEASE_WAIT_DIALOG,false);
        // Missing keys default to false, because saveResults writes a dialog flag only when that
        // dialog had been created.
        boolean pairMenuDialog = savedInstanceState.getBoolean(STATES.PAIR_MENU_DIALOG,false);
        boolean missingSpeakerDialog = savedInstanceState.getBoolean(STATES.MISSING_SPEAKER_DIALOG,false);

        // At most one dialog is restored, and please-wait takes precedence over the remove and
        // missing-speaker dialogs. showPleaseWaitDialog dismisses any existing one first, so
        // calling it again here still leaves a single dialog.
        if (pleaseWaitDialog) {
            showPleaseWaitDialog();
        } else if (pairMenuDialog) {
            showRemovePairDialog();
        } else if (missingSpeakerDialog) {
            showMissingSpeakerDialog();
        }

    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        // deleteDevice is stored as a Serializable and cast back to DeviceGroup on restore. A null
        // device is stored and restored as null.
        outState.putBoolean(STATES.LOADER_INITIALIZED,loaderInitialized);
        outState.putSerializable(STATES.DELETE_DEVICE,deleteDevice);

        // Each dialog flag is written only if that dialog was ever created, so a never-opened
        // dialog restores as not showing.
        if (pleaseWaitDialog != null) {
            outState.putBoolean(STATES.PLEASE_WAIT_DIALOG,pleaseWaitDialog.isShowing());
        }
        if (removePairDialog != null) {
            outState.putBoolean(STATES.PAIR_MENU_DIALOG,removePairDialog.isShowing());
        }
        if (removeMissingPairDialog != null) {
            outState.putBoolean(STATES.MISSING_SPEAKER_DIALOG,removeMissingPairDialog.isShowing());
        }

        super.saveResults(outState, key);
    }

/*------------------------------------------------------------------------------------------------------
VIEW
------------------------------------------------------------------------------------------------------*/
    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {

        // Determine the rules to retrieve device icon and color.
        mIconProvider = new ListItemRules(context);

        // The add icon is set only after the base content view exists.
        View theme = super.createContentView(context, parent, savedInstanceState);
        setFabImageResource(R.drawable.generic_ic_add);
        return theme;
    }

    /**
     * Opens the edit screen for the clicked stereo pair.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id,
                                   ListItem2 listItem) {
        Logger.debug(logTag, "onItemClick " + position);
        // Rows whose data is not a DeviceGroup are ignored. Otherwise the pair is sent as an extra
        // with the edit-screen broadcast action.
        if (listItem.getData() instanceof DeviceGroup) {

            DeviceGroup device = (DeviceGroup)listItem.getData();
            Intent intent = new Intent ();
            intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_edit_fragment");
            intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", device);
            getBroadcastManager().sendBroadcast(intent);

        }
    }

    /*------------------------------------------------------------------------------------------------------
      Refresh and error checking
      ------------------------------------------------------------------------------------------------------*/

    /**
     * Calls loader to remove {@code DeviceGroup} pair information and sets flag
     * to indicate whether loader has been initialized.
     *
     * @param device the {@code DeviceGroup} to be removed
     */
    void startRemovePairing(DeviceGroup device) {
        // The flag and request id are set before initLoader, because initLoader calls
        // onCreateLoader right away when no loader with that id exists, and
        // RemovePairingLoaderCallbacks reads pendingRequestId there.
        loaderInitialized = true;
        pendingRequestId = new AtomicInteger(-1);
        // Id 2003 is shared with startRefreshPairLoader. If a loader with that id still exists,
        // initLoader keeps it rather than building one for this device, which is why both
        // callbacks destroy 2003 in onLoadFinished.
        getLoaderManager().initLoader(2003, null, new RemovePairingLoaderCallbacks(this,device));
    }

    /**
     * Calls loader to delete the stereo pair and sets flag to indicate whether
     * loader has been initialized.
     */
    private void startRefreshPairLoader(DeviceGroup device) {
        loaderInitialized = true;
        // RefreshPairsLoaderCallbacks runs StereoDeleteLoader for the device and clears
        // deleteDevice when done. pendingRequestId is left untouched on this path.
        getLoaderManager().initLoader(2003, null, new RefreshPairsLoaderCallbacks(this,device));
    }

    /**
     * Creates intent to launch {@code StereoChooseNameFragment} to allow user to
     * rename a stereo pair.
     *
     * @param device the {@code DeviceGroup} pair to be renamed
     */
    private void openRenameScreen(DeviceGroup device) {
        // The broadcast carries the pair and this fragment's tag so the name screen can return
        // here.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment");
        // Make sure you know what device is used for the rename operation.
        intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra",device);
        // Tell StereoChooseNameFragment which fragment to return to.
        intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra","StereoSetupFragment");
        getBroadcastManager().sendBroadcast(intent);
    }


    /*------------------------------------------------------------------------------------------------------
      Pair Menu
      ------------------------------------------------------------------------------------------------------*/

    /**
     * Handles stereo pair deletion once a {@code DeviceGroup} has been selected by
     * checking if voice assistants are supported and the pair is linked.
     *
     * @param device the {@code DeviceGroup} pair to be deleted
     */
    void startPairOperation(DeviceGroup device) {
        // The && short-circuits, so the link state is only queried for pairs that have a
        // voice-assistant device. Example: such a pair reported as linked goes to
        // startRemovePairing. A pair without one, an unlinked pair, or one whose link check throws
        // goes to startRefreshPairLoader.
        if (supportsVoiceAssistant(device) && isStereoPairValid(device)) {
            startRemovePairing(device);
        } else {
            Logger.debug(logTag, "No support Alex & 3PDA");
            startRefreshPairLoader(device);
        }
    }

    /**
     * Check whether a voice assistant is supported by the pair.
     * @param device DeviceGroup object
     * @return true: supported, false: otherwise
     */
    private boolean supportsVoiceAssistant(DeviceGroup device) {
        return device.hasAnyEaDevice();
    }

    /**
     * Returns {@code true} if the stereo pair is currently linked, {@code false} otherwise
     * @param device the stereo speaker pair object
     * @return boolean value that indicates link status
     */
    private boolean isStereoPairValid(DeviceGroup device) {
        try {
            // A GroupException is printed and treated as not linked, which sends the pair down the
            // refresh-loader path.
            return PlayFiController.getInstance().isDeviceLinked(device);
        } catch (DeviceGroup.GroupException e) {
            e.printStackTrace();
        }

        // Default value if isDeviceLinked() generates an exception
        return false;
    }

    /**
     * Handle a rename or delete click in the context menu of a stereo pair.
     * @param listItem the {@code ListItem2} instance the menu belongs to
     * @param position the position of the clicked list item
     */
    @Override
    protected boolean onMenuItemSelected(PopupMenu parent, MenuItem item, ListItem2 listItem, int position) {
        Logger.verbose(logTag, "onContextMenuItemClick - position clicked: " + position);

        // Returns true for the delete and rename items even when the row holds no DeviceGroup, and
        // false for any other menu item.
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.action_stereo_delete:
                if (listItem.getData() instanceof DeviceGroup) {

                    // Stored before a dialog opens, because the dialog's Continue listener and
                    // saveResults read deleteDevice rather than the row.
                    deleteDevice = (DeviceGroup) listItem.getData();
                    Logger.verbose(logTag, "onContextMenuItemClick - DELETE - mDeleteDevice: " + deleteDevice);

                    // Exactly two device names means both speakers are present. Any other count,
                    // such as one name for a pair missing a speaker, shows the missing-speaker
                    // dialog, whose Continue button still deletes.
                    if (deleteDevice != null && deleteDevice.getDeviceNames().size() == 2) {
                        showRemovePairDialog();
                    } else {
                        showMissingSpeakerDialog();
                    }
                }
                consumed = true;
                break;

            case R.id.action_stereo_rename:
                if (listItem.getData() instanceof DeviceGroup) {
                    DeviceGroup device = (DeviceGroup) listItem.getData();
                    Logger.verbose(logTag, "onContextMenuItemClick - RENAME - device: " + device);

                    // Renaming needs both speakers. Otherwise only a short toast is shown and
                    // nothing is started.
                    if (device != null && device.getDeviceNames().size() == 2) {
                        openRenameScreen(device);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),
                               R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                    }
                }
                consumed = true;
                break;

        }

        return consumed;
    }


/*------------------------------------------------------------------------------------------------------
Callbacks
------------------------------------------------------------------------------------------------------*/

    final void dismissPleaseWaitDialog(){
        // Does nothing when no please-wait dialog exists. Nulling the field marks that none is
        // shown, for showPleaseWaitDialog and onDestroy.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    final void reloadPairs(){
        // Rebuilds all rows from the controller's current devices. It is called by the polling
        // handler and by both pair loaders' callbacks when they finish.
        setItems(getItems());
    }

    /*------------------------------------------------------------------------------------------------------
      Dialogs
      ------------------------------------------------------------------------------------------------------*/

    /**
     * Show the remove pair dialog.
     */
    private void showRemovePairDialog() {

        // Built once and reused on later calls, so the same dialog and listeners serve every
        // delete until onDestroy drops it.
        if (removePairDialog == null) {
            // Create the dialog
            FragmentActivity activity = getActivity();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.Are_you_sure);
            dialogBuilder.setMessage(R.string.This_will_remove_the_stereo_pair);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnKeyListener(new PairMenuKeyListener(this));
            dialogBuilder.setPositiveButton(android.R.string.ok, new ReturnClickListener(this));
            // Cancel has no listener, so closing the dialog leaves deleteDevice set until the next
            // menu choice or a finished refresh loader.
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            removePairDialog = dialogBuilder.create();
        }

        removePairDialog.show();
    }


    /**
     * Show the please wait dialog.
     */
    final void showPleaseWaitDialog() {
        // Any previous please-wait dialog is dismissed first, so repeated calls leave only one on
        // screen.
        dismissPleaseWaitDialog();
        ProgressDialog m = new ProgressDialog(getActivity());
        m.setMessage(getString(R.string.Please_Wait));
        m.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, and PleaseWaitKeyListener consumes non-repeated Search key presses. It
        // is removed through dismissPleaseWaitDialog or onDestroy.
        m.setCancelable(false);
        m.setOnKeyListener(new PleaseWaitKeyListener(this));
        pleaseWaitDialog = m;
        pleaseWaitDialog.show();
    }

    /**
     * Show the missing speaker dialog.
     */
    private void showMissingSpeakerDialog() {

        // Built once and reused, like the remove-pair dialog.
        if (removeMissingPairDialog == null) {
            // Create the dialog
            FragmentActivity activity = getActivity();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.Missing_Speaker);
            dialogBuilder.setMessage(R.string.Both_speakers_should_be_present_to_remove_pairing);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnKeyListener(new MissingPairKeyListener(this));
            // Continue goes through RemoveMissingPairClickListener, which calls startPairOperation
            // with deleteDevice only if that field is still set.
            dialogBuilder.setPositiveButton(R.string.Continue, new RemoveMissingPairClickListener(this));
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            removeMissingPairDialog = dialogBuilder.create();
        }
        removeMissingPairDialog.show();
    }


    /**
     * Bundle keys shared by saveResults and restoreResults. The dialog keys read as false when
     * absent.
     */
    private static class STATES {
        static final String LOADER_INITIALIZED = "loader_initialized";
        static final String DELETE_DEVICE = "delete_device";
        static final String PLEASE_WAIT_DIALOG = "please_wait_dialog";
        static final String MISSING_SPEAKER_DIALOG = "remove_missing_pair_dialog";
        static final String PAIR_MENU_DIALOG = "remove_pair_dialog";

    }


}
