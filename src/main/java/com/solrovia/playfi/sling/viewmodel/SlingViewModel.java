/*
 * Coordinates handing a zone's current playback over to a target device and captures that playback
 * as a preset on the way. startTransfer builds a PresetRecord, then runs SessionSearchTask, which
 * sends the SlingData fields with sendBulkSettings and polls the session list until a session for
 * the target device appears, posting 0 or -666 to searchResult. Separately, startMetadataPolling
 * calls checkMetadataAvailable on each poll tick until a controllable matching session exists or
 * the check limit passes, then posts 1 to metadataReady. setSession and setZone must come before
 * startTransfer; persistPreset stores the record only if the last saveToPreset succeeded.
 */
package com.solrovia.playfi.sling.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.preset.util.PresetHelper;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.speaker.ModuleRegistry;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.widget.PriorityTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

public class SlingViewModel extends ViewModel {
    private static final String TAG = "SlingViewModel";

    /**
     * Shared limit for two loops. SessionSearchTask makes at most this many polling passes.
     * checkMetadataAvailable gives up once its count exceeds this value, which happens on the 42nd
     * tick because counts 0 through 40 each increment first.
     */
    private final static int MAX_POLL_COUNT = 40;
    /**
     * Used both as the PollingThread interval and as the sleep between search passes, so both
     * loops pace at roughly one second.
     */
    private final static int POLL_INTERVAL_MSEC = 1000;

    private Bitmap albumArt;
    private ZoneId zone;
    private String title;
    private int position;
    private PollingThread pollTimer;
    private SessionSearchTask transferTask;
    private SlingData session;
    /**
     * Created fresh by startMetadataPolling. It is null before that and after clearMetadataReady,
     * and the null checks below then skip posting.
     */
    private MutableLiveData<Integer> metadataReady;
    private String sourceId;
    private PresetRecord presetData;
    private MediaSourceType playerType;
    private String sessionName;
    private ZoneId targetZone;
    /**
     * Set by startTransfer and nulled by clearSearchResult or onCleared. The running task keeps
     * its own reference and still posts to the old instance.
     */
    private MutableLiveData<Integer> searchResult;
    private MetadataPollHandler pollHandler;
    /**
     * Reset to 0 by startMetadataPolling and incremented on each tick until the limit test
     * succeeds.
     */
    private int metadataChecks = 0;

    /**
     * Runs once per handler message. Example: with no match, ticks 1 to 41 raise metadataChecks to
     * 41. Tick 42 sees 41 > 40, stops the timer and posts 1, so a ready signal does not prove the
     * session exists.
     */
    private void checkMetadataAvailable() {

        Logger.debug(TAG, String.format(Locale.getDefault(), "SlingViewModel - metadataAvailableForCreatedSession %d",metadataChecks));
        // Give up waiting after the poll limit and report ready anyway
        if (metadataChecks > MAX_POLL_COUNT && metadataReady != null) {
            stopPollTimer();
            metadataReady.setValue(1);
        } else {
            metadataChecks++;
            // isSessionPaired is queried even when metadataReady is null, but its result is acted
            // on only while the LiveData exists. Success stops the timer so no later tick posts
            // again.
            if (isSessionPaired() && metadataReady != null) {
                stopPollTimer();
                metadataReady.setValue(1);
            }
        }
    }

    /**
     * Starts as true and is set false on every miss, so it returns true only when a session whose
     * master matches the target device is found and reports isControllable(). Only the list placed
     * in vsReference is read; sessionMap and the other references are filled by the call and
     * ignored.
     */
    private boolean isSessionPaired() {
        boolean answer = true;

        PlayFiController controller = PlayFiController.getInstance();
        TreeMap<String, PlayFiSession> sessionMap = new TreeMap<>();
        AtomicReference<List<PlayFiSession>> vsReference = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> mwReference = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> hwReference = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> othReference = new AtomicReference<>();

        controller.getSessionUpdates(sessionMap, vsReference, hwReference, mwReference, othReference);

        PlayFiSession sessionFound = null;
        List<PlayFiSession> mw = vsReference.get();
        if (mw != null) {

            for (PlayFiSession item : mw) {

                // Stereo-paired masters match on any member device name, other masters on group
                // id; both comparisons ignore case. Example: target "abc" matches a pair named
                // ["ABC", "xyz"].
                if(item.getMaster().getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                    List<String> deviceNames = item.getMaster().getDeviceNames();
                    for (String s : deviceNames) {
                        if (s.equalsIgnoreCase(session.getTargetDeviceId())) {
                            sessionFound = item;
                            break;
                        }
                    }

                    if (sessionFound != null) {
                        break;
                    }

                } else if (item.getMaster().getGroupId().equalsIgnoreCase(session.getTargetDeviceId())) {
                    sessionFound = item;
                    break;
                }
            }

            // A match that is not controllable counts the same as no match.
            if(sessionFound != null) {
                if (!sessionFound.isControllable()) {
                    answer = false;
                }
            } else {
                answer = false;
            }
        } else {
            answer = false;
        }

        return answer;
    }

