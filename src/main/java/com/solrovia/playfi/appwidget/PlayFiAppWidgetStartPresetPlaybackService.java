/*
 * Foreground service that starts a saved preset's playback from a home-screen widget.
 * onStartCommand validates the widget id and the preset, waits, finds the preset's device groups
 * and goes foreground. startPlayback then checks canPlay, registers the Pandora login receiver and
 * runs PresetSignInTask; on success that task starts PresetPlaybackTask. PresetPlaybackTask sends
 * the bulk transfer, polls remote sessions until the target device appears, applies volume
 * overrides, records PLAY_STATUS or FAIL_STATUS in WidgetStateManager, refreshes the widgets and
 * stops the service. Most failure paths set FAIL_STATUS, stop the device search and send a widget
 * update.
 */
package com.solrovia.playfi.appwidget;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetHelper;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;
import com.solrovia.playfi.sling.ui.SlingViewHelper;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.AppSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("ConstantConditions")
public class PlayFiAppWidgetStartPresetPlaybackService extends Service {

    private static final String TAG = "PlayFiAppWidgetStartPresetPlaybackService";
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver playbackReceiver;
    /**
     * Set by PresetSignInTask when playback starts, so that pauseTransfer and cancelTransfer can
     * reach the running task. It is null before then and after a cancel.
     */
    private PresetPlaybackTask playbackTask;

