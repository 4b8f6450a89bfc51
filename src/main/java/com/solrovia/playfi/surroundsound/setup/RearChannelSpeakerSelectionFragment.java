/*
 * Lists the available devices so the user can pick one for a single surround position (front, left
 * surround, right surround, or rear, which may be a receiver), and passes the choice on through
 * local broadcasts. The factory methods pack the position, setup type, devices already chosen and
 * distance into arguments, and onCreate reads them back into fields that every later method uses.
 * getItems builds one row per device and gives each one a status, and onEvent rebuilds the rows
 * when the network changes or new devices are found. A click goes to selectDevice, which runs an
 * ordered chain of checks and then shows a toast, opens a dialog or broadcasts an intent to the
 * next setup step. The header image and its transition are created in createContentView, animated
 * from onResume and reset in onPause.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.NetworkType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.ListItemRules;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.surroundsound.SurroundSetupBaseFragment;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment that lets the user select the speaker for one position of a surround sound setup.
 */
public class RearChannelSpeakerSelectionFragment extends SurroundSetupBaseFragment implements EventListener {

    private static final String TAG = "RearChannelSpeakerSelectionFragment";

    /**
     * The four lookup tables map each of the four mapped speaker positions to a string or drawable
     * resource; the helpers below fall back to them whenever the rear receiver case does not
     * apply.
     */
    private static Map<SpeakerType, Integer> speakerTypeTitles = new HashMap<>();
    private static Map<SpeakerType, Integer> speakerTypePrompts = new HashMap<>();
    private static Map<SpeakerType, Integer> speakerTypeBaseImages = new HashMap<>();
    private static Map<SpeakerType, Integer> speakerTypeSelectImages = new HashMap<>();

