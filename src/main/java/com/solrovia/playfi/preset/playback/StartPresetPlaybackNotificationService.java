/*
 * Runs a foreground service that readies a zone and starts a preset on it. onStartCommand posts an
 * ongoing notification, reads the callback, devices, zone, preset and unpair flag from Intent
 * extras, and starts a background task. On a worker thread the task optionally unpairs, pairs the
 * primary device, links the other devices, applies per-device volume overrides, and asks the
 * callback to stop the zone and play the preset. When it finishes, it sends a local broadcast
 * carrying the result and the zone.
 */
package com.solrovia.playfi.preset.playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.util.PresetHelper;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.AudioQuality;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.AppSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StartPresetPlaybackNotificationService extends Service {

    private static final String LOG_TAG = "StartPresetPlaybackNotificationService";

    /**
     * Replaced by each start command, so only the most recently started task is held here.
     */
    private BackgroundTask<Void, Void, FileCheckError> presetTask;

    /**
     * Assigned in onStartCommand before startPlayback runs, because the task keeps this instance
     * for its completion broadcast.
     */
    private LocalBroadcastManager localBroadcast;

    /**
     * The service is started, not bound; any bind attempt throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Bind is not supported");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = buildNotification();
        // Runs before the intent is checked, so the foreground notification is posted even when
        // the intent is null.
        startForeground(109952, notification);

        localBroadcast = LocalBroadcastManager.getInstance(this);

        // A null intent starts no playback and only leaves the notification posted.
        if (intent != null) {
            // The key strings must match the ones the sender used; an extra of the wrong type
            // makes these casts throw ClassCastException.
            PresetPlaybackCallback mPresetServicePlaybackInterface =
                    (PresetPlaybackCallback) intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_callback");
            ArrayList<DeviceGroup> mDeviceList = (ArrayList<DeviceGroup> ) intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_device_list");
            DeviceGroup mPrimaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_primary_device");
            ZoneId mZoneEnum = (ZoneId) intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_zone");
            PresetRecord mPreset = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_preset");
            boolean unpairBeforePairing = intent.getBooleanExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_unpair", false);
            String logMessage = String.format(Locale.getDefault(),
                    "mPresetServicePlaybackInterface: %s, mDeviceList: %s, mPrimaryDevice: %s, mZoneEnum: %s, mPreset: %s, unpairBeforePairing: %b",
                    mPresetServicePlaybackInterface,
                    mDeviceList,
                    mPrimaryDevice,
                    mZoneEnum,
                    mPreset,
                    unpairBeforePairing
            );
            Logger.debug(LOG_TAG, logMessage);

            startPlayback(mPresetServicePlaybackInterface, mDeviceList, mPrimaryDevice, mZoneEnum, mPreset,
                    unpairBeforePairing);
        }

        // The system does not recreate the service with the same intent after it is killed.
        return START_NOT_STICKY;
    }

    /**
     * Builds the ongoing notification, which shows the app name and "scene starting" text and
     * opens the launcher activity when tapped.
     */
    private Notification buildNotification() {
        Intent emptyIntent = new Intent(this, MainActivity.class);
        emptyIntent.setAction(Intent.ACTION_MAIN);
        emptyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code and
        // intent before creating this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, emptyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Resources resources = getResources();
        String sceneStartingText = resources.getString(R.string.Scene_Starting);
        String appNameText = resources.getString(R.string.App_Name);

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "playback");
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentIntent(pendingIntent);
        builder.setContentText(sceneStartingText);
        builder.setContentTitle(appNameText);
        builder.setVisibility(1);
        androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
        style.bigText(sceneStartingText);
        builder.setStyle(style);

        return builder.build();
    }


    /**
     * Keeps the started task in presetTask and returns right away; all pairing and playback happen
     * off the main thread.
     */
    private void startPlayback(PresetPlaybackCallback presetServicePlaybackInterface, ArrayList<DeviceGroup> deviceList,
                               DeviceGroup primaryDevice, ZoneId zoneEnum, PresetRecord preset, boolean unpairBeforePairing) {
        presetTask = new PresetPlaybackTask(localBroadcast, presetServicePlaybackInterface, deviceList, primaryDevice, zoneEnum,
                preset, unpairBeforePairing).execute(new Void[0]);
    }

    /**
     * Background task that runs runPresetPlayback and reports its result through the local
     * broadcast manager it was given.
     */
    private class PresetPlaybackTask extends PriorityTask<Void, Void, FileCheckError> {

        private final LocalBroadcastManager broadcastManager;
        private final PresetPlaybackCallback playbackCallback;
        private final ArrayList<DeviceGroup> devices;
        private final DeviceGroup primaryDevice;
        private final ZoneId zone;
        private final PresetRecord preset;
        private final boolean unpairBeforePairing;

        PresetPlaybackTask(LocalBroadcastManager broadcastManager,
                           PresetPlaybackCallback playbackCallback,
                           ArrayList<DeviceGroup> devices,
                           DeviceGroup primaryDevice,
                           ZoneId zone,
                           PresetRecord preset,
                           boolean unpairBeforePairing) {
            this.broadcastManager = broadcastManager;
            this.playbackCallback = playbackCallback;
            this.devices = devices;
            this.primaryDevice = primaryDevice;
            this.zone = zone;
            this.preset = preset;
            this.unpairBeforePairing = unpairBeforePairing;
        }

        @Override
        protected FileCheckError doInBackground(Void... params) {
            // Passes itself so the wait loops can stop early once the task is cancelled.
            return runPresetPlayback(this, playbackCallback, devices, primaryDevice, zone, preset, unpairBeforePairing);
        }

        /**
         * Broadcasts completion on the main thread with the FileCheckError, which may be a failure
         * value, and the zone.
         */
        @Override
        protected void onPostExecute(FileCheckError result) {
            super.onPostExecute(result);

            Intent playFiIntent = new Intent();
            playFiIntent.setAction("com.solrovia.playfi.preset.preset_playback_notification_service_complete");
            playFiIntent.putExtra("com.solrovia.playfi.preset.preset_playback_notification_service_error_enum", result);
            playFiIntent.putExtra("com.solrovia.playfi.preset.preset_playback_notification_service_zone", zone);
            // This path always reports the sling flag as false.
            playFiIntent.putExtra("com.solrovia.playfi.preset.preset_playback_notification_service_sling", false);
            broadcastManager.sendBroadcast(playFiIntent);
        }
    }

    /**
     * Runs on the worker thread and blocks with sleeps, up to about 5 s for unpairing, 25 s for
     * pairing and 15 s for linking. Only a pairing timeout returns early. Otherwise the result
     * comes from the callback's playPreset.
     */
    private FileCheckError runPresetPlayback(PresetPlaybackTask task, PresetPlaybackCallback presetServicePlaybackInterface,
                                             ArrayList<DeviceGroup> deviceList, DeviceGroup primaryDevice, ZoneId zoneEnum,
                                             PresetRecord preset, boolean unpairBeforePairing) {

        PlayFiController controller = PlayFiController.getInstance();
        // Starts as a normal Play-Fi channel and is upgraded only when the critical listening
        // check below passes.
        ChannelKind kind = ChannelKind.PLAY_FI;

        String primaryDeviceName = primaryDevice.getFirstDisplayName();
        // Critical listening needs all three: the preset enables it, the device supports it or its
        // lower-cased model name is known, and no zone is in critical listening already.
        if (preset.isCriticalListeningEnabled() &&
                (primaryDevice.hasSingleDeviceFlag() || AppSession.knownProductIds.contains(primaryDeviceName.toLowerCase(Locale.ROOT))) &&
                !PresetHelper.isAnyZoneCriticalListening()) {
            kind = ChannelKind.CRITICAL_LISTENING;
        }

        // The fixed 5 s pause gives the unpair time to settle before the paired check below.
        if (unpairBeforePairing) {
            controller.unpair(zoneEnum);
            SystemClock.sleep(5000);
        }


        // When the zone is already paired, pairing, linking and the high-resolution setting are
        // all skipped, and the code goes straight to volumes and playback.
        if (!controller.isZonePaired(zoneEnum)) {
            try {
                controller.pairDeviceWithSource(primaryDevice, zoneEnum, kind);
            } catch (DeviceGroup.GroupException ignored) {
                // Let the command timeout
            }

            // Now wait for the pair to happen
            // ~25 sec timeout
            int pairCounter = 0;
            // Checks once a second. If the zone is still unpaired after the 25th check (counter 0
            // through 24), the method returns COULD_NOT_CONNECT_TO_STREAMING_SERVER. If the task
            // is cancelled, the loop simply ends and execution carries on to linking.
            while (!task.isCancelled() && pairCounter < 25) {
                Logger.verbose(LOG_TAG, "PresetPlaybackAsyncTask - Pair Counter [" + pairCounter + "]");
                SystemClock.sleep(1000);
                if (controller.isZonePaired(zoneEnum)) {
                    Logger.debug(LOG_TAG, "Paired to device [" + primaryDevice.getGroupLabel() + "], Continuing PresetPlaybackAsyncTask");
                    // Audio resolution is set to high only right after a fresh pair on a critical
                    // listening channel.
                    if (kind == ChannelKind.CRITICAL_LISTENING) {
                        PlayerManager.getInstance().setAudioResolution(zoneEnum, AudioQuality.HIGH);
                    }
                    break;
                } else if (++pairCounter >= 25) {
                    return FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                }
            }


            // Link any secondary speakers.
            for (DeviceGroup device : deviceList) {
                // The primary device is already in the zone through pairing, so only the others
                // are linked; failed link calls are ignored.
                if (!device.equals(primaryDevice)) {
                    try {
                        Logger.verbose(LOG_TAG, "PresetPlaybackAsyncTask - Linking [" + device.getGroupLabel() + "]");
                        controller.linkDevice(device, zoneEnum);
                    } catch (DeviceGroup.GroupException ignored) {
                    }
                }
            }

            // Wait for all devices to link
            // ~15 sec timeout
            int linkCounter = 0;
            // Checks once a second, for up to 15 checks, whether every non-primary device is in
            // the zone. Running out of time or being cancelled does not return an error, and
            // playback still goes ahead with whatever devices linked.
            while (!task.isCancelled() && linkCounter < 15) {
                Logger.verbose(LOG_TAG, "PresetPlaybackAsyncTask - Link Counter [" + linkCounter + "]");
                SystemClock.sleep(1000);
                boolean linkedToAll = true;
                for (DeviceGroup device : deviceList) {
                    if (!device.equals(primaryDevice) && !controller.isDeviceInZone(device, zoneEnum)) {
                        linkedToAll = false;
                        break;
                    }
                }
                if (linkedToAll) {
                    Logger.debug(LOG_TAG, "PresetPlaybackAsyncTask Linked to all device");
                    break;
                }
                linkCounter++;
            }
        }


        // Runs on every path that reaches playback, whether or not pairing happened in this call.
        applyVolumeOverrides(deviceList, zoneEnum, preset, controller);


        // Stops the zone before asking it to play, so the preset replaces whatever was playing.
        presetServicePlaybackInterface.stopZone(zoneEnum);
        return presetServicePlaybackInterface.playPreset(preset, zoneEnum);
    }

    /**
     * The preset's id, volume and override lists are read in parallel by index, so the volume and
     * override lists must be at least as long as the id list and must hold no nulls.
     */
    private void applyVolumeOverrides(ArrayList<DeviceGroup> deviceList, ZoneId zoneEnum, PresetRecord preset, PlayFiController controller) {
        List<String> presetDeviceIds = preset.getDeviceIds();
        List<Integer> presetDeviceVolumes = preset.getDeviceVolumes();
        List<Boolean> presetDeviceVolumeOverrides = preset.getDeviceVolumeOverrideEnabled();

        // For each group, the first of its device names that is in the preset with override
        // enabled sets the volume for the whole group slot. For example, with ids [a, b], volumes
        // [30, 50], overrides [false, true] and a group named [a, b], a is skipped and the group
        // gets 50.
        for (DeviceGroup device : deviceList) {
            for (String deviceId : device.getDeviceNames()) {
                int index = presetDeviceIds.indexOf(deviceId);
                if (index != -1) {
                    // A matched name with override disabled does not stop the search; the group's
                    // later names are still checked.
                    if (presetDeviceVolumeOverrides.get(index)) {
                        int overrideVolume = presetDeviceVolumes.get(index);
                        try {
                            Logger.verbose(LOG_TAG, "PresetPlaybackAsyncTask - Volume Override [" + device.getGroupLabel() + "] with [" + overrideVolume + "]");
                            controller.setDeviceSlotVolume(device, overrideVolume, zoneEnum);
                        } catch (DeviceGroup.GroupException ignored) {
                        }
                        // Ends the search for this group after the first override is applied, even
                        // if the volume call threw, so a group gets at most one volume set.
                        break;
                    }
                }
            }
        }
    }
}