    /**
     * Broadcasts APPWIDGET_UPDATE to FirstPlayFiAppWidgetProvider with the ids of all its current
     * widgets, so the provider is asked to refresh each one.
     */
    private static void sendWidgetUpdate(Context context) {
        Intent updateIntent = new Intent(context, FirstPlayFiAppWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, FirstPlayFiAppWidgetProvider.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Checks sign-in for the preset's username off the main thread. It then either hands off to
     * PresetPlaybackTask or marks the widget failed and stops the service.
     */
    private static class PresetSignInTask extends PriorityTask<Void, Void, PresetPlaybackCallback.SignInStatus> {
        private final Context context;
        private final ArrayList<DeviceGroup> devices;
        private final DeviceGroup group;
        private final PresetRecord preset;
        private final PresetPlaybackCallback playbackController;
        private final int appWidgetId;

        PresetSignInTask(Context context, int appWidgetId, PresetPlaybackCallback playbackController, ArrayList<DeviceGroup> devices,
                         DeviceGroup group, PresetRecord preset) {
            this.context = context;
            this.appWidgetId = appWidgetId;
            this.playbackController = playbackController;
            this.devices = devices;
            this.group = group;
            this.preset = preset;
        }

        @Override
        protected PresetPlaybackCallback.SignInStatus doInBackground(Void... params) {
            // checkSignIn runs on the background thread, and its status picks the branch in
            // onPostExecute.
            return playbackController.checkSignIn(this.group, this.preset.getUsername());
        }

        @Override
        protected void onPostExecute(PresetPlaybackCallback.SignInStatus signInStatus) {
            super.onPostExecute(signInStatus);
            // A status outside the four listed cases leaves the switch without a widget update or
            // a stop.
            switch (signInStatus) {
                case SIGNED_IN:
                case NO_SIGN_IN_REQUIRED:
                    // The context has to be the service itself, because the new task is stored in
                    // its playbackTask field through a cast. That stored reference lets the login
                    // receiver pause or cancel the task. The current zone is read now, when
                    // sign-in finishes.
                    PresetPlaybackTask playbackTask = new PresetPlaybackTask(context, appWidgetId, this.devices, this.group, AppSession.getInstance().getCurrentZone(), this.preset);
                    ((PlayFiAppWidgetStartPresetPlaybackService) context).playbackTask = playbackTask;
                    playbackTask.execute();
                    break;
                case SIGN_IN_FAILED:
                    /* Fallthrough */
                case USER_DIFFERENT:

                    // A failed sign-in and a different user are handled the same way: the widget
                    // shows failure, the device search stops, and the service is stopped by an
                    // intent.
                    WidgetStateManager.getInstance().setStatus(appWidgetId, "FAIL_STATUS");
                    WidgetStateManager.getInstance().stopSession();
                    sendWidgetUpdate(context);

                    Toast.makeText(context, String.format(context.getString(R.string.Login_Failed_Go_Back_To_App), context.getString(R.string.App_Name)), Toast.LENGTH_LONG).show();

                    Intent appService = new Intent(context, PlayFiAppWidgetStartPresetPlaybackService.class);
                    context.stopService(appService);

                    break;
            }
        }
    }

    /**
     * Returns the sendBulkSettings response, or -666 when no playback was attempted (unknown
     * source, no builder, device not ready, null request). The widget status depends on
     * sessionFound, not on this value.
     */
    private static class PresetPlaybackTask extends PriorityTask<Void, Void, Integer> {
        private final Context context;
        private final ArrayList<DeviceGroup> devices;
        private final DeviceGroup group;
        private final ZoneId controller;
        private final PresetRecord preset;
        private final int appWidgetId;
        /**
         * Written by the polling loop on the background thread and read in onPostExecute on the
         * main thread.
         */
        private boolean sessionFound;
        /**
         * Set by pause() when a login dialog appears. The polling loop returns on its next pass
         * once this is true.
         */
        private boolean paused;

        private PresetPlaybackTask(Context context, int appWidgetId, ArrayList<DeviceGroup> devices, DeviceGroup group, ZoneId controller, PresetRecord preset) {
            this.context = context;
            this.appWidgetId = appWidgetId;
            this.devices = devices;
            this.group = group;
            this.controller = controller;
            this.preset = preset;
            this.sessionFound = false;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The preset's source label chooses both the source type and the transfer builder. An
            // unknown label leaves response at -666.
            MediaSourceType sourceType = MediaSourceType.fromLabel(this.preset.getAudioContentSourceDescription());
            int response = -666;
            Integer failedResult = -666;
            if (sourceType != null) {
                PlayerManager player = PlayerManager.getInstance();
                TransferPlaybackFactory requestBuilder = SlingViewHelper.createMediaAdapter(sourceType);
                String deviceName = null;
                if (requestBuilder != null && requestBuilder.isSupported(sourceType)) {
                    boolean deviceReady = false;
                    // A stereo pair with exactly two names uses the first name whose version level
                    // is at least 3. canPlaySource is asked about the whole group, so only the
                    // version level differs between the two names.
                    if (group.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && group.getDeviceNames().size() == 2) {
                        // Pick the first paired device that can play the source
                        for (String name : group.getDeviceNames()) {
                            // parseIntOrDefault turns the device label into a version level. For
                            // example, a label that parses to 2 fails the >= 3 check even when
                            // canPlaySource is true.
                            int versionLevel = AppSession.parseIntOrDefault(group.getLabelByName(name));
                            if (player.canPlaySource(group, sourceType, controller) && versionLevel >= 3) {
                                deviceName = name;
                                deviceReady = true;
                                break;
                            }
                        }
                    } else {
                        // Groups other than a two-name stereo pair target the primary device id,
                        // and the version check uses the first device's label.
                        deviceName = group.getPrimaryDeviceId();
                        int versionLevel = AppSession.parseIntOrDefault(group.getFirstDeviceLabel());
                        deviceReady = player.canPlaySource(group, sourceType, controller) && versionLevel >= 3;
                    }
                    // When no device qualifies, nothing is sent and sessionFound stays false, so
                    // onPostExecute marks the widget failed.
                    if (!deviceReady) {
                        return failedResult;
                    }
                    // Names taken from the chosen group and the full device list are passed to
                    // createTransfer together with the chosen device.
                    List<String> deviceNames = SlingViewHelper.collectOtherZoneNames(group, devices);
                    SlingData request = requestBuilder.createTransfer(this.preset, sourceType, deviceName, deviceNames);
                    if (request != null) {
                        PlayFiController playFiController = PlayFiController.getInstance();
                        response = PlayFiController.getInstance()
                                .sendBulkSettings(request.getSourceLabel(), request.getUsername(),
                                        request.getContainerId(), request.getContainerName(), request.getArtistName(),
                                        request.getAlbumName(), request.getSongName(), request.getQueuePosition(),
                                        request.getPlaybackPosition(), request.getShuffle(), request.getRepeat(),
                                        request.getAlbumArtUrl(), request.getContentType(), request.getExtraData(),
                                        request.getTargetDeviceId(), request.getTargetZoneNames());
                        Logger.debug(TAG, "doInBackground - response: " + response);
                        // Only a zero response starts the session search. Any other value is
                        // returned as it is, with sessionFound still false.
                        if (response == 0) {
                            // getSessionUpdates fills these holders on each call. Only the remote
                            // list is read here, and the map is reused from one attempt to the
                            // next.
                            TreeMap<String, PlayFiSession> sessionMap = new TreeMap<>();
                            AtomicReference<List<PlayFiSession>> remoteSessions = new AtomicReference<>();
                            AtomicReference<List<PlayFiSession>> localSessions = new AtomicReference<>();
                            AtomicReference<List<PlayFiSession>> pendingSessions = new AtomicReference<>();
                            AtomicReference<List<PlayFiSession>> inactiveSessions = new AtomicReference<>();
                            // Poll until a remote session plays on the target device
                            searchLoop:
                            for (int attempt = 0; attempt < 40; attempt++) {
                                // Cancel and pause are checked before each sleep, so the loop ends
                                // within about a second of either. At most 40 passes about one
                                // second apart limit the search to roughly 40 seconds.
                                if (isCancelled()) {
                                    Logger.error(TAG, "doInBackground - isCancelled()");
                                    return failedResult;
                                }
                                if (paused) {
                                    Logger.info(TAG, "doInBackground - paused");
                                    return failedResult;
                                }
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    // An interrupt, such as the one from cancel(true), is only
                                    // logged. The next pass then sees isCancelled and returns.
                                    Logger.error(TAG, "doInBackground - InterruptedException");
                                }
                                Logger.debug(TAG, "doInBackground - searching remote sessions - " + attempt);
                                playFiController.getSessionUpdates(sessionMap, remoteSessions, pendingSessions, localSessions, inactiveSessions);
                                List<PlayFiSession> sessions = remoteSessions.get();
                                if (sessions != null) {
                                    for (PlayFiSession session : sessions) {
                                        DeviceGroup sessionGroup = session.getMaster();
                                        // A stereo pair matches when any of its device names
                                        // contains the target id. A pair with no match goes to the
                                        // next session and skips the primary-id check below.
                                        if (sessionGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                                            for (String name : sessionGroup.getDeviceNames()) {
                                                // The test uses contains, not equals, so a name that
                                                // embeds the target id also counts as a match.
                                                if (name.contains(request.getTargetDeviceId())) {
                                                    Logger.debug(TAG, "doInBackground - foundRemoteSession!");
                                                    this.sessionFound = true;
                                                    // The five-second sleep after a match delays both
                                                    // the volume overrides and the widget's PLAY status.
                                                    SystemClock.sleep(5000L);
                                                    break searchLoop;
                                                }
                                            }
                                            continue;
                                        }
                                        if (sessionGroup.getPrimaryDeviceId().contains(request.getTargetDeviceId())) {
                                            Logger.debug(TAG, "doInBackground - foundRemoteSession!");
                                            this.sessionFound = true;
                                            SystemClock.sleep(5000L);
                                            break searchLoop;
                                        }
                                    }
                                }
                            }
                            // Volume overrides are applied only after the target session has been
                            // seen; a timed-out search leaves device volumes as they were.
                            if (this.sessionFound) {
                                applyVolumeOverrides(devices, controller, this.preset, playFiController);
                            }
                        }
                    }
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (this.sessionFound) {
                WidgetStateManager.getInstance().setStatus(appWidgetId, "PLAY_STATUS");
            } else {
                WidgetStateManager.getInstance().setStatus(appWidgetId, "FAIL_STATUS");
            }
            sendWidgetUpdate(this.context);
            // The device search and the service are stopped whether or not playback succeeded. The
            // service's onDestroy then unregisters the login receiver.
            WidgetStateManager.getInstance().stopSession();
            Intent appService = new Intent(this.context, PlayFiAppWidgetStartPresetPlaybackService.class);
            this.context.stopService(appService);
        }

        /**
         * Looks up each device name of each group in the preset's parallel lists of ids, volumes
         * and override flags. The first name in a group whose override is enabled sets that
         * group's slot volume, and the group is then done. Example: ids [A,B], volumes [30,50],
         * flags [false,true]; a group with names [A,B] skips A and sets 50 from B. Names that are
         * not in the preset are skipped.
         */
        private void applyVolumeOverrides(ArrayList<DeviceGroup> devices, ZoneId controller, PresetRecord preset, PlayFiController controller2) {
            List<String> deviceIds = preset.getDeviceIds();
            List<Integer> deviceVolumes = preset.getDeviceVolumes();
            List<Boolean> deviceOverrideEnabled = preset.getDeviceVolumeOverrideEnabled();

            for (DeviceGroup group : devices) {
                List<String> deviceNames = group.getDeviceNames();

                for (String deviceName : deviceNames) {
                    int pos = deviceIds.indexOf(deviceName);
                    if (pos == -1)
                        continue;

                    if (deviceOverrideEnabled.get(pos) == true) {
                        int volume = deviceVolumes.get(pos);
                        try {
                            Logger.verbose(TAG, "PresetPlaybackAsyncTask - Volume Override [" + group.getGroupLabel() + "] with [" + volume + "]");
                            controller2.setDeviceSlotVolume(group, volume, controller);
                        } catch (DeviceGroup.GroupException e) { }
                        break;
                    }
                }
            }
        }

        private void pause() {
            this.paused = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        throw new UnsupportedOperationException("Bind is not supported");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the login receiver that startPlayback registered.
        this.broadcastManager.unregisterReceiver(this.playbackReceiver);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The broadcast manager is fetched on every start, before any early return, so
        // registerReceiver and onDestroy always find it set.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        int appWidgetId;

        // A null intent returns without touching the widget state.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // An invalid id still writes FAIL_STATUS under INVALID_APPWIDGET_ID before the widgets are
        // refreshed.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            WidgetStateManager.getInstance().setStatus(appWidgetId, "FAIL_STATUS");
            WidgetStateManager.getInstance().stopSession();
            sendWidgetUpdate(this);
            return START_NOT_STICKY;
        }

        PresetRecord preset = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.appwidget.start_preset_playback_service_intent_extra_preset");

        if (preset == null) {
            WidgetStateManager.getInstance().setStatus(appWidgetId, "FAIL_STATUS");
            WidgetStateManager.getInstance().stopSession();
            sendWidgetUpdate(this);
            return START_NOT_STICKY;
        }

        sendWidgetUpdate(this);

        // Wait before looking up the preset's devices.
        try {
            // onStartCommand runs on the main thread, so this three-second sleep blocks that
            // thread.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, String.format(Locale.getDefault(), "mPreset: %s", preset));

        ArrayList<DeviceGroup> devices = (ArrayList<DeviceGroup>) PresetHelper.findDevicesForPreset(preset);
        // No matching devices counts as a failure; the service has not gone foreground at this
        // point.
        if (devices.size() == 0) {
            WidgetStateManager.getInstance().setStatus(appWidgetId, "FAIL_STATUS");
            WidgetStateManager.getInstance().stopSession();
            sendWidgetUpdate(this);
            return START_NOT_STICKY;
        }

        // The selected group is the one used for canPlay, for sign-in and as the transfer target.
        // The other groups are passed along as extra zones.
        DeviceGroup primaryDevice = PresetHelper.selectPrimaryDevice(devices);
        if (devices.size() != 0) {
            // From Android O a notification channel has to exist before startForeground is called.
            // Older versions build a notification with a launcher intent instead. Both paths use
            // the id 109962.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundWithChannel();
            } else {
                Notification notification = buildNotification();
                startForeground(109962, notification);
            }
            startPlayback(this, appWidgetId, devices, primaryDevice, preset);
        }

        return START_NOT_STICKY;
    }

    private void startPlayback(Context context, int appWidgetId, ArrayList<DeviceGroup> devices, DeviceGroup primaryDevice, PresetRecord preset) {
        // If the source has no playback controller, the method returns without a status change, a
        // receiver or a stop.
        final PresetPlaybackCallback playbackController = PresetHelper.getPlaybackController(MediaSourceType.fromLabel(preset.getAudioContentSourceDescription()));
        if (playbackController != null) {
            // canPlay receives the application context. A false result fails the widget and stops
            // the service before any receiver is registered.
            if (playbackController.canPlay(context.getApplicationContext(), primaryDevice, preset)) {
                // The receiver is registered before sign-in so that Pandora login dialogs shown
                // during sign-in or playback reach pauseTransfer and cancelTransfer.
                registerReceiver();
                new PresetSignInTask(context, appWidgetId, playbackController, devices, primaryDevice, preset).execute();
            }
            else {
                WidgetStateManager.getInstance().setStatus(appWidgetId, "FAIL_STATUS");
                WidgetStateManager.getInstance().stopSession();
                sendWidgetUpdate(context);

                stopSelf();
            }
        }
    }

    /**
     * Listens for three Pandora dialog actions; PandoraLoginReceiver acts only on the shown and
     * cancelled ones.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_shown");
        filter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled");
        filter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_complete");
        playbackReceiver = new PandoraLoginReceiver(this);
        broadcastManager.registerReceiver(playbackReceiver, filter);
    }

    @TargetApi(26)
    private void startForegroundWithChannel() {
        final String ID = "com.solrovia.playfi";

        // The user-visible name of the channel.
        CharSequence name = "playback";

        // Create the channel object with the unique ID.
        NotificationChannel mChannel = new NotificationChannel(ID, name, NotificationManager.IMPORTANCE_NONE);

        // Configure the notification channel.
        mChannel.setLightColor(Color.BLUE);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notifications on an IMPORTANCE_NONE channel are not shown, but startForeground still
        // needs one. Creating the channel again on a later start does not change the importance it
        // already has.
        notificationManager.createNotificationChannel(mChannel);

        Resources resources = getResources();
        String message = resources.getString(R.string.Scene_Starting);
        String title = resources.getString(R.string.App_Name);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ID);

        notificationBuilder.setOngoing(true);
        // The timestamp is set half a second after the current time.
        notificationBuilder.setWhen(System.currentTimeMillis() + 500);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentTitle(title);
        // Priority 2 and visibility 1 are the NotificationCompat values PRIORITY_MAX and
        // VISIBILITY_PUBLIC. From O onward, the channel's settings take precedence over them.
        notificationBuilder.setPriority(2);
        notificationBuilder.setVisibility(1);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);

        startForeground(109962, notificationBuilder.build());
    }

    private Notification buildNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent that has request code 0 and this
        // activity intent. Tapping the notification opens MainActivity as a launcher start.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Resources resources = getResources();
        String message = resources.getString(R.string.Scene_Starting);
        String title = resources.getString(R.string.App_Name);

        // This builder is used only before O, where the channel id is ignored.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "playback");

        notificationBuilder.setOngoing(true);
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setVisibility(1);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);

        return notificationBuilder.build();
    }

    /**
     * Does nothing before PresetPlaybackTask exists, for example while sign-in is still running.
     */
    final void pauseTransfer() {
        Logger.debug(TAG, "pauseTransferTask()");
        if (this.playbackTask != null)
            this.playbackTask.pause();
    }

    final void cancelTransfer() {
        Logger.debug(TAG, "cancelTransferTask()");
        if (this.playbackTask != null) {
            // cancel(true) interrupts the polling sleep, and a cancelled AsyncTask skips
            // onPostExecute, so the task itself does not update the widget.
            this.playbackTask.cancel(true);
            this.playbackTask = null;
        }
    }
}
