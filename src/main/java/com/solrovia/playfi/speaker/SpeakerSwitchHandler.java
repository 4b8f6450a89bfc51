/*
 * Switches a zone to a chosen device group. handleSwitch records the zone and refuses stereo,
 * settings-locked or updating devices with a toast. It may first show an update dialog that
 * answers through connectSpeakerGroup, and otherwise mutes the zone and starts a
 * SpeakerPollingTimerThread. The result comes back through onPollComplete: on success the device
 * goes to the SwitchListener on the handler's thread, and on failure the zone is muted and device
 * search may be paused. The active-session mark added at the start is removed in either case.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.util.SpeakerHelper;

public class SpeakerSwitchHandler implements SpeakerDialogs.SpeakerSelectionListener, SpeakerPollingTimerThread.PollingCallback {

    interface SwitchListener {
        void onZoneChanged(ZoneId zoneToUse);
        void onDeviceChanged(DeviceGroup deviceForZone);
    }

    //Helper classes
    private Context context;
    private final ModuleRegistry speakerManager;
    private final AppSession preferences;
    private final SpeakerDialogs switchDialogHelper;
    /**
     * Created with the no-argument constructor, so it posts to the constructing thread's Looper;
     * building this object on a thread without a Looper throws.
     */
    private final Handler handler;
    private final PlayFiController deviceController;
    private SwitchListener listener;
    /**
     * Set by handleSwitch and read later by connectSpeakerGroup and by the PollingCallback
     * override of onPollComplete.
     */
    private ZoneId currentZone;

    /**
     * Creates a handler that reports switch progress to the given listener.
     */
    public SpeakerSwitchHandler(Context context, SwitchListener listener){
        this.context = context;
        this.handler = new Handler();
        this.listener = listener;
        speakerManager = ModuleRegistry.getInstance();
        preferences = AppSession.getInstance();
        deviceController = PlayFiController.getInstance();
        switchDialogHelper = new SpeakerDialogs(this.context);
    }

    /**
     * Method to clean up and release references before this object
     * is swept away by the garbage collector.
     */
    public void release() {
        // After this, startSwitchTask and handleSwitch's toast branches must not run, because they
        // dereference listener and context.
        listener = null;
        context = null;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    private void startSwitchTask(DeviceGroup deviceToSwitchTo) {
        if (deviceToSwitchTo != null) {
            speakerManager.setControlInfo(deviceToSwitchTo, ModuleRegistry.describeZone(currentZone));
            listener.onZoneChanged(currentZone);
            preferences.addActiveSession(ModuleRegistry.describeZone(currentZone));

            // Captures the zone so that the poll result is applied to the zone this switch began
            // with, even if a later handleSwitch changes currentZone.
            final ZoneId zone = currentZone;
            new SpeakerPollingTimerThread(ModuleRegistry.describeZone(currentZone), currentZone, deviceToSwitchTo,
                    (pollSuccess, device) -> onPollComplete(pollSuccess, device, zone)).start();
        }
        Logger.debug("SpeakerSwitchHandler","startSwitchAsyncTaskLoader - , device: "  + deviceToSwitchTo);

    }

    @Override
    public void connectSpeaker(DeviceGroup device, boolean showedDialog, boolean stereoOperation) {

    }


    /**
     * Callback from the update dialogs, whose two flags become handleSwitch's dialog-shown flags;
     * when the dialog passes true, the check that dialog stood for is skipped on re-entry.
     */
    @Override
    public void connectSpeakerGroup(DeviceGroup device, boolean showedDialog, boolean stereoOperation) {
        handleSwitch(device, currentZone, showedDialog, stereoOperation);
    }



    public void handleSwitch(DeviceGroup device, ZoneId zoneId, boolean showedConnectDialog, boolean showedSelectSpeakerDialog){
        currentZone = zoneId;
        // This is set before any check runs, so a refused switch still leaves the zone marked
        // initialized.
        speakerManager.setInitialized(true, ModuleRegistry.describeZone(currentZone));

        if(SpeakerHelper.isStereoSpeaker(device)) {
            Logger.error("SpeakerSwitchHandler", "handleSwitch - device is a speaker with AUX-IN!");
            Toast.makeText(context.getApplicationContext(), R.string.Unplug_mini_jack_to_use,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (preferences.isSettingsChangeInProgress(device)) {
            Logger.error("SpeakerSwitchHandler","handleSwitch - device is a rear master speaker being edited!");
            Toast.makeText(context.getApplicationContext(), R.string.Setting_Change_In_Progress,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (deviceController.isUpdateInProgressForDevice(device)) {
            Logger.error("SpeakerSwitchHandler","handleSwitch - device is being updated!");
            Toast.makeText(context.getApplicationContext(), R.string.Update_In_Progress,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (!showedConnectDialog && SpeakerHelper.needsUpdate(device)) {
            switchDialogHelper.showConnectDeviceDialog(device, true, this);
            return;
        } else if (!showedSelectSpeakerDialog && SpeakerHelper.isMcuUpdateNeeded(device)){
            switchDialogHelper.showSpeakerSelectionDialog(device, true, this);
            return;
        }

        deviceController.muteZone(currentZone);

        startSwitchTask(device);

    }

    /**
     * Uses currentZone as it stands now, unlike the lambda in startSwitchTask, which passes the
     * zone captured at the start.
     */
    @Override
    public void onPollComplete(boolean pollSuccess, DeviceGroup device) {
        onPollComplete(pollSuccess, device, currentZone);
    }

    private void onPollComplete(boolean pollSuccess, DeviceGroup device, ZoneId currentZone) {
        if (pollSuccess){
            // The listener is checked here, but the posted runnable reads the field again when it
            // runs; if release has nulled it by then, the exception is caught and logged.
            if(device != null && handler != null && listener != null) {
                try {
                    handler.post(() -> {
                        try {
                            listener.onDeviceChanged(device);
                        } catch(Exception e) {
                            Logger.debug("SpeakerSwitchHandler", "handleSwitch - mListener is Null");
                        }
                    });
                } catch(Exception e) {
                    Logger.debug("SpeakerSwitchHandler", "handleSwitch - mHandler is Null");
                }
            }
        } else {
            boolean hasActiveZones = false;
            // Checks the first four zone indexes for an active zone other than the one that
            // failed.
            for(int i = 0; i < 4; i++) {
                ZoneId activeZone = preferences.getZoneByIndex(i);
                if(activeZone != currentZone && deviceController.isZoneActive(activeZone)) {
                    hasActiveZones = true;
                }
            }
            int volume = deviceController.getNumberOfPairedZones();
            preferences.removeZoneWhichIsPlayingService(currentZone);
            deviceController.muteZone(currentZone);
            // Search is paused only when the paired-zone count is 0 and no other zone is active;
            // for example, a count of 1 leaves search running.
            if(volume == 0 && !hasActiveZones){
                Logger.verbose("SpeakerSwitchHandler","SwitchPairingTask() - startSearchingForPlayFiDevices()");
                deviceController.pauseSearch();
            }
        }
        // Balances the addActiveSession call in startSwitchTask for both success and failure.
        preferences.removeActiveSession(ModuleRegistry.describeZone(currentZone));

    }

}
