/*
 * Runs as a foreground notification service that works through a queue of surround speaker setups
 * one at a time, pairing each master with its rear speakers. It waits 12 s after start, then takes
 * the next SpeakerSetupConfig, resolves its master and rear DeviceGroups from the main-zone
 * devices and checks that they are eligible. If they are, it starts a background
 * PairingCounterTask that pairs the rear channel zone. Controller callbacks arrive in onEvent and
 * onDevicesUpdated: a paired event sends the four- or six-channel group command, and a connect
 * success, a second restore, a power-off or an ended pairing task each call scheduleProcessing to
 * post the next step on the main handler. Setups whose devices aren't found are re-queued with a
 * short delay and a retry count kept per group id. When the queue is empty, the service broadcasts
 * completion and stops.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ChannelConfig;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceListListener;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.surroundsound.AbsRearNotificationService;
import com.solrovia.playfi.surroundsound.SurroundSettings;
import com.solrovia.playfi.surroundsound.SurroundSoundState;
import com.solrovia.playfi.widget.PriorityTask;

import com.philips.playfi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RearSetupNotificationService extends AbsRearNotificationService implements EventListener, DeviceListListener {
    private static final String TAG = "RearSetupNotificationService";

    // Controller reference
    final PlayFiController deviceController = PlayFiController.getInstance();
    /**
     * Main-looper handler used for every delayed step and timeout, so those runnables run on the
     * UI thread and can be removed by reference in onDestroy and in the success, restore and
     * power-off paths.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SurroundSoundState surroundManager;



    /**
     * Queue of setups still to process, filled in onForegroundStarted from SurroundSoundState;
     * processNextSetup takes from the head, puts delayed retries back at the head and not-found
     * retries at the tail.
     */
    private List<SpeakerSetupConfig> pendingSetups;
    /**
     * The setup being worked on; onEvent and handleRearChannelState read it without null checks,
     * and it is set to null when the queue empties or the service is destroyed.
     */
    SpeakerSetupConfig currentSetup;
    /**
     * Set by resolveSetupDevices for currentSetup; secondRearDevice may stay null, and
     * isSetupValid and containsRearDevices then skip it.
     */
    private DeviceGroup masterDevice, rearDevice, secondRearDevice;
    /**
     * Reset to false when each PairingCounterTask starts; onEvent and recheckRearConnection test
     * it before looking for rear devices on the network.
     */
    boolean pairingInProgress;


    /**
     * Remaining lookup retries per setup group id; processNextSetup counts them down.
     */
    private final Map<String, Integer> retryCounts = new HashMap<>();
    /**
     * Time of the last failed lookup per group id, used to hold a retried setup back until
     * RETRY_DELAY has passed.
     */
    private final Map<String, Long> retryTimes = new HashMap<>();

    /**
     * Posted 150 s after a STATE_PAIRED event; removed on connect success, rear restore, power off
     * and destroy.
     */
    private final Runnable pairingTimeoutTask = new MasterTimeoutTask(this);
    final Runnable restoreTask = new RearResetTimeoutTask(this);
    /**
     * Allows one re-pair after a REAR_RESTORED state for the current setup; reset before each
     * setup's first pairing.
     */
    private boolean rearRetried;

    /**
     * At most one is kept, since startPairing cancels the previous task before creating a new one.
     */
    private PairingCounterTask pairingTask;

    /**
     * In milliseconds; RETRY_DELAY - 500, i.e. 1500 ms, is the gap before the next step after
     * success, power off, a second restore or an ended pairing task.
     */
    private static final int RETRY_DELAY = 2000;
    private static final int PROCESS_DELAY = 12000;

    /**
     * A device list refresh can complete the current setup: if its rear devices appear,
     * isCurrentSetupConnected runs the success handling. The returned flag is not used here.
     */
    @Override
    public void onDevicesUpdated(List<SpeakerSetupConfig> speakerSetupConfigList) {
        // Check if current Setup is connected
        isCurrentSetupConnected(speakerSetupConfigList);
    }

    @Override
    public void onDevicesAdded(List<SpeakerSetupConfig> speakerSetupConfigList) {}

    @Override
    public void onDevicesRemoved(List<SpeakerSetupConfig> speakerSetupConfigList) {}

    @Override
    public void onDevicesChanged(List<SpeakerSetupConfig> speakerSetupConfigList) {}

    @Override
    protected int getNotificationTextId() {
        return R.string.Creating_Surround_Setup;
    }

    @Override
    protected void onForegroundStarted() {
        // Subscribing before the first step is scheduled lets onEvent receive events for the first
        // setup.
        deviceController.setSubscriber(this);
        surroundManager = SurroundSoundState.getInstance();
        pendingSetups = surroundManager.getSpeakers();
        // The first setup is processed only after PROCESS_DELAY, 12000 ms.
        scheduleProcessing(PROCESS_DELAY);
    }

    private void broadcastUpdateComplete() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.create_for_update_complete");
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it; the service then asks to stop itself.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        stopSelf();
    }

    private void cancelPairingTask() {
        if (pairingTask != null) {
            // doInBackground checks isCancelled around each one-second sleep in both of its loops.
            pairingTask.cancel(true);
            pairingTask = null;
        }
    }

    /**
     * Acts only when isZonePaired reports true for the rear zone. pauseSearch is called only if the
     * volume level is also 0. The pairing task is cancelled in every case.
     */
    final void cleanUpRearChannel() {
        if (deviceController.isZonePaired(ZoneId.REAR_CHANNEL_ZONE)) {
            deviceController.muteZone(ZoneId.REAR_CHANNEL_ZONE);
            // pauseSearch runs only when getNumberOfPairedZones reports 0 after the mute.
            if (deviceController.getNumberOfPairedZones() == 0) {
                deviceController.pauseSearch();
            }
        }
        cancelPairingTask();
    }

    @Override
    public void onDestroy() {
        // Same teardown as the empty-queue path of processNextSetup, plus removal of both pending
        // timers; surroundManager is only set in onForegroundStarted, which this relies on having
        // run.
        cleanUpRearChannel();
        mainHandler.removeCallbacks(pairingTimeoutTask);
        mainHandler.removeCallbacks(restoreTask);
        deviceController.removeSubscriber(this);
        deviceController.isFeatureEnabled(this);
        surroundManager.clearSpeakers();
        currentSetup = null;
    }

    private boolean isSetupValid() {
        // The master must pass the non-rear checks and the first rear the rear checks; a second
        // rear is checked only when one was resolved. resolveSetupDevices must have returned true
        // first, because a null master or rear would throw.
        return isDeviceEligible(masterDevice, false)
                && isDeviceEligible(rearDevice, true)
                && ! (secondRearDevice != null && ! isDeviceEligible(secondRearDevice, true));
    }


    private void checkConnectedRearDevices() {
        List<String> networkEntry = new ArrayList<>();
        // Collects the group ids of every device on the PLAY_FI source; the rear is treated as
        // restored when all expected rear devices are among them.
        List<DeviceGroup> networkEntries = deviceController.getDevicesForSource(ChannelKind.PLAY_FI);
        for (DeviceGroup group : networkEntries) {
            networkEntry.add(group.getGroupId());
        }
        if (containsRearDevices(networkEntry)) { // Rear found
            handleRearChannelState(ControllerEvent.STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED);
        }
    }

    final void processNextSetup() {
        // Empty queue: same teardown as onDestroy, then the completion broadcast.
        if (pendingSetups.isEmpty()) {
            Logger.debug(TAG, "Finished processing all pending setups");
            currentSetup = null;
            deviceController.removeSubscriber(this);
            deviceController.isFeatureEnabled(this);
            surroundManager.clearSpeakers();
            broadcastUpdateComplete();
        } else {
            currentSetup = pendingSetups.remove(0);
            Long lastErredTime = retryTimes.get(currentSetup.getGroupId());
            Logger.debug(TAG, "Process Rear Setup for [" + currentSetup.getGroupLabel() + "]");
            // If the last failed lookup for this group was 500 ms ago on that clock,
            // delayRemaining is 2000 - 500 = 1500 ms; with no stored time it is 0 and processing
            // goes ahead.
            long delayRemaining = lastErredTime != null ? RETRY_DELAY - (SystemClock.currentThreadTimeMillis() - lastErredTime) : 0;
            if (delayRemaining > 0) {
                Logger.debug(TAG, "Delay processing of setup [" + currentSetup.getGroupLabel() + "] by [" + delayRemaining + "] milli seconds");
                // Put back at the head with its stored time cleared, so the delayed step processes
                // it at once instead of waiting again.
                pendingSetups.add(0, currentSetup);
                retryTimes.remove(currentSetup.getGroupId());
                scheduleProcessing(delayRemaining);
            } else {
                if (resolveSetupDevices(currentSetup)) {
                    if (isSetupValid()) {

                        // Start Pairing
                        Logger.debug(TAG, "About to setup rear for Device [" + masterDevice.getGroupLabel() + "]");
                        // A new setup gets its own single re-pair after a rear restore.
                        rearRetried = false;
                        startPairing(masterDevice);
                    } else {
                        Logger.debug(TAG, "Ignore Device [" + masterDevice.getGroupLabel() + "] for rear setup as it is not valid for setup");
                        // An ineligible setup is dropped, not retried; the recursive call moves on
                        // to the next queued setup.
                        processNextSetup();
                    }
                } else {
                    Logger.debug(TAG, "Device [" + currentSetup.getGroupLabel() + "] not found");
                    int retryCount = 0;
                    Integer storedRetryCount = retryCounts.get(currentSetup.getGroupId());
                    // Countdown: the first miss stores 2, the second stores 1, and the third
                    // computes 0 and drops the setup, so a setup is looked up at most three times.
                    if (storedRetryCount == null || storedRetryCount > 0) {
                        retryCount = storedRetryCount == null ? 2 : storedRetryCount - 1;
                    }
                    if (retryCount > 0) {
                        Logger.debug(TAG, "Retry Setup for Device [" + currentSetup.getGroupLabel() + "] later, attempt [" + retryCount + "]");
                        retryCounts.put(currentSetup.getGroupId(), retryCount);
                        retryTimes.put(currentSetup.getGroupId(), SystemClock.currentThreadTimeMillis());
                        // Re-queued at the tail; if it is the only setup left, the recursive call
                        // takes it straight back and the stored time makes it wait about
                        // RETRY_DELAY.
                        pendingSetups.add(currentSetup);
                    } else {
                        retryCounts.remove(currentSetup.getGroupId());
                        retryTimes.remove(currentSetup.getGroupId());
                    }
                    processNextSetup();
                }
            }
        }
    }

    private void recheckRearConnection() {
        List<SpeakerSetupConfig> networkEntries = deviceController.getSpeakerSetupConfigs();
        // If the setup is not yet connected, it checks the network while pairing is marked in
        // progress and otherwise registers this service as a broadcast listener.
        if (!isCurrentSetupConnected(networkEntries)) {
            if (pairingInProgress) {
                checkConnectedRearDevices();
            } else {
                deviceController.addBroadcastListener(this);
            }
        }
    }

    void scheduleProcessing(long delay) {
        // Each call posts a new task, so two calls before the first one runs queue two steps.
        mainHandler.postDelayed(new RearSetupStepTask(this), delay);
    }

    @Override
    public void onEvent(ControllerEvent eventType, String eventId, ZoneId zoneId) {
        // Rear-zone events drive pairing; for other zones only network-change and found-devices
        // events matter, and they check for rear devices while pairing is marked in progress and
        // the rear zone is not yet paired.
        switch (zoneId) {
            case REAR_CHANNEL_ZONE:
                switch (eventType) {
                    case COMMUNICATION_LOST:
                    case STATE_UNPAIRED:
                        Logger.debug(TAG, "Communication Lost [" + eventType + "] for [" + currentSetup.getGroupLabel() + "]");
                        recheckRearConnection();
                        break;
                    case TAKEN_OVER_MCU:
                        Logger.recordException2(new Throwable("Source switch during setup"));
                        break;
                    case TAKEN_OVER:
                        Logger.debug(TAG, "Device Taken Over, Master while being setup can't be taken over [" + currentSetup.getGroupLabel() + "]");
                        // The exception ends event handling and carries the setup's
                        // getLowestRankedName and its device state.
                        throw new IllegalStateException(
                                "Master while being setup can't be taken over, Caprica Version ["
                                        + currentSetup.getLowestRankedName()  + "] Redist Status [" + deviceController.getDeviceState(currentSetup) + "]");
                    case POWER_OFF:
                        Logger.debug(TAG, "Device Powered Off [" + currentSetup.getGroupLabel() + "]");
                        // Power off abandons the current setup: its retry state is cleared, it is
                        // not re-queued, and the next step follows in 1500 ms.
                        cleanUpRearChannel();
                        mainHandler.removeCallbacks(pairingTimeoutTask);
                        mainHandler.removeCallbacks(restoreTask);
                        retryCounts.remove(currentSetup.getGroupId());
                        retryTimes.remove(currentSetup.getGroupId());
                        scheduleProcessing(RETRY_DELAY - 500);
                        break;
                    case STATE_PAIRED:
                        Logger.debug(TAG, "Device Paired [" + currentSetup.getGroupLabel() + "]");
                        // Pairing worked, so the polling task is stopped before the channel group
                        // is sent; the 150000 ms timeout then waits for a connect state.
                        cancelPairingTask();
                        setupRearChannels(currentSetup);
                        mainHandler.postDelayed(pairingTimeoutTask, 150 * 1000);
                        break;
                    case STATE_REAR_CHANNEL_CONNECT_SUCCEED:
                    case STATE_REAR_CHANNEL_CONNECT_FAILED:
                    case STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED:
                        Logger.debug(TAG, "RCN Connect Status [" + eventType + "] for [" + currentSetup.getGroupLabel() + "]");
                        handleRearChannelState(eventType);
                        break;
                }
                break;
            default:
                switch (eventType) {
                    case NETWORK_HAS_CHANGED:
                    case FOUND_DEVICES:
                        if (currentSetup != null && pairingInProgress) {
                            if (!deviceController.isZonePaired(ZoneId.REAR_CHANNEL_ZONE)) {
                                checkConnectedRearDevices();
                            }
                        }
                        break;
                }
                break;
        }
    }

    private void setupRearChannels(SpeakerSetupConfig speakerSetupConfig) {
        String masterId = null;
        String rearId = null;
        String rightId = null;
        // Channel ids here come from getGroupId; REAR and LEFT both fill rearId, so the later one
        // in the list wins.
        for (ChannelConfig channelConfig : speakerSetupConfig.getFirstStereoId()) {
            switch (channelConfig.getChannel()){
                case REAR_CHANNEL:
                case LEFT_CHANNEL:
                    rearId = channelConfig.getGroupId();
                    break;
                case RIGHT_CHANNEL:
                    rightId = channelConfig.getGroupId();
                    break;
                case MASTER_CHANNEL:
                    masterId = channelConfig.getGroupId();
                    break;

            }
        }
        // SINGLE_RECEIVER_TWO_REAR_SETUP passes the same rear DeviceGroup for both rear slots,
        // with rearId and rightId as the channel ids; TWO_REAR_SETUP needs secondRearDevice, which
        // resolveSetupDevices requires for that type. Any other type sends nothing.
        switch (speakerSetupConfig.getFirstStereoSecondaryId()) {
            case TWO_REAR_SETUP:
                deviceController.setSixChannelGroup(masterDevice.getGroupId(), masterId,
                        rearDevice.getGroupId(), rearId, secondRearDevice.getGroupId(), rightId);
                break;
            case SINGLE_REAR_SETUP:
                deviceController.setFourChannelGroup(masterDevice.getGroupId(), masterId,
                        rearDevice.getGroupId(), rearId);
                break;
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                deviceController.setSixChannelGroup(masterDevice.getGroupId(), masterId,
                        rearDevice.getGroupId(), rearId, rearDevice.getGroupId(), rightId);
                break;
        }
    }

    private boolean isCurrentSetupConnected(List<SpeakerSetupConfig> speakerSetupConfigList) {
        boolean isConnected = false;
        for (SpeakerSetupConfig speakerSetupConfig : speakerSetupConfigList) {
            // Only the first entry with the current group id is checked; the loop breaks whether
            // or not it is connected.
            if (speakerSetupConfig.getGroupId().equals(currentSetup.getGroupId())) {
                List<String> networkEntry = new ArrayList<>();
                for (ChannelConfig channelConfig : speakerSetupConfig.getFirstStereoId()) {
                    networkEntry.add(channelConfig.getIpAddress());
                }
                // The assignment inside the condition records the result, and on true the success
                // handling runs before returning.
                if (isConnected = containsRearDevices(networkEntry)) {
                    deviceController.isFeatureEnabled(this);
                    handleRearChannelState(ControllerEvent.STATE_REAR_CHANNEL_CONNECT_SUCCEED);
                }
                break;
            }
        }
        return isConnected;
    }

    private boolean containsRearDevices(List<String> networkEntries) {
        // rearDevice must be set; a null secondRearDevice means only the first rear is required.
        return networkEntries.contains(rearDevice.getGroupId())
                && (secondRearDevice == null || networkEntries.contains(secondRearDevice.getGroupId()));
    }

    private boolean isDeviceEligible(DeviceGroup deviceGroup, boolean intendedAsRearDevice) {
        boolean valid;
        // A master (intendedAsRearDevice false) must support REAR_CHANNEL, while a rear skips that
        // test. The checks below then run in order, and the first that matches makes the device
        // ineligible.
        if (intendedAsRearDevice || deviceGroup.supportsFeature(ChannelKind.REAR_CHANNEL)) {
            if (deviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                Logger.debug(TAG, "Device [" + deviceGroup.getGroupLabel() + "] is Stereo Pair");
                valid = false;
            } else if (intendedAsRearDevice && AppSession.isMasterSpeaker(deviceGroup)) {
                Logger.debug(TAG, "Device [" + deviceGroup.getGroupLabel() + "] is Caprica1 for Rear Device");
                valid = false;
            } else if (SurroundSettings.isSpeakerDevice(deviceGroup, deviceController)) {
                Logger.debug(TAG, "Device [" + deviceGroup.getGroupLabel() + "] has aux plugged into it");
                valid = false;
            } else if (SurroundSettings.isSurroundSpeaker(deviceGroup)) {
                Logger.debug(TAG, "Device [" + deviceGroup.getGroupLabel() + "] is already a rear device");
                valid = false;
            } else if (deviceController.isUpdateInProgressForDevice(deviceGroup)) {
                Logger.debug(TAG, "Device [" + deviceGroup.getGroupLabel() + "] is being updated");
                valid = false;
            } else if (AppSession.getInstance().isMcuUpdateNeeded(deviceGroup, true)) {
                Logger.debug(TAG, "Device [" + deviceGroup.getGroupLabel() + "] needs MCU Update");
                valid = false;
            } else if (AppSession.requiresMandatoryUpdate(deviceGroup)) {
                Logger.debug(TAG, "Device [" + deviceGroup.getGroupLabel() + "] needs Mandatory Caprica Update");
                valid = false;
            } else if (intendedAsRearDevice && UpdateManager.getInstance().getUpdateAvailability(deviceGroup) != UpdateAvailability2.NO_UPDATE) {
                Logger.debug(TAG, "Device [" + deviceGroup.getGroupLabel() + "] needs optional caprica update for rear");
                valid = false;
            } else if (!intendedAsRearDevice) {
                try {
                    boolean paired = deviceController.isDeviceConfigured(deviceGroup);
                    Logger.debug(TAG, "Device [" + deviceGroup.getGroupLabel() + "] paired [" + paired + "]");
                    valid = !paired;
                } catch (DeviceGroup.GroupException e) {
                    valid = true;
                }
            } else {
                valid = true;
            }
        } else {
            Logger.debug(TAG, "Device [" + deviceGroup.getGroupLabel() + "] is not a rear master capable device");
            valid = false;
        }
        return valid;
    }

    private boolean resolveSetupDevices(SpeakerSetupConfig speakerSetupConfig) {
        boolean isResolved = false;
        // Cleared first so that devices from the previous setup never carry over.
        masterDevice = null;
        rearDevice = secondRearDevice = null;
        String master = null;
        String left = null;
        String right = null;
        for (ChannelConfig channelConfig : speakerSetupConfig.getFirstStereoId()) {
            switch (channelConfig.getChannel()){
                case REAR_CHANNEL:
                case LEFT_CHANNEL:
                    // Addresses are collected here and compared against device names below; REAR
                    // and LEFT share the first-rear slot.
                    left = channelConfig.getIpAddress();
                    break;
                case RIGHT_CHANNEL:
                    right = channelConfig.getIpAddress();
                    break;
                case MASTER_CHANNEL:
                    master = channelConfig.getIpAddress();
                    break;
            }
        }
        SpeakerSetupConfig.RearSetupType rearSetupType = speakerSetupConfig.getFirstStereoSecondaryId();
        List<DeviceGroup> networkEntries = deviceController.getMainZoneDevices();
        if (networkEntries != null) {
            for (DeviceGroup networkEntry : networkEntries) {
                for (String name : networkEntry.getDeviceNames()) {
                    // Each group fills at most one role, taken from the first of its names that
                    // matches; a null address never matches, because equalsIgnoreCase(null)
                    // returns false.
                    if (name.equalsIgnoreCase(master)) {
                        masterDevice = networkEntry;
                        break;
                    } else if (name.equalsIgnoreCase(left)) {
                        rearDevice = networkEntry;
                        break;
                    } else if (name.equalsIgnoreCase(right)) {
                        secondRearDevice = networkEntry;
                        break;
                    }
                }
                // The scan stops at the first group after which every role the type needs is set:
                // a master and one rear are enough for SINGLE_REAR_SETUP, while TWO_REAR_SETUP
                // also needs the second rear.
                if (masterDevice != null && rearDevice != null
                        && (rearSetupType == SpeakerSetupConfig.RearSetupType.SINGLE_REAR_SETUP
                        || rearSetupType == SpeakerSetupConfig.RearSetupType.SINGLE_RECEIVER_TWO_REAR_SETUP
                        || (rearSetupType == SpeakerSetupConfig.RearSetupType.TWO_REAR_SETUP && secondRearDevice != null))) {
                    isResolved = true;
                    break;
                }
            }
        }
        return isResolved;
    }

    private void handleRearChannelState(ControllerEvent eventType) {
        switch (eventType) {
            case STATE_REAR_CHANNEL_CONNECT_SUCCEED:
                Logger.debug(TAG, "RCN Connect Successful [" + currentSetup.getGroupLabel() + "]");
                cleanUpRearChannel();
                retryCounts.remove(currentSetup.getGroupId());
                retryTimes.remove(currentSetup.getGroupId());
                surroundManager.removeSpeaker(currentSetup);
                mainHandler.removeCallbacks(pairingTimeoutTask);
                mainHandler.removeCallbacks(restoreTask);
                scheduleProcessing(RETRY_DELAY - 500);
                break;
            case STATE_REAR_CHANNEL_CONNECT_FAILED:
                // A failed connect only logs; the setup then waits for the pairing timeout or a
                // later state.
                Logger.debug(TAG, "RCN Connect Failed [" + currentSetup.getGroupLabel() + "]");
                break;
            case STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED:
                Logger.debug(TAG, "RCN Connect Restored for Device [" + currentSetup.getGroupLabel() + "] Retried [" + rearRetried + "]");
                cleanUpRearChannel();
                mainHandler.removeCallbacks(pairingTimeoutTask);
                mainHandler.removeCallbacks(restoreTask);
                // The first restore re-pairs the same master with rearRetried set; a second
                // restore moves on after 1500 ms without removing the setup from
                // SurroundSoundState.
                if (rearRetried) {
                    scheduleProcessing(RETRY_DELAY - 500);
                } else {
                    rearRetried = true;
                    startPairing(masterDevice);
                }
                break;
        }
    }

    private void startPairing(DeviceGroup masterDevice) {
        cancelPairingTask();
        pairingTask = new PairingCounterTask(masterDevice);
        pairingTask.execute();
    }

    /**
     * Task to do pairing process
     */
    private class PairingCounterTask extends PriorityTask<Void, Void, Void> {
        private final DeviceGroup device;

        /**
         * Initialize with device
         *
         * @param deviceGroup the device
         */
        PairingCounterTask(DeviceGroup deviceGroup) {
            device = deviceGroup;
        }

        /**
         * Reset the pairing flag
         */
        @Override
        protected void onPreExecute() {
            // Cleared as each pairing attempt begins.
            pairingInProgress = false;
        }

        /**
         * Do the background process
         *
         * @param params args
         * @return dummy void
         */
        @Override
        protected Void doInBackground(Void... params) {

            int counter = 0;
            // First phase: sends the controller command for the rear zone once a second while it
            // returns true, at most 10 times, so it lasts up to about 10 s.
            while (!isCancelled() && (counter < 10) && (boolean) deviceController.dispatchCommand(4000012, new Object[] {"de23hn2207d99r74hkp169a3fyz035h633t65o94", ZoneId.REAR_CHANNEL_ZONE})) {
                Logger.debug(TAG, "PairingCounterTask - Command Thread Counter [" + counter + "]");
                SystemClock.sleep(1000);
                counter++;
            }
            if (isCancelled()) {
                return null;
            }
            try {
                // The rear-channel source is set on the master even if the first phase ran its
                // full count; a GroupException is ignored.
                deviceController.setDeviceSource(device, ChannelKind.REAR_CHANNEL);
            } catch (DeviceGroup.GroupException e) {
                // don't handle
            }

            counter = 0;
            // Second phase: polls once a second for up to 25 s; once the rear zone is paired the
            // task cancels itself, which ends the loop at the next isCancelled check.
            while (!isCancelled() && (counter < 25)) {
                Logger.verbose(TAG, "PairingCounterTask - Pair Counter [" + counter + "]");
                SystemClock.sleep(1000);
                counter++;
                if (deviceController.isZonePaired(ZoneId.REAR_CHANNEL_ZONE)) {
                    Logger.debug(TAG, "Paired to device [" + device.getGroupLabel() + "], Cancel PairingCounterTask");
                    cancel(true);
                }
            }

            return null;
        }

        /**
         * Restore state before pairing
         *
         * @param result dummy value
         */
        @Override
        protected void onPostExecute(Void result) {
            // Whenever this runs, it logs a failure and moves on after 1500 ms without retrying
            // the same setup.
            Logger.debug(TAG, "Pairing failed [" + this + "] for Setup [" + device.getGroupLabel() + "]");
            cleanUpRearChannel();
            cancelPairingTask();
            scheduleProcessing(RETRY_DELAY - 500);
        }
    }


}
