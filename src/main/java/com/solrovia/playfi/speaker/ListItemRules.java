package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceType2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SourceType;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility class that encapsulates the logic for determining what custom icons and statuses should be shown for
 * various list item views.  The logic in this class is built around "rules", which are conditional checks used to
 * determine which icon and/or status message to display for a given view.  For example, there are rules that can
 * determine if a speaker is in a stereo pair, or if a speaker has a particular update.
 * The active rules are processed in a logical order, which is hardcoded in this class.
 */
public class ListItemRules {

    /**
     * Declaration order here does not affect evaluation. The order of the checks in resolveStatus
     * and resolveBaseIcon does.
     */
    public enum SpeakerRuleType {
        LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE,
        LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE,
        LIST_ITEM_MCU_UPDATE_RULE,
        LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE,
        LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE,
        LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE,
        LIST_ITEM_SPOTIFY_RULE,
        LIST_ITEM_BLUETOOTH_RULE,
        LIST_ITEM_PAIRED_RULE,
        LIST_ITEM_LINKED_RULE,
        LIST_ITEM_LINE_IN_RULE,
        LIST_ITEM_EXTERNAL_SOURCE_RULE,
        LIST_ITEM_NAME_BASED_RULE,
        LIST_ITEM_STEREO_RULE,
        LIST_ITEM_STEREO_MISSING_SPEAKER_RULE,
        LIST_ITEM_DEFAULT_RULE,
        LIST_ITEM_REAR_CHANNEL_RULE,
        LIST_ITEM_IN_UPDATE_RULE,
        LIST_ITEM_TV_MULTIROOM_RULE,
    }

    /**
     * This list is filled only by the static block and is exposed read-only as iconColorIds.
     */
    private static final List<Integer> iconColorResIds = new ArrayList<>();

    private final String bathroomName;
    private final String bedroomName;
    private final String diningRoomName;
    private final String entryHallName;
    private final String familyRoomName;
    private final String garageName;
    private final String gardenName;
    private final String guestRoomName;
    private final String hallwayName;
    private final String kitchenName;
    private final String libraryName;
    private final String livingRoomName;
    private final String masterBedroomName;
    private final String nurseryName;
    private final String officeName;
    private final String patioName;
    private final String poolName;
    private final String porchName;
    private final String portableName;

    private final PlayFiController speakerManager;
    private final AppSession speakerUtils;
    private final Context context;

    /**
     * Room names are read once, in the locale current at construction. A later locale change is
     * not seen by this instance.
     */
    public ListItemRules(Context context) {
        Resources res = context.getResources();

        bathroomName = res.getString(R.string.Rename_Default_Bathroom);
        bedroomName = res.getString(R.string.Rename_Default_Bedroom);
        diningRoomName = res.getString(R.string.Rename_Default_Dining_Room);
        entryHallName = res.getString(R.string.Rename_Default_Entry_Hall);
        familyRoomName = res.getString(R.string.Rename_Default_Family_Room);
        garageName = res.getString(R.string.Rename_Default_Garage);
        gardenName = res.getString(R.string.Rename_Default_Garden);
        guestRoomName = res.getString(R.string.Rename_Default_Guest_Room);
        hallwayName = res.getString(R.string.Rename_Default_Hallway);
        kitchenName = res.getString(R.string.Rename_Default_Kitchen);
        libraryName = res.getString(R.string.Rename_Default_Library);
        livingRoomName = res.getString(R.string.Rename_Default_Living_Room);
        masterBedroomName = res.getString(R.string.Rename_Default_Master_Bedroom);
        nurseryName = res.getString(R.string.Rename_Default_Nursery);
        officeName = res.getString(R.string.Rename_Default_Office);
        patioName = res.getString(R.string.Rename_Default_Patio);
        poolName = res.getString(R.string.Rename_Default_Pool);
        porchName = res.getString(R.string.Rename_Default_Porch);
        portableName = res.getString(R.string.Rename_Default_Portable);

        this.speakerManager = PlayFiController.getInstance();
        this.context = context;
        this.speakerUtils = AppSession.getInstance();
    }

