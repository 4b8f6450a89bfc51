package com.solrovia.playfi.iheartradio.ui.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.iheartradio.TalkStationDataSet;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * Starts playback of a talk station. Speaker pairing and result reporting match CustomRadioTask.
 * ADD mode first refreshes the station from its seed show.
 */
public class TalkStationTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {
    
    public enum TalkStationMode {
        ADD, GET
    }
    
    private final com.solrovia.playfi.sdk.iheartradio.AppSession talkService;
    private final AppSession settings;
    private TalkStation station;
    private final LocalBroadcastManager broadcaster;
    private final TaskCompleteListener callback;
    private final TalkStationMode mode;
    private int stationId;
    private boolean speakerSelected;
    private ZoneId speaker;
    private IHeartRadioException error;
    
    /**
     * Create a new background task that starts playback of a talk station
     * 
     * @param station - the starting station used to fetch any extra information needed
     * @param stationId - the ID passed along when creating the talk player
     * @param broadcaster - broadcaster used to send the loading, result and failure intents
     * @param callback - a {@link TaskCompleteListener} callback used to notify the caller when the task is complete
     * @param mode - the mode in which to run, as defined by {@link TalkStationMode}
     */
    public TalkStationTask(TalkStation station, int stationId, LocalBroadcastManager broadcaster, TaskCompleteListener callback, TalkStationMode mode) {
        talkService = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance();
        settings = AppSession.getInstance();
        this.station = station;
        this.broadcaster = broadcaster;
        this.callback = callback;
        this.mode = mode;
        this.stationId = stationId;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
        broadcaster.sendBroadcast(broadcastIntent);
        
        DeviceGroup currentStation = IHeartRadioManager.getInstance().getCurrentStation();
        
        // Set even when no free zone was paired, so doInBackground returns UNSUPPORTED for a null
        // speaker.
        if (currentStation != null) {
            speakerSelected = true;
            speaker = TakeoverHelper.pairToFreeZone(currentStation);
        }
    }
    
    @Override
    protected FileCheckError doInBackground(Integer... params) {
        // Kept only when createTalkPlayer throws, since both ADD and GET assign it otherwise.
        FileCheckError retVal = FileCheckError.ERROR_IN_CHECKTYPE;
        PlayFiController controller = PlayFiController.getInstance();
        
        // If a speaker has been selected, wait for its pairing before starting playback
        if (speakerSelected) {
            if (speaker == null) {
                return FileCheckError.UNSUPPORTED;
            }
            IHeartRadioManager manager = IHeartRadioManager.getInstance();
            DeviceGroup currentStation = manager.getCurrentStation();
            List<DeviceGroup> playlist = manager.getStationList();
            // After a successful wait the station state is cleared. A missing station or failed
            // wait returns UNSUPPORTED, which makes onPostExecute unpair the speaker.
            if (currentStation != null && TakeoverHelper.waitForPairing(speaker, currentStation, playlist, this)) {
                manager.setStationState(null, null);
            }
            else {
                return FileCheckError.UNSUPPORTED;
            }
        }
        else if (controller.isZoneActive(speaker = settings.getCurrentZone())) {
            if (!TakeoverHelper.waitForPairing(speaker, null, null, this)) {
                speakerSelected = true;
                return FileCheckError.UNSUPPORTED;
            }
        }
        
        try {
            switch (mode) {
                case ADD:
                    // Refresh the station from its seed show; keep the given station if that lookup fails
                    TalkStationDataSet data = null;
                    // async stays true only if getTalkStations throws. That exception is printed
                    // but not stored in error, so it never reaches the failure intent.
                    boolean async = true;
                    try {
                        data = talkService.getTalkStations(station.getSeedShow(), false);
                        async = false;
                    }
                    catch (IHeartRadioException e) {
                        e.printStackTrace();
                    }
                    if (!async) {
                        TalkStation temp;
                        // With no errors, the first returned station replaces the given one. It
                        // keeps the original start episode id and episode data set.
                        if (data.getErrors() == null) {
                            temp = data.getTalkStations()[0];
                            temp.setStartEpisodeId(station.getStartEpisodeId());
                            temp.setEpisodeDataSet(station.getEpisodeDataSet());
                            station = temp;
                            retVal = talkService.createTalkPlayer(station, stationId, settings.getCurrentZone());
                        }
                        else {
                            // Lookup errors give INVALID_URL, and no player is created.
                            retVal = FileCheckError.INVALID_URL;
                        }
                    }
                    else {
                        retVal = talkService.createTalkPlayer(station, stationId, settings.getCurrentZone());
                    }
                    break;
                case GET:
                    // GET skips the lookup and plays the given station as it is.
                    retVal = talkService.createTalkPlayer(station, stationId, settings.getCurrentZone());
                    break;
                default:
                    break;
            }
        }
        catch (IHeartRadioException e) {
            e.printStackTrace();
            // retVal keeps its default, and onPostExecute reports this stored exception instead
            // of a result code.
            error = e;
        }
        return retVal;
    }

    @Override
    public boolean isCancelled3() {
        return super.isCancelled();
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        // Any UNSUPPORTED result unpairs a selected speaker, whether it came from pairing or from
        // createTalkPlayer.
        if (speakerSelected && result == FileCheckError.UNSUPPORTED) {
            if (speaker != null)
                TakeoverHelper.unpairZone(speaker);
        }
        if (result == FileCheckError.NO_ERROR) {
            Intent broadcastIntent = new Intent();
            // Only this success action differs from CustomRadioTask. The failure reporting is the
            // same.
            broadcastIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
            broadcaster.sendBroadcast(broadcastIntent);
        }
        else {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_failure");
            // The failure intent carries either the exception or getFileFormatErrorRes of the
            // result, never both.
            if (error != null) {
                broadcastIntent.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", error);
            }
            else {
                broadcastIntent.putExtra("com.solrovia.playfi.iheartradio.error_code", IHeartRadioActivity.getFileFormatErrorRes(result));
            }
            broadcaster.sendBroadcast(broadcastIntent);
        }
        // Runs last on every outcome. callback may be null.
        if (callback != null) {
            callback.onTaskComplete();
        }
    }

    @Override
    protected int getPriority() {
        return 5;
    }

}
