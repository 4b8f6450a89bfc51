/*
 * Drives line-in redistribution setup from a subscribed event stream. It sends a line-in source
 * request for the source device, and once paired it passes the chosen input along. When the
 * channel switch succeeds, it links every other output device into the redistribution zone. After
 * each link is acknowledged, or a timeout expires, it unpairs and calls finishOrRetry. onEvent
 * sends each redistribution-zone event to a handler, and two one-second counters (pairing and
 * linking) end stalled steps. The handlers and the counters share pairingTask, linkTimer and
 * pendingLinkDevices, and onDestroyView removes the subscription and cancels both counters.
 */
package com.solrovia.playfi.linein.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;

public class LineInMusicSetupProgressFragment extends SessionProgressFragment implements EventListener {
    /**
     * Non-null only while link acknowledgements are awaited. onLinkResponse checks it so that the
     * attempt is finished at most once.
     */
    private LinkingCounterTask linkTimer;
    /**
     * The current pairing counter. startPairing replaces it and stopPairingTask cancels it and
     * sets it to null.
     */
    private PairingCounterTask pairingTask;
    /**
     * Device names from linked outputs that have not yet answered. onChannelSwitchSucceeded fills
     * it, and onLinkResponse removes names by the deviceId carried in each event.
     */
    private ArrayList<String> pendingLinkDevices = new ArrayList<>();

    @NonNull
    @Override
    public String getLogTag() {
        return "LineInMusicSetupProgressFragment";
    }

    @Override
    protected int getMaxAttempts() {
        return 10;
    }

    @Override
    protected void handleExistingSession(@NonNull PlayFiSession session) {
        // A GroupException from resetting the session master is dropped, so this method returns
        // normally even when the reset fails.
        try {
            deviceManager.resetDevice(session.getMaster());
        } catch (DeviceGroup.GroupException e) {
        }
    }

    @DrawableRes
    @Override
    protected int getTitleResId() {
        return R.drawable.stream_from_setting_up_background;
    }

    @Override
    protected void startProgressCheck() {
        // register callback
        deviceManager.setSubscriber(this);
        // The subscriber is registered before pairing starts, so events caused by the pair request
        // sent in onPreExecute reach onEvent. Pairing checks once per second, so 25 gives roughly
        // 25 seconds.
        startPairing(sourceDevice, 25);
    }

    @Override
    public void onDestroyView() {
        // The subscriber is removed before the counters are cancelled, so no further events reach
        // the handlers once the view is gone.
        super.onDestroyView();
        deviceManager.removeSubscriber(this);

        // Each counter is cancelled and set to null so later stop calls find nothing left to
        // cancel.
        if (pairingTask != null) {
            pairingTask.cancel(true);
            pairingTask = null;
        }

        if (linkTimer != null) {
            linkTimer.cancel(true);
            linkTimer = null;
        }
    }

    /**
     * Losing communication, takeover, MCU takeover, power off and stopped redistribution are all
     * treated alike: a short toast, then a return to the setup fragment.
     */
    private void onCommunicationLost() {
        showSourceUnavailable();
    }

    private void showSourceUnavailable() {
        Toast.makeText(context, R.string.LineIn_Source_Device_No_Longer_Available, Toast.LENGTH_SHORT).show();
        popToSetupFragment();
    }

    private void onTakenOver() {
        showSourceUnavailable();
    }

    private void onPowerOff() {
        showSourceUnavailable();
    }

    private void onRedistributionStopped() {
        showSourceUnavailable();
    }

    private void onMcuTakeover() {
        showSourceUnavailable();
    }