    /**
     * Resolve the icon for a particular group based on its status and the currently-enabled rules.
     *
     * @param deviceGroup The group to resolve the icon for.
     * @param resolvedSourceType The state of the group.
     * @param tintOut Set to true if the icon should be tinted by the containing view, or false otherwise.
     * @param hasMissingSpeakerOut Set to true if a status message should be shown (e.g. one side of a stereo
     *                             pair is missing).
     * @param statusMessageText The status message text to show (e.g. "Update Required").
     * @param shouldHighlightOut Set to true if the receiving views should be given a special highlight.  For example,
     *                           if a view has a "Setting Change in Progress" message.
     * @param dimIconOut Set to true if the icon should be "dimmed" because the speaker is not able to be interacted
     *                   with.  For example, if the mini jack is plugged in or an update is required.
     * @param speakerRules A map of which rules should be enabled or disabled.  If a rule is enabled then the rule
     *                     logic will be run, else the rule will be skipped.
     *
     * @return A resource ID of the icon to show.  Or -1 if nothing should be set.
     */
    private int resolveStatus(DeviceGroup deviceGroup, SourceType resolvedSourceType,
                              AtomicBoolean tintOut, AtomicBoolean hasMissingSpeakerOut, StringBuilder statusMessageText,
                              AtomicBoolean shouldHighlightOut, AtomicBoolean dimIconOut,
                              Map<SpeakerRuleType, Boolean> speakerRules) {
        // The order of the steps below sets the priority. AUX blocking comes first, then MCU or
        // optional updates, no longer supported, surround disband or mandatory update, the
        // in-update override, the source type, and finally the base icon. The receiver and stereo
        // steps at the end only add a message when none was reported yet.
        Resources res = context.getResources();

        boolean hasIconSubstituted = false;
        boolean tint = false;
        boolean hasMissingSpeaker = false;
        boolean shouldHighlight = false;
        String msg = "";
        // -1 means no icon chosen yet. Each later stage tests for it to decide whether to run.
        int icon = -1;
        boolean willBeOrphaned = false;

        // AUX Solrovia Rule - AUX in Solrovia Speaker:
        if (speakerRules.get(SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE) &&
                AppSession.isStandaloneSpeaker(deviceGroup)) {
            msg = res.getString(R.string.Unplug_mini_jack_to_use);
            icon = R.drawable.modular_icon_speaker_in_use_blocking;
            // Dims the icon, and through hasIconSubstituted blocks all of the update rules below.
            willBeOrphaned = true;
            hasIconSubstituted = true;
            hasMissingSpeaker = true;
            shouldHighlight = true;
        }

        // Caprica No Longer Supported Rule:
        boolean requiresUpdate = speakerRules.get(SpeakerRuleType.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE) &&
                AppSession.isNoLongerSupported(deviceGroup);

        // Caprica Mandatory Update Rule:
        boolean mandatoryUpdateRuleEnabled = speakerRules.get(SpeakerRuleType.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE);
        boolean requiresMandatoryUpdate = mandatoryUpdateRuleEnabled &&
                AppSession.requiresMandatoryUpdate(deviceGroup);

        // An AUX-blocked speaker skips all update rules. requiresUpdate and
        // requiresMandatoryUpdate are still computed above, but they are only used when no earlier
        // rule substituted an icon.
        if (!hasIconSubstituted) {

            // MCU Update Rule:
            boolean hasMcuUpdateAvailable = speakerRules.get(SpeakerRuleType.LIST_ITEM_MCU_UPDATE_RULE) &&
                    speakerUtils.isMcuUpdateNeeded(deviceGroup);

            // Caprica Optional Update Rule:
            boolean hasOptionalUpdate = speakerRules.get(SpeakerRuleType.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE) &&
                    UpdateManager.getInstance().getUpdateAvailability(deviceGroup) == UpdateAvailability2.UPDATE;
            if (hasMcuUpdateAvailable) {
                int numUpdatesToShow = 1;
                final int pluralsId;

                // An MCU update combined with a required firmware update is reported as one plural
                // message with a count of 2. For example, MCU plus mandatory gives the "2 updates
                // required" form and dims the speaker, while MCU plus optional gives the "2
                // updates available" form without dimming.
                if (requiresUpdate || requiresMandatoryUpdate) {
                    numUpdatesToShow = 2;
                    pluralsId = R.plurals.Updates_Required;

                    willBeOrphaned = true;
                    shouldHighlight = true;
                } else if (hasOptionalUpdate) {
                    numUpdatesToShow = 2;
                    pluralsId = R.plurals.Updates_Available;
                } else {
                    pluralsId = R.plurals.Updates_Available;
                }

                // The first count selects the plural form, and the same number fills the format
                // argument.
                msg = res.getQuantityString(pluralsId, numUpdatesToShow, numUpdatesToShow);
                icon = R.drawable.modular_icon_speaker_update_mcu;
                hasIconSubstituted = true;
                hasMissingSpeaker = true;
            } else if (hasOptionalUpdate) {
                // An optional update on its own gives the "1 update available" form with the plain
                // update icon. The speaker is neither dimmed nor highlighted.
                int numUpdatesToShow = 1;
                msg = res.getQuantityString(R.plurals.Updates_Available, numUpdatesToShow, numUpdatesToShow);
                icon = R.drawable.modular_icon_speaker_update;
                hasIconSubstituted = true;
                hasMissingSpeaker = true;
            }
        }
        // A required update is reported here only when no MCU update was found, because that case
        // was already folded into the count of 2 above.
        if (!hasIconSubstituted && requiresUpdate) {
            int numUpdatesToShow = 1;
            msg = res.getQuantityString(R.plurals.Updates_Required, numUpdatesToShow, numUpdatesToShow);
            icon = R.drawable.modular_icon_speaker_update;
            hasIconSubstituted = true;
            willBeOrphaned = true;
            hasMissingSpeaker = true;
            shouldHighlight = true;
        }

        // This block is gated on the mandatory rule being enabled, not on a mandatory update being
        // needed. A group in a surround set gets the disband message ahead of the "update
        // required" message. Both messages share the icon, dim and highlight set at the end of the
        // block.
        if (!hasIconSubstituted && mandatoryUpdateRuleEnabled) {
            // A speaker in a surround group has to be disbanded before it can be updated, otherwise show that an
            // update is required.
            final boolean disbandRequired = AppSession.isInSurroundGroup(deviceGroup);
            if (disbandRequired) {
                msg = res.getString(R.string.Disband_Surround_To_Update);
                hasIconSubstituted = true;
            }
            if (!hasIconSubstituted && requiresMandatoryUpdate) {
                int numUpdatesToShow = 1;
                msg = res.getQuantityString(R.plurals.Updates_Required, numUpdatesToShow, numUpdatesToShow);
                hasIconSubstituted = true;
            }
            if (hasIconSubstituted) {
                icon = R.drawable.modular_icon_speaker_update;
                willBeOrphaned = true;
                hasMissingSpeaker = true;
                shouldHighlight = true;
            }
        }

        // An in-progress update replaces any update or AUX status picked above. It also clears the
        // dim flag, so a speaker being updated is highlighted but not dimmed. When no icon was
        // picked yet, the IN_UPDATE case of the switch below gives the same result.
        if (!(icon == -1) && resolvedSourceType == SourceType.IN_UPDATE &&
                speakerRules.get(SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE)) {
            msg = res.getString(R.string.Update_In_Progress);
            icon = R.drawable.modular_icon_speaker_update_in_progress;
            hasMissingSpeaker = true;
            shouldHighlight = true;
            willBeOrphaned = false;
        }

        // The source type decides the icon only when no AUX or update rule chose one. Source types
        // without a case fall through to the base icon.
        if (icon == -1) {
            switch (resolvedSourceType) {
                case SPOTIFY:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_SPOTIFY_RULE)) {
                        msg = res.getString(R.string.In_Use_By_Spotify);
                        icon = R.drawable.modular_icon_speaker_in_use_available;
                        hasMissingSpeaker = true;
                    }
                    break;
                case BLUETOOTH:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_BLUETOOTH_RULE)) {
                        icon = R.drawable.modular_icon_speaker_in_use_bluetooth;
                    }
                    break;
                case PAIRED:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_PAIRED_RULE)) {
                        icon = R.drawable.modular_icon_speaker_in_use_available;
                    }
                    break;
                case LINKED:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_LINKED_RULE)) {
                        icon = R.drawable.modular_icon_speaker_in_use_available;
                    }
                    break;
                case LINE_IN_ACTIVE:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_LINE_IN_RULE)) {
                        icon = R.drawable.modular_icon_speaker_in_use_line_in;
                    }
                    break;
                // Line-in paired shares the line-in rule with line-in active, but it also shows a
                // highlighted "setting change" message.
                case LINE_IN_PAIRED:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_LINE_IN_RULE)) {
                        msg = res.getString(R.string.Setting_Change_In_Progress);
                        icon = R.drawable.modular_icon_speaker_in_use_line_in;
                        hasMissingSpeaker = true;
                        shouldHighlight = true;
                    }
                    break;
                // Only a message is set here. icon stays -1, so the base-icon rules below still
                // choose the icon.
                case EXTERNAL_SOURCE:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_EXTERNAL_SOURCE_RULE)) {
                        msg = resolvedSourceType.getLabel();
                    }
                    break;
                // The rear channel icon is the only one in this switch that is tinted.
                case REAR_CHANNEL_ACTIVE:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE)) {
                        msg = resolvedSourceType.getLabel();
                        icon = R.drawable.modular_icon_surround_sound;
                        tint = true;
                    }
                    break;
                case REAR_CHANNEL_PAIRED:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_REAR_CHANNEL_RULE)) {
                        msg = res.getString(R.string.Setting_Change_In_Progress);
                        icon = R.drawable.modular_icon_surround_sound;
                        hasMissingSpeaker = true;
                        shouldHighlight = true;
                    }
                    break;
                case TV_MULTIROOM_ACTIVE:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_TV_MULTIROOM_RULE)) {
                        msg = resolvedSourceType.getLabel();
                        icon = R.drawable.modular_icon_tv_multiroom;
                    }
                    break;
                case IN_UPDATE:
                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_IN_UPDATE_RULE)) {
                        msg = res.getString(R.string.Update_In_Progress);
                        icon = R.drawable.modular_icon_speaker_update_in_progress;
                        hasMissingSpeaker = true;
                        shouldHighlight = true;
                    }
                    break;
            }
        }

        // The base-icon results replace tint and hasMissingSpeaker. msg is replaced only when a
        // side of a stereo pair is missing, so a message set by the switch, such as the external
        // source name, is kept otherwise.
        if (icon == -1) {
            AtomicBoolean localTint = new AtomicBoolean(false);
            AtomicBoolean localHasMissingSpeaker = new AtomicBoolean(false);
            StringBuilder nameIconMsg = new StringBuilder();
            icon = resolveBaseIcon(deviceGroup, localTint, localHasMissingSpeaker, nameIconMsg,
                    speakerRules);
            tint = localTint.get();
            hasMissingSpeaker = localHasMissingSpeaker.get();
            if (hasMissingSpeaker) {
                msg = nameIconMsg.toString();
            }
        }

        // AUX Solrovia receiver rule - prompt to connect the line out.
        if (speakerRules.get(SpeakerRuleType.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE) && !hasMissingSpeaker &&
                !resolvedSourceType.isActive()) {
            // The line-out prompt is shown only when no earlier step reported a status and the
            // source is not in use. It also clears tint.
            if (deviceGroup.getSpeakerRole() == DeviceType2.RECEIVER) {
                msg = res.getString(R.string.Connect_line_out);
                tint = false;
                hasMissingSpeaker = true;
            }
        }

        // This reaches groups whose icon came from the source-type switch, such as a paired
        // source. The message is added without changing the icon. The base-icon path already
        // reports a missing side itself, and hasMissingSpeaker then keeps this block from running.
        if (!hasMissingSpeaker && speakerRules.get(SpeakerRuleType.LIST_ITEM_STEREO_RULE)) {
            if (speakerRules.get(SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE)) {
                List<String> uuids = deviceGroup.getDeviceNames();

                // A group that reports exactly one device id has only one side present. Channels
                // other than left or right produce no message.
                if (uuids.size() == 1) {
                    String presentUuid = uuids.get(0);
                    switch (deviceGroup.getDeviceModeByName(presentUuid)) {
                        case STEREO_LEFT:
                            msg = res.getString(R.string.Missing_Right);
                            hasMissingSpeaker = true;
                            break;
                        case STEREO_RIGHT:
                            msg = res.getString(R.string.Missing_Left);
                            hasMissingSpeaker = true;
                            break;
                    }
                }
            }
        }

        // Each out parameter is optional: null skips it. statusMessageText is appended to, never
        // cleared here.
        if (tintOut != null) {
            tintOut.set(tint);
        }
        if (hasMissingSpeakerOut != null) {
            hasMissingSpeakerOut.set(hasMissingSpeaker);
        }
        if (shouldHighlightOut != null) {
            shouldHighlightOut.set(shouldHighlight);
        }
        if (dimIconOut != null) {
            dimIconOut.set(willBeOrphaned);
        }
        if (statusMessageText != null) {
            statusMessageText.append(msg);
        }

        return icon;
    }

    /**
     * The first match in this order wins, and matching is a case-sensitive substring test against
     * the localized room names. A name containing both the kitchen and the office strings gets the
     * kitchen icon. A null name or no match returns -1.
     */
    public int getNameBasedIcon(final DeviceGroup deviceGroup) {
        String name = deviceGroup.getGroupLabel();

        if (name != null) {
            if (name.contains(bathroomName)) {
                return R.drawable.modular_icon_speaker_bathroom;
            } else if (name.contains(masterBedroomName)) {
                // Needs to be above bedroom case logic (otherwise that will match "Master Bedroom").
                return R.drawable.modular_icon_speaker_master_bedroom;
            } else if (name.contains(bedroomName)) {
                return R.drawable.modular_icon_speaker_bedroom;
            } else if (name.contains(kitchenName)) {
                return R.drawable.modular_icon_speaker_kitchen;
            } else if (name.contains(livingRoomName)) {
                return R.drawable.modular_icon_speaker_living_room;
            } else if (name.contains(officeName)) {
                return R.drawable.modular_icon_speaker_office;
            } else if (name.contains(diningRoomName)) {
                return R.drawable.modular_icon_speaker_dining_room;
            } else if (name.contains(entryHallName)) {
                return R.drawable.modular_icon_speaker_entry_hall;
            } else if (name.contains(familyRoomName)) {
                return R.drawable.modular_icon_speaker_family_room;
            } else if (name.contains(garageName)) {
                return R.drawable.modular_icon_speaker_garage;
            } else if (name.contains(gardenName)) {
                return R.drawable.modular_icon_speaker_garden;
            } else if (name.contains(guestRoomName)) {
                return R.drawable.modular_icon_speaker_guest_room;
            } else if (name.contains(hallwayName)) {
                return R.drawable.modular_icon_speaker_hallway;
            } else if (name.contains(libraryName)) {
                return R.drawable.modular_icon_speaker_library;
            } else if (name.contains(nurseryName)) {
                return R.drawable.modular_icon_speaker_nursery;
            } else if (name.contains(patioName)) {
                return R.drawable.modular_icon_speaker_patio;
            } else if (name.contains(poolName)) {
                return R.drawable.modular_icon_speaker_pool;
            } else if (name.contains(porchName)) {
                return R.drawable.modular_icon_speaker_porch;
            } else if (name.contains(portableName)) {
                return R.drawable.modular_icon_speaker_portable;
            }
        }

        return -1;
    }

    /**
     * Resolve the base icon for the specified group from the default, name-based and stereo rules.
     *
     * @param deviceGroup The group to resolve the icon for.
     * @param tintOut Set to true if the icon should be tinted by the containing view, or false otherwise.
     * @param hasMissingSpeakerOut Set to true if icons should display "missing speaker" (e.g. one side of a stereo
     *                             pair is missing).
     * @param statusMessageText The status message text to show (e.g. which side of a stereo pair is missing).
     * @param speakerRules A map of which rules should be enabled or disabled.  If a rule is enabled then the rule
     *                     logic will be run, else the rule will be skipped.
     *
     * @return A resource ID to use as the icon for the specified group (or -1 if none of the enabled rules matched
     * the device state).
     */
    private int resolveBaseIcon(DeviceGroup deviceGroup, AtomicBoolean tintOut,
                                AtomicBoolean hasMissingSpeakerOut, StringBuilder statusMessageText,
                                Map<SpeakerRuleType, Boolean> speakerRules) {
        // Later rules overwrite earlier ones: default, then name-based, then stereo. A stereo pair
        // named after a room therefore gets the stereo pair icon.
        Resources res = context.getResources();

        boolean tint = false;
        boolean hasMissingSpeaker = false;
        String msg = "";
        int icon = -1;

        // Default Rule:
        if (speakerRules.get(SpeakerRuleType.LIST_ITEM_DEFAULT_RULE)) {
            // The default rule gives every group a tinted icon, and later rules may replace it.
            if (deviceGroup.isTv()) {
                icon = getTvIcon();
                tint = true;
            } else {
                icon = getCustomNameIcon();
                tint = true;
            }
        }

        // Default Name-based Rule:
        if (speakerRules.get(SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE)) {
            int nameIcon = getNameBasedIcon(deviceGroup);
            // A -1 result keeps the icon from the default rule.
            if (nameIcon != -1) {
                icon = nameIcon;
                tint = true;
            }
        }

        // Stereo Rule:
        if (speakerRules.get(SpeakerRuleType.LIST_ITEM_STEREO_RULE)) {

            // Only stereo-paired groups are handled. Every other group type keeps the icon chosen
            // above.
            switch (deviceGroup.getType()) {
                case STEREO_PAIRED_DEVICES:
                    icon = R.drawable.modular_icon_speaker_stereo_pair;
                    tint = true;

                    if (speakerRules.get(SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE)) {
                        List<String> uuids = deviceGroup.getDeviceNames();
                        String presentUuid;

                        // When one side of the pair is absent, the icon for the missing side
                        // replaces the pair icon and tint is cleared.
                        if (uuids.size() == 1) {
                            presentUuid = uuids.get(0);
                            switch (deviceGroup.getDeviceModeByName(presentUuid)) {
                                case STEREO_LEFT:
                                    icon = R.drawable.modular_icon_speaker_stereo_pair_missing_right;
                                    msg = res.getString(R.string.Missing_Right);
                                    hasMissingSpeaker = true;
                                    tint = false;
                                    break;
                                case STEREO_RIGHT:
                                    icon = R.drawable.modular_icon_speaker_stereo_pair_missing_left;
                                    msg = res.getString(R.string.Missing_Left);
                                    hasMissingSpeaker = true;
                                    tint = false;
                                    break;
                            }
                        }
                    }
                    break;
            }
        }

        if (tintOut != null) {
            tintOut.set(tint);
        }
        if (hasMissingSpeakerOut != null) {
            hasMissingSpeakerOut.set(hasMissingSpeaker);
        }
        if (statusMessageText != null) {
            statusMessageText.append(msg);
        }

        return icon;
    }

    /**
     * Resolve the icon for a particular group based on its status and the currently-enabled rules.
     *
     * @param deviceGroup The group to resolve the icon for.
     * @param testColor Color resource used to tint the icon.
     * @param tintOut Set to true if the icon should be tinted by the containing view, set to false if it should not.
     * @param hasMissingSpeakerOut Set to true if a status message should be shown (e.g. one side of a stereo
     *                             pair is missing), set to false if no status should be shown.
     * @param msg The status message text to show (e.g. "Update Required").
     * @param highlightOut Set to true if the receiving views should be given a special highlight.  For example, if
     *                     a view has a "Setting Change in Progress" message.
     * @param dimIconOut Set to true if the icon should be "dimmed" because the speaker is not able to be interacted
     *                   with.  For example, if the mini jack is plugged in or an update is required.  Set to
     *                   false if this state is not applicable.
     *
     * @return The resolved icon, or null if no icon applies.
     */
    public Drawable getIcon(DeviceGroup deviceGroup,
                          int testColor,
                          AtomicBoolean tintOut,
                          AtomicBoolean hasMissingSpeakerOut,
                          StringBuilder msg,
                          AtomicBoolean highlightOut,
                          AtomicBoolean dimIconOut) {
        // Every rule is enabled and no zone is given, so no rule is ever switched off.
        return getIconWithRules(deviceGroup, testColor, tintOut, hasMissingSpeakerOut, msg, highlightOut, dimIconOut,
                allRulesEnabledView);
    }

    /**
     * Resolve the icon for a particular group based on its status and the currently-enabled rules.
     *
     * @param deviceGroup The group to resolve the icon for.
     * @param testColor Color resource used to tint the icon.
     * @param tintOut Set to true if the icon should be tinted by the containing view, set to false if it should not.
     * @param hasMissingSpeakerOut Set to true if a status message should be shown (e.g. one side of a stereo
     *                             pair is missing), set to false if no status should be shown.
     * @param msg The status message text to show (e.g. "Update Required").
     * @param highlightOut Set to true if the receiving views should be given a special highlight.  For example, if
     *                     a view has a "Setting Change in Progress" message.
     * @param dimIconOut Set to true if the icon should be "dimmed" because the speaker is not able to be interacted
     *                   with.  For example, if the mini jack is plugged in or an update is required.  Set to
     *                   false if this state is not applicable.
     * @param speakerRules A map of which rules should be enabled or disabled.  If a rule is enabled then the rule
     *                     logic will be run, else the rule will be skipped.
     *
     * @return The resolved icon, or null if no icon applies.
     */
    public Drawable getIconWithRules(DeviceGroup deviceGroup,
                                   int testColor,
                                   AtomicBoolean tintOut,
                                   AtomicBoolean hasMissingSpeakerOut,
                                   StringBuilder msg,
                                   AtomicBoolean highlightOut,
                                   AtomicBoolean dimIconOut,
                                   Map<SpeakerRuleType, Boolean> speakerRules) {
        // zoneId is null here, so the all-rules branch is always taken and defaultRuleStatesView
        // is never used. speakerRules only needs to list the changes. For example,
        // {LIST_ITEM_SPOTIFY_RULE: false} leaves the other 18 rules enabled.
        return resolveIcon(deviceGroup, testColor, tintOut, hasMissingSpeakerOut, msg, highlightOut, dimIconOut, null,
                speakerRules, defaultRuleStatesView);
    }

    /**
     * Resolve the icon for a particular group based on its status and the currently-enabled rules.  If the group
     * can be set to the given zone, only the default rule states are used.
     *
     * @param deviceGroup The group to resolve the icon for.
     * @param testColor Color resource used to tint the icon.
     * @param tintOut Set to true if the icon should be tinted by the containing view, set to false if it should not.
     * @param hasMissingSpeakerOut Set to true if a status message should be shown (e.g. one side of a stereo
     *                             pair is missing), set to false if no status should be shown.
     * @param msg The status message text to show (e.g. "Update Required").
     * @param highlightOut Set to true if the receiving views should be given a special highlight.  For example, if
     *                     a view has a "Setting Change in Progress" message.
     * @param dimIconOut Set to true if the icon should be "dimmed" because the speaker is not able to be interacted
     *                   with.  For example, if the mini jack is plugged in or an update is required.  Set to
     *                   false if this state is not applicable.
     * @param zoneId The zone the group may be set to.
     *
     * @return The resolved icon, or null if no icon applies.
     */
    public Drawable getIconForZone(DeviceGroup deviceGroup,
                                 int testColor,
                                 AtomicBoolean tintOut,
                                 AtomicBoolean hasMissingSpeakerOut,
                                 StringBuilder msg,
                                 AtomicBoolean highlightOut,
                                 AtomicBoolean dimIconOut,
                                 ZoneId zoneId) {
        // Both rule arguments are the shared base views, so no overrides are copied. If the group
        // can be set to zoneId, only the six default rules run (default, name-based, stereo,
        // stereo missing speaker, paired, linked); otherwise all 19 rules run.
        return resolveIcon(deviceGroup, testColor, tintOut, hasMissingSpeakerOut, msg, highlightOut, dimIconOut,
                zoneId, allRulesEnabledView, defaultRuleStatesView);
    }

    /**
     * Resolve the icon for a particular group based on its status and the currently-enabled rules.  If the group can
     * be set to the given zone, the default rule states overridden by defaultRuleStates are used.  Otherwise all rules
     * are enabled, overridden by speakerRules.  A rule set to false is skipped.
     *
     * @param deviceGroup The group to resolve the icon for.
     * @param testColor Color resource used to tint the icon.
     * @param tintOut Set to true if the icon should be tinted by the containing view, set to false if it should not.
     * @param hasMissingSpeakerOut Set to true if a status message should be shown (e.g. one side of a stereo
     *                             pair is missing), set to false if no status should be shown.
     * @param msg The status message text to show (e.g. "Update Required").
     * @param highlightOut Set to true if the receiving views should be given a special highlight.  For example, if
     *                     a view has a "Setting Change in Progress" message.
     * @param dimIconOut Set to true if the icon should be "dimmed" because the speaker is not able to be interacted
     *                   with.  For example, if the mini jack is plugged in or an update is required.  Set to
     *                   false if this state is not applicable.
     * @param zoneId The zone the group may be set to, or null.
     * @param speakerRules A map of which rules should be enabled or disabled.  If a rule is enabled then the rule
     *                     logic will be run, else the rule will be skipped.
     * @param defaultRuleStates Rule overrides used when the group can be set to the given zone.
     *
     * @return The resolved icon, or null if no icon applies.
     */
    public Drawable resolveIcon(DeviceGroup deviceGroup, int testColor, AtomicBoolean tintOut,
                                AtomicBoolean hasMissingSpeakerOut, StringBuilder msg,
                                AtomicBoolean highlightOut, AtomicBoolean dimIconOut,
                                ZoneId zoneId, Map<SpeakerRuleType, Boolean> speakerRules,
                                Map<SpeakerRuleType, Boolean> defaultRuleStates) {


        // resolveStatus appends to msg rather than replacing it, so a builder reused across list
        // items must be emptied first or it would keep text from the previous item.
        if (msg != null) {
            msg.setLength(0);
        }
        if (highlightOut != null) {
            highlightOut.set(false);
        }
        if (dimIconOut != null) {
            dimIconOut.set(false);
        }
        if (hasMissingSpeakerOut != null) {
            hasMissingSpeakerOut.set(false);
        }

        // A fresh map is built on every call, so the shared static rule maps are never changed.
        Map<SpeakerRuleType, Boolean> combinedSpeakerRules = new HashMap<>();

        // Unless the group is linked to the given zone, all of the rules are allowed.
        if (zoneId == null || !speakerManager.isDeviceInZone(deviceGroup, zoneId)) {
            // Every call starts from a base map that holds an entry for each SpeakerRuleType, so
            // the unboxing of speakerRules.get(...) in resolveStatus always finds a value.
            // Overrides are copied on top and win over the base value.
            combinedSpeakerRules.putAll(allRulesEnabledView);
            // The Map.put operation replaces duplicate keys so put the rules last.
            if (speakerRules != allRulesEnabledView) {
                for (Map.Entry<SpeakerRuleType, Boolean> entry: speakerRules.entrySet()) {
                    combinedSpeakerRules.put(entry.getKey(), entry.getValue());
                }
            }

        // Otherwise only the default rules are allowed.
        } else {
            // In this branch the speakerRules argument is ignored, and only defaultRuleStates
            // overrides the default states.
            combinedSpeakerRules.putAll(defaultRuleStatesView);
            // The Map.put operation replaces duplicate keys so put the rules last.
            if (defaultRuleStates != defaultRuleStatesView) {
                for (Map.Entry<SpeakerRuleType, Boolean> entry: defaultRuleStates.entrySet()) {
                    combinedSpeakerRules.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Resolve the status icon and metadata with respect to connected sources.
        int icon = resolveStatus(deviceGroup, speakerManager.getDeviceState(deviceGroup), tintOut, hasMissingSpeakerOut, msg,
                highlightOut, dimIconOut, combinedSpeakerRules);
        Drawable drawable = null;
        if (icon != -1) {
            // The tint flag written by resolveStatus chooses between the tinted and the plain
            // drawable. testColor is a colour resource id resolved through the context, not a
            // colour value.
            drawable = tintOut.get() ? TintUtils.tintDrawableColor(ContextCompat.getDrawable(context, icon), ContextCompat.getColor(context, testColor)) : ContextCompat.getDrawable(context, icon);
        }
        return drawable;
    }

    private int getTvIcon() {
        return R.drawable.modular_icon_speaker_tv;
    }

    public int getCustomNameIcon() {
        return R.drawable.modular_icon_speaker_custom_name;
    }

    /**
     * This is a read-only view over iconColorResIds, created before the static block fills the
     * list. Because it is a view, it still shows the six colours added there.
     */
    public static final List<Integer> iconColorIds = Collections.unmodifiableList(iconColorResIds);

    private static final Map<SpeakerRuleType, Boolean> allRulesEnabled = new HashMap<>();
    private static final Map<SpeakerRuleType, Boolean> defaultRuleStates = new HashMap<>();

    /**
     * Both views wrap the live maps, so the entries added by the static block below are visible
     * through them. Callers cannot modify either map.
     */
    public static final Map<SpeakerRuleType, Boolean> allRulesEnabledView = Collections.unmodifiableMap(allRulesEnabled);
    public static final Map<SpeakerRuleType, Boolean> defaultRuleStatesView = Collections.unmodifiableMap(defaultRuleStates);

    static {
        // This adds six colour ids, so iconColorIds has indices 0 to 5.
        iconColorResIds.add(R.color.modular_icon_color_0);
        iconColorResIds.add(R.color.modular_icon_color_1);
        iconColorResIds.add(R.color.modular_icon_color_2);
        iconColorResIds.add(R.color.modular_icon_color_3);
        iconColorResIds.add(R.color.modular_icon_color_4);
        iconColorResIds.add(R.color.modular_icon_color_5);

        // Let all of the rules be on by default
        for (SpeakerRuleType type: SpeakerRuleType.values()) {
            // Every enum constant gets an entry in both maps, so a newly added rule is
            // automatically on in allRulesEnabled and off in defaultRuleStates until it is listed
            // below.
            allRulesEnabled.put(type, true);
            defaultRuleStates.put(type, false);
        }
        // Set the individual rules that by default should be enabled
        defaultRuleStates.put(SpeakerRuleType.LIST_ITEM_NAME_BASED_RULE, true);
        defaultRuleStates.put(SpeakerRuleType.LIST_ITEM_STEREO_RULE, true);
        defaultRuleStates.put(SpeakerRuleType.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        defaultRuleStates.put(SpeakerRuleType.LIST_ITEM_DEFAULT_RULE, true);
        defaultRuleStates.put(SpeakerRuleType.LIST_ITEM_PAIRED_RULE, true);
        defaultRuleStates.put(SpeakerRuleType.LIST_ITEM_LINKED_RULE, true);
    }
}
