/*
 * Edits a running line-in redistribution session so that its source name and outputs match the
 * requested ones. startProgressCheck registers the fragment for controller events and starts a
 * pairing task. That task sets the source device to line-in and polls for up to 25 seconds for the
 * redistribution zone to pair. Events for that zone then drive each step: pairing leads to a
 * rename or straight to reconciliation, which links and unlinks speakers and records their device
 * names in pendingRequests. Link responses drain that list until the zone is unpaired and
 * finishOrRetry is called, a 60-second link timer bounds that wait, and onDestroy cancels both
 * tasks.
 */
package com.solrovia.playfi.linein.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.ChannelKind;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineInMusicEditProgressFragment extends EditProgressFragment implements EventListener {
    /**
     * At most one pairing task is held: startPairing cancels any previous one, and
     * cancelPairingTask both cancels and nulls it, so repeated calls do nothing.
     */
    private PairingTask pairingTask;

    /**
     * Started only from onRedistributionStarted; stopLinkTimer cancels it and sets it back to
     * null.
     */
    private LinkTimerTask linkTimerTask;

    /**
     * Device names still awaiting a link or unlink response. A name is added once per group that
     * lists it, and finishOrRetry(false) is reached when the list empties.
     */
    private ArrayList<String> pendingRequests = new ArrayList<String>();


    @Override
    protected int getTitleResId() {
        return R.drawable.stream_from_setting_up_background;
    }

    @Override
    public String getLogTag() {
        return "LineInMusicEditProgressFragment";
    }

    @Override
    protected int getMaxAttempts() {
        return 10;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listener is removed before the tasks are cancelled, so controller events no longer
        // reach this fragment while it is torn down.
        deviceManager.removeEventListener(this);

        if(pairingTask != null) {
            pairingTask.cancel(true);
            pairingTask = null;
        }

        if(linkTimerTask != null) {
            linkTimerTask.cancel(true);
            linkTimerTask = null;
        }
    }

    @Override
    protected void startProgressCheck() {
        deviceManager.addEventListener(this);
        // The 25 is counted in one-second sleeps, so pairing gets about 25 seconds before the
        // failure path runs.
        startPairing(sourceDevice, 25);
    }

    /**
     * Session, source input and outputs are stored under the same keys the receiver reads; no mode
     * or source device goes into the bundle.
     */
    static LineInMusicEditProgressFragment newInstance(PlayFiSession session, String sourceInput, ArrayList<PlayFiDeviceWrapper> outputDevices) {
        LineInMusicEditProgressFragment f = new LineInMusicEditProgressFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);
        bundle.putString("com.solrovia.playfi.linein.ui.source_input_extra", sourceInput);
        bundle.putParcelableArrayList("com.solrovia.playfi.linein.ui.output_device_list_extra", outputDevices);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onEvent(ControllerEvent event, String param, ZoneId zone) {
        // Only redistribution-zone events matter; events for any other zone, or with a null zone,
        // are dropped here.
        if (zone != ZoneId.REDISTRIBUTION_ZONE)
        {
            return;
        }
        switch (event) {
            case LINK_ATTEMPT_COMPLETE:
            case UNLINK_ATTEMPT_COMPLETE: {
                Logger.debug(getLogTag(), "Link/Unlink attempt success for Primary [" +
                        sourceDevice.getGroupLabel() + "] State [" + event + "]");
                // For link and unlink completions, param is the responding device's name. A null
                // name is logged but removes nothing from pendingRequests.
                if (param != null) {
                    handleLinkResponse(param);
                }
                break;
            }
            case POWER_OFF: {
                Logger.debug(getLogTag(), "Speaker Powered Off [" + event + "]");
                handlePowerOff();
                break;
            }

            case TAKEN_OVER: {
                Logger.debug(getLogTag(), "Speaker Taken Over[" + event + "]");
                handleTakenOver();
                break;
            }
            case TAKEN_OVER_MCU: {
                Logger.debug(getLogTag(), "Redistribution stopped by MCU ["+ event +"]");
                handleTakenOverMcu();
                break;
            }
            case REDISTRIBUTION_STOPPED: {
                Logger.debug(getLogTag(), "Redistribution stopped [" + event + "]");
                handleRedistributionStopped();
                break;
            }
            case COMMUNICATION_LOST: {
                Logger.debug(getLogTag(), "Communication Lost [" + event + "]");
                handleCommunicationLost();
                break;
            }
            case STATE_PAIRED: {
                onPaired();
                break;
            }
            case STATE_UNPAIRED: {
                onUnpaired();
                break;
            }
            case STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED: {
                onChannelSwitchSucceeded();
                break;
            }
            case STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED: {
                onChannelSwitchFailed();
                break;
            }
            case STATE_REDISTRIBUTION_START_SUCCEED: {
                onRedistributionStarted();
                break;
            }
            case STATE_REDISTRIBUTION_START_FAILED: {
                onStartRedistributionFailed();
                break;
            }
        }
    }

    private void onPaired() {
        Logger.debug(getLogTag(), "Paired successfully with device [" + sourceDevice.getGroupLabel() + "] for redistribution setup");

        // The pairing task is cancelled first, which ends its one-second polling loop.
        cancelPairingTask();
        // If the session already carries the requested source name, no rename is needed and
        // reconciliation runs at once. Otherwise setDeviceName is issued, and reconciliation waits
        // for the STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED event, the only other caller of
        // onChannelSwitchSucceeded.
        if (session.getTitle().equals(sourceInput))
        {
            onChannelSwitchSucceeded();
        }
        else
        {
            deviceManager.setDeviceName(sourceInput);
        }
    }
    private void onUnpaired() {
        // Unpairing only stops the pairing wait; it shows nothing and calls neither finish nor
        // retry.
        cancelPairingTask();
    }

    private void startPairing(final DeviceGroup primary, final int pairingTimeoutSeconds) {
        cancelPairingTask();

        pairingTask = new PairingTask(primary, pairingTimeoutSeconds);
        pairingTask.execute();
    }

    private void cancelPairingTask() {
        if (pairingTask != null) {
            pairingTask.cancel(true);
            pairingTask = null;
        }
    }

    /**
     * Unpairs the zone and drops any pairing task; device search restarts only when
     * getNumberOfPairedZones then reports zero.
     */
    private void unpairDevices(ZoneId zoneId) {
        deviceManager.unpair(zoneId);
        cancelPairingTask();
        if (deviceManager.getNumberOfPairedZones() == 0)
        {
            // Restart search
            Logger.debug(getLogTag(), "Unpair request for [" + zoneId + "] startSearchingForPlayFiDevices");
            deviceManager.startSearchingForPlayFiDevices();
        }
    }

    private void unlinkSpeaker(DeviceGroup d)
    {
        Logger.debug(getLogTag(), "Redistribution: About to unlink to Speaker [" + d.getGroupLabel() +
                "]");
        // A GroupException is swallowed, but the caller still adds the group's device names to
        // pendingRequests. Such a group is then cleared only by a response or by link timer
        // expiry.
        try
        {
            deviceManager.unlinkDevice(
                    d,
                    ZoneId.REDISTRIBUTION_ZONE
            );
        }
        catch (DeviceGroup.GroupException e)
        {}
    }

    private void linkSpeaker(DeviceGroup d)
    {
        Logger.debug(getLogTag(), "Redistribution: About to link to Speaker [" + d.getGroupLabel() +
                "]");
        try
        {
            deviceManager.linkDevice(
                    d,
                    ZoneId.REDISTRIBUTION_ZONE
            );
        }
        catch (DeviceGroup.GroupException e)
        {}
    }

    /**
     * Reconciles outputs by group id, leaving out the source device. For example, with current
     * devices S, A, B, source S and requested S, B, C: A is unlinked, C is linked, B is untouched,
     * addPrimary becomes true, and pendingRequests holds the device names of A and C. Groups
     * present in both lists send no request. The analytics event is logged before any link work.
     */
    private void onChannelSwitchSucceeded() {
        Logger.debug(getLogTag(), "Redistribution to [" + sourceInput + "] successful");
        deviceManager.logAnalyticsEvent("line-in",
                "play",
                "pcm",
                0);

        List<DeviceGroup> currentOutputs = session.getSortedDevices();
        // Both maps are keyed by group id, so two entries with the same id collapse to the last
        // one put.
        Map<String, DeviceGroup> currentOutputSpeakerMap = new HashMap<String, DeviceGroup>();
        Map<String, DeviceGroup> newOutputSpeakerMap = new HashMap<String, DeviceGroup>();

        for (DeviceGroup d:currentOutputs)
        {
            if ( !d.getGroupId().equals(sourceDevice.getGroupId()))
            {
                currentOutputSpeakerMap.put(d.getGroupId(), d);
            }
        }

        // True when the requested outputs include the source device itself; it is compared with
        // session.getActive() and may be passed to setPowerState below.
        boolean addPrimary = false;

        for (DeviceGroup d:outputDevices)
        {
            if ( d.getGroupId().equals(sourceDevice.getGroupId()))
            {
                addPrimary = true;
            }
            else
            {
                newOutputSpeakerMap.put(d.getGroupId(), d);
            }
        }

        // Cleared before refilling, so names left over from an earlier pass cannot hold up
        // completion of this one.
        pendingRequests.clear();

        for (Map.Entry<String, DeviceGroup> currentOutput : currentOutputSpeakerMap.entrySet())
        {
            if (!newOutputSpeakerMap.containsKey(currentOutput.getKey()))
            {
                DeviceGroup d = currentOutput.getValue();
                unlinkSpeaker(d);

                pendingRequests.addAll(d.getDeviceNames());
            }
        }

        for (Map.Entry<String, DeviceGroup> newOutput : newOutputSpeakerMap.entrySet()) {
            if (!currentOutputSpeakerMap.containsKey(newOutput.getKey())) {
                DeviceGroup d = newOutput.getValue();
                linkSpeaker(d);
                pendingRequests.addAll(d.getDeviceNames());
            }
        }
        // Power state changes only when it differs from the session's active flag, so an unchanged
        // selection sends no power request.
        if (session.getActive() != addPrimary)
        {
            Logger.debug(getLogTag(), "Redistribution: Start Redistribution session, Local Stream to ["+addPrimary+
                    "] from [" + session.getActive() + "]");
            deviceManager.setPowerState(addPrimary);
        }

        // With no links or unlinks issued there is no response to wait for, so the zone is
        // unpaired and finishOrRetry(false) runs at once.
        if (pendingRequests.isEmpty())
        {
            Logger.debug(getLogTag(), "No pending link/unlink requests");
            unpairDevices(ZoneId.REDISTRIBUTION_ZONE);
            finishOrRetry(false);
        }
    }

    private void onChannelSwitchFailed()
    {
        Logger.error(getLogTag(), "Redistribution to [" + sourceInput + "] failed");
        // Channel-switch failure and start failure both show this toast and pop back to the setup
        // screen without unpairing.
        Toast.makeText(context, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
        popToSetupFragment();
    }

    private void onRedistributionStarted() {

        Logger.debug(getLogTag(), "Redistribution started");

        // The link timer starts only here, so it runs only after redistribution has started and
        // while at least one request is pending.
        if (pendingRequests.size() > 0) {

            Logger.debug(getLogTag(), "About to check for link/unlink response and unpair");

            // Start linking timeout timer
            Logger.debug(getLogTag(), "Start Linking Timeout Timer and wait for link request response");
            startLinkTimer();
        }
    }

    private void onStartRedistributionFailed()
    {
        Logger.error(getLogTag(), "Start Redistribution from Channel [" + sourceInput + "] failed");
        Toast.makeText(context, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
        popToSetupFragment();
    }

    private void handlePowerOff() {
        showSourceUnavailable();
    }

    private void handleTakenOverMcu() {
        showSourceUnavailable();
    }

    private void handleRedistributionStopped() {
        showSourceUnavailable();
    }

    private void handleCommunicationLost() {
        showSourceUnavailable();
    }

    private void handleTakenOver() {
        showSourceUnavailable();
    }

    /**
     * Shared end for all five loss events: a toast, then finishOrRetry(true), with no task stopped
     * and no unpair here.
     */
    private void showSourceUnavailable() {
        Toast.makeText(context, R.string.LineIn_Source_Device_No_Longer_Available, Toast.LENGTH_SHORT).show();
        finishOrRetry(true);
    }

    private void startLinkTimer()
    {
        Logger.debug(getLogTag(), "Start Link Timer [" +
                sourceDevice.getGroupLabel() + "] Instance [" + this + "]");
        // Any running timer is stopped first so that only one counts down at a time.
        stopLinkTimer();

        // Start linking timeout timer
        linkTimerTask = new LinkTimerTask(60);
        linkTimerTask.execute();
    }

    private void stopLinkTimer()
    {
        if (linkTimerTask != null) {
            Logger.debug(getLogTag(), "Stop Link Timer [" +
                     sourceDevice.getGroupLabel() + "] at [" +
                    linkTimerTask.getCounter() +
                    "] Instance[ " + this + " ]" );
            linkTimerTask.cancel(true);
            linkTimerTask = null;
        }
    }

    private void handleLinkResponse(final String deviceName)
    {
        Logger.debug(getLogTag(), "Link Response received for device ["+deviceName+"]");
        // remove() drops one matching entry, so a name pending twice needs two responses. A
        // response that removes nothing, such as one after the list was emptied, finishes nothing.
        //See if all devices have responded to Link Request
        if (pendingRequests.remove(deviceName) && pendingRequests.isEmpty())
        {
            Logger.debug(getLogTag(), "Received Link Response for all devices, about to unpair");
            // The timer is stopped before unpairing because both this path and timer expiry unpair
            // and call finishOrRetry(false).
            stopLinkTimer();

            // UnPair
            unpairDevices(ZoneId.REDISTRIBUTION_ZONE);
            finishOrRetry(false);
        }
    }

    /**
     * Counts whole seconds up to timeoutSeconds. Reaching onPostExecute means not every link or
     * unlink response arrived, and it ends the same way as the success path: pending cleared, zone
     * unpaired, finishOrRetry(false).
     */
    private class LinkTimerTask extends PriorityTask<Void, Void, Void> {
        private int counter = 0;
        private final int timeoutSeconds;
        LinkTimerTask(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
        }

        int getCounter() {
            return counter;
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // isCancelled is checked once per second, so cancel(true) ends the loop at the next
            // check; an interrupted sleep only shortens the current wait.
            while (!isCancelled() && counter < timeoutSeconds)
            {
                try {
                    Logger.debug(getLogTag(), "LinkingCounterTask - Thread.sleep: " + counter);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                counter++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            Logger.debug(getLogTag(), "Didn't receive ack for all link/unlink requests, force unpair");
            counter = 0;
            pendingRequests.clear();
            stopLinkTimer();

            // Unpair
            unpairDevices(ZoneId.REDISTRIBUTION_ZONE);
            finishOrRetry(false);
        }
    }

    private class PairingTask extends PriorityTask<Void, Void, Void>
    {
        private int counter;
        private final DeviceGroup device;
        private final int pairingTimeout;

        /**
         * The parameter named deviceManager is a DeviceGroup. It shadows the fragment's
         * deviceManager field only inside this constructor; the other methods here use the field.
         */
        PairingTask(DeviceGroup deviceManager, int pairingTimeout)
        {
            counter = 0;
            this.device = deviceManager;
            this.pairingTimeout = pairingTimeout;
        }

        @Override
        protected void onPreExecute() {
            Logger.verbose(getLogTag(), "Pair request for Device [" + device.getGroupLabel() + "]");
            try
            {
                // A GroupException from setting the LINE_IN source is ignored. Polling still runs
                // and, if the zone never pairs, ends in onPostExecute.
                deviceManager.setDeviceSource(device, ChannelKind.LINE_IN);
            }
            catch (DeviceGroup.GroupException e)
            {}
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // With pairingTimeout 25 there are up to 25 one-second sleeps, each followed by an
            // isZonePaired check, so a pairing is seen up to a second after it happens.
            while (!isCancelled() && counter < pairingTimeout) {
                try {
                    Logger.debug(getLogTag(), "PairingCounterTask - Counter [" +
                            counter+"]");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if (deviceManager.isZonePaired(ZoneId.REDISTRIBUTION_ZONE))
                {
                    Logger.debug(getLogTag(), "Paired to device [" +
                            device + "] Cancel PairingCounterTask");
                    // No longer attempting to pair. Kill the task
                    cancel(true);
                }
                // The counter still advances after a self-cancel; the loop then ends on its next
                // condition check.
                ++counter;
            }
            return null;
        }

        /**
         * Treated as the failure path: a toast, an unpair of the zone and a pop back to the setup
         * screen.
         */
        @Override
        protected void onPostExecute(final Void unused) {
            Logger.debug(getLogTag(), "Pairing failed [" + this + "]");
            counter = 0;
            // The field is cleared so that a later startPairing begins from a fresh task.
            cancelPairingTask();
            Toast.makeText(context, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
            unpairDevices(ZoneId.REDISTRIBUTION_ZONE);
            popToSetupFragment();
        }
    }
}