    /**
     * Background job started by startTransfer. The view model sets the flags through requestDelay,
     * pauseSearch and resumeSearch, and the polling loop reads them on each pass. found records
     * whether the target's session was seen and decides what onPostExecute posts.
     */
    private static class SessionSearchTask extends PriorityTask<Void, Void, Integer> {

        private final MutableLiveData<Integer> resultLiveData;
        private final SlingData session;
        private final ZoneId zone;
        private boolean delayed;
        private boolean paused;
        private boolean skipWait;
        private boolean found;


        /**
         * skipWait lets the next delayed pass restart the count once, and delayed then holds the
         * loop in 2250 ms waits. paused is left as it was.
         */
        private void requestDelay() {
            skipWait = true;
            delayed = true;
        }

        private void pauseSearch() {
            paused = true;
        }

        /**
         * Clears both hold states, so the next pass returns to normal one-second polling from the
         * current count.
         */
        private void resumeSearch() {
            paused = false;
            delayed = false;
        }

        private SessionSearchTask(MutableLiveData<Integer> resultLiveData, SlingData session, ZoneId zone) {
            this.resultLiveData = resultLiveData;

            this.session = session;
            this.zone = zone;
            this.found = false;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            PlayFiController controller = PlayFiController.getInstance();

            // Sends the SlingData fields to the target in one call. Only a response of 0 leads to
            // the polling loop. Any other value skips it, leaves found false and ends in -666.
            int response = controller.sendBulkSettings(
                    session.getSourceLabel(),
                    session.getUsername(),
                    session.getContainerId(),
                    session.getContainerName(),
                    session.getArtistName(),
                    session.getAlbumName(),
                    session.getSongName(),
                    session.getQueuePosition(),
                    session.getPlaybackPosition(),
                    session.getShuffle(),
                    session.getRepeat(),
                    session.getAlbumArtUrl(),
                    session.getContentType(),
                    session.getExtraData(),
                    session.getTargetDeviceId(),
                    session.getTargetZoneNames());

            Logger.debug(TAG, "doInBackground - response: " + response);

            TreeMap<String, PlayFiSession> sessionMap = new TreeMap<>();
            AtomicReference<List<PlayFiSession>> vsReference = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> mwReference = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> hwReference = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> othReference = new AtomicReference<>();


            if(response == 0) {
                // Poll until the session created on the target device shows up
                for (int ii = 0; ii < MAX_POLL_COUNT; ii++) {
                    if (isCancelled()) {
                        Logger.error(TAG, "doInBackground - isCancelled()");
                        return response;
                    }

                    // Delay is checked before pause, so when both are set the delay branch wins.
                    // Example: a delay requested at ii = 7 resets ii to 0 on the next pass, and
                    // the loop increment makes it 1. Later delayed passes still count, so a delay
                    // that is never resumed runs out after 39 more 2250 ms waits, about 88
                    // seconds, and the task reports -666.
                    if (delayed) {
                        Logger.info(TAG, "doInBackground - delayed");
                        // A new delay request restarts the poll count
                        if (ii > 0 && skipWait) {
                            ii = 0;
                            skipWait = false;
                        }
                        try {
                            Thread.sleep(2250);
                        } catch (InterruptedException e) {
                            Logger.error(TAG, "doInBackground - InterruptedException");
                        }
                        continue;
                    } else if (paused) {
                        Logger.info(TAG, "doInBackground - paused");
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            Logger.error(TAG, "doInBackground - InterruptedException");
                        }
                        // Each paused pass sets ii to 0 and the loop increment makes it 1. A pause
                        // therefore never uses up the pass limit and holds until the task is
                        // resumed or cancelled.
                        ii = 0;
                        continue;
                    }

                    try {
                        Thread.sleep(POLL_INTERVAL_MSEC);
                    } catch (InterruptedException e) {
                        Logger.error(TAG, "doInBackground - InterruptedException");
                    }

                    Logger.debug(TAG, "doInBackground - searching remote sessions - " + ii);

                    controller.getSessionUpdates(sessionMap, vsReference, hwReference, mwReference, othReference);

                    // Reads only vsReference, as isSessionPaired does, but matches with a
                    // case-sensitive contains(). Any name or group id that includes the target id
                    // as a substring counts as found.
                    List<PlayFiSession> mw = vsReference.get();
                    if (mw != null) {
                        boolean foundRemote = false;
                        for (PlayFiSession item : mw) {
                            DeviceGroup device = item.getMaster();

                            if(device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                                List<String> names = device.getDeviceNames();
                                for(String s: names) {
                                    if(s.contains(session.getTargetDeviceId())) {
                                        Logger.debug(TAG, "doInBackground - foundRemoteSession!");
                                        found = true;
                                        foundRemote = true;
                                        break;
                                    }
                                }
                                if (foundRemote) {
                                    break;
                                }
                            } else if (device.getGroupId().contains(session.getTargetDeviceId())) {
                                Logger.debug(TAG, "doInBackground - foundRemoteSession!");
                                found = true;
                                foundRemote = true;
                                break;
                            }
                        }
                        if (foundRemote) {
                            // SystemClock.sleep ignores interrupts, so after a match the task
                            // always waits the full 5 seconds before returning.
                            SystemClock.sleep(5000);
                            break;
                        }
                    }
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(final Integer response) {
            super.onPostExecute(response);

            if (found) {
                resultLiveData.setValue(response);
            } else {
                resultLiveData.setValue(-666);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that calls startMetadataPolling. The weak reference lets the view model be collected while
     * ticks are still queued; a collected model turns a tick into a no-op.
     */
    private static class MetadataPollHandler extends Handler {

        private final WeakReference<SlingViewModel> viewModelRef;

        @Override
        public void handleMessage(Message msg) {
            SlingViewModel viewModel = viewModelRef.get();
            if (viewModel != null) {
                viewModel.checkMetadataAvailable();
            }
        }

        private MetadataPollHandler(SlingViewModel viewModel) {
            viewModelRef = new WeakReference<>(viewModel);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        stopPollTimer();
        clearSearchResult();
        if (transferTask != null) {
            transferTask.cancel(true);
        }
    }

    /**
     * The field is nulled after cancel, so later delay, pause and resume calls do nothing until
     * startTransfer creates a new task.
     */
    public void cancelTransfer() {
        Logger.debug(TAG, "cancelTransferTask()");
        if (transferTask != null) {
            transferTask.cancel(true);
            transferTask = null;
        }
    }

    /**
     * Stops the timer first, then drops the LiveData so any tick already queued cannot post ready.
     */
    public void clearMetadataReady(){
        stopPollTimer();
        metadataReady = null;
    }

    public void clearSearchResult(){
        searchResult = null;
    }

    public void delayTransfer() {
        Logger.debug(TAG, "delayTransferTask()");
        if (transferTask != null)
            transferTask.requestDelay();
    }

    public Bitmap getAlbumArt() {
        return albumArt;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public SlingData getSession() {
        return session;
    }

    public MutableLiveData<Integer> getSearchResult() {
        return searchResult;
    }

    public MediaSourceType getPlayerType() {
        return playerType;
    }

    public String getSessionName() {
        return sessionName;
    }

    public ZoneId getTargetZone() {
        return targetZone;
    }

    /**
     * Each call replaces metadataReady, so observers of a previous instance never receive a value.
     * stopPollTimer cancels any earlier timer before a new handler and PollingThread are made, and
     * the check count restarts from zero for this run.
     */
    public MutableLiveData<Integer> startMetadataPolling() {
        metadataReady = new MutableLiveData<>();

        stopPollTimer();
        pollHandler = new MetadataPollHandler(this);
        pollTimer = new PollingThread(pollHandler, POLL_INTERVAL_MSEC, TAG);
        pollTimer.start();
        metadataChecks = 0;

        return metadataReady;
    }

    private void stopPollTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public void pauseTransfer() {
        Logger.debug(TAG, "pauseTransferTask()");
        if (transferTask != null)
            transferTask.pauseSearch();
    }

    public void resumeTransfer() {
        Logger.debug(TAG, "resumeTransferTask()");
        if (transferTask != null)
            transferTask.resumeSearch();
    }

    /**
     * Builds presetData from the session's source label and the devices in zone. Any failure sets
     * it to null, so persistPreset then writes nothing. A null session throws NullPointerException
     * on the first line that reads it.
     */
    public void saveToPreset() {
        PlayFiController controller = PlayFiController.getInstance();
        MediaSourceType sourceType = MediaSourceType.fromLabel(session.getSourceLabel());
        PresetHandler presetHandler = PresetHelper.getPresetHandler(sourceType);
        if (presetHandler == null) {
            Logger.error(ModuleRegistry.describeZone(zone), "Save to preset called without a valid PresetSaveInterface");

            Logger.recordException2(new IllegalAccessException("Save to preset called without a valid PresetSaveInterface"));
            presetData = null;
            return;
        }
        if (!presetHandler.isSelectable()) {
            Logger.error(ModuleRegistry.describeZone(zone), "PresetSaveInterface cannot save preset");
            presetData = null;
            return;
        }
        PresetDetails presetDetails = presetHandler.getPresetDetails();
        if (presetDetails == null) {
            String errMsg = String.format("PresetSaveInterface return null PresetSaveData! %s", sourceType);
            Logger.error(ModuleRegistry.describeZone(zone), errMsg);
            Logger.recordException2(new IllegalAccessException(errMsg));
            presetData = null;
            return;
        }

        List<DeviceGroup> groups = controller.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);

        if (groups == null || groups.size() == 0) {
            presetData = null;
            return;
        }

        // The three lists stay parallel, one entry per device name. Example: groups named [a, b]
        // and [c] give deviceNameList [a, b, c] and compatibilityList [false, false, false].
        // stereoPairList becomes [v1, v1, v2], where v1 and v2 are getDeviceVolume for each group.
        List<String> deviceNameList = new ArrayList<>();
        List<Integer> stereoPairList = new ArrayList<>();
        List<Boolean> compatibilityList = new ArrayList<>();
        for (DeviceGroup group : groups) {
            List<String> names = group.getDeviceNames();
            deviceNameList.addAll(names);
            int pairedIndex = controller.getDeviceVolume(group);
            for (int ii = 0; ii < names.size(); ii++) {
                stereoPairList.add(pairedIndex);
                compatibilityList.add(false);
            }
        }

        String title = presetDetails.getPresetName();
        String subTitle = presetDetails.getPresetArtUrl();

        presetData = new PresetRecord(System.currentTimeMillis(), presetDetails.getAudioContentSourceDescription(), title, subTitle,
                presetDetails.getPresetContainer(),presetDetails.getPresetPath(), presetDetails.getExtraData(), presetDetails.getAudioQuality(), presetDetails.getUsername(),
                deviceNameList, stereoPairList, compatibilityList, TuneInContentType.isPlaying(zone),
                presetDetails.isShuffleAvailable(), presetDetails.isShuffleEnabled(), presetDetails.isRepeatModeAvailable(), presetDetails.getRepeatMode(), 0, 1,
                presetDetails.isTransferToSpeakerEnabled());
    }

    /**
     * Order matters here. searchResult is replaced before the task captures it. saveToPreset runs
     * synchronously on the calling thread before execute(), so the preset is captured before any
     * bulk settings are sent. If saveToPreset throws, the task never starts.
     */
    public void startTransfer() {
        searchResult = new MutableLiveData<>();
        transferTask = new SessionSearchTask(searchResult, session, zone);

        saveToPreset();

        transferTask.execute();
    }

    public void setSession(SlingData session) {
        this.session = session;
    }

    public void setZone(ZoneId zone) {
        this.zone = zone;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    public void setAlbumArt(Bitmap bitmap) {
        this.albumArt = bitmap;
    }

    /**
     * These four values are only stored here and read back through their getters; nothing else in
     * the class uses them.
     */
    public void setSourceInfo(String sessionName, ZoneId targetZone, MediaSourceType playerType, String sourceId) {
        this.sessionName = sessionName;
        this.targetZone = targetZone;
        this.playerType = playerType;
        this.sourceId = sourceId;
    }

    /**
     * Inserts only the record left by the latest saveToPreset; a new PresetRepository is created
     * on each call.
     */
    public void persistPreset(Application application) {
        if (presetData != null) {
            PresetRepository mPresetRepository = new PresetRepository(application);
            mPresetRepository.insertPreset(presetData);
        }
    }
}
