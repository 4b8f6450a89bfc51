package com.solrovia.playfi.autodelaycalibration;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.renderscript.RenderScript;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.directstream.SolroviaRtpSender;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This ViewModel handles everything needed for processing the AutoDelayCalibration.
 * It subscribes to the PlayFi controller and reports its progress to observers as {code:Result} states.
 *
 * 1) Unpair zones
 * 2) Pair Zone_3 with the selected Group/Device and wait for it to succeed
 * 3) Move group to the calibration volume
 * 4) Start audio playback to the Group/Device
 * 5) Start audio recording and store data into file
 * 6) Set the group volume back and unpair Zone_3
 * 7) Start calibration and collect sine wave location..aka. delay
 * 8) Set the DSP delay on the Group/Device
 */
public class AutoDelayCalibrationProgressViewModel extends AndroidViewModel implements EventListener {

    private final PlayFiController controller = PlayFiController.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();

    //Instance of DeviceGroup to be set up
    DeviceGroup device;
    //Task for pairing with the device
    PairingTask pairingTask;
    //Task for generating the playback source
    private PlaybackPreparationTask preparationTask;
    //Task for initiating the playback
    private DirectStreamPlaybackTask playbackTask;
    //Task for collecting record data from source device
    private RecordingTask recordingTask;
    //Task for calibrating the collected record data
    private CalibrationTask calibrationTask;
    //Task for setting up the dsp delay in the device
    private DspDelayTask dspDelayTask;
    //instance of the RenderScript used to speed up the audio signal processing
    private RenderScript renderScript;
    //LiveData to receive the results processed in this task
    private MutableLiveData<Result> resultLiveData;
    //Used to observe the time in nano when the audio playback starts
    private final AtomicLong playbackStartTime = new AtomicLong();
    //Used to observe the time in nano about when the audio recording starts
    private final AtomicLong recordStartTime = new AtomicLong();

    //reset state variables
    private int savedVolume;
    private boolean zonesToUnpair;

    /**
     * Initialize the ViewModel by initializing application
     */
    public AutoDelayCalibrationProgressViewModel(Application application) {
        super(application);
    }

    /**
     * Start audio playback preparation in background
     *
     */
    private PlaybackPreparationTask startPlaybackPreparation() {
        PlaybackPreparationTask task = new PlaybackPreparationTask();
        task.execute();
        return task;
    }

    /**
     * Start recording audio data in background
     *
     *
     */
    private RecordingTask startRecording() {
        RecordingTask task = new RecordingTask();
        task.execute();
        return task;
    }

    /**
     * Start audio playback in background
     *
     *
     */
    private DirectStreamPlaybackTask startDirectStreamPlayback(short[] sourceSamples,
                                                               SolroviaRtpSender sender) {
        DirectStreamPlaybackTask task = new DirectStreamPlaybackTask(sourceSamples, sender);
        task.execute();
        return task;
    }

    /**
     * Start calibration in background
     *
     */
    private CalibrationTask startCalibration(String recordedFilePath, boolean wantNormalizedFile) {
        CalibrationTask task = new CalibrationTask(recordedFilePath, wantNormalizedFile);
        task.execute();
        return task;
    }

    /**
     * Start DSP Delay setup in background
     *
     *
     */
    private DspDelayTask startDspDelayTask(final DeviceGroup device,
                                           final int delayMs,
                                           final Runnable successHandler,
                                           final Runnable failureHandler) {
        // The task is stored in dspDelayTask here so onCleared can cancel it. Callers that also
        // assign the returned value hold the same task.
        dspDelayTask = new DspDelayTask(device, delayMs, successHandler, failureHandler);
        dspDelayTask.execute();
        return dspDelayTask;
    }

    /**
     * Stop the controller if its idle
     *
     */
    private void stopControllerIfIdle() {
        // Search is paused only when getVolumeLevel reports 0.
        if (controller.getNumberOfPairedZones() == 0) {
            controller.pauseSearch();
        }
    }

