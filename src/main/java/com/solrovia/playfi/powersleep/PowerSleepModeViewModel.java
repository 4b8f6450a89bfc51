package com.solrovia.playfi.powersleep;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import androidx.lifecycle.AndroidViewModel;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * Tracks one sleep mode change at a time. The task reports its outcome by broadcast and then
 * clears the shared state.
 */
public class PowerSleepModeViewModel extends AndroidViewModel {
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * These are static, so every instance of this view model shares the pending device and task,
     * and they outlive any one instance.
     */
    private static DeviceGroup pendingDevice;
    private static PowerSleepModeTask sleepModeTask;

    public PowerSleepModeViewModel(Application application) {
        super(application);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancel the running task when the view model is cleared
        if (sleepModeTask != null) {
            // SystemClock.sleep is not broken by the interrupt, so the polling loop stops at its
            // next cancellation check.
            sleepModeTask.cancel(true);
            sleepModeTask = null;
        }
        pendingDevice = null;
    }

    /**
     * Gets the {@link DeviceGroup} pending sleep mode change, if one is pending.
     *
     * @return the {@link DeviceGroup} that has a sleep mode change request pending completion.
     */
    public DeviceGroup getPendingDevice() {
        return pendingDevice;
    }

    /**
     * Checks if there is a task running to change device sleep mode.
     *
     * @return true if the task is running, false otherwise.
     */
    public boolean isTaskRunning() {
        // True from startSleepModeChange until the task finishes or is cancelled, because both
        // paths null this field.
        return sleepModeTask != null;
    }

    /**
     * Starts a task to change this device to the desired sleep mode state, choosing a sleep mode or to wake up
     *
     * @param device the device to change sleep mode.
     * @param goToSleep whether to put the device into Sleep Mode or to wakeup.
     */
    public void startSleepModeChange(DeviceGroup device, boolean goToSleep) {
        // Set before the task starts so that getPendingDevice already answers while the task runs.
        pendingDevice = device;
        sleepModeTask = new PowerSleepModeTask(broadcastManager, device, goToSleep);
        sleepModeTask.execute();
    }

    private static class PowerSleepModeTask extends PriorityTask<Void, Void, Boolean> {
        private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
        private final DeviceGroup device;
        private final boolean enable;

        @Override
        protected void onCancelledWithoutResult() {
            Logger.debug("PowerSleepModeViewModel", "PowerSleepModeAsyncTask onCancelled()");
            super.onCancelledWithoutResult();
            // Cleared here as well as in onPostExecute, so a cancelled task leaves no pending
            // state behind.
            if (sleepModeTask == this) {
                sleepModeTask = null;
                pendingDevice = null;
            }
        }

        private PowerSleepModeTask(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager, DeviceGroup device, boolean enable) {
            super();
            this.broadcastManager = broadcastManager;
            this.device = device;
            this.enable = enable;
        }

        @Override
        protected Boolean doInBackground(Void... ignored) {
            PlayFiController controller = PlayFiController.getInstance();
            boolean result = false;
            boolean memberOfRequestedState;

            try {
                // If the device is not flagged for the requested state, or the lookup fails, the
                // result is false without any polling.
                memberOfRequestedState = controller.isDeviceFlagged(device, enable);
            } catch (DeviceGroup.GroupException e) {
                memberOfRequestedState = false;
            }

            if (memberOfRequestedState) {
                // Polls once per second, up to ten times. Cancellation or ten misses leave the
                // result false.
                for (int i = 0; i < 10; i++) { // 10 second timeout total
                    SystemClock.sleep(1000);

                    if (isCancelled()) {
                        Logger.debug("PowerSleepModeViewModel", "PowerSleepModeAsyncTask isCancelled()");
                        break;
                    }

                    boolean deviceReady;
                    try {
                        deviceReady = controller.isDeviceConnected(device);
                    } catch (DeviceGroup.GroupException e) {
                        // A lookup failure counts as the opposite of the target state, so it never
                        // ends the loop as a success.
                        deviceReady = !enable;
                    }

                    // Succeeds once the connected state equals enable.
                    if (deviceReady == enable) {
                        result = true;
                        break;
                    }
                }
            } else {
                result = memberOfRequestedState;
            }

            return result;
        }

        /**
         * Broadcasts whether the device was successfully put into SleepMode or woke up
         *
         * @param powerModeSuccess A boolean representing whether the device was successfully powered or not
         */
        @Override
        protected void onPostExecute(Boolean powerModeSuccess) {
            Logger.debug("PowerSleepModeViewModel", "PowerSleepModeAsyncTask onPostExecute()");
            super.onPostExecute(powerModeSuccess);

            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.settings.model.power_sleep_mode_complete");
            // doInBackground only ever returns true or false, never null, so this unboxing cannot
            // fail.
            intent.putExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_success", powerModeSuccess.booleanValue());
            intent.putExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_on_or_off", enable);
            broadcastManager.sendBroadcast(intent);

            // Cleared last, so isTaskRunning stays true until the result has been broadcast.
            sleepModeTask = null;
            pendingDevice = null;
        }
    }
}