    private void onChannelSwitchFailed() {
        Logger.error(getLogTag(), "Redistribution to [" + sourceInput + "] failed");
        Toast.makeText(context, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
        popToSetupFragment();
    }

    private void onRedistributionStartFailed() {
        Logger.error(getLogTag(), "Start Redistribution from Channel [" + sourceInput + "] failed");
        Toast.makeText(context, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
        popToSetupFragment();
    }

    /**
     * Stopping the counter here keeps its timeout from later reporting pairing as failed. The
     * selected input name is then sent through setDeviceName.
     */
    private void onPaired() {
        Logger.debug(getLogTag(),"Paired successfully with device [" + sourceDevice.getGroupLabel() + "] for redistribution setup");
        stopPairingTask();
        deviceManager.setDeviceName(sourceInput);
    }

    private void onChannelSwitchSucceeded() {
        Logger.debug(getLogTag(), "Redistribution to [" + sourceInput + "] successful");

        // True only when the source device is also one of the chosen outputs. It is passed to
        // setPowerState once linking has been requested.
        boolean localStream = false;

        deviceManager.logAnalyticsEvent("line-in", "play", "pcm", 0);

        // Maintain a list of devices that don't match the source
        pendingLinkDevices.clear();

        for (DeviceGroup device : outputDevices) {
            // Outputs are matched to the source by group id, so the source is never linked to
            // itself. Example: outputs A (the source), B and C give localStream true, and only B
            // and C are linked.
            if (device.getGroupId().equals(sourceDevice.getGroupId())) {
                localStream = true;
            } else {
                Logger.debug(getLogTag(), "Redistribution: About to link to Speaker [" + device.getGroupLabel() + "]");
                try {
                    deviceManager.linkDevice(device, ZoneId.REDISTRIBUTION_ZONE);
                    // Names are added only after linkDevice returns without throwing, so a device
                    // whose link request failed is never waited for.
                    pendingLinkDevices.addAll(device.getDeviceNames());
                } catch (DeviceGroup.GroupException e) {
                    // Do nothing
                }
            }
        }

        Logger.debug(getLogTag(), "Redistribution: Start Redistribution session, Local Stream [" + localStream + "]");
        deviceManager.setPowerState(localStream);
    }

    /**
     * An id not in the list leaves it unchanged. When the last pending name is removed while the
     * link timer runs, the timer stops, the zone is unpaired and the attempt is finished. Without
     * the timer, redistribution has not started yet (onRedistributionStarted then finishes) or the
     * attempt is already finished, so nothing more is done.
     */
    private void onLinkResponse(String deviceId) {
        Logger.debug(getLogTag(), "Link Response received for device [" + deviceId + "]");
        // ArrayList.remove drops only the first matching name, so a name added twice needs two
        // responses before the list is empty.
        pendingLinkDevices.remove(deviceId);
        if (pendingLinkDevices.size() == 0 && linkTimer != null) {
            Logger.debug(getLogTag(), "Received Link Response for all devices, about to unpair");
            stopLinkTimer();
            unpairZone(ZoneId.REDISTRIBUTION_ZONE);
            finishOrRetry(false);
        }
    }

    /**
     * If no names are pending (only the source among the outputs, every link threw, or every link
     * was already acknowledged), the zone is unpaired at once. Otherwise the link timer waits for
     * acknowledgements.
     */
    private void onRedistributionStarted() {
        Logger.debug(getLogTag(), "Redistribution started");

        // If there are no other devices to link to, issue unpair for redistribution session
        if (pendingLinkDevices.isEmpty()) {
            unpairZone(ZoneId.REDISTRIBUTION_ZONE);
            finishOrRetry(false);
        } else {
            Logger.debug(getLogTag(), "Start Linking Timeout Timer and wait for link request response");
            startLinkTimer();
        }
    }

    private void onStateUnpaired() {
        // Cancels the pairing counter, so its timeout no longer runs after an unpaired event.
        stopPairingTask();
    }

    private void startLinkTimer() {
        Logger.debug(getLogTag(), "Start Link Timer [" + sourceDevice.getGroupLabel() + "] Instance [" + this + "]");
        // Any earlier timer is stopped first, so only one link countdown runs at a time. 60 passes
        // of about one second each allow roughly a minute for acknowledgements.
        stopLinkTimer();
        linkTimer = new LinkingCounterTask(60);
        linkTimer.execute();
    }

    private void stopLinkTimer() {
        if (linkTimer != null) {
            Logger.debug(getLogTag(), "Stop Link Timer [" + sourceDevice.getGroupLabel() + "] at [" + linkTimer.getElapsed() + "] Instance[ " + this + " ]");
            linkTimer.cancel(true);
            linkTimer = null;
        }
    }

    private void startPairing(@NonNull final DeviceGroup device, int timeoutInSeconds) {
        // Any earlier pairing counter is cancelled first, so only one pairing timeout is active.
        stopPairingTask();

        pairingTask = new PairingCounterTask(device, timeoutInSeconds);
        pairingTask.execute();
    }

    private void stopPairingTask() {
        if (pairingTask != null) {
            pairingTask.cancel(true);
            pairingTask = null;
        }
    }

    /**
     * Unpairs the zone and cancels any pairing timer. Device search restarts only when
     * getNumberOfPairedZones() returns 0.
     */
    private void unpairZone(@NonNull final ZoneId zone) {
        deviceManager.unpair(zone);
        stopPairingTask();

        if (deviceManager.getNumberOfPairedZones() == 0) {
            Logger.debug(getLogTag(), "Unpair request for [" + zone + "] startSearchingForPlayFiDevices");
            deviceManager.startSearchingForPlayFiDevices();
        }
    }

    static LineInMusicSetupProgressFragment newInstance(@NonNull DeviceGroup sourceDevice, @NonNull PlayFiSession session,
                                                        @NonNull String sourceInput, @NonNull ArrayList<PlayFiDeviceWrapper> outputDevices, @NonNull LineInModeEnum operatingMode) {
        // The arguments are stored in the fragment's Bundle, so they are kept when the framework
        // re-creates the fragment.
        LineInMusicSetupProgressFragment fragment = new LineInMusicSetupProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.linein.ui.source_device_extra", sourceDevice);
        bundle.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);
        bundle.putString("com.solrovia.playfi.linein.ui.source_input_extra", sourceInput);
        bundle.putParcelableArrayList("com.solrovia.playfi.linein.ui.output_device_list_extra", outputDevices);
        bundle.putSerializable("com.solrovia.playfi.linein.ui.mode_extra", operatingMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onEvent(ControllerEvent event, String deviceId, ZoneId zoneID) {
        // Events for any other zone are ignored completely.
        if (zoneID == ZoneId.REDISTRIBUTION_ZONE) {
            switch (event) {
                case COMMUNICATION_LOST:
                    Logger.debug(getLogTag(), "Communication Lost [" + event + "]");
                    onCommunicationLost();
                    break;
                case TAKEN_OVER:
                    Logger.debug(getLogTag(), "Speaker Taken Over[" + event + "]");
                    onTakenOver();
                    break;
                case TAKEN_OVER_MCU:
                    Logger.debug(getLogTag(), "Redistribution stopped by MCU [" + event + "]");
                    onMcuTakeover();
                    break;
                case POWER_OFF:
                    Logger.debug(getLogTag(), "Speaker Powered Off [" + event + "]");
                    onPowerOff();
                    break;
                case REDISTRIBUTION_STOPPED:
                    Logger.debug(getLogTag(), "Redistribution stopped [" + event + "]");
                    onRedistributionStopped();
                    break;
                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED:
                    onChannelSwitchSucceeded();
                    break;
                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED:
                    onChannelSwitchFailed();
                    break;
                case STATE_REDISTRIBUTION_START_SUCCEED:
                    onRedistributionStarted();
                    break;
                case STATE_REDISTRIBUTION_START_FAILED:
                    onRedistributionStartFailed();
                    break;
                case STATE_PAIRED:
                    onPaired();
                    break;
                case STATE_UNPAIRED:
                    onStateUnpaired();
                    break;
                case LINK_ATTEMPT_COMPLETE:
                // Both link and unlink completions count as an acknowledgement. A null deviceId is
                // skipped because it cannot match a pending name.
                case UNLINK_ATTEMPT_COMPLETE:
                    Logger.debug(getLogTag(), "Link/Unlink attempt success for Primary [" + sourceDevice.getGroupLabel() + "] State [" + event + "]");
                    if (deviceId != null) {
                        onLinkResponse(deviceId);
                    }
                    break;
                default:
                    // We don't operate on this event
                    break;
            }
        }
    }

    /**
     * Counts whole seconds until it is cancelled or timeoutSeconds is reached. If it runs out,
     * onPostExecute forces the unpair and finishes the attempt.
     */
    private class LinkingCounterTask extends PriorityTask<Void, Void, Void> {
        private final int timeoutSeconds;

        private int elapsed = 0;

        LinkingCounterTask(final int timeoutInSeconds) {
            timeoutSeconds = timeoutInSeconds;
        }

        int getElapsed() {
            return elapsed;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Each pass sleeps about one second and adds one, even when the sleep is interrupted.
            // The loop then rechecks isCancelled(), so with 60 it makes at most 60 passes.
            while (!isCancelled() && elapsed < timeoutSeconds) {
                try {
                    Logger.debug(getLogTag(), "LinkingCounterTask - Thread.sleep: " + elapsed);
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }

                elapsed += 1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void v) {
            Logger.debug(getLogTag(), "Didn't receive ack for all link/unlink requests, force unpair");
            elapsed = 0;
            // Pending names are cleared and linkTimer is set to null by stopLinkTimer. A late
            // acknowledgement then takes no action, and the attempt is not finished a second time.
            pendingLinkDevices.clear();
            stopLinkTimer();
            unpairZone(ZoneId.REDISTRIBUTION_ZONE);
            finishOrRetry(false);
        }
    }

    /**
     * Sends the line-in source request in onPreExecute, then checks the pairing state once per
     * second for up to timeoutSeconds. onPostExecute treats running out as a failure: toast,
     * unpair, back to setup.
     */
    private class PairingCounterTask extends PriorityTask<Void, Void, Void> {
        @NonNull
        private final DeviceGroup device;
        /**
         * Maximum number of one-second polls of the pairing state.
         */
        private final int timeoutSeconds;

        private int attempts = 0;

        PairingCounterTask(@NonNull final DeviceGroup device, final int timeoutInSeconds) {
            this.attempts = 0;
            this.device = device;
            timeoutSeconds = timeoutInSeconds;
        }

        @Override
        protected void onPreExecute() {
            Logger.verbose(getLogTag(), "Pair request for Device [" + device.getGroupLabel() + "]");
            try {
                // A GroupException here is ignored. The counter still runs, and it fails the
                // attempt if the zone never becomes paired.
                deviceManager.setDeviceSource(device, ChannelKind.LINE_IN);
            } catch (DeviceGroup.GroupException e) {}
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Each pass sleeps about one second, then asks whether the redistribution zone is
            // paired. If it is, the task cancels itself and the loop stops at the next check. With
            // 25, the zone is polled at most 25 times.
            while (!isCancelled() && attempts < timeoutSeconds) {
                try {
                    Logger.debug(getLogTag(), "PairingCounterTask - Counter [" + attempts + "]");
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }

                if (deviceManager.isZonePaired(ZoneId.REDISTRIBUTION_ZONE)) {
                    Logger.debug(getLogTag(), "Paired to device [" + device + "] Cancel PairingCounterTask");
                    cancel(true);
                }

                attempts += 1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void v) {
            Logger.debug(getLogTag(), "Pairing failed [" + this + "]");
            attempts = 0;
            // The failure path cancels this task, resets the field, shows a toast, unpairs the
            // zone (which may restart device search) and returns to setup.
            stopPairingTask();
            Toast.makeText(context, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();

            unpairZone(ZoneId.REDISTRIBUTION_ZONE);
            popToSetupFragment();
        }
    }
}
