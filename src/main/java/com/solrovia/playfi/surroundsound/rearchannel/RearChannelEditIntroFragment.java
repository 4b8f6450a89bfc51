/*
 * Shows and edits one rear-channel surround setup: a header picture chosen by setup type, then a
 * list of speaker distances, relative rear levels and a seekbar for the master channel level. The
 * setup arrives serialized in the arguments and is replaced whenever the controller reports a
 * matching setup, after which levels and distances are resent and the list is rebuilt from
 * getItems. A master level edit sends a network request per device and arms a delayed redraw
 * showing the seekbar as updating; state callbacks then end that state, resend the level, or give
 * up with a toast.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.databinding.RearChannelEditIntroHeaderLayoutBinding;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.DeviceHandler;
import com.solrovia.playfi.sdk.controller.DeviceListListener;
import com.solrovia.playfi.sdk.controller.DeviceListener;
import com.solrovia.playfi.sdk.controller.OperationState;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.StateCallback;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RearChannelEditIntroFragment extends ThemedActionBarFragment implements DeviceListListener, StateCallback, DeviceListener, DeviceHandler {
    private static final String LOG_TAG = "RearChannelEditIntroFragment";
    private static final String ARG_SETUP_INFO = "SetupInfo";

    /**
     * Retry state per device full name for master level sends; an entry is created on the first
     * send for a device and kept, with its counter reset after success or after giving up.
     */
    private final Map<String, SpeakerLevelState> speakerLevelStates = new HashMap<>();
    /**
     * At most one pending redraw per speaker type; a new edit replaces the stored runnable, and
     * onPause cancels every stored one.
     */
    private final Map<SpeakerType, LevelProgressRunnable> levelProgressRunnables = new HashMap<>();
    /**
     * Main-looper handler, so the delayed redraws touch the list on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager localBroadcastManager;
    private PlayFiController controller;
    private SpeakerSetupConfig setupInfo;
    /**
     * Master channel level as last loaded or edited here; sendLevelUpdate sends this value for the
     * master channel instead of the master config's own name field.
     */
    private int masterChannelLevel;

    /**
     * -1 means no local level edit is pending; onLevelItemSelected stores the current time and
     * canApplyLevelChange puts it back to -1.
     */
    private long lastLevelEditTime = -1;

    private String rearLabel;
    private String leftLabel;
    private String rightLabel;
    private String frontLabel;
    private String speakerDistancesLabel;
    private String relativeVolumeLabel;
    private String volumeAllSpeakersLabel;

    /**
     * Drives the seekbar item's focusable flag; true from an edit until the device reports success
     * or the sends are given up.
     */
    private boolean frontLevelUpdating;

    /**
     * onCreate reads the setup back from ARG_SETUP_INFO and dereferences it, so the fragment needs
     * these arguments.
     */
    public static RearChannelEditIntroFragment newInstance(SpeakerSetupConfig setupInfo) {
        RearChannelEditIntroFragment fragment = new RearChannelEditIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SETUP_INFO, setupInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel_Edit_Intro;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Combines the theme's small back arrow with the surround sound icon into one drawable,
        // then wraps and mutates it so the tint applies to this copy only.
        Drawable wrappedDrawable = DrawableCompat.wrap(AppSession.combineImages(
                getResources(),
                AppSession.getThemeResourceId(getContext(), R.attr.ic_arrow_back_small),
                com.philips.playfi.R.drawable.modular_icon_surround_sound).mutate());
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.modular_menu_icon_color));
        return wrappedDrawable;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending delayed redraws are cancelled so none runs while the fragment is paused.
        for (LevelProgressRunnable levelProgressRunnable : levelProgressRunnables.values()) {
            Logger.debug(LOG_TAG, "Removing Level Progress Runnable [" + levelProgressRunnable + "]");
            handler.removeCallbacks(levelProgressRunnable);
        }

        String setupId = setupInfo.getGroupId();
        controller.removeDeviceListListener(this);
        controller.setCallbackHandler(this);
        controller.isInputSelected(setupId);
        controller.hasSetting(setupId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the setup by group id from the controller first, so a setup deleted while away
        // pops this screen instead of showing stale values.
        selectCurrentSetup();
        controller.addBroadcastListener(this);
        controller.registerCallbackHandler(this);

        // Levels and distances of the current setup are sent to the controller again on each
        // resume.
        sendLevelUpdate();
        sendDistanceUpdate();
    }

    @Override
    public void onDevicesAdded(List<SpeakerSetupConfig> setupList) {
        if (isResumed()) {
            if (setupList.contains(setupInfo)) {
                showSetupDeletedAndPop();
            }
        }
    }

    @Override
    public void onDevicesRemoved(List<SpeakerSetupConfig> setupList) {
        // The first setup in the list whose group id matches replaces the current one; no device
        // name is checked on this path.
        if (isResumed()) {
            SpeakerSetupConfig selectedSetup = null;
            for (SpeakerSetupConfig setup : setupList) {
                if (matchesSetup(setup)) {
                    selectedSetup = setup;
                    break;
                }
            }

            if (selectedSetup != null) {
                applySetup(selectedSetup);
            }
        }
    }    @Override
    public void onDevicesUpdated(List<SpeakerSetupConfig> setupList) {
        // Not used
    }    @Override
    public void onDevicesChanged(List<SpeakerSetupConfig> setupList) {
        // Not used
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        Bundle bundle = getArguments();
        controller = PlayFiController.getInstance();

        setupInfo = (SpeakerSetupConfig)bundle.getSerializable(ARG_SETUP_INFO);

        speakerDistancesLabel = getString(R.string.Speaker_Distances);
        relativeVolumeLabel = getString(R.string.Relative_Volume);
        leftLabel = getString(R.string.Left);
        rightLabel = getString(R.string.Right);
        frontLabel = getString(R.string.Front);
        rearLabel = getString(R.string.Rear);

        int numberOfRearSpeakers = 0;
        // Two-rear setups put 3 into the label and single-rear setups 2; any other type leaves 0.
        switch(setupInfo.getFirstStereoSecondaryId()) {
            case TWO_REAR_SETUP:
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                numberOfRearSpeakers = 3;
                break;
            case SINGLE_REAR_SETUP:
                numberOfRearSpeakers = 2;
                break;
        }
        volumeAllSpeakersLabel = String.format(getString(R.string.Volume_All_Speakers), numberOfRearSpeakers);
        // Loaded before the first getItems so the seekbar starts from the setup's master level.
        loadMasterChannelLevel();
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Kept for onItemHoverEnd, which sends the editor intents through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        View rootView = super.createContentView(context, container, savedInstanceState);

        int resId;
        // Any setup type other than these three has no header image and stops view creation with
        // an IllegalStateException.
        switch(setupInfo.getFirstStereoSecondaryId()) {
            case SINGLE_REAR_SETUP:
                resId = R.drawable.surround_sound_one_speaker_edit_settings;
                break;
            case TWO_REAR_SETUP:
                resId = R.drawable.surround_sound_two_speaker_edit_settings;
                break;
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                resId = R.drawable.surround_sound_receiver_two_speaker_edit_settings;
                break;
            default:
                throw new IllegalStateException("Invalid Setup Type");
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as a list header view, so it scrolls with the
        // items.
        RearChannelEditIntroHeaderLayoutBinding headerBinding = DataBindingUtil.inflate(layoutInflater, R.layout.rearchannel_edit_intro_header_layout, null, false);
        HeaderBinding binding = new HeaderBinding(resId, new ConsumeTouchListener(this));

        headerBinding.setHeader(binding);

        getListView().addHeaderView(headerBinding.getRoot());

        return rootView;
    }

    @Override
    protected List<ListItem2> getItems() {
        // Builds six rows in fixed order: distance header, distance row, relative volume header,
        // level row, all-speakers header, master seekbar. Distances are parsed from each channel's
        // group id and levels from its name, so a non-numeric value throws NumberFormatException.
        List<ListItem2> itemList = new ArrayList<ListItem2>();

        int frontDistance = 0;
        int rearDistance = 0;
        int leftDistance = 0;
        int rightDistance = 0;

        int rearLevel = 0;
        int leftLevel = 0;
        int rightLevel = 0;

        ChannelConfig masterChannelConfig = null;

        for (ChannelConfig config : setupInfo.getFirstStereoId()) {
            switch (config.getChannel()) {
                // The master entry supplies only the front distance and the config for the
                // seekbar; its level comes from masterChannelLevel, which may hold a local edit
                // newer than this config.
                case MASTER_CHANNEL:
                    frontDistance = Integer.valueOf(config.getGroupId());
                    masterChannelConfig = config;
                    break;
                case LEFT_CHANNEL:
                    leftDistance = Integer.valueOf(config.getGroupId());
                    leftLevel = Integer.valueOf(config.getName());
                    break;
                case RIGHT_CHANNEL:
                    rightDistance = Integer.valueOf(config.getGroupId());
                    rightLevel = Integer.valueOf(config.getName());
                    break;
                case REAR_CHANNEL:
                    rearDistance = Integer.valueOf(config.getGroupId());
                    rearLevel = Integer.valueOf(config.getName());
                    break;
            }
        }

        SpeakerSetupConfig.RearSetupType rearSetupType = setupInfo.getFirstStereoSecondaryId();

        itemList.add(createHeaderItem(speakerDistancesLabel));
        itemList.add(createDistanceItem(frontDistance, leftDistance, rightDistance, rearDistance, rearSetupType));

        itemList.add(createHeaderItem(relativeVolumeLabel));
        itemList.add(createLevelItem(leftLevel, rightLevel, rearLevel, rearSetupType));

        itemList.add(createHeaderItem(volumeAllSpeakersLabel));
        itemList.add(createSpeakerLevelItem(masterChannelConfig, masterChannelLevel, frontLevelUpdating));
        return itemList;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return setupInfo.getGroupLabel();
    }

    @Override
    protected void onItemContextClosed(ListItem2 item, int position) {

        // 255 is passed on unless the item is focusable. In that case the level stored under this
        // setup id is used instead.
        int level = 255;
        if (item.isFocusable()) {
            level = SurroundSettings.getStoredLevel(setupInfo.getGroupId());
        }

        // On an accepted level the list is rebuilt first, with the updating flag still false, and
        // only then the delayed progress redraw is armed.
        ListItemTag tag = (ListItemTag) item.getData();
        boolean updatedValue = applyLevelSetting(item, level, true);
        if (updatedValue) {
            setItems(getItems());
            onLevelItemSelected(tag.itemType);
        }
    }

    @Override
    protected boolean onItemDoubleTap(ListItem2 item, int position, int keyCode) {
        ListItemTag tag = (ListItemTag) item.getData();
        // The key code is passed on as the level value; on success the same rebuild and progress
        // steps as onItemContextClosed follow. The tap is always reported as handled.
        boolean updatedValue = applyLevelSetting(item, keyCode, true);
        if (updatedValue) {
            setItems(getItems());
            onLevelItemSelected(tag.itemType);
        }
        return true;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int index, long id, ListItem2 listItem2) {
        // Not Used
    }

    @Override
    protected boolean onItemHoverEnd(ListItem2 item, int position) {
        ListItemTag tag = (ListItemTag)item.getData();
        Intent i = new Intent();
        i.putExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg", setupInfo);

        // Distance rows open the distance editor and both kinds of level row open the level
        // editor; the setup travels as a serializable extra.
        switch(tag.itemType) {
            case ITEM_TYPE_LEVEL:
                i.setAction("com.solrovia.playfi.surround_sound.edit_level_fragment");
                break;
            case ITEM_TYPE_DISTANCE:
                i.setAction("com.solrovia.playfi.surround_sound.edit_distance_fragment");
                break;
        }

        localBroadcastManager.sendBroadcast(i);
        return true;
    }

    @Override
    protected boolean onItemMoved(ListItem2 item, int fromPosition, int toPosition) {
        // Reordering is reported as handled but changes nothing.
        return true;
    }

    private ListItem2 createHeaderItem(String label) {
        ListItem2 headerItem = new ListItem2(ListItemType.LIST_ITEM_HEADER);
        headerItem.setTitle(label);
        // Disabled so the header row can't be selected.
        headerItem.setEnabled(false);
        return headerItem;
    }

    private ListItem2 createDistanceItem(int frontDistance, int leftDistance, int rightDistance, int rearDistance, SpeakerSetupConfig.RearSetupType setupType) {
        ListItem2 distanceItem = new ListItem2(ListItemType.LIST_ITEM_SUBTEXT_SUBTEXT_SUBTEXT_BUTTON);
        // Front distance always fills the label; single-rear shows the rear distance in the
        // description, two-rear setups show left there and put the right distance text in the
        // thumbnail URL field. Other types show only the front line.
        distanceItem.setLabel(frontLabel + ": " + SurroundSettings.formatFeetAndMeters(frontDistance, getResources()));
        switch(setupType) {
            case SINGLE_REAR_SETUP:
                distanceItem.setDescription(rearLabel + ": " + SurroundSettings.formatFeetAndMeters(rearDistance, getResources()));
                break;
            case TWO_REAR_SETUP:
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                distanceItem.setDescription(leftLabel + ": " + SurroundSettings.formatFeetAndMeters(leftDistance, getResources()));
                distanceItem.setThumbnailUrl(rightLabel + ": " + SurroundSettings.formatFeetAndMeters(rightDistance, getResources()));
                break;
        }
        distanceItem.setData(new ListItemTag(null, ItemType.ITEM_TYPE_DISTANCE));
        distanceItem.setName(getString(R.string.Edit));
        return distanceItem;
    }

    private ListItem2 createLevelItem(int leftLevel, int rightLevel, int rearLevel, SpeakerSetupConfig.RearSetupType setupType) {
        ListItem2 levelItem = new ListItem2(ListItemType.LIST_ITEM_SUBTEXT_SUBTEXT_BUTTON);

        // Two-rear types show left and right levels; single-rear shows only the rear level; any
        // other type leaves both lines empty.
        switch(setupType) {
            case TWO_REAR_SETUP:
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                levelItem.setLabel(leftLabel + ": " + SurroundSettings.formatLevel(leftLevel));
                levelItem.setDescription(rightLabel + ": " + SurroundSettings.formatLevel(rightLevel));
                break;
            case SINGLE_REAR_SETUP:
                levelItem.setLabel(rearLabel + ": " + SurroundSettings.formatLevel(rearLevel));
                break;
        }
        levelItem.setData(new ListItemTag(null, ItemType.ITEM_TYPE_LEVEL));
        levelItem.setName(getString(R.string.Edit));
        return levelItem;
    }

    private ListItem2 createSpeakerLevelItem(ChannelConfig channelConfig, int level, boolean updating) {
        ListItem2 speakerLevelItem = new ListItem2(ListItemType.LIST_ITEM_SPEAKER_SEEKBAR);
        speakerLevelItem.setExtraValue(Color.BLACK);

        // 255 marks a level to be looked up: the value stored under the channel's full name is
        // shown and the divider made visible. Any other level, for example 40, is first stored
        // under that name and then shown.
        if (level == 255) {
            speakerLevelItem.setDividerVisible(true);
            level = SurroundSettings.getStoredLevel(channelConfig.getFullName());
        } else {
            SurroundSettings.storeLevel(channelConfig.getFullName(), level);
        }

        speakerLevelItem.setIconTint(level);
        speakerLevelItem.setData(new ListItemTag(channelConfig.getFullName(), ItemType.ITEM_TYPE_LEVEL));
        // Focusable mirrors frontLevelUpdating, and onItemContextClosed reads it to choose between
        // 255 and the stored level.
        speakerLevelItem.setFocusable(updating);
        return speakerLevelItem;
    }

    private boolean matchesSetup(SpeakerSetupConfig srcSetupInfo) {
        return matchesSetupAndDevice(srcSetupInfo, null);
    }

    /**
     * Matches when the setup ids are equal and either no device name is given, the name equals the
     * setup id, or controller.getNumberOfPairedZones() is above 0.
     */
    private boolean matchesSetupAndDevice(SpeakerSetupConfig detectedSetupInfo, String detectedDeviceName) {
        String srcSetupId = setupInfo.getGroupId();
        String detectedSetupId = detectedSetupInfo.getGroupId();
        return detectedSetupId.equals(srcSetupId) && (detectedDeviceName == null ||
                detectedDeviceName.equals(srcSetupId) || controller.getNumberOfPairedZones() > 0);
    }

    /**
     * Returns true when no channel's full name equals deviceName, so an empty channel list counts
     * every device as missing; onStateChanged ignores such devices.
     */
    private boolean isDeviceMissingFromSetup(String deviceName) {
        boolean showToast = true;

        for (ChannelConfig config : setupInfo.getFirstStereoId()) {
            if (deviceName.equals(config.getFullName())) {
                showToast = false;
                break;
            }
        }
        return showToast;
    }

    private void showSetupDeletedAndPop() {
        Toast.makeText(getActivity(), "Rear Channel Setup [" + setupInfo.getGroupLabel() + "] has been deleted", Toast.LENGTH_SHORT).show();
        // Pop back to list of all other setups
        Intent invalidateIntent = new Intent();
        invalidateIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        invalidateIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundListFragment");
        getBroadcastManager().sendBroadcast(invalidateIntent);
    }

    @Override
    public void setDistance(SpeakerSetupConfig updatedSetupInfo, String updatedDeviceName) {
        if (isResumed()) {

            if (matchesSetupAndDevice(updatedSetupInfo, updatedDeviceName)) {

                // Skipped once right after a local level edit. This path refreshes only the
                // distances; setLevel reloads and resends the levels.
                if (canApplyLevelChange()) {
                    setupInfo = updatedSetupInfo;
                    sendDistanceUpdate();
                    setItems(getItems());
                }
            }
        }
    }

    @Override
    public void setLevel(SpeakerSetupConfig updatedSetupInfo, String updatedDeviceName) {

        if (isResumed()) {

            if (matchesSetupAndDevice(updatedSetupInfo, updatedDeviceName)) {

                if (canApplyLevelChange()) {
                    setupInfo = updatedSetupInfo;
                    // The master level is reloaded from the new setup before resending, because
                    // sendLevelUpdate takes the master value from masterChannelLevel.
                    loadMasterChannelLevel();
                    sendLevelUpdate();
                    setItems(getItems());
                }
            }
        }
    }

    private void selectCurrentSetup() {
        // Matches by group id only; the controller's copy replaces the argument copy so later
        // sends use its current channel values.
        List<SpeakerSetupConfig> setupList = controller.getSpeakerSetupConfigs();
        SpeakerSetupConfig selectedSetup = null;
        for (SpeakerSetupConfig testSetup : setupList) {
            if (testSetup.getGroupId().equals(setupInfo.getGroupId())) {
                selectedSetup = testSetup;
                break;
            }
        }
        if (selectedSetup == null) {
            showSetupDeletedAndPop();
        } else {
            applySetup(selectedSetup);
        }
    }

    private void applySetup(SpeakerSetupConfig matchingSetupInfo) {
        // The master level must be loaded from the new setup before sendLevelUpdate reads it, and
        // the rows are rebuilt last from the updated fields.
        setupInfo = matchingSetupInfo;
        loadMasterChannelLevel();
        sendLevelUpdate();
        sendDistanceUpdate();
        setItems(getItems());
    }

    private void sendLevelUpdate() {
        // Maps each channel's full name to its level as a string: the master entry takes
        // masterChannelLevel, left, right and rear parse their name field, any other channel gets
        // "0". For example masterChannelLevel 40 and a left name "-3" give "40" and "-3" under
        // their full names.
        Map<String, String> levelMap = new HashMap<String, String>();
        String setupId = setupInfo.getGroupId();

        for (ChannelConfig channelConfig : setupInfo.getFirstStereoId()) {

            int level = 0;
            switch (channelConfig.getChannel()) {
                case MASTER_CHANNEL:
                    level = masterChannelLevel;
                    break;
                case LEFT_CHANNEL:
                case RIGHT_CHANNEL:
                case REAR_CHANNEL:
                    level = Integer.parseInt(channelConfig.getName());
                    break;
            }
            
            levelMap.put(channelConfig.getFullName(), "" + level);
        }
        controller.requestAccountData(setupId, this, levelMap);
    }

    private void sendDistanceUpdate() {
        Map<String, String> distanceMap = new HashMap<String, String>();
        String setupId = setupInfo.getGroupId();

        // Distances go out unparsed, as each channel's group id string keyed by full name.
        for (ChannelConfig channelConfig : setupInfo.getFirstStereoId()) {
            distanceMap.put(channelConfig.getFullName(), channelConfig.getGroupId());
        }
        controller.requestServiceData(setupId, this, distanceMap);
    }

    @Override
    public void onStateChanged(OperationState opState, String deviceName) {
        // Events with no device name, for a device outside this setup or arriving while not
        // resumed are only logged; of the rest, only the two rear level results are acted on.
        boolean ignoreError = deviceName != null && isDeviceMissingFromSetup(deviceName);

        if (!isResumed() || deviceName == null || ignoreError) {
            Logger.debug(LOG_TAG, "Ignore stateChanged for [" + deviceName +"], Resumed ["
                    + isResumed() + "], Ignore [" + ignoreError + "]");
        } else {
            switch (opState) {
                case STATE_REAR_CHANNEL_LEVEL_UPDATE_SUCCEED:
                    Logger.debug(LOG_TAG, "Level Update Succeeded for Setup [" + setupInfo.getGroupLabel() + "] Device ["+deviceName+"]");
                    handleLevelUpdateResult(true, deviceName);
                    break;
                case STATE_REAR_CHANNEL_LEVEL_UPDATE_FAILED:
                    Logger.debug(LOG_TAG, "Level Update Failed for Setup [" + setupInfo.getGroupLabel() + "] Device ["+deviceName+"]");
                    handleLevelUpdateResult(false, deviceName);
                    break;
            }
        }
    }

    private void onLevelItemSelected(ItemType itemType) {
        switch (itemType) {
            case ITEM_TYPE_LEVEL:
                updateLevelProgress(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, true);
                break;
        }
        lastLevelEditTime = System.currentTimeMillis();
    }

    private void handleLevelUpdateResult(boolean success, String deviceName) {
        // Results for devices with no saved send are dropped. The count is the number of sends
        // made: the edit makes it 1 and each failure below 3 resends and raises it, so the third
        // failure in a row, at count 3, shows the toast after three sends in all.
        SpeakerLevelState levelState = speakerLevelStates.get(deviceName);
        if (levelState != null) {

            boolean errorToast = levelState.getCount() >= 3;

            if (success || errorToast) {
                // Success and giving up both clear the count and end the updating state.
                levelState.resetCount();
                updateLevelProgress(levelState.getSpeakerType(), false);
            }

            if (errorToast) {
                Toast.makeText(getContext(), R.string.Unable_To_Change_Setting, Toast.LENGTH_SHORT).show();
            } else if (!success) {
                // Resends the same stored level, which raises the count again.
                saveSpeakerLevel(deviceName, levelState.getLevel(), levelState.getSpeakerType());
            }
        }
    }

    private void saveSpeakerLevel(String deviceName, int level, SpeakerType speakerType) {
        // The first send for a device creates its state with the given speaker type; later sends
        // reuse it and keep counting.
        SpeakerLevelState levelState = speakerLevelStates.get(deviceName);
        if (levelState == null) {
            levelState = new SpeakerLevelState(speakerType);
            speakerLevelStates.put(deviceName, levelState);
        }
        levelState.setLevel(level);
        levelState.incrementCount();
        // The level travels as a decimal string.
        controller.sendNetworkRequest(setupInfo, deviceName, ""+level, 3);
    }

    private void updateLevelProgress(SpeakerType speakerType, boolean updating) {
        // Only the front device type has a flag; other types still get a runnable but change no
        // row state.
        switch (speakerType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                frontLevelUpdating = updating;
                break;
        }
        if (updating) {
            LevelProgressRunnable runnable = new LevelProgressRunnable();
            levelProgressRunnables.put(speakerType, runnable);
            // The redraw waits 500 ms, so a result arriving sooner cancels it and the updating
            // state is never drawn.
            handler.postDelayed(runnable, 500);
        } else {
            LevelProgressRunnable runnable = levelProgressRunnables.get(speakerType);
            // If the redraw already showed the updating state, redraw now to clear it; otherwise
            // just cancel the pending one. A runnable must already be stored for this type by an
            // earlier call with updating true.
            if (runnable.isFinished()) {
                setItems(getItems());
            } else {
                handler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * One-shot: the first call after a level edit returns false and clears the mark, unless
     * controller.getNumberOfPairedZones() is above 0.
     */
    private boolean canApplyLevelChange() {
        boolean allowUpdate = true;
        if (lastLevelEditTime == -1) {
            allowUpdate = true;
        } else {
            allowUpdate = false;
            lastLevelEditTime = -1;
        }

        return allowUpdate || controller.getNumberOfPairedZones() > 0;
    }

    private void setMasterChannelLevel(SpeakerType speakerType, int level) {
        // Only the front device type sets the master level; other types leave it unchanged.
        switch (speakerType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                masterChannelLevel = level;
                break;
        }
    }

    private void loadMasterChannelLevel() {
        // Takes the name of the last MASTER_CHANNEL entry as an integer; with no such entry the
        // previous value stays.
        for (ChannelConfig channelConfig : setupInfo.getFirstStereoId()) {
            switch (channelConfig.getChannel()) {
                case MASTER_CHANNEL:
                    masterChannelLevel = Integer.valueOf(channelConfig.getName());
                    break;
                default:
                    break;
            }
        }
    }

    private boolean applyLevelSetting(ListItem2 item, int level, boolean storeLevel) {
        boolean successful = false;
        ListItemTag itemTag = (ListItemTag) item.getData();
        String itemDeviceName = itemTag.fullName;

        // Only level items act; distance items return false so callers skip the rebuild. With
        // storeLevel false only the local master level would change, without any send.
        switch (itemTag.itemType) {
            case ITEM_TYPE_LEVEL:
                // A level the front device range rejects leaves everything unchanged and returns
                // false.
                if (SurroundSettings.isValidSpeakerLevel(level, SpeakerType.SPEAKER_TYPE_FRONT_DEVICE)) {
                    if (storeLevel) {
                        saveSpeakerLevel(itemDeviceName, level, SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
                        sendLevelUpdate();
                    }
                    setMasterChannelLevel(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, level);
                    successful = true;
                }
                break;
        }
        return successful;
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Tells rows apart in the click handlers; header rows carry no tag.
     */
    enum ItemType {
        ITEM_TYPE_DISTANCE,
        ITEM_TYPE_LEVEL
    }

    /**
     * Row payload: the device full name for the master seekbar, null for the distance and level
     * summary rows.
     */
    private static class ListItemTag {
        private final String fullName;
        private final ItemType itemType;

        ListItemTag(String fullName, ItemType itemType) {
            this.fullName = fullName;
            this.itemType = itemType;
        }
    }

    /**
     * Redraws the list once after the delay and records that it ran, so updateLevelProgress knows
     * whether a clearing redraw is needed.
     */
    private class LevelProgressRunnable implements Runnable {
        boolean finished = false;

        boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            setItems(getItems());
            finished = true;
        }
    }

    /**
     * Per-device record of the last level sent and how many sends in a row were made for it.
     */
    private static class SpeakerLevelState {
        private final SpeakerType speakerType;
        private int level;
        private int count = 0;

        SpeakerLevelState(SpeakerType speakerType) {
            this.speakerType = speakerType;
        }

        void setLevel(int level) {
            this.level = level;
        }

        int getLevel() {
            return level;
        }

        SpeakerType getSpeakerType() {
            return speakerType;
        }

        void incrementCount() {
            count++;
        }

        void resetCount() {
            count = 0;
        }

        int getCount() {
            return count;
        }
    }

    /**
     * Passed to the header layout through setHeader; the public fields carry the header image and
     * touch listener for the layout binding.
     */
    public static class HeaderBinding {
        public final int imageResId;
        public final View.OnTouchListener touchListener;

        HeaderBinding(int imageResId, View.OnTouchListener touchListener) {
            this.imageResId = imageResId;
            this.touchListener = touchListener;
        }
    }
}
