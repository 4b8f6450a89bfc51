/*
 * Static helpers for speaker and zone UI: update checks over a group's members, tinted group
 * icons, zone display names, zone-entry and zone-type checks, dp-to-pixel conversion and
 * touch-area expansion. Most of them read state from the PlayFiController, AppSession and
 * ModuleRegistry singletons. The group color list is shared static state that initGroupColors must
 * fill before getGroupIcon is called.
 */
package com.solrovia.playfi.speaker.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.DeviceType2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.ModuleRegistry;
import com.solrovia.playfi.speaker.ZoneModule;

import java.util.ArrayList;
import java.util.List;

public class SpeakerHelper {

    /**
     * Color resource ids, indexed by group number modulo the list size; null until initGroupColors
     * runs.
     */
    private static ArrayList<Integer> groupColors;

    /**
     * True only when the zone is paired and its zone device equals speaker; otherwise the
     * comparison is against null and gives false.
     */
    public static boolean isDeviceInZone(DeviceGroup speaker, ZoneId zone) {
        PlayFiController playFiController = PlayFiController.getInstance();
        final DeviceGroup zoneDevice = playFiController.isZonePaired(zone) ? playFiController.getZoneDevice(zone) : null;
        return speaker.equals(zoneDevice);
    }

    public static boolean isMcuUpdateNeeded( DeviceGroup device ) {
        return AppSession.getInstance().isMcuUpdateNeeded(device);
    }

    public static boolean needsUpdate( DeviceGroup device ) {
        return AppSession.needsUpdate(device);
    }