    /**
     * Release resources for recording, calibration and playback
     *
     */
    private void releaseResources() {
        // Release RenderScript
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 releaseAllContexts destroys every RenderScript context in the process;
            // on older versions only the one held here is destroyed.
            RenderScript.releaseAllContexts();
            renderScript = null;
        } else if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }

        calibrationTask = null;

        File recordFile = FileUtil.getCacheFile(getApplication(), "playfi_sync_helper_record.wav");
        // The recorded file is removed after every calibration and on teardown, so it never
        // outlives one run.
        recordFile.delete();
    }

    /**
     * Release the ZONE_3 on playback failure
     *
     */
    private void onPlaybackFailed() {
        // Unpair Zone 3
        unpairZone(ZoneId.ZONE_3);
        // Stop recording
        if (recordingTask != null) {
            // stop(true) makes the recording task end as failed, which reports the -1000
            // calibration result.
            recordingTask.stop(true);
        }
        postState(Result.StateEnum.STATE_ENUM_PLAYBACK_FAILED);
    }

    /**
     *
     * Release the ZONE_3, set the volume back to user set volume on playback success
     */
    private void onPlaybackSuccess() {
        // Set the device group volume back to the set volume
        controller.setZoneVolumeIndex(savedVolume, ZoneId.ZONE_3);
        // Unpair Zone 3
        unpairZone(ZoneId.ZONE_3);
        // Stop recording
        if (recordingTask != null) {
            recordingTask.stop(false);
        }
        // The stop(false) above lets the recording task finish as a success, and its completion
        // starts calibration.
        postState(Result.StateEnum.STATE_ENUM_PLAYBACK_SUCCESS);
    }

    /**
     * Notify observers about the audio playback progress
     *
     */
    private void onPlaybackProgress() {
        postState(Result.StateEnum.STATE_ENUM_PLAYBACK_PROGRESS);
    }

    @Override
    protected void onCleared() {
        // Unsubscribed first so no controller event starts new work during teardown.
        controller.removeSubscriber(this);

        if (player.isPaused(ZoneId.ZONE_3) || player.isPlaying(ZoneId.ZONE_3)) {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Stop playback");
            player.pause(ZoneId.ZONE_3);
        }

        if (pairingTask != null) {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Terminate pairing task");
            pairingTask.cancel(true);
        }

        if (preparationTask != null) {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Terminate audio playback preparation task");
            preparationTask.cancel(true);
        }

        if (recordingTask != null) {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Terminate audio recording task");
            // stop(true) rather than cancel lets the loop finish closing the file and releasing
            // AudioRecord while still reporting failure.
            recordingTask.stop(true);
        }

        if (playbackTask != null) {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Terminate audio playback task");
            playbackTask.cancel(true);
        }

        if (calibrationTask != null) {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Terminate calibration task");
            calibrationTask.cancel(true);
        }

        if (dspDelayTask != null) {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Terminate DSP Delay task");
            dspDelayTask.cancel(true);
        }

        if (controller.isZonePaired(ZoneId.ZONE_3)) {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Unpiar Zone_3");
            controller.muteZone(ZoneId.ZONE_3);
        }

        releaseResources();
    }

    DeviceGroup getDevice() {
        return device;
    }

    public boolean isAnyZonePaired() {
        return (controller.isZonePaired(ZoneId.ZONE_0) ||
                controller.isZonePaired(ZoneId.ZONE_1) ||
                controller.isZonePaired(ZoneId.ZONE_2) ||
                controller.isZonePaired(ZoneId.ZONE_3));
    }

    /**
     * Drop the result LiveData and release RenderScript
     */
    void releaseRenderScript() {
        // After this, the next getResultLiveData call creates a new LiveData, takes its device and
        // subscribes again.
        resultLiveData = null;

        // Release RenderScript
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RenderScript.releaseAllContexts();
            renderScript = null;
        } else if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    /**
     * if needed create Renderscript, then reset the DSP delay of the device
     */
    public void startCalibrationFlow() {
        if (renderScript == null) {
            renderScript = RenderScript.create(getApplication());
            renderScript.setErrorHandler(new RenderScriptErrorHandler());
        }

        // A delay of 0 is applied first, resetting the device before a new measurement. The next
        // step runs only from the success handler.
        startDspDelayTask(device, 0, new StartProgressTaskRunnable(this),
                new DspDelayFailedRunnable(this));
    }

    /**
     * Unpair all the zones for auto delay calibration
     */
    public void unpairZonesIfNeeded() {
        // Each zone is checked in its own statement so every zone is processed. Combining the
        // calls with || would stop at the first one that returns true.
        boolean zone0Unpaired = unpairZoneIfPaired(ZoneId.ZONE_0);
        boolean zone1Unpaired = unpairZoneIfPaired(ZoneId.ZONE_1);
        boolean zone2Unpaired = unpairZoneIfPaired(ZoneId.ZONE_2);
        boolean zone3Unpaired = unpairZoneIfPaired(ZoneId.ZONE_3);
        // Some of zone 0-3 was unpaired, so wait until the device can be seen by PlayFi
        // Controller after they are unpaired
        zonesToUnpair = zone0Unpaired || zone1Unpaired || zone2Unpaired || zone3Unpaired;

        if (zonesToUnpair) {
            postState(Result.StateEnum.STATE_ENUM_UNPAIR_ZONES_PROGRESS);
        } else {
            postState(Result.StateEnum.STATE_ENUM_SYNC_HELPER_READY);
        }

        // Called once here because unpairZoneIfPaired passes needNotify false for each zone.
        stopControllerIfIdle();
    }

    /**
     * Listen for {code:ControllerEvent}s
     * When Zone_3 is paired, set the calibration volume and start the playback preparation.
     * When devices are found after unpairing zones, notify that the sync helper is ready
     * once the current device can be seen again.
     * @param event - controller event type
     * @param deviceGroupId - unique id of the {code:DeviceGroup}
     * @param zoneId
     */
    @Override
    public void onEvent(ControllerEvent event, String deviceGroupId, ZoneId zoneId) {
        switch (event) {
            case STATE_PAIRED:
                if (zoneId == ZoneId.ZONE_3) {
                    Logger.debug("AutoDelayCalibrationProgressViewModel","Paired with device");

                    postState(Result.StateEnum.STATE_ENUM_PAIRING_SUCCESS);
                    // Pairing is confirmed through the event, so the polling task is cancelled
                    // before its timeout can report a failure.
                    if (pairingTask != null) {
                        pairingTask.cancel(true);
                    }
                    pairingTask = null;

                    Logger.debug("AutoDelayCalibrationProgressViewModel","Set volume to [" + 40 + "], Start Playback and Calibration");

                    // Saved before switching to the fixed level 40 so onPlaybackSuccess can
                    // restore it.
                    savedVolume = controller.getZoneLevel(ZoneId.ZONE_3);
                    controller.setZoneVolumeIndex(40 , ZoneId.ZONE_3);
                    preparationTask = startPlaybackPreparation();
                }
                break;
            case FOUND_DEVICES:
                // Acts only while a device reappearance is awaited after unpairing. Clearing the
                // flag below makes later FOUND_DEVICES events post nothing.
                if (zonesToUnpair) {
                    List<DeviceGroup> foundDevices = controller.getMainZoneDevices();
                    if (foundDevices != null) {
                        for (DeviceGroup deviceGroup : foundDevices) {
                            if (device.getGroupId().equals(deviceGroup.getGroupId())) {
                                // The device can be seen again, so ready to proceed.
                                zonesToUnpair = false;
                                postState(Result.StateEnum.STATE_ENUM_SYNC_HELPER_READY);
                                // This break leaves only the for loop; the switch ends at the next
                                // break.
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unpair the zone if it is paired, returns whether it was unpaired
     *
     * @param zoneId associated with the group instance
     */
    private boolean unpairZoneIfPaired(ZoneId zoneId) {
        // A zone counts as paired when isZonePaired reports true, and muteZone is the call that
        // releases it. isAnyZonePaired and onCleared follow the same rule.
        if (controller.isZonePaired(zoneId)) {
            unpairZoneAndRelease(zoneId, false);
            return true;
        }
        return false;
    }

    /**
     * Unpair the zone and stop the controller if idle
     *
     * @param zoneId id of the zone
     */
    private void unpairZone(ZoneId zoneId) {
        unpairZoneAndRelease(zoneId, true);
    }

    /**
     * Unpair the zone and, if requested, stop the controller if idle
     *
     * @param zoneId id of the zone
     */
    private void unpairZoneAndRelease(ZoneId zoneId, boolean needNotify) {
        controller.muteZone(zoneId);

        if (needNotify) {
            stopControllerIfIdle();
        }
    }

    /**
     * Notify observers about the calibration result
     *
     */
    private void onCalibrationResult(double timeOffset, String message) {
        Result.StateEnum state = Result.StateEnum.STATE_ENUM_CALIBRATION_RESULT;
        // Data is a Double here and an Integer for DSP_DELAY_SUCCESS, so observers must cast
        // according to the state.
        state.setData(Double.valueOf(timeOffset));
        state.setMessage(message);
        postState(state);
    }

    /**
     * Notify observers about the success of DSP delay
     *
     */
    void onDspDelayResult(int delayMs) {
        Result.StateEnum state = Result.StateEnum.STATE_ENUM_DSP_DELAY_SUCCESS;
        state.setData(Integer.valueOf(delayMs));
        postState(state);
    }

    /**
     * Send the current state to LiveData observers
     *
     * @param state of the operation
     */
    void postState(Result.StateEnum state) {
        resultLiveData.setValue(new Result(state));
    }

    /**
     * Create the result LiveData on first call, remember the device and subscribe to the controller
     *
     * @param device instance of the {code:DeviceGroup} to calibrate
     */
    public LiveData<Result> getResultLiveData(DeviceGroup device) {
        // The device and the subscription are taken only on the first call. Later calls return the
        // same LiveData and ignore their argument until releaseRenderScript drops it.
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
            this.device = device;
            controller.addSubscriber(this);
        }
        return resultLiveData;
    }

    /**
     * Define class to be sent to the observers
     * Hold the {code:StateEnum} to be shared with observers which can be
     * reading + success + error
     * unpairing + success + error
     * playing + success + error
     * ...
     */
    static class Result {
        private final StateEnum state;

        Result(StateEnum state) {
            this.state = state;
        }

        StateEnum getState() {
            return state;
        }

        enum StateEnum implements Parcelable {
            STATE_ENUM_NONE,
            STATE_ENUM_ZONE_PAIRED,
            STATE_ENUM_ZONE_UNPAIRED,
            STATE_ENUM_SYNC_HELPER_READY,
            STATE_ENUM_UNPAIR_ZONES_PROGRESS,
            STATE_ENUM_PAIRING_PROGRESS,
            STATE_ENUM_PAIRING_FAILED,
            STATE_ENUM_PAIRING_SUCCESS,
            STATE_ENUM_PLAYBACK_PROGRESS,
            STATE_ENUM_PLAYBACK_FAILED,
            STATE_ENUM_PLAYBACK_SUCCESS,
            STATE_ENUM_RECORDING_FAILED,
            STATE_ENUM_RECORDING_START,
            STATE_ENUM_RECORDING_STOP,
            STATE_ENUM_CALIBRATION_PROGRESS,
            STATE_ENUM_CALIBRATION_RESULT,
            STATE_ENUM_DSP_DELAY_PROGRESS,
            STATE_ENUM_DSP_DELAY_SUCCESS,
            STATE_ENUM_DSP_DELAY_FAILED;

            public static final Parcelable.Creator CREATOR = new StateEnumCreator();

            /**
             * Enum constants are single shared instances. Data and message set on a constant are
             * seen through every Result holding it, until the next set call.
             */
            private Object data;
            private String message;

            void setData(Object data) {
                this.data = data;
            }

            Object getData() {
                return data;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Only the ordinal is written, so data and message are not parcelled. Reordering
                // the constants changes the written value.
                dest.writeInt(this.ordinal());
            }
            void setMessage(String message) {
                this.message = message;
            }
        }
    }

    private class DspDelayTask extends PriorityTask<Void, Void, Boolean> {
        private final DeviceGroup device;
        /**
         * Holds the delayMs given to startDspDelayTask and is passed to isDeviceMatch;
         * startCalibrationFlow passes 0.
         */
        private final int volume;
        private final Runnable onSuccess;
        private final Runnable onFailure;

        DspDelayTask(DeviceGroup device, int volume, Runnable onSuccess, Runnable onFailure) {
            this.device = device;
            this.volume = volume;
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }

        @Override
        protected void onPreExecute() {
            postState(Result.StateEnum.STATE_ENUM_DSP_DELAY_PROGRESS);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            try {
                // A GroupException leaves result false, so an exception and a false return both
                // take the failure handler.
                result = controller.isDeviceMatch(device, volume);
            } catch (DeviceGroup.GroupException e) {
                // Reported as a failure
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before the handlers run, so a handler that starts another DspDelayTask keeps
            // its new reference.
            dspDelayTask = null;

            super.onPostExecute(result);

            if (result) {
                onSuccess.run();
            } else {
                onFailure.run();
            }
        }
    }

    /**
     * Class handles all asynchronous operations associated with pairing to device.
     */
    final class PairingTask extends PriorityTask<Void, Void, Void> {

        private final DeviceGroup device;
        private final int timeoutSeconds;
        private int counter = 0;

        /**
         * Pairing Task
         *
         * @param device instance of a {code:DeviceGroup}
         */
        PairingTask(DeviceGroup device, int timeoutSeconds) {
            this.device = device;
            this.timeoutSeconds = timeoutSeconds;
        }

        @Override
        protected void onPreExecute() {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Attempt pair to [" + device.getGroupLabel() + "]");
            try {
                // A GroupException is ignored here; the polling loop then runs until its timeout.
                controller.joinZone(device, ZoneId.ZONE_3);
            } catch (DeviceGroup.GroupException e) {
                // Pairing failure is detected by the timeout below
            }

            postState(Result.StateEnum.STATE_ENUM_PAIRING_PROGRESS);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Polls once a second, so timeoutSeconds is also the maximum number of isZonePaired
            // checks. cancel(true) on a match makes isCancelled() end the loop.
            while(!isCancelled() && counter < timeoutSeconds)
            {
                Logger.debug("AutoDelayCalibrationProgressViewModel","PairingCounterTask - Counter [" + counter + "]");

                SystemClock.sleep(1000);

                if (controller.isZonePaired(ZoneId.ZONE_3)) {
                    Logger.debug("AutoDelayCalibrationProgressViewModel","Paired to device [" + device + "] Cancel PairingCounterTask");
                    cancel(true);
                }

                counter++;
            }
            return null;
        }

        /**
         * Every completion reaching here is reported as a pairing failure and zone 3 is released.
         * A successful pairing is reported from onEvent, which cancels this task.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Pairing failed  for device [" + device.getGroupLabel() + "]");
            pairingTask = null;

            unpairZone(ZoneId.ZONE_3);

            postState(Result.StateEnum.STATE_ENUM_PAIRING_FAILED);
        }
    }

    private static class RenderScriptErrorHandler extends RenderScript.RSErrorHandler {
        @Override
        public void run() {
            // mErrorMessage and mErrorNum are the RSErrorHandler fields RenderScript fills before
            // calling run.
            Logger.recordException2(new Throwable(mErrorMessage + " ErrorNum [" + mErrorNum + "]"));
        }
    }

    private final class RecordingTask extends BackgroundTask<Void, Void, Boolean> {

        private AudioRecord audioRecord;
        private short[] samples;
        private byte[] buffer;
        private boolean recording = true;
        private boolean cancelled = false;
        private String errorMessage;
        private BufferedOutputStream outputStream;
        private File wavFile;
        private final AtomicLong clockOffset = new AtomicLong();

        synchronized void stop(boolean isCancelling) {
            recording = false;
            cancelled = isCancelling;
        }

        @Override
        protected void onPreExecute() {

            int bufferSize;
            // Check for broken implementations and work around with a larger size
            int minBufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // With the fallback of 96,000, samples holds 2 s of mono audio at 48 kHz and buffer
            // holds 192,000 bytes.
            if (minBufferSize == AudioRecord.ERROR
                    || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                Logger.error("AutoDelayCalibrationProgressViewModel","Unable to fetch buffer size [" + minBufferSize + "] fallback to" +
                        "twice of sample rate");
                // Workaround value = 2 * sampleRate.
                bufferSize = 2 * 48000;
            } else {
                bufferSize = minBufferSize;
            }

            Logger.debug("AutoDelayCalibrationProgressViewModel","buffsize = [ " + bufferSize + " ] ");
            samples = new short[bufferSize];

            buffer = new byte[bufferSize * 2];

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Logger.error("AutoDelayCalibrationProgressViewModel","Audio Record can't initialize!");
                postState(Result.StateEnum.STATE_ENUM_RECORDING_FAILED);
                errorMessage = "Audio Record initialize failed";
                recording = false;
                // On initialization failure recording is false, so doInBackground writes nothing
                // and returns false.
                cancel(true);
            } else {
                postState(Result.StateEnum.STATE_ENUM_RECORDING_STOP);
                wavFile = FileUtil.getCacheFile(getApplication(), "playfi_sync_helper_record.wav");
                try {
                    wavFile.createNewFile();
                } catch (IOException e) {
                    Logger.error("AutoDelayCalibrationProgressViewModel","File [" + wavFile.getAbsolutePath() +
                            "] creation failed");
                    errorMessage = "record.wav creation failed";
                    recording = false;
                }
                Logger.debug("AutoDelayCalibrationProgressViewModel","File [" + wavFile.getAbsolutePath() +
                        "] exists [" + recording + "]");
                if (recording) {
                    outputStream = null;
                    try {
                        outputStream = new BufferedOutputStream(new FileOutputStream(
                                wavFile.getAbsolutePath()
                        ));
                        postState(Result.StateEnum.STATE_ENUM_RECORDING_START);
                    } catch (FileNotFoundException e) {
                        Logger.error("AutoDelayCalibrationProgressViewModel","File not found for recording", e);
                        postState(Result.StateEnum.STATE_ENUM_RECORDING_FAILED);
                        errorMessage = "record.wav not found to save recorded audio";
                        recording = false;
                    }
                }
            }

            if (!recording) {
                audioRecord.release();
            }

            // Try to accurately measure the offset between nanoTime() and currentTimeMillis().
            long[] offsets = new long[50];
            for (int i = 0; i < offsets.length; i++) {
                // Each sample is the difference between nanoTime and currentTimeMillis in
                // nanoseconds. Subtracting it from a monotonic nanosecond value yields wall-clock
                // nanoseconds.
                offsets[i] = System.nanoTime() - System.currentTimeMillis() * 1000000L;
            }
            // Sorting and taking index 25, the upper of the two middle values of 50, discards
            // samples skewed by millisecond granularity or by preemption between the two clock
            // reads.
            Arrays.sort(offsets);
            Logger.debug("AutoDelayCalibrationProgressViewModel","Clock - nanoTime() and currentTimeMillis() - median offset = " + offsets[25]);
            clockOffset.set(offsets[25]);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Snapshot of whether setup in onPreExecute succeeded; false skips the whole capture
            // and leaves the file untouched.
            boolean succeeded = recording;
            if (succeeded) {
                try {
                    AudioUtil.writeWavHeader(
                            outputStream,
                            AutoDelayDeviceFilter.channelConfigFor(16),
                            48000,
                            AutoDelayDeviceFilter.bitsPerSampleForEncoding(2)
                    );
                } catch (IOException e) {
                    recording = false;
                    errorMessage = "record.wav write header failed";
                    Logger.error("AutoDelayCalibrationProgressViewModel","Unable to write header", e);
                }

                boolean sentFirst = false;
                int currentPriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
                // Raised only for the capture and restored to the saved value once the file header
                // is rewritten.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                // Audio stays in memory until recording stops, so no file I/O runs inside the read
                // loop. At 48000 Hz mono 16-bit this is 96,000 bytes per second, about 960,000
                // bytes for 10 s.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                audioRecord.startRecording();
                Logger.debug("AutoDelayCalibrationProgressViewModel","Start recording");
                while (true) {
                    // stop() is synchronized on this task, so recording and cancelled are read
                    // together here. stop(true) ends the loop with a failed result and stop(false)
                    // with a successful one.
                    synchronized (this) {
                        if (!recording) {
                            Logger.debug("AutoDelayCalibrationProgressViewModel","Stop Recording");
                            if (cancelled) {
                                succeeded = false;
                            }
                            break;
                        }
                    }

                    int shortsRead = audioRecord.read(samples, 0, samples.length);

                    // read returns a negative code on failure. A count of zero is not treated as
                    // an error and the loop reads again.
                    if (shortsRead == AudioRecord.ERROR_INVALID_OPERATION
                            || shortsRead == AudioRecord.ERROR_BAD_VALUE
                            || shortsRead == AudioRecord.ERROR_DEAD_OBJECT
                            || shortsRead == AudioRecord.ERROR) {
                        Logger.error("AutoDelayCalibrationProgressViewModel","Byte read failed with [" + shortsRead + "]");
                        errorMessage = "recorded buffer failed [" + shortsRead + "]";
                        succeeded = false;
                        break;
                    }

                    if (!sentFirst) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //Determine recorded frame count and timestamp
                            AudioTimestamp audioTimestamp = new AudioTimestamp();
                            audioRecord.getTimestamp(audioTimestamp,
                                    AudioTimestamp.TIMEBASE_MONOTONIC);
                            // TIMEBASE_MONOTONIC reports the same clock as System.nanoTime, so
                            // subtracting clockOffset moves it into the same wall-clock nanosecond
                            // base as the other branch.
                            long nanoTime = audioTimestamp.nanoTime - clockOffset.get();
                            // Working backward from the timestamp by the duration of the first packet
                            long packetDurationNanos = shortsRead * 1000000000L /
                                    48000L;
                            // The timestamp is taken as the end of the first read. For example,
                            // 1920 shorts at 48000 Hz is 1920 * 1000000000 / 48000 = 40,000,000
                            // ns, so the start is placed 40 ms earlier. Multiplying before
                            // dividing, in long, keeps the precision without overflow.
                            recordStartTime.set(nanoTime - packetDurationNanos);

                            Logger.debug("AutoDelayCalibrationProgressViewModel","packet duration = [" +
                                    shortsRead * 1000.0 / 48000.0 + "]");
                        } else {
                            // Working backward from the current time by the duration of the first packet
                            long nanoTime = System.nanoTime() - clockOffset.get();
                            long packetDurationNanos = shortsRead * 1000000000L /
                                    48000L;
                            // Below API 24 the time just after the read returns stands in for the
                            // timestamp, so any scheduling delay before this point shifts the
                            // start later.
                            recordStartTime.set(nanoTime - packetDurationNanos);

                            Logger.debug("AutoDelayCalibrationProgressViewModel","packet duration = [" +
                                    shortsRead * 1000.0 / 48000.0 + "]");
                        }

                        sentFirst = true;
                    }

                    // put copies the whole samples array, which is why buffer is exactly twice
                    // bufferSize bytes; only the first shortsRead samples are appended below.
                    // Little-endian is the WAV sample byte order.
                    ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);
                    baos.write(buffer, 0, shortsRead * 2 /* sizeof(short) */);
                }

                // Since we've reached the end of the recorded audio content, let's go ahead and wrap up writing the wav file,
                // "fixing up" the header as necessary
                try {
                    // Let's start by actually writing the data we've just accumulated into the file
                    baos.writeTo(outputStream);
                } catch (IOException e) {
                    Logger.error("AutoDelayCalibrationProgressViewModel","Unable to write to a file", e);
                    errorMessage = "Unable to write to a record.wav";
                    succeeded = false;
                }

                // Next we need to close the file as we will need to overwrite the header to accurately reflect the recorded file size
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.error("AutoDelayCalibrationProgressViewModel","Unable to close file", e);
                    errorMessage = "Unable to close record.wav";
                    succeeded = false;
                }

                // And now, since we are done writing to the file, let's clean up the AudioRecord resources
                audioRecord.stop();
                audioRecord.release();

                // Now that we're done recording, let's update the wav file's header to reflect the actual recorded file size
                try {
                    AudioUtil.fixWavHeader(wavFile);
                } catch (IOException e) {
                    Logger.error("AutoDelayCalibrationProgressViewModel","Unable to update header with chunk size", e);
                    errorMessage = "Unable to update header with chunk size in record.wav";
                    succeeded = false;
                }

                android.os.Process.setThreadPriority(currentPriority);
            }
            return succeeded;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            recordingTask = null;
            Logger.debug("AutoDelayCalibrationProgressViewModel","Recording task completed [" + succeeded + "]");
            postState(Result.StateEnum.STATE_ENUM_RECORDING_STOP);
            if (succeeded) {
                calibrationTask = startCalibration(wavFile.getAbsolutePath(), false);
            } else {
                // Reports the same -1000 "no delay" value that CalibrationTask uses, together with
                // the error message set during recording.
                onCalibrationResult(-1000, errorMessage);
            }
        }

        @Override
        protected int getPriority() {
            return 5;
        }
    }

    private final class PlaybackPreparationTask extends PriorityTask<Void, Void, Void> {
        short[] sourceSamples;
        SolroviaRtpSender sender;

        @Override
        protected Void doInBackground(Void... params) {
            sourceSamples = AudioUtil.createSineWave(500, 2);

            String deviceId = controller.getDeviceId(device);
            sender = new SolroviaRtpSender(deviceId, 48000,
                    2,
                    AutoDelayDeviceFilter.bitsPerSampleForEncoding(2));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            preparationTask = null;
            // A null sourceSamples is reported as a playback failure without starting either task.
            if (sourceSamples != null) {
                // Recording starts before playback so the capture covers the beginning of the
                // signal.
                recordingTask = startRecording();
                playbackTask = startDirectStreamPlayback(sourceSamples, sender);
            } else {
                onPlaybackFailed();
            }
        }
    }

    final class CalibrationTask extends BackgroundTask<Void, Void, Double> {

        final AutoDelayCalibrationProgressViewModel viewModel = AutoDelayCalibrationProgressViewModel.this;
        private final boolean saveNormalized;
        private InputStream recordedStream;
        private String errorMessage;

        CalibrationTask(String recordedPath, boolean saveNormalized) {
            this.saveNormalized = saveNormalized;
            try {
                // The file is opened on the thread that constructs the task. If that fails the
                // stream stays null and doInBackground returns -1000 with this message.
                recordedStream = new BufferedInputStream(new FileInputStream(recordedPath));
            } catch (FileNotFoundException e) {
                Logger.error("AutoDelayCalibrationProgressViewModel","Recorded file not found", e);
                errorMessage = "record.wav file not found";
                recordedStream = null;
            }
        }

        @Override
        protected void onPreExecute() {
            postState(Result.StateEnum.STATE_ENUM_CALIBRATION_PROGRESS);
        }

        @Override
        protected Double doInBackground(Void... voids) {
            // -1000 marks "no result". It is returned when the stream could not be opened, when
            // either wave could not be read, or when findDelaySeconds returns it. The exact
            // comparisons with -1000 below depend on this value.
            double seconds = -1000;
            if (recordedStream != null) {
                // Read source sine wave and recorded sine wave
                Logger.debug("AutoDelayCalibrationProgressViewModel","Extract source sine wave");
                // Uses the same 500 argument as the createSineWave call that produced the played
                // signal.
                short[] source = AudioUtil.createSineWave(500);
                Logger.debug("AutoDelayCalibrationProgressViewModel","Extract recorded sine wave");
                short[] record = AudioUtil.readPcm(recordedStream);

                // Start calibration
                if (source != null && record != null) {
                    // Find the range of the recorded buffer, using THRESHOLD as the noise limit
                    final int THRESHOLD = 128;
                    int minPeak = AudioUtil.peakScore(record, THRESHOLD);

                    // Normalize the recorded buffer to the full 16 bit range
                    int gain = (int) Math.pow(2,
                            AutoDelayDeviceFilter.bitsPerSampleForEncoding(2)) - 1;

                    // If bitsPerSampleForEncoding(2) returns 16, gain is 65535 and a peak of 1000
                    // gives a ratio of about 65.5. Float division means a minPeak of 0 gives an
                    // infinite ratio instead of throwing.
                    float gainRatio = (float) gain / minPeak;

                    Logger.debug("AutoDelayCalibrationProgressViewModel","Reduced Recorded Audio Range is [" + minPeak + "] Normalize Factor [" + gainRatio + "]");

                    AudioUtil.applyGain(record, gainRatio, renderScript);

                    Logger.debug("AutoDelayCalibrationProgressViewModel","Normalized recorded sine wave");

                    if (saveNormalized) {
                        try {
                            AudioUtil.writeWavFile(getApplication(), "norm.wav", record);
                            Logger.debug("AutoDelayCalibrationProgressViewModel","Saved normalized sine wave");
                        } catch (IOException e) {
                            Logger.error("AutoDelayCalibrationProgressViewModel","Unable to save wave file");
                        }
                    }

                    Logger.debug("AutoDelayCalibrationProgressViewModel","Calibration started Source [" + source.length + "] Destination [" + record.length + "]");
                    seconds = AudioUtil.findDelaySeconds(
                            getApplication(),
                            source,
                            record,
                            renderScript
                    );
                    if (seconds == -1000) {
                        errorMessage = "Pattern not found";
                    }
                    Logger.debug("AutoDelayCalibrationProgressViewModel","Calibration Finished [" + seconds + "]");

                } else if (source == null) {
                    errorMessage = "Unable to extract source sine wave";
                } else {
                    errorMessage = "Unable to extract recorded sine wave";
                }

                // Release recorded stream
                try {
                    // Closed on every path that opened it, including when a wave could not be
                    // extracted.
                    recordedStream.close();
                } catch (IOException e) {
                    Logger.error("AutoDelayCalibrationProgressViewModel","Unable to close data stream", e);
                }
            }

            return seconds;
        }

        @Override
        protected void onPostExecute(Double seconds) {
            // Release resources
            releaseResources();

            // releaseResources above runs even when cancelled, so the recorded file and
            // RenderScript are gone before the DSP step, which does not use them.
            if (!isCancelled()) {
                onCalibrationResult(seconds, errorMessage);
                if(seconds != -1000) {
                    // The cast to long truncates toward zero, so 1.2345678 s becomes 1,234,567 us.
                    double calibrationTimeMicSec = (long) (seconds * 1000000);
                    // Both start times must share one time base. recordStartTime is stored as
                    // currentTimeMillis-based nanoseconds, and the long division by 1000 truncates
                    // to whole microseconds before the value becomes a double.
                    double delta = (playbackStartTime.get() - recordStartTime.get()) / 1000L; // Convert from nano to micro seconds
                    // Subtract the 3.7 second lead-in and the recording start difference
                    double delayMicSec = calibrationTimeMicSec - (3700000 + delta);

                    // Convert from micro to milli second
                    double delayMs = delayMicSec / 1000;

                    Logger.debug("AutoDelayCalibrationProgressViewModel","Recording Diff is [" + delta + "]");
                    Logger.debug("AutoDelayCalibrationProgressViewModel","Set a DSP delay of [" + delayMs + "] milli-seconds");

                    SystemClock.sleep(1000);

                    // The int cast drops the fraction toward zero, so 130.9 ms is sent as 130 and
                    // -2.5 ms as -2.
                    dspDelayTask = startDspDelayTask(device, (int) delayMs,
                            new ProgressUpdateRunnable(this, delayMs),
                            new AsyncDelayFailedRunnable(this));

                }
            }
        }

        @Override
        protected int getPriority() {
            return 5;
        }
    }

    private final class DirectStreamPlaybackTask extends PriorityTask<Void, Void, FileCheckError> {
        private final short[] samples;
        private final SolroviaRtpSender sender;

        DirectStreamPlaybackTask(short[] samples, SolroviaRtpSender sender) {
            this.samples = samples;
            this.sender = sender;
        }

        @Override
        protected void onPreExecute() {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Start direct stream playback");
            onPlaybackProgress();
        }

        @Override
        protected FileCheckError doInBackground(Void... voids) {

            // Start the playback
            FileCheckError error = player.sendAudio(samples, sender, playbackStartTime);

            // Continue recording for 5 seconds after playback completes
            SystemClock.sleep(5000);

            return error;
        }

        @Override
        protected void onPostExecute(FileCheckError error) {
            Logger.debug("AutoDelayCalibrationProgressViewModel","Finish direct stream playback");
            playbackTask = null;
            // Only NO_ERROR counts as success. Any other FileCheckError releases zone 3 and makes
            // the recording end as failed.
            if (error == FileCheckError.NO_ERROR) {
                onPlaybackSuccess();
            } else {
                onPlaybackFailed();
            }
        }
    }


}
