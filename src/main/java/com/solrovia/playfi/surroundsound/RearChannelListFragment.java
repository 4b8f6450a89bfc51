package com.solrovia.playfi.surroundsound;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceListListener;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.surroundsound.SurroundSettings.SetupDialog;
import com.solrovia.playfi.surroundsound.SurroundSettings.SetupState;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SettingsActionBarFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment to show the surround sound setups (Rear Channel) present in the PlayFi network and allow
 * the user to set up, rename and delete them.
 */
public class RearChannelListFragment extends SettingsActionBarFragment
        implements EventListener, DeviceListListener {

    /**
     * Tag for logging
     */
    private static final String LOG_TAG = "RearChannelListFragment";


    /**
     * Argument key for the update entry flag, passed on to the delete screen.
     */

    private static final String KEY_UPDATE_ENTRY = "UpdateEntry";

    private boolean updateEntry;

    /**
     * Reference to the controller used to send and receive commands from the devices in the network.
     */
    private final PlayFiController controller = PlayFiController.getInstance();

    /**
     * The state of the setup process, set to IDLE_STATE when the list screen is not doing any
     * operation. It will have other values when the list screen is in the middle of pairing a new
     * setup or deleting the existing one.
     */
    private SetupState state;

    /**
     * The setup currently being deleted or paired.
     */
    private SpeakerSetupConfig deletingSetup;

    /**
     * The number tells how many seconds have passed since the start of the pairing process.
     */
    private int pairTimerValue;

    /**
     * The pairing timer.
     */
    private PairingTimerTask pairingTimerTask;

    /**
     * Builds the list item icons according to the speaker rules.
     */
    private ListItemRules speakerListHelper;

    /**
     * Which speaker rules apply to the list items of this screen.
     */
    private static final Map<ListItemRules.SpeakerRuleType, Boolean> RULE_ENABLED_MAP;

    static {
        RULE_ENABLED_MAP = new HashMap<>();

        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE, false);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_PAIRED_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINKED_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_LINE_IN_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_RULE, false);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, false);
        RULE_ENABLED_MAP.put(ListItemRules.SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel_List;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }

    @Override
    protected Drawable getHomeAsUpIndicator(){
        final Resources resources = getResources();
        Drawable homeAsUpIndicator = AppSession.combineImages(
                resources,
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.modular_icon_surround_sound);

        // mutate() gives this drawable its own state, so the tint below does not spread to other
        // users of the same icon resource.
        homeAsUpIndicator = DrawableCompat.wrap(homeAsUpIndicator.mutate());
        DrawableCompat.setTint(homeAsUpIndicator,
                resources.getColor(R.color.modular_menu_icon_color));
        return homeAsUpIndicator;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(LOG_TAG, "onPause");
        // Stopping the timer stores its elapsed seconds through savePairTimerValue. onResume reads
        // that value back with getPairTimerValue and continues the count from there.
        stopPairingTimer();
        controller.isFeatureEnabled(this);
        controller.removeSubscriber(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // get setup info, ex: pairing in progress? delete in progress? counter value?
        state = SurroundSettings.getSetupState();
        deletingSetup = SurroundSettings.getSurroundSpeaker();
        // Elapsed pairing seconds saved by savePairTimerValue, or whatever value was last stored
        // in SurroundSettings.
        pairTimerValue = SurroundSettings.getPairTimerValue();

        Logger.debug(LOG_TAG, "onResume State ["+state+"], Deleting Setup [" +
                deletingSetup +"] Pair Timer ["+pairTimerValue+"]");

        // update list view
        refreshSetupList();

        controller.addBroadcastListener(this);

        // Stays true unless the rear channel zone reports a lost, powered-off, taken-over or
        // unpaired source. In that case the state is already reset and no delete result is
        // processed.
        boolean remoteDeleteHandled = true;
        // handle different states
        switch (state) {
            case PAIRING_IN_PROGRESS_STATE:

                controller.setSubscriber(this);

                // check is paired with rear channel
                if( controller.isZonePaired( ZoneId.REAR_CHANNEL_ZONE )) {
                    Logger.debug(LOG_TAG, "onResume - Paired");
                    // paired with rear channel speaker
                    onRearChannelPaired();
                }
                else if( deletingSetup!=null && pairTimerValue >=0 ) {
                    Logger.debug(LOG_TAG, "onResume - Pairing in progress");
                    // check is waiting for pairing result
                    startPairingTimer(pairTimerValue);
                }
                break;

            case REAR_CHANNEL_DELETE_IN_PROGRESS_STATE:
                final ControllerEvent source = controller.getZoneSource(ZoneId.REAR_CHANNEL_ZONE);
                Logger.debug(LOG_TAG, "onResume - Delete in progress, state ["+source+"]");
                if( source != null ) {
                    switch (source) {
                        case COMMUNICATION_LOST:
                        case POWER_OFF:
                        case TAKEN_OVER:
                        case STATE_UNPAIRED:
                            clearSetupAndResetState();
                            remoteDeleteHandled = false;
                            break;
                    }
                }

                // check is deleting setup
                if( remoteDeleteHandled ) {
                    controller.setSubscriber(this);

                    // A null result means the delete has not finished yet. The outcome then
                    // arrives later as a STATE_REAR_CHANNEL_DELETE_SUCCEED or
                    // STATE_REAR_CHANNEL_DELETE_FAILED event.
                    Boolean isRequestSuccess = controller.getPowerStatus();
                    Logger.debug(LOG_TAG, "onResume - Delete in progress, Result [" +
                            isRequestSuccess +"]");
                    if (isRequestSuccess != null) {
                        onDeleteResult( isRequestSuccess );
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        // Arguments must be present. newInstance always sets KEY_UPDATE_ENTRY.
        updateEntry = (getArguments().getBoolean(KEY_UPDATE_ENTRY));
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<ListItem2>();
        List<SpeakerSetupConfig> setupList = controller.getSpeakerSetupConfigs();

        // sort setups by name
        Collections.sort(setupList, setupComparator);

        // Advances only when the rules set increment for a row, so several rows can share a color.
        // Multi-channel rows never advance it.
        int iconColorIndex = 0;
        for (final SpeakerSetupConfig setup : setupList) {

            ListItem2 li = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);

            // Wraps around the palette. With 5 colors, index 5 maps back to color 0.
            iconColorIndex = iconColorIndex % ListItemRules.iconColorIds.size();

            final int iconColor = ListItemRules.iconColorIds.get(iconColorIndex);

            // whether the next item takes the next icon color
            AtomicBoolean increment = new AtomicBoolean(false);

            // is should use status string instead of speaker list string
            AtomicBoolean isStatusText = new AtomicBoolean(false);

            // status string in subtitle
            StringBuilder sb = new StringBuilder();

            AtomicBoolean isEnableSelected = new AtomicBoolean(false);

            AtomicBoolean isEnableSpeaker = new AtomicBoolean(false);

            if( setup.getFirstStereoSecondaryId() == null ) {
                li.setTitle(setup.getGroupLabel());
                // Clickable even though not editable, so onItemClick3 can show the multi-channel
                // "not editable" dialog through checkSetupEditable.
                li.setDimmed(true);
                li.setLabel(getString(R.string.AndroidTV_In_MultiChannel_Not_Edit));

                // Multi-channel setups can't be edited.
                li.setIcon(getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
            }
            else {
                // The helper fills the AtomicBoolean flags and sb as output values. They are read
                // only after this call.
                Drawable drawable = speakerListHelper.getIconWithRules(setup, iconColor,
                        increment, isStatusText, sb, isEnableSelected, isEnableSpeaker,
                        RULE_ENABLED_MAP);

                // in case the Drawable Icon is null
                String subtitle = null;
                // With a null icon the row keeps a null subtitle and cannot be clicked.
                boolean isClickable = false;
                if (drawable != null) {
                    final Context context = getThemedContext();

                    if (increment.get()) {
                        iconColorIndex++;
                    }

                    // Passed to setExpanded unchanged when isEnableSpeaker is false.
                    int redColor = -666;
                    if (isEnableSpeaker.get()) {
                        redColor = isEnableSelected.get()
                                ? ContextCompat.getColor(context, android.R.color.holo_red_dark)
                                : ContextCompat.getColor(context, android.R.color.black);
                        isClickable = true;
                    }

                    li.setExpanded(!isEnableSpeaker.get(), redColor);

                    if (isStatusText.get()) {
                        subtitle = sb.toString();
                    } else {
                        List<ChannelConfig> speakerConfigs = setup.getUniqueDevices();
                        // A fresh builder drops any text the rules wrote when no status text is
                        // wanted. Ports A, B and C give "A, B, C".
                        sb = new StringBuilder();
                        int size = speakerConfigs.size();
                        for (int i = 0; i < size; i++) {
                            sb.append(speakerConfigs.get(i).getPort());
                            if (i < size - 1) {
                                sb.append(", ");
                            }
                        }
                        subtitle = sb.toString();
                    }
                }

                li.setTitle(setup.getGroupLabel());
                li.setLabel(subtitle);
                li.setIcon(drawable);
                li.setVisible(true);
                li.setDimmed(isClickable);
                li.setGravity(R.menu.playlist_rename_menu);
            }

            // Set the data so that the speaker can be retrieved when the item is clicked
            li.setData(setup);
            items.add(li);
        }

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Surround_Sound);
    }

    @Override
    protected void onMenuDismissed(PopupMenu popupMenu, ListItem2 row, int position) {
        final SpeakerSetupConfig setupConfig = (SpeakerSetupConfig) row.getData();

        // If this setup needs an update, hide the rename item
        if (isUpdateRequired(setupConfig)) {
            final Menu menu = popupMenu.getMenu();
            final MenuItem item = menu.findItem(R.id.playlist_rename);
            item.setVisible(false);
        }
    }

    @Override
    protected final void onUpdateProceed(DeviceGroup item) {
        deleteSetup((SpeakerSetupConfig) item);
    }

    /**
     * @return true if this setup requires a firmware update, false otherwise.
     */
    private boolean isUpdateRequired(SpeakerSetupConfig setup) {
        return updateManager.getUpdateStatusFor(setup) == UpdateAvailability2.UPDATE;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyTextView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyTextView.setText(R.string.Press_The_Add_Button_Below_To_Setup_Surround_Sound);

        int padding = (int)getResources().getDimension(R.dimen.activity_vertical_margin);
        emptyTextView.setPadding(padding, 0, padding, 0);

        return emptyTextView;
    }

    @Override
    public void onDevicesAdded(List<SpeakerSetupConfig> devices) {
    }

    @Override
    public void onDevicesChanged(List<SpeakerSetupConfig> devices) {
        refreshSetupList();
    }

    @Override
    public void onDevicesRemoved(List<SpeakerSetupConfig> devices) {
    }

    @Override
    public void onDevicesUpdated(List<SpeakerSetupConfig> devices) {
    }

    @Override
    protected void onHeaderBound(View v) {
        // Any pending delete or pairing blocks starting a new setup.
        if (deletingSetup != null) {
            // Show a toast error that setup is being deleted.
            Toast.makeText(getActivity(),
                    String.format(getString(R.string.Setup_Being_Deleted), deletingSetup.getGroupLabel()),
                    Toast.LENGTH_SHORT).show();
            Logger.debug(LOG_TAG, "onHeaderBound - Setup ["+
                    deletingSetup.getGroupLabel()+"] is being deleted");
        }
        else {
            final Intent addRearChannel = new Intent();
            addRearChannel.setAction("com.solrovia.playfi.surround_sound.setup_fragment");
            getBroadcastManager().sendBroadcast(addRearChannel);
        }
    }

    @Override
    protected boolean isFabVisible() {
        return true;
    }

    @Override
    protected View createContentView(final Context context,
        final ViewGroup rootView, final Bundle savedState) {
        // getItems uses this helper for every non-multi-channel row, so it must be set before the
        // list is first filled.
        speakerListHelper = new ListItemRules(context);
        final View contentView = super.createContentView(context, rootView, savedState);
        setFabImageResource(R.drawable.generic_ic_add);

        return contentView;
    }

    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position,
                                long id, ListItem2 item) {
        SpeakerSetupConfig setup = (SpeakerSetupConfig) item.getData();
        // Open the edit screen only if the setup can be edited
        if (checkSetupEditable(setup, true)) {
            Intent editIntent = new Intent();
            editIntent.setAction("com.solrovia.playfi.surround_sound.edit_intro_fragment");
            editIntent.putExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg", setup);
            getBroadcastManager().sendBroadcast(editIntent);
        }
    }

    /**
     * Records the setup being deleted or paired, or clears it when given null. The copy in
     * SurroundSettings lets onResume recover it after the fragment is recreated. Null and non-null
     * values use different controller registration calls.
     */
    private void setPendingSetup(SpeakerSetupConfig pendingSetup) {

        if (pendingSetup == null) {
            controller.removeSubscriber(this);
        } else {
            controller.setSubscriber(this);
        }

        // We want to tentatively delete/pair a surround setup.
        deletingSetup = pendingSetup;
        // Keep it in the surround settings as well.
        SurroundSettings.setSurroundSpeaker(pendingSetup);
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu popupMenu, MenuItem item, ListItem2 row,
            int position) {
        final SpeakerSetupConfig speakerConfig = (SpeakerSetupConfig) row.getData();

        switch (item.getItemId()) {
            case R.id.playlist_rename:
                // Bring up the screen for the user to rename the setup.
                if (checkSetupEditable(speakerConfig, false)) {
                    final Intent rename = new Intent();
                    rename.setAction("com.solrovia.playfi.surround_sound.rename_fragment");
                    rename.putExtra("com.solrovia.playfi.surround_sound.rename_serializable_arg", speakerConfig);
                    getBroadcastManager().sendBroadcast(rename);
                }
                // Handled even when the edit check fails, because checkSetupEditable already
                // showed a toast or dialog.
                return true;
            case R.id.playlist_delete:
                // Delete is left unhandled for setups without a first stereo secondary id.
                if (speakerConfig.getFirstStereoSecondaryId() == null) {
                    return false;
                }
                // If an update is required for this setup, delete it right away.
                if (isUpdateRequired(speakerConfig)) {
                    // Skips the confirmation dialog.
                    onMandatoryUpdateSkipped(speakerConfig);
                }
                else if (checkSetupEditable(speakerConfig, false)) {
                    // Go ahead and ask if it's okay to delete this setup.
                    showDialogForType(SetupDialog.DELETE_SETUP_DIALOG, speakerConfig);
                }
                return true;
        }
        return false;
    }

    @Override
    protected final void onMandatoryUpdateSkipped(DeviceGroup item) {
        deleteSetup((SpeakerSetupConfig) item);
    }

    /**
     * Only one setup can be pending at a time. A second request shows a toast and starts nothing.
     * If setNetworkEntry throws, isPending stays false and the delete screen still opens.
     */
    private void deleteSetup(SpeakerSetupConfig speakerSetupConfig) {
        boolean isPending = false;

        if(deletingSetup != null) {
            // Show a toast error that setup is being deleted.
            Toast.makeText(getActivity(), String.format(getString(R.string.Setup_Being_Deleted), deletingSetup.getGroupLabel()),
                Toast.LENGTH_SHORT).show();
            Logger.debug(LOG_TAG, "deleteSetup - Setup ["+
                    deletingSetup.getGroupLabel()+"] is being deleted");
        }
        else {
            try {
                isPending = controller.isDeviceBusy(speakerSetupConfig);
            } catch (DeviceGroup.GroupException e) {}

            if (isPending) {
                // if is pending, show a toast error that setup is being deleted.
                Toast.makeText(getActivity(), String.format(getString(R.string.Setup_Being_Deleted), speakerSetupConfig.getGroupLabel()), Toast.LENGTH_SHORT).show();
                Logger.debug(LOG_TAG, "deleteSetup - Pending delete on Setup ["+
                        speakerSetupConfig.getGroupLabel()+"]");
            }
            else {

                // setup is not pending, keep the reference of current setup that is being deleted.
                setPendingSetup(speakerSetupConfig);

                final Intent delete = new Intent();
                delete.setAction("com.solrovia.playfi.surround_sound.delete_fragment");
                delete.putExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg", speakerSetupConfig);
                delete.putExtra(KEY_UPDATE_ENTRY, updateEntry);
                getBroadcastManager().sendBroadcast(delete);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvent(final ControllerEvent event,
            final String deviceId,
            final ZoneId zoneId) {

        // Exit when it is not in active state
        if( !isResumed() ) return;

        boolean isRequestSuccess;

        // Only rear channel zone events change the pairing or delete state. Other zones only
        // trigger a list refresh on FOUND_DEVICES.
        switch( zoneId ) {

            case REAR_CHANNEL_ZONE:
                // Rear channel events not listed here are ignored.
                switch( event ) {
                    case COMMUNICATION_LOST:
                    case POWER_OFF:
                    case TAKEN_OVER:
                    case STATE_UNPAIRED:
                        Logger.debug(LOG_TAG, "Device Connection Lost [" + event +
                                "], Setup [" + deletingSetup +"]");
                        clearSetupAndResetState();
                        break;

                    case STATE_PAIRED:
                        Logger.debug(LOG_TAG, "Pairing successfully, Setup [" +
                                deletingSetup +"]");
                        onRearChannelPaired();
                        break;


                    case STATE_REAR_CHANNEL_DELETE_SUCCEED:
                        Logger.debug(LOG_TAG, "RCN Delete Successful, Setup [" +
                                deletingSetup +"]");
                        isRequestSuccess = true;
                        onDeleteResult(isRequestSuccess);
                        break;

                    case STATE_REAR_CHANNEL_DELETE_FAILED:
                        Logger.debug(LOG_TAG, "RCN Delete Failed, Setup [" +
                                deletingSetup +"]");
                        isRequestSuccess = false;
                        onDeleteResult(isRequestSuccess);
                        break;

                    case NETWORK_HAS_CHANGED:
                        refreshSetupList();
                        break;
                }
                break;

            default:
                switch( event ) {
                    case FOUND_DEVICES:
                        refreshSetupList();
                        break;
                }
                break;
        }
    }

    private void refreshSetupList() {
        // Update list view only if the fragment is active
        if (isResumed()) {
            setItems(getItems());
        }
    }

    /**
     * Keeps the field and the persisted copy in step, since onResume reads the state back from
     * SurroundSettings.
     */
    private void setState(SetupState currentState) {
        state = currentState;
        SurroundSettings.setSetupState(currentState);
    }

    /**
     * Checks run in order and the first match shows its toast or dialog and returns false. True
     * only when none apply. shouldUpdate is true only for a row click, which then offers the
     * delete-for-update dialog. Menu actions fall through to the mandatory update check instead.
     */
    private boolean checkSetupEditable(final SpeakerSetupConfig setup, boolean shouldUpdate) {
        final UpdateAvailability2 updateState = updateManager.getUpdateAvailability((DeviceGroup) setup);
        final boolean isSettingLocked = dialogFactory.isSettingsChangeInProgress(setup);
        if (isSettingLocked) {
            Toast.makeText(getThemedContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (controller.isUpdateInProgressForDevice(setup)) {
            Toast.makeText(getThemedContext(), R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (shouldUpdate && isUpdateRequired(setup)) {
            showDialogForType(SetupDialog.DELETE_SURROUND_SETUP_FOR_UPDATE, setup);
        } else if (updateState == UpdateAvailability2.RECOVERY_UPDATE || updateState == UpdateAvailability2.MANDATORY_UPDATE) {
            showDialogForType(SetupDialog.MANDATORY_CAPRICA_UPDATE_DIALOG, setup);
        } else if (setup.getFirstStereoSecondaryId() == null){
            // Android TV - multi channel not editable.
            showDialogForType(SetupDialog.ANDROID_TV_MULTI_CHANNEL_NOT_EDIT_DIALOG, setup);
        }
        else {
            return true;
        }
        return false;
    }

    /**
     * Also runs when pairing times out, not only after a delete.
     */
    private void cleanUpAfterDelete() {

        controller.muteZone(ZoneId.REAR_CHANNEL_ZONE);

        stopPairingTimer();

        if( controller.getNumberOfPairedZones() == 0 ) {
            controller.pauseSearch();
        }
    }

    /**
     * The pending setup is cleared first, so add and delete actions are allowed again whatever the
     * result.
     */
    private void onDeleteResult(final boolean isRequestSuccess)  {
        // reset setup, this is the previous deletingSetup.
        setPendingSetup(null);

        // update state
        setState(SetupState.REAR_CHANNEL_DELETE_COMPLETE_STATE);

        // clean up
        cleanUpAfterDelete();

        // if remove setup failed, show a toast error
        if (!isRequestSuccess) {
            Toast.makeText(getThemedContext(), "Rear Channel Delete Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A finished pairing moves straight into the delete-in-progress state. Its result comes back
     * through the delete events or the getPowerStatus check in onResume.
     */
    private void onRearChannelPaired() {

        // cancel timer
        stopPairingTimer();

        // update state
        setState(SetupState.REAR_CHANNEL_DELETE_IN_PROGRESS_STATE);

        controller.resetAll();
    }

    private void clearSetupAndResetState() {
        // reset the pending setup
        setPendingSetup(null);
        // set state to IDLE_STATE
        setState( SetupState.IDLE_STATE );
    }

    /**
     * Any running task is stopped first, so at most one timer runs. Stopping it saves its count,
     * but the new task starts from index.
     */
    private void startPairingTimer(final int index) {

        // cancel timer
        stopPairingTimer();

        // create new timer task and start
        pairingTimerTask = new PairingTimerTask(index);
        pairingTimerTask.execute();

        Logger.debug(LOG_TAG, "Start Pairing Timer Timeout [" + index +
                "], Task Object [" + pairingTimerTask +"]");
    }

    /**
     * Saves the cancelled task's count before dropping it. Safe to call repeatedly, since later
     * calls find a null task and do nothing.
     */
    private void stopPairingTimer() {

        if (pairingTimerTask != null) {
            boolean resultForInterrupt = pairingTimerTask.cancel(true);
            Logger.debug(LOG_TAG, "Stop Pairing Timer at [" + pairingTimerTask.getCounter() +
                    "], Object [" + pairingTimerTask +"] Result [" + resultForInterrupt + "]");

            // save value
            savePairTimerValue(pairingTimerTask.getCounter());
            pairingTimerTask = null;
        }
    }

    private void savePairTimerValue(final int value) {
        pairTimerValue = value;
        SurroundSettings.setPairTimerValue(value);
    }

    /**
     * Use this to create the fragment. onCreate requires the argument set here.
     */
    public static RearChannelListFragment newInstance(
            final boolean isUpdateEntry) {
        final RearChannelListFragment fragment = new RearChannelListFragment();
        final Bundle args = new Bundle();
        args.putBoolean(KEY_UPDATE_ENTRY, isUpdateEntry);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Comparator class to order the setups by name.
     */
    private static class SetupNameComparator implements Comparator<SpeakerSetupConfig> {
        @Override
        public int compare(final SpeakerSetupConfig s1, final SpeakerSetupConfig s2) {
            final String name1 = s1.getGroupLabel();
            final String name2 = s2.getGroupLabel();
            // Plain String.compareTo, so case matters: "Zed" sorts before "alpha".
            return name1.compareTo(name2);
        }
    }

    /**
     * Field to store the setup comparator, used to keep the setup list in the correct order.
     */
    private final SetupNameComparator setupComparator = new SetupNameComparator();

    /**
     * Counts the seconds of a pairing attempt. If the timeout is reached, the pending setup is
     * cleared and the state is set back to IDLE_STATE.
     */
    private class PairingTimerTask extends PriorityTask<Void, Void, Void> {

        /**
         * Seconds passed since the pairing process started.
         */
        private int counter;

        /**
         * Constructor for the pairing timer task.
         * @param counter the seconds already passed since the pairing process started.
         */
        PairingTimerTask(final int counter) {
            this.counter = counter;
        }

        /**
         * Returns the current count of elapsed seconds.
         */
        int getCounter() {
            return counter;
        }

        /**
         * Increments the counter once a second until the task is cancelled or the pairing
         * process times out.
         *
         * {@inheritDoc}
         */
        @Override
        protected Void doInBackground(Void... params) {

            // Interruptions are swallowed, so the loop ends only through isCancelled or when the
            // count reaches 25. Every pass adds one, even an interrupted one.
            while ( !isCancelled() && counter < 25) {
                try {
                    Logger.debug(LOG_TAG, "PairingCounterTask - Counter [" + counter + "]");
                    // delay one second
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    //ignore
                }
                counter++;
            }
            return null;
        }

        /**
         * The pairing process timed out, return back to IDLE_STATE.
         *
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Void result) {
            Logger.debug(LOG_TAG, "Pairing failed, Object [" + this +"]");

            Toast.makeText(getThemedContext(), R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();

            // Reset before stopPairingTimer below, so when this task is the current one the saved
            // count is 0 rather than 25.
            counter = 0;

            // reset setup
            setPendingSetup( null );

            // reset state
            setState( SetupState.IDLE_STATE );

            // Clears the task field. The stopPairingTimer call inside cleanUpAfterDelete then does
            // nothing.
            stopPairingTimer();

            cleanUpAfterDelete();
        }
    }
}