    static {
        speakerTypeTitles.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Set_As_Front);
        speakerTypeTitles.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Set_As_Left);
        speakerTypeTitles.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Set_As_Right);
        speakerTypeTitles.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.string.Set_As_Rear);

        speakerTypePrompts.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Select_The_Front_Speaker_From_The_List_Below);
        speakerTypePrompts.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Select_The_Left_Surround);
        speakerTypePrompts.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Select_The_Right_Surround);
        speakerTypePrompts.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.string.Select_The_Rear_Speaker);

        speakerTypeBaseImages.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.drawable.surround_sound_front_select_speaker_base_image);
        speakerTypeBaseImages.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.surround_sound_left_base_image);
        speakerTypeBaseImages.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.surround_sound_right_base_image);
        speakerTypeBaseImages.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.drawable.surround_sound_rear_base_image);

        speakerTypeSelectImages.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.drawable.surround_sound_front_select_speaker);
        speakerTypeSelectImages.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.surround_sound_left_select_speaker);
        speakerTypeSelectImages.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.surround_sound_right_select_speaker);
        speakerTypeSelectImages.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.drawable.surround_sound_rear_select_speaker);
    }

    /**
     * Every field from here to distance is filled only by onCreate from the fragment arguments, so
     * they keep their values when the fragment is recreated from its saved arguments.
     */
    private SetupType setupType;
    private SpeakerType deviceType;
    /**
     * Holds the devices already assigned to each position, and any slot can hold null;
     * findSpeakerTypeOfDevice and buildDistanceIntent compare candidates against these entries.
     */
    private Map<SpeakerType, DeviceGroup> devicesByType = new HashMap<>();
    private boolean rearReceiverDevice;
    private int rearDeviceCount;
    private String distance;
    private ListItemRules speakerListHelper;

    /**
     * Shared singletons fetched when the fragment is constructed; deviceController both supplies
     * the device lists and delivers the events handled in onEvent.
     */
    private final PlayFiController deviceController = PlayFiController.getInstance();
    private final UpdateManager updateManager = UpdateManager.getInstance();
    private final AppSession deviceFilter = AppSession.getInstance();

    /**
     * Used when the left and right surrounds are set separately: no rear device is passed, the
     * receiver flag is false and the rear count is fixed at 2.
     */
    public static RearChannelSpeakerSelectionFragment newInstance(SpeakerType deviceType, SetupType setupType, DeviceGroup frontDevice, DeviceGroup leftDevice, DeviceGroup rightDevice, String distance) {
        return newInstance(deviceType, setupType, frontDevice, leftDevice, rightDevice, null, false, distance, 2);
    }

    /**
     * Used for a single rear position: the left and right slots stay null, and rearDeviceCount
     * picks the receiver artwork when rearReceiverDevice is true.
     */
    public static RearChannelSpeakerSelectionFragment newInstance(SpeakerType deviceType, SetupType setupType, DeviceGroup frontDevice, DeviceGroup rearDevice, boolean rearReceiverDevice, String distance, int rearDeviceCount) {
        return newInstance(deviceType, setupType, frontDevice, null, null, rearDevice, rearReceiverDevice, distance, rearDeviceCount);
    }

    /**
     * Returns the overlay drawable for the header. A stereo rear position with a receiver picks
     * its art by count (1 gives the one-speaker receiver art, 2 the two-speaker art), and any
     * other count throws. Otherwise deviceType must be one of the four mapped keys, because
     * unboxing a missing map entry throws a NullPointerException.
     */
    private static int getSelectImageRes(SpeakerType deviceType, boolean rearReceiverDevice, int rearDeviceCount) {
        if (deviceType == SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE && rearReceiverDevice) {
            switch (rearDeviceCount) {
                case 1: {
                    return R.drawable.surround_sound_receiver_one_speaker_select_receiver;
                }
                case 2: {
                    return R.drawable.surround_sound_receiver_two_speaker_select_receiver_device;
                }
                default:
                    throw new UnsupportedOperationException("Unsupported rear devices ["+rearDeviceCount+"]");
            }
        } else {
            return speakerTypeSelectImages.get(deviceType);
        }
    }

    /**
     * Mirrors getSelectImageRes but returns the base layer, and it must accept the same counts
     * because both are called together in createContentView.
     */
    private static int getBaseImageRes(SpeakerType deviceType, boolean rearReceiverDevice, int rearDeviceCount) {
        if (deviceType == SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE && rearReceiverDevice) {
            switch (rearDeviceCount) {
                case 1: {
                    return R.drawable.surround_sound_receiver_one_speaker_select_receiver_base;
                }
                case 2: {
                    return R.drawable.surround_sound_receiver_two_speaker_select_receiver_base;
                }
                default:
                    throw new UnsupportedOperationException("Unsupported rear devices ["+rearDeviceCount+"]");
            }
        } else {
            return speakerTypeBaseImages.get(deviceType);
        }
    }

    /**
     * Unlike getSelectPromptRes, this checks only the receiver flag and ignores the position, so
     * while the fragment's rearReceiverDevice is true every tagged device is labelled
     * Set_As_Receiver, whatever position it is tagged with.
     */
    private static int getReceiverTitleOrSpeakerType(SpeakerType deviceType, boolean rearReceiverDevice) {
        if (rearReceiverDevice) {
            return R.string.Set_As_Receiver;
        } else {
            return speakerTypeTitles.get(deviceType);
        }
    }

    /**
     * The receiver prompt applies only to the stereo rear position with a receiver; every other
     * case uses the per-position prompt table.
     */
    private static int getSelectPromptRes(SpeakerType deviceType, boolean rearReceiverDevice) {
        if (rearReceiverDevice && deviceType == SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE) {
            return R.string.Select_The_Receiver;
        } else {
            return speakerTypePrompts.get(deviceType);
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel;
    }

    /**
     * Combines the themed back arrow with the icon for the current position. mutate() is called
     * before tinting so the tint stays on this drawable instance and does not reach other users of
     * the same resources.
     */
    @Override
    protected Drawable getHomeAsUpIndicator() {
        int deviceIconId = SurroundSettings.getSpeakerIcon(deviceType);

        Drawable combinedDrawable = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), deviceIconId).mutate();

        Resources resources = getResources();

        combinedDrawable = DrawableCompat.wrap(combinedDrawable);
        DrawableCompat.setTint(combinedDrawable, resources.getColor(R.color.modular_menu_icon_color));

        return combinedDrawable;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The broadcast manager must be set here, because every path out of selectDevice that
        // sends an intent relies on it.
        broadcastManager16 = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);

        // getItems asks this helper for the icon and status of each usable device, so it must
        // exist before the list is filled.
        speakerListHelper = new ListItemRules(context);

        View view = super.createContentView(context, container, savedInstanceState);

        // Either helper throws for a receiver setup whose rear count is not 1 or 2, which would
        // stop the view from being created.
        int baseImageResId = getBaseImageRes(deviceType, rearReceiverDevice, rearDeviceCount);
        int overlayImageResId = getSelectImageRes(deviceType, rearReceiverDevice, rearDeviceCount);

        View headerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rearchannel_list_header_layout, null);
        headerView.setOnTouchListener(new ConsumeTouchListener2(this));

        TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
        // setText receives a string resource id here, not literal text.
        headerText.setText(getSelectPromptRes(deviceType, rearReceiverDevice));

        headerImage = (ImageView) headerView.findViewById(R.id.header_image);
        headerImage.setImageDrawable(createHeaderDrawable(context, baseImageResId, overlayImageResId));

        // The header starts with a false tag, the same state onPause restores.
        headerImage.setTag(false);
        // The header is added as a list row, so clicks on it can arrive at onItemClick3 with no
        // ListItem2, which that method ignores.
        getListView().addHeaderView(headerView);

        return view;
    }

    /**
     * Package-visible so the blinking runnable can reach the header; both fields stay null until
     * createContentView has run.
     */
    ImageView headerImage;
    TransitionDrawable headerTransition;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager16;

    /**
     * Expects layer 1 of the drawable from SurroundSettings to be a TransitionDrawable, and the
     * cast fails if it is not. The transition is kept so onPause can reset it.
     */
    private LayerDrawable createHeaderDrawable(Context mContext, int baseImageResId, int overlayImageResId) {
        LayerDrawable layerDrawable = SurroundSettings.createLayerDrawable(mContext, baseImageResId, overlayImageResId, true);

        headerTransition = (TransitionDrawable) layerDrawable.getDrawable(1);

        return layerDrawable;
    }

    /**
     * Created with a reference to this fragment; it is posted on headerImage in onResume and
     * removed in onPause.
     */
    private Runnable headerRefreshRunnable = new BlinkRunnable(this);

    /**
     * Undoes onResume in reverse: it cancels the pending header runnable, puts the tag and
     * transition back to their start state and stops listening for controller events. It relies on
     * createContentView having set headerImage and headerTransition.
     */
    @Override
    public void onPause() {
        super.onPause();

        headerImage.removeCallbacks(headerRefreshRunnable);

        headerImage.setTag(false);
        headerTransition.resetTransition();

        deviceController.removeEventListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first header refresh runs one second after resume, and the listener is registered
        // only while the fragment is resumed.
        headerImage.postDelayed(headerRefreshRunnable, 1000);
        deviceController.addEventListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones written by the private newInstance. Missing device
        // entries come back as null and are stored as null values.
        Bundle args = getArguments();
        setupType = (SetupType) args.getSerializable("SetupType");
        deviceType = (SpeakerType) args.getSerializable("DeviceType");

        devicesByType.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, (DeviceGroup) args.getSerializable("FrontDevice"));
        devicesByType.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, (DeviceGroup) args.getSerializable("LeftDevice"));
        devicesByType.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, (DeviceGroup) args.getSerializable("RightDevice"));
        devicesByType.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, (DeviceGroup) args.getSerializable("RearDevice"));
        rearReceiverDevice = args.getBoolean("RearReceiverDevice");
        rearDeviceCount = args.getInt("RearDeviceCount");

        distance = args.getString("Distance");
    }

    /**
     * Builds one row per candidate device. The front position only offers devices that support
     * REAR_CHANNEL or still need an MCU update, while surround positions start from every device
     * and set surroundFlag, which later changes which statuses apply.
     */
    @Override
    protected List<ListItem2> getItems() {

        List<ListItem2> items = new ArrayList<>();
        Resources resources = getResources();

        List<DeviceGroup> receiverDeviceGroups = new ArrayList<>();
        boolean surroundFlag = false;
        switch (deviceType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                List<DeviceGroup> allPlayFiDevices = deviceController.getDevicesForSourceSorted(ChannelKind.PLAY_FI, SortOrder.ALPHABETICAL);
                for (DeviceGroup group:allPlayFiDevices) {
                    if (group.supportsFeature(ChannelKind.REAR_CHANNEL)) {
                        receiverDeviceGroups.add(group);
                    } else if (deviceFilter.isMcuUpdateNeeded(group, true)){
                        // Show MCU update devices, so user can update
                        receiverDeviceGroups.add(group);
                    } // else - just filter out unsupported devices
                }
                break;
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                surroundFlag = true;
                receiverDeviceGroups = deviceController.getDevicesForSourceSorted(ChannelKind.PLAY_FI, SortOrder.ALPHABETICAL);
                break;
        }

        // setup listview
        int deviceCount = 0;
        StringBuilder builderText = new StringBuilder();
        // These flags and builderText are created once per call and passed to every getIcon call.
        // This method never clears them, so each row reads whatever getIcon last wrote.
        AtomicBoolean countedItemFlag = new AtomicBoolean(false);
        AtomicBoolean builderTextFlag = new AtomicBoolean(false);
        AtomicBoolean audioCueClickableFlag = new AtomicBoolean(false);
        AtomicBoolean errorFlag = new AtomicBoolean(false);

        // Each device gets the first status that matches: stereo pair, removable surround speaker,
        // master speaker in a surround position, pending updates, a front candidate with an HA
        // device, and finally a usable device. Only the usable branch can skip a device.
        for (DeviceGroup device : receiverDeviceGroups) {
            String subtext = "";

            // Colours cycle through iconColorIds, and deviceCount only advances for rows getIcon
            // reports as counted. With four colours, the fifth counted device has deviceCount 4,
            // and 4 % 4 gives colour index 0 again.
            int colorIndex = deviceCount % ListItemRules.iconColorIds.size();

            int colorId = ListItemRules.iconColorIds.get(colorIndex);

            ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_AUDIO_CUE);

            String name = device.getGroupLabel();
            listItem.setData(device);

            boolean mcuUpdateRequired = deviceFilter.isMcuUpdateNeeded(device, true);
            boolean mandatoryUpdateRequired = false;
            boolean available = false;

            // MANDATORY_UPDATE and RECOVERY_UPDATE both count as mandatory, UPDATE counts as
            // available, and every other availability sets neither flag.
            UpdateAvailability2 availability = updateManager.getUpdateAvailability(device);
            switch (availability) {
                case MANDATORY_UPDATE:
                case RECOVERY_UPDATE:
                {
                    mandatoryUpdateRequired = true;
                    break;
                }
                case UPDATE:
                {
                    available = true;
                    break;
                }
                default:
                {
                    break;
                }
            }

            if (device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                listItem.setDimmed(true);
                listItem.setLabel(getString(R.string.Break_Stereo_Pair_To_Use_Here));
                listItem.setIcon(getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));

            } else if (SurroundSettings.isSurroundSpeaker(device) && isRemovable((SpeakerSetupConfig) device)) {
                listItem.setDimmed(true);
                listItem.setLabel(getString(R.string.Delete_Surround_Setup_To_Use));
                listItem.setIcon(getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));

            } else if (surroundFlag && AppSession.isMasterSpeaker(device)){
                listItem.setDimmed(true);
                listItem.setLabel(getString(R.string.Unsupported_Device));
                listItem.setIcon(getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));

            } else if (mcuUpdateRequired || available || mandatoryUpdateRequired) {

                boolean clickable = false;
                String label;
                int icon;

                // Example: a device that needs an MCU update and also has MANDATORY_UPDATE gives
                // updatesCount 2, so the plural reads for two required updates. If the same device
                // only had UPDATE in the front position, the count would be 1.
                if (mcuUpdateRequired) {
                    int updatesCount;

                    // Check what updates needed with this device, to give user an idea if it's just MCU, or MCU + fw
                    if (mandatoryUpdateRequired || (surroundFlag && available)) {
                        updatesCount = 2;
                    } else {
                        updatesCount = 1;
                    }

                    icon = R.drawable.modular_icon_speaker_update_mcu;
                    clickable = true;
                    label = resources.getQuantityString(R.plurals.Updates_Required, updatesCount, updatesCount);
                } else {
                    // Without an MCU update, a mandatory update, or any update in a surround
                    // position, is required and clickable. A plain update for the front position
                    // is only shown as available.
                    icon = R.drawable.modular_icon_speaker_update;
                    if (mandatoryUpdateRequired || (surroundFlag && available)) {
                        clickable = true;
                        label = resources.getQuantityString(R.plurals.Updates_Required, 1, 1);
                    } else {
                        label = resources.getQuantityString(R.plurals.Updates_Available, 1, 1);
                    }
                }

                // setDimmed takes the clickable value, and clickable rows get red text while the
                // others get black.
                listItem.setDimmed(clickable);
                listItem.setLabel(label);
                listItem.setIcon(getResources().getDrawable(icon));
                if (clickable) {
                    listItem.setExpanded(false, resources.getColor(android.R.color.holo_red_dark));
                } else {
                    listItem.setExpanded(false, resources.getColor(android.R.color.black));
                }
            } else if (!surroundFlag && device.hasAnyHaDevice()) {
                listItem.setDimmed(true);
                listItem.setLabel(getString(R.string.AndroidTV_In_MultiChannel_Not_Select_As_FrontTV_Title));
                listItem.setIcon(getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
            } else {
                // For surround positions, a device for which applySpeakerSetup returns false is
                // left out of the list entirely. If the call throws, the device stays in because
                // the default is true.
                if (surroundFlag) {
                    // Leave out devices that cannot be used as a rear device
                    boolean isDevicePresent = true;
                    try {
                        isDevicePresent = deviceController.applySpeakerSetup(device);
                    } catch (DeviceGroup.GroupException e) {
                        // keep the default
                    }
                    if (!isDevicePresent) {
                        Logger.verbose(TAG, "Device ["+device.getGroupLabel()+"] can't be a rear device");
                        // Skipping here happens before the colour counter moves, so left-out
                        // devices do not use up a colour.
                        continue;
                    }
                }

                Drawable audioCueId = speakerListHelper.getIcon(device, colorId, countedItemFlag, builderTextFlag, builderText, audioCueClickableFlag, errorFlag);
                listItem.setIcon(audioCueId);
                if (countedItemFlag.get()) {
                    deviceCount++;
                }

                // The clickable flag from getIcon controls three things: the dimmed state, whether
                // there is any text colour (red when errorFlag is set, black otherwise), and
                // whether the audio cue is hidden.
                listItem.setDimmed(audioCueClickableFlag.get());
                // -666 marks that no text color is set
                int textColor = -666;

                if (audioCueClickableFlag.get()) {
                    if (errorFlag.get()) {
                        textColor = resources.getColor(android.R.color.holo_red_dark);
                    } else {
                        textColor = resources.getColor(android.R.color.black);
                    }
                }

                boolean hideAudioCue = false;
                if (!audioCueClickableFlag.get()) {
                    hideAudioCue = true;
                }

                listItem.setExpanded(hideAudioCue, textColor);


                // When getIcon marks builderText as a label it replaces the row label. Otherwise
                // non-empty text is added to the title in parentheses, so a device named Kitchen
                // with text xyz gets the title "Kitchen (xyz)".
                if (builderTextFlag.get()) {
                    listItem.setLabel(builderText.toString());
                } else if (builderText.length() > 0) {
                    subtext = " (" + builderText + ")";
                }

                name += subtext;
                // A device already assigned to one of the positions is labelled with that
                // position's title, unless getIcon already supplied a label.
                if (!builderTextFlag.get()) {
                    SpeakerType deviceTagged = findSpeakerTypeOfDevice(device);
                    if (deviceTagged != null) {
                        listItem.setLabel(getString(RearChannelSpeakerSelectionFragment.getReceiverTitleOrSpeakerType(deviceTagged, rearReceiverDevice)));
                    }
                }
            }

            listItem.setTitle(name);
            listItem.setVisible(true);
            items.add(listItem);
        }

        return items;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        if (listItem != null) {
            selectDevice((DeviceGroup)listItem.getData(), true);
        }
    }

    private boolean isWirelessDevice(DeviceGroup deviceGroup) {
        // Only the first entry the map iterator returns is checked, and an empty map would make
        // next() throw.
        return deviceGroup.getDeviceInfoMap().entrySet().iterator().next().getValue() == NetworkType.WIRELESS_2_4_G;
    }

    private boolean isStereoReceiverSetup() {
        // True only for the stereo rear position with a receiver and more than one rear device,
        // for example rearDeviceCount 2. In that case selectDevice first starts a left speaker
        // check instead of the normal setup step.
        return deviceType == SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE && rearReceiverDevice && rearDeviceCount > 1;
    }

    /**
     * Wraps a distance intent for the left surround, with the proceed flag false, inside a
     * check-left-speaker broadcast, so the receiver of that broadcast can send the nested intent
     * after the check.
     */
    private void launchLeftSpeakerCheck(DeviceGroup deviceGroup) {
        Intent checkLeftSpeakerStep = buildDistanceIntent(deviceGroup, SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, false);

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.check_left_speaker_fragment");
        intent.putExtra("com.solrovia.playfi.surround_sound.device_serializable_arg", deviceGroup);
        intent.putExtra("com.solrovia.playfi.surround_sound.distance_launch_intent_arg", checkLeftSpeakerStep);

        broadcastManager16.sendBroadcast(intent);
    }

    private void sendSetupIntent(DeviceGroup deviceGroup, SpeakerType targetDeviceType) {
        Intent intent = buildDistanceIntent(deviceGroup, targetDeviceType, true);

        broadcastManager16.sendBroadcast(intent);
    }

    /**
     * The existing distance is passed on only when the chosen device is the one already stored for
     * this fragment's position; any other device starts with a null distance. The extra keys must
     * match those the distance step reads.
     */
    private Intent buildDistanceIntent(DeviceGroup deviceGroup, SpeakerType targetDeviceType, boolean isSetupIntent) {
        Intent intent = new Intent();

        String originalDistance = null;
        if (deviceGroup.equals(devicesByType.get(deviceType))) {
            originalDistance = distance;
        }

        intent.setAction("com.solrovia.playfi.surround_sound.select_distance_setup_fragment");
        intent.putExtra("com.solrovia.playfi.surround_sound.device_serializable_arg", deviceGroup);
        intent.putExtra("com.solrovia.playfi.surround_sound.distance_string_arg", originalDistance);
        intent.putExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg", deviceType);
        intent.putExtra("com.solrovia.playfi.surround_sound.display_device_type_serializable_arg", targetDeviceType);
        intent.putExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg", setupType);

        // True for a direct setup request and false when the intent is nested inside the left
        // speaker check.
        intent.putExtra("RearProceedToSetupPreview", isSetupIntent);
        intent.putExtra("com.solrovia.playfi.surround_sound.distance_fragment_tag_string_arg", "SurroundSoundSelectDistanceFragment");

        return intent;
    }

    @Override
    protected boolean onItemFocusChanged(ListItem2 listItem, int position) {
        DeviceGroup speaker = (DeviceGroup) listItem.getData();

        if (speaker != null) {
            final UpdateAvailability2 updateAvailability = updateManager.getUpdateAvailability(speaker);

            if (updateAvailability != UpdateAvailability2.MANDATORY_UPDATE
                    && updateAvailability != UpdateAvailability2.NO_LONGER_SUPPORTED
                    && updateAvailability != UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY
                    && updateAvailability != UpdateAvailability2.RECOVERY_UPDATE) {
                new SpeakerCommandTask(speaker).execute(new Void[0]);
            } else {
                Logger.error(TAG, "audio cue clicked for MANDATORY_UPDATE device!");
            }
        }
        return true;
    }

    /*
     * return the SpeakerType tagged to the parameter of the device
    */
    private SpeakerType findSpeakerTypeOfDevice(DeviceGroup device) {
        SpeakerType mapType = null;
        // Returns the first matching position in HashMap iteration order, or null when the device
        // is not assigned. If one device were stored under two positions, which one is returned
        // would depend on that order.
        for (Map.Entry<SpeakerType, DeviceGroup> entry : devicesByType.entrySet()) {
            if (device.equals(entry.getValue())) {
                mapType = entry.getKey();
                break;
            }
        }

        return mapType;
    }

    /**
     * Removable means the controller reports the device as not busy. An exception counts as not
     * busy, so the device is then treated as removable.
     */
    private boolean isRemovable(SpeakerSetupConfig setupConfig) {
        boolean isNetworkEntry = false;
        try {
            isNetworkEntry = deviceController.isDeviceBusy(setupConfig);
        } catch (DeviceGroup.GroupException e) {
            // keep the default
        }

        return !isNetworkEntry;
    }

    /**
     * Checks run in a fixed order and the first match wins. Stereo pairs, master speakers in
     * surround positions, devices reported by isSpeakerDevice, existing surround speakers and
     * devices being updated only get a toast. Pending MCU updates, mandatory updates (or any
     * update in a surround position) and HA devices each open a dialog. Only a free device reaches
     * the broadcast step.
     */
    private void selectDevice(DeviceGroup deviceGroup, boolean setup) {
        boolean isSurroundSpeaker = false;
        switch (deviceType) {
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                isSurroundSpeaker = true;
                break;
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
                isSurroundSpeaker = true;
                break;
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                isSurroundSpeaker = true;
                break;
        }

        if(deviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
            Toast.makeText(getThemedContext(), R.string.Break_Stereo_Pair_To_Use_Here, Toast.LENGTH_SHORT).show();
            return;
        } else if (isSurroundSpeaker && AppSession.isMasterSpeaker(deviceGroup)) {
            // These devices do not support surround
            Toast.makeText(getThemedContext(), R.string.Device_Is_Not_Powerful_Surround_Speaker, Toast.LENGTH_SHORT).show();
            return;
        } else if (SurroundSettings.isSpeakerDevice(deviceGroup, deviceController)) {
            Toast.makeText(getThemedContext(), R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
            return;
        } else if (SurroundSettings.isSurroundSpeaker(deviceGroup)) {
            // A removable surround speaker can be freed by deleting its setup, while a busy one
            // reports that a setting change is in progress.
            if (isRemovable((SpeakerSetupConfig) deviceGroup)){
                Toast.makeText(getThemedContext(), R.string.Delete_Surround_Setup_To_Use, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getThemedContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (deviceController.isUpdateInProgressForDevice(deviceGroup)) {
            Toast.makeText(getThemedContext(), R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
            return;
        } else if (deviceFilter.isMcuUpdateNeeded(deviceGroup, true)) {
            // Device needs an MCU update before it can be used
            showDialogForType(SurroundSettings.SetupDialog.MCU_UPDATE_DIALOG, deviceGroup);
        } else if (AppSession.requiresMandatoryUpdate(deviceGroup) || (isSurroundSpeaker && updateManager.getUpdateAvailability(deviceGroup) != UpdateAvailability2.NO_UPDATE)) {
            showDialogForType(SurroundSettings.SetupDialog.MANDATORY_CAPRICA_UPDATE_DIALOG, deviceGroup);
        } else if (deviceGroup.hasAnyHaDevice()) {
            showDialogForType(SurroundSettings.SetupDialog.ANDROID_TV_MULTI_CHANNEL_NOT_SELECT_AS_FRONT_DIALOG, deviceGroup);
        } else {
            // An exception from isDeviceBusy leaves the device treated as free.
            boolean isDeviceFree = true;
            try {
                isDeviceFree = !deviceController.isDeviceBusy(deviceGroup);
            } catch (DeviceGroup.GroupException e) {
                // keep the default
            }
            if (isDeviceFree) {
                boolean proceed = true;
                // When setup is true in the front position, a 2.4 GHz wireless device that is not
                // already the stored front device needs confirmation first. The warning dialog
                // leads to onConnected24GhzAccepted, which calls back in with setup false so this
                // check is skipped.
                if (setup && !isSurroundSpeaker && isWirelessDevice(deviceGroup)) {
                    DeviceGroup frontDevice = devicesByType.get(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
                    if (frontDevice == null || !frontDevice.equals(deviceGroup)) {
                        proceed = false;
                    }
                }

                if (proceed) {
                    if (isStereoReceiverSetup()) {
                        launchLeftSpeakerCheck(deviceGroup);
                    } else {
                        sendSetupIntent(deviceGroup, deviceType);
                    }
                } else {
                    showDialogForType(SurroundSettings.SetupDialog.MASTER_CONNECTED_24_WARNING_DIALOG, deviceGroup);
                }
            } else {
                // The device label is inserted into the formatted message with String.format.
                Toast.makeText(getThemedContext(), String.format(getString(R.string.Device_Being_Setup), deviceGroup.getGroupLabel()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onConnected24GhzAccepted(DeviceGroup deviceGroup) {
        // Repeats the full selection chain, but with setup false so the 2.4 GHz warning is not
        // shown again.
        selectDevice(deviceGroup, false);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        if (rearReceiverDevice && deviceType == SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE) {
            return getString(R.string.Receiver);
        } else {
            return getString(SurroundSettings.getSpeakerTypeName(deviceType));
        }
    }

    /**
     * Every factory method ends here, and the argument keys written below are the same keys
     * onCreate reads.
     */
    private static RearChannelSpeakerSelectionFragment newInstance(SpeakerType deviceType, SetupType setupType, DeviceGroup frontDevice, DeviceGroup leftDevice, DeviceGroup rightDevice, DeviceGroup rearDevice, boolean rearReceiverDevice, String distance, int rearDeviceCount ) {
        RearChannelSpeakerSelectionFragment newInstance = new RearChannelSpeakerSelectionFragment();
        Bundle args = new Bundle();


        args.putSerializable("SetupType", setupType);
        args.putSerializable("DeviceType", deviceType);

        args.putSerializable("FrontDevice", frontDevice);
        args.putSerializable("LeftDevice", leftDevice);
        args.putSerializable("RightDevice", rightDevice);
        args.putSerializable("RearDevice", rearDevice);
        args.putBoolean("RearReceiverDevice", rearReceiverDevice);
        args.putInt("RearDeviceCount", rearDeviceCount);

        args.putString("Distance", distance);

        newInstance.setArguments(args);

        return newInstance;
    }

    @Override
    public void onEvent(ControllerEvent event, String message, ZoneId id) {
        // Events that arrive while the fragment is not resumed are ignored. The listener is also
        // only registered between onResume and onPause.
        if (!isResumed()) {
            return;
        }

        switch (event) {
            case NETWORK_HAS_CHANGED:
            case FOUND_DEVICES:
                // Builds a new row list from the controller's current devices and replaces the old
                // one, so the status of every row is worked out again.
                setItems(getItems());
                break;
            default:
                break;
        }
    }
}