    /**
     * False when members is null or empty; stops at the first member that needs an MCU update.
     */
    public static boolean anyMemberNeedsMcuUpdate( DeviceGroup2 group ) {
        List<DeviceGroup> members = group.getDevices();

        if(members != null) {
            AppSession application = AppSession.getInstance();

            for(DeviceGroup speaker : members) {
                if(application.isMcuUpdateNeeded(speaker)) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Same shape as anyMemberNeedsMcuUpdate but checks AppSession.needsUpdate; null or empty
     * members give false.
     */
    public static boolean anyMemberNeedsUpdate( DeviceGroup2 group ) {
        List<DeviceGroup> members = group.getDevices();

        if(members != null) {

            for(DeviceGroup speaker : members) {
                if(AppSession.needsUpdate(speaker)) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    public static Drawable getGroupIcon(Context context, int groupNr) {
        Drawable smallIcon = null;
        Drawable tempIcon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_group);
        if(tempIcon != null) {
            // mutate gives this icon its own state, so the tint does not change other drawables
            // loaded from the same resource. Returns null when the drawable can't be loaded.
            smallIcon = DrawableCompat.wrap(tempIcon.mutate());
            // With six colors, groupNr 8 picks index 2. A negative groupNr gives a negative
            // remainder, and get then throws.
            int colorAdd = groupNr % groupColors.size();
            DrawableCompat.setTint(smallIcon, ContextCompat.getColor(context, groupColors.get(colorAdd)));
        }
        return smallIcon;
    }

    /**
     * The opposite default from the any-checks: null or empty members give true, and the first
     * member that does not need an update gives false.
     */
    public static boolean everyMemberNeedsUpdate( DeviceGroup2 group ) {
        List<DeviceGroup> members = group.getDevices();

        if(members != null) {
            for (DeviceGroup speaker : members) {
                if (!AppSession.needsUpdate(speaker)) {
                    return false;
                }
            }
            return true;
        }

        return true;
    }

    public static Drawable getDefaultIcon(Context context) {
        Drawable smallIcon = null;
        Drawable tempIcon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_group);
        if(tempIcon != null) {
            smallIcon = DrawableCompat.wrap(tempIcon.mutate());
            DrawableCompat.setTint(smallIcon, ContextCompat.getColor(context, R.color.modular_list_item_icon_default_color));
        }
        return smallIcon;
    }

    /**
     * Replaces the list on each call. The order of the six colors fixes which color each group
     * number gets.
     */
    public static void initGroupColors() {
        groupColors = new ArrayList<>();
        groupColors.add(R.color.modular_icon_color_0);
        groupColors.add(R.color.modular_icon_color_1);
        groupColors.add(R.color.modular_icon_color_2);
        groupColors.add(R.color.modular_icon_color_3);
        groupColors.add(R.color.modular_icon_color_4);
        groupColors.add(R.color.modular_icon_color_5);
    }

    /**
     * Picks a name in this order. First, the group name from ModuleRegistry when one exists.
     * Otherwise, for a paired zone with a device list and a zone device, that device's label,
     * replaced by all labels joined when the list has two or more entries. Otherwise, fallbackText
     * unchanged. For example, devices A, B, C give "A, B, C", while a lone A gives A.
     */
    public static String resolveDisplayName(ZoneId zone, String fallbackText) {
        String zoneName = ModuleRegistry.describeZone(zone);
        ModuleRegistry moduleRegistry = ModuleRegistry.getInstance();
        PlayFiController playFiController = PlayFiController.getInstance();

        DeviceGroup2 group = moduleRegistry.getGroupInfo(zoneName);
        if(group != null) {
            fallbackText = group.getGroupName();
        } else {
            List<DeviceGroup> devices = playFiController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
            if(devices != null && playFiController.isZonePaired(zone)) {
                DeviceGroup primary = playFiController.getZoneDevice(zone);
                if(primary != null) {
                    fallbackText = primary.getGroupLabel();

                    // deviceCount is the number of devices beyond one, so the join happens only
                    // for two or more.
                    int deviceCount = devices.size() - 1;
                    moduleRegistry.getModuleState(zoneName);
                    if (deviceCount >= 1) {
                        fallbackText = joinDeviceNames(devices);
                    }
                }
            }
        }
        return fallbackText;
    }

    /**
     * Labels are separated by ", " with no trailing separator; an empty list gives an empty
     * string.
     */
    public static String joinDeviceNames(List<DeviceGroup> devices) {
        StringBuilder deviceNames = new StringBuilder();
        for(DeviceGroup device : devices) {
            if(deviceNames.length() != 0) {
                deviceNames.append(", ");
            }
            deviceNames.append(device.getGroupLabel());
        }
        return deviceNames.toString();
    }

    /**
     * True when the entry's service has no zone assigned or is assigned to this zone; the zones
     * are compared with ==.
     */
    public static boolean isSameZoneEntry(MenuEntry entry, ZoneId zone) {
        AppSession.MusicService service = entry.getService();
        ZoneId entryZone = AppSession.getInstance().getZoneForService(service);
        return entryZone == null || zone == entryZone;
    }

    public static boolean isCriticalListening(ZoneId zone) {
        ModuleRegistry moduleRegistry = ModuleRegistry.getInstance();
        String zoneName = ModuleRegistry.describeZone(zone);
        ZoneModule.ZoneType zoneType = moduleRegistry.getZoneType(zoneName);
        return zoneType == ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE;
    }

    /**
     * Adding 0.5 before truncating rounds non-negative values to the nearest pixel, e.g. 5 dp at
     * density 1.5 gives 7.5 + 0.5 = 8 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density) + 0.5f);
    }

    /**
     * The expansion is posted to the parent, so it runs later on the UI thread, after the current
     * layout work, when the view has bounds to measure. The parent must be a View and holds the
     * new touch delegate, replacing any it already had. The padding is passed in the expander's
     * top, left, bottom, right order.
     */
    public static void expandTouchArea(final View view, final int topPadding, final int rightPadding, final int bottomPadding, final int leftPadding) {
        final View parent = (View) view.getParent();
        parent.post(new TouchAreaExpander(view, topPadding, leftPadding, bottomPadding, rightPadding, parent));
    }

    /**
     * Both conditions must hold: an auxiliary input reported as plugged into the device, and a
     * speaker role of DeviceType2.SPEAKER.
     */
    public static boolean isStereoSpeaker(DeviceGroup device) {
        return PlayFiController.getInstance().isAuxiliaryPluggedIntoDevice(device) && DeviceType2.SPEAKER == device.getSpeakerRole();
    }
}
