package com.solrovia.playfi.autodelaycalibration;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public class AutoDelayCalibrationProgressViewModel2 extends ViewModel implements EventListener {
    /**
     * Delay applied by startCalibration.
     */
    private static final int DEFAULT_DSP_DELAY = 0;
    /**
     * Minimum spacing in ms between published FOUND_DEVICES updates.
     */
    private static final int DETECTION_INTERVAL = 3000;
    /**
     * PlayFi Controller
     */
    private final PlayFiController controller;

    /**
     * Device in group
     */
    private DeviceGroup selectedDevice;

    /**
     * System time when the last list refresh check is performed.
     */
    private long lastScanTime;
    private CalibrationTask calibrationTask;

    private MutableLiveData<List<DeviceGroup>> devices;
    private MutableLiveData<CalibrationResult> calibrationState;

    public AutoDelayCalibrationProgressViewModel2() {
        controller = PlayFiController.getInstance();
    }

    @Override
    protected void onCleared() {
        // Unregister from device changes
        controller.removeSubscriber(this);
    }

    /**
     * Provides the caller with a LiveData that can be observed for available devices
     * @return LiveData with available devices
     */
    public MutableLiveData<List<DeviceGroup>> getDevices() {
        // Created once. The initial list is published before subscribing, and later calls return
        // the same LiveData without subscribing again.
        if(devices == null) {
            devices = new MutableLiveData<>();
            publishDevices(true);
            controller.addSubscriber(this);
        }

        return devices;
    }

    /**
     * Retrieves the current list of devices and publishes it to observers.
     *
     * @param forcePublish The list is only published when this is true
     */
    private void publishDevices(boolean forcePublish) {
        // Publish events to observers
        List<DeviceGroup> currentDevices = controller.getMainZoneDevices();
        // Observers always receive a list, empty rather than null.
        if (currentDevices == null) {
            currentDevices = new ArrayList<>();
        }
        if (forcePublish) {
            devices.setValue(currentDevices);
        }
    }

    @Override
    public void onEvent(ControllerEvent controllerEvent, String s, ZoneId zoneId) {
        if(controllerEvent == ControllerEvent.NETWORK_HAS_CHANGED
                || controllerEvent == ControllerEvent.FOUND_DEVICES
                || controllerEvent == ControllerEvent.SET_DEVICE_NAME) {
            // All three events publish. Only FOUND_DEVICES is throttled.
            boolean forcePublish = true;
            if (controllerEvent == ControllerEvent.FOUND_DEVICES) {
                // Limit the rate of reported mainZoneDevices to limit the noise introduced by the controller returning slightly
                // different lists every time a scan is started.
                long currentTime = System.currentTimeMillis();
                long deltaTime = currentTime - lastScanTime;
                // lastScanTime starts at 0, so the first event always publishes. Events at 10000
                // and 12000 ms publish only the first. One at 13500 ms publishes, since 3500 >
                // 3000. Only a published event resets the timer.
                if (deltaTime > DETECTION_INTERVAL) {
                    forcePublish = true;
                    lastScanTime = currentTime;
                } else {
                    forcePublish = false;
                }
            }
            publishDevices(forcePublish);
        }
    }

    void setSelectedDevice(DeviceGroup selected) {
        this.selectedDevice = selected;
    }

    /**
     * Applies the default DSP delay to the device.
     *
     * @param device Device to calibrate
     * @return a LiveData to listen to
     */
    LiveData<CalibrationResult> startCalibration(DeviceGroup device) {

        // Reused across calls, so existing observers keep receiving results.
        if(calibrationState == null) {
            calibrationState = new MutableLiveData<>();
        }

        this.selectedDevice = device;

        startTask(selectedDevice, DEFAULT_DSP_DELAY,
                new EmptySuccessRunnable(this),
                new EmptyFailureRunnable(this));
        return calibrationState;
    }

    /**
     * Private util to run runnable object asynchronously.
     *
     * @param device The DeviceGroup to run the background task with
     * @param dspDelay DSP delay value to set on the device
     * @param onSuccessRunnable Runnable to execute on success
     * @param onFailureRunnable Runnable to execute on failure
     * @return current running CalibrationTask
     */
    private CalibrationTask startTask(DeviceGroup device, int dspDelay, Runnable onSuccessRunnable, Runnable onFailureRunnable) {
        // Replaces any reference to an earlier task without stopping it.
        calibrationTask = new CalibrationTask(device, dspDelay, onSuccessRunnable, onFailureRunnable);
        calibrationTask.execute();
        return calibrationTask;
    }

   private void postState(CalibrationResult.CalibrationState state, DeviceGroup deviceGroup) {
       // The payload lives on the shared enum constant. Each post overwrites it for every result
       // that holds that state.
       state.payload = deviceGroup;
       calibrationState.setValue(new CalibrationResult(state));
   }

    static class CalibrationResult {
        private final CalibrationState state;

        CalibrationResult (CalibrationState state) {
            this.state = state;
        }

        CalibrationState getState() {
            return state;
        }

        enum CalibrationState {
            STATE_ENUM_DSP_DELAY_FAILED,
            STATE_ENUM_DSP_DELAY_PROGRESS,
            STATE_ENUM_DSP_DELAY_SUCCESS;
            private Object payload;
        }

    }

    /**
     * Helper class to set the DSP delay asynchronously.
     */
    private class CalibrationTask  extends PriorityTask<Void, Void, Boolean> {

        private final DeviceGroup device;
        private final int dspDelay;
        private final Runnable onSuccess;
        private final Runnable onFailure;

        CalibrationTask(DeviceGroup device, int dspDelay, Runnable onSuccess, Runnable onFailure) {
            this.device = device;
            this.dspDelay = dspDelay;
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }

        @Override
        protected void onPreExecute() {
            // Observers see the progress state before the background call begins.
            postState(CalibrationResult.CalibrationState.STATE_ENUM_DSP_DELAY_PROGRESS, device);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean status = false;
            try {
                // A GroupException leaves status false, which reports the failed state.
                status = controller.setDspDelay(device, dspDelay);
            } catch (DeviceGroup.GroupException e) {
                // status stays false on failure
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            // Cleared before the callbacks run, so a task started from a callback keeps its
            // reference.
            calibrationTask = null;
            super.onPostExecute(value);
            // Never null, since doInBackground always returns a boxed primitive.
            if (value) {
                postState(CalibrationResult.CalibrationState.STATE_ENUM_DSP_DELAY_SUCCESS, device);
                onSuccess.run();
            } else {
                postState(CalibrationResult.CalibrationState.STATE_ENUM_DSP_DELAY_FAILED, device);
                onFailure.run();

            }
        }
    }
}
