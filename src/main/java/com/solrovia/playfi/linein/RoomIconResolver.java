/*
 * Chooses the drawable resource id for a speaker's icon. In TV-audio mode it always returns a TV
 * icon; otherwise it refreshes a set of static, localized default room names from string resources
 * and returns the icon of the first name found as a substring of the group's label, falling back
 * to a custom icon. The smallImage flag picks between two parallel icon sets checked in the same
 * order. The public static name fields are shared state overwritten on every non-TV lookup, so
 * they reflect the Context passed most recently.
 */
package com.solrovia.playfi.linein;

import android.content.Context;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

public class RoomIconResolver {

    // strings used to select the image shown next to speakers
    public static String bathroomName;
    public static String bedroomName;
    public static String diningRoomName;
    public static String entryHallName;
    public static String familyRoomName;
    public static String garageName;
    public static String gardenName;
    public static String guestRoomName;
    public static String hallwayName;
    public static String kitchenName;
    public static String libraryName;
    public static String livingRoomName;
    public static String masterBedroomName;
    public static String nurseryName;
    public static String officeName;
    public static String patioName;
    public static String poolName;
    public static String porchName;
    /**
     * Tested last among the names, just before the custom fallback.
     */
    public static String portableName;

    /**
     * Returns -1 when the mode is not TV audio and the device has no group label. A null mode is
     * treated like music and goes through the room-name branch.
     */
    public static int getSpeakerIconResId(Context context, DeviceGroup device, boolean smallImage, LineInModeEnum lineInModeEnum) {
        /* For Tv Audio, always show Tv Image*/
        if (lineInModeEnum == LineInModeEnum.LINE_IN_MODE_TV_AUDIO) {
            // The label is not consulted here, so room names are not loaded on this path.
            return smallImage ? R.drawable.ic_speaker_med_tv : R.drawable.ic_speaker_med_lrg_tv;
        } else {
            // Reloaded on each call so the substrings below come from this context's current
            // resources rather than from values loaded earlier.
            loadRoomNames(context);
            // Stays -1 only when the label is null; every non-null label reaches one of the
            // branches below, including the custom fallback.
            int speakerId = -1;
            // The group label is the only text searched; a null label skips matching entirely.
            String roomName = device.getGroupLabel();
            if (roomName != null) {
                // False selects the larger med_lrg icon set; true selects the med set in the else
                // branch.
                if (!smallImage) {
                    // Matching uses case-sensitive String.contains and stops at the first hit, so
                    // branch order decides overlaps: with names such as Kitchen and Office, a
                    // label Kitchen Office gets the kitchen icon because kitchenName is tested
                    // first.
                    if (roomName.contains(bathroomName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_bathroom;
                    } else if (roomName.contains(masterBedroomName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_master_bedroom;
                    } else if (roomName.contains(bedroomName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_bedroom;
                    } else if (roomName.contains(kitchenName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_kitchen;
                    } else if (roomName.contains(livingRoomName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_living_room;
                    } else if (roomName.contains(officeName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_office;
                    } else if (roomName.contains(diningRoomName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_dining_room;
                    } else if (roomName.contains(entryHallName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_entry_hall;
                    } else if (roomName.contains(familyRoomName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_family_room;
                    } else if (roomName.contains(garageName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_garage;
                    } else if (roomName.contains(gardenName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_garden;
                    } else if (roomName.contains(guestRoomName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_guest_room;
                    } else if (roomName.contains(hallwayName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_hallway;
                    } else if (roomName.contains(libraryName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_library;
                    } else if (roomName.contains(nurseryName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_nursery;
                    } else if (roomName.contains(patioName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_patio;
                    } else if (roomName.contains(poolName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_pool;
                    } else if (roomName.contains(porchName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_porch;
                    } else if (roomName.contains(portableName)) {
                        speakerId = R.drawable.ic_speaker_med_lrg_portable;
                    } else { // Custom
                        // Reached by any non-null label that contains none of the nineteen default
                        // names.
                        speakerId = R.drawable.ic_speaker_med_lrg_custom;
                    }
                } else {
                    // Same order as the large set, so a given label maps to the same room in both
                    // sizes.
                    if (roomName.contains(bathroomName)) {
                        speakerId = R.drawable.ic_speaker_med_bathroom;
                    } else if (roomName.contains(masterBedroomName)) {
                        speakerId = R.drawable.ic_speaker_med_master_bedroom;
                    } else if (roomName.contains(bedroomName)) {
                        speakerId = R.drawable.ic_speaker_med_bedroom;
                    } else if (roomName.contains(kitchenName)) {
                        speakerId = R.drawable.ic_speaker_med_kitchen;
                    } else if (roomName.contains(livingRoomName)) {
                        speakerId = R.drawable.ic_speaker_med_living_room;
                    } else if (roomName.contains(officeName)) {
                        speakerId = R.drawable.ic_speaker_med_office;
                    } else if (roomName.contains(diningRoomName)) {
                        speakerId = R.drawable.ic_speaker_med_dining_room;
                    } else if (roomName.contains(entryHallName)) {
                        speakerId = R.drawable.ic_speaker_med_entry_hall;
                    } else if (roomName.contains(familyRoomName)) {
                        speakerId = R.drawable.ic_speaker_med_family_room;
                    } else if (roomName.contains(garageName)) {
                        speakerId = R.drawable.ic_speaker_med_garage;
                    } else if (roomName.contains(gardenName)) {
                        speakerId = R.drawable.ic_speaker_med_garden;
                    } else if (roomName.contains(guestRoomName)) {
                        speakerId = R.drawable.ic_speaker_med_guest_room;
                    } else if (roomName.contains(hallwayName)) {
                        speakerId = R.drawable.ic_speaker_med_hallway;
                    } else if (roomName.contains(libraryName)) {
                        speakerId = R.drawable.ic_speaker_med_library;
                    } else if (roomName.contains(nurseryName)) {
                        speakerId = R.drawable.ic_speaker_med_nursery;
                    } else if (roomName.contains(patioName)) {
                        speakerId = R.drawable.ic_speaker_med_patio;
                    } else if (roomName.contains(poolName)) {
                        speakerId = R.drawable.ic_speaker_med_pool;
                    } else if (roomName.contains(porchName)) {
                        speakerId = R.drawable.ic_speaker_med_porch;
                    } else if (roomName.contains(portableName)) {
                        speakerId = R.drawable.ic_speaker_med_portable;
                    } else { // Custom
                        speakerId = R.drawable.ic_speaker_med_custom;
                    }
                }
            }

            // Either a drawable id from one of the two sets or -1 for a null label.
            return speakerId;
        }
    }

    /**
     * Public, so callers may also fill the static fields without asking for an icon; each call
     * overwrites all nineteen fields from the context's string resources.
     */
    public static void loadRoomNames(Context context) {
        bathroomName = context.getString(R.string.Rename_Default_Bathroom);
        bedroomName = context.getString(R.string.Rename_Default_Bedroom);
        diningRoomName = context.getString(R.string.Rename_Default_Dining_Room);
        entryHallName = context.getString(R.string.Rename_Default_Entry_Hall);
        familyRoomName = context.getString(R.string.Rename_Default_Family_Room);
        garageName = context.getString(R.string.Rename_Default_Garage);
        gardenName = context.getString(R.string.Rename_Default_Garden);
        guestRoomName = context.getString(R.string.Rename_Default_Guest_Room);
        hallwayName = context.getString(R.string.Rename_Default_Hallway);
        kitchenName = context.getString(R.string.Rename_Default_Kitchen);
        libraryName = context.getString(R.string.Rename_Default_Library);
        livingRoomName = context.getString(R.string.Rename_Default_Living_Room);
        masterBedroomName = context.getString(R.string.Rename_Default_Master_Bedroom);
        nurseryName = context.getString(R.string.Rename_Default_Nursery);
        officeName = context.getString(R.string.Rename_Default_Office);
        patioName = context.getString(R.string.Rename_Default_Patio);
        poolName = context.getString(R.string.Rename_Default_Pool);
        porchName = context.getString(R.string.Rename_Default_Porch);
        portableName = context.getString(R.string.Rename_Default_Portable);
    }
}
