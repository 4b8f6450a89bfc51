package com.solrovia.playfi.iheartradio.ui.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.CustomStationBasedOn;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.PlaylistStep;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * Starts a custom radio station in the background. It reports loading, then success or failure
 * through broadcaster, then notifies callback. Implementing PairingCounter lets waitForPairing
 * receive this task, and isCancelled3 exposes its cancel state.
 */
public class CustomRadioTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter {
    private final AppSession settings;
    private final LocalBroadcastManager broadcaster;
    private final TaskCompleteListener callback;
    private final CustomRadioMode mode;
    private final int seedId;
    private final int maxItems;
    private CustomStationBasedOn basedOn;
    private final PlaylistStep startReason;
    private boolean speakerSelected;
    private ZoneId speaker;
    private IHeartRadioException error;
    
    public enum CustomRadioMode {
        ADD, GET
    }
    
    /**
     * Construct a background task to handle custom radio creation.
     * 
     * @param broadcaster - broadcaster used to send the loading, result and failure intents
     * @param callback - {@link TaskCompleteListener} callback notified when the task is complete
     * @param mode - one of {@link CustomRadioMode} indicating the type of operation
     * @param seedId - the provider ID on which to base the custom radio
     * @param basedOn - one of {@link CustomStationBasedOn} listing the attribute type of <code>seedId</code>
     * @param startReason - one of {@link PlaylistStep} indicating the interaction that resulted in starting a custom
     *            radio
     * @param maxItems - how many items this station requires
     */
    public CustomRadioTask(LocalBroadcastManager broadcaster, TaskCompleteListener callback, CustomRadioMode mode,
            int seedId, CustomStationBasedOn basedOn, PlaylistStep startReason, int maxItems) {
        settings = AppSession.getInstance();
        this.broadcaster = broadcaster;
        this.callback = callback;
        this.mode = mode;
        this.seedId = seedId;
        this.basedOn = basedOn;
        this.startReason = startReason;
        this.maxItems = maxItems;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
        broadcaster.sendBroadcast(broadcastIntent);
        
        // Runs before doInBackground. When a station is current, a free zone is paired now and
        // its pairing is waited on later.
        DeviceGroup currentStation = IHeartRadioManager.getInstance().getCurrentStation();
        
        if (currentStation != null) {
            // Set even if pairToFreeZone returns null. In that case doInBackground ends with
            // UNSUPPORTED.
            speakerSelected = true;
            speaker = TakeoverHelper.pairToFreeZone(currentStation);
        }
    }
    
    @Override
    protected com.solrovia.playfi.sdk.player.FileCheckError doInBackground(Integer... params) {
        // Stays ERROR_IN_CHECKTYPE for GET mode, for a null seed lookup, or when the service
        // throws. Only ADD does any work.
        FileCheckError retVal = FileCheckError.ERROR_IN_CHECKTYPE;
        com.solrovia.playfi.sdk.iheartradio.AppSession iHeartService = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance();
        PlayFiController controller = PlayFiController.getInstance();
        
        // If a speaker has been selected, wait for its pairing before starting playback
        if (speakerSelected) {
            if (speaker == null) {
                return FileCheckError.UNSUPPORTED;
            }
            IHeartRadioManager manager = IHeartRadioManager.getInstance();
            DeviceGroup currentStation = manager.getCurrentStation();
            List<DeviceGroup> playlist = manager.getStationList();
            // On a successful wait the station state is cleared before playback starts. A missing
            // station or failed wait gives UNSUPPORTED, and onPostExecute then unpairs the
            // speaker.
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
                    // The ordinal of basedOn is sent as the seed type, so reordering
                    // CustomStationBasedOn constants changes the request.
                    CustomRadioInfo seedInfo = iHeartService.createCustomRadioStation(seedId, basedOn.ordinal(), false);
                    if (seedInfo != null) {
                        // For track-based seeds, seedId is also stored as the seed artist id.
                        if (basedOn == CustomStationBasedOn.CUSTOM_TRACK) {
                            seedInfo.setSeedArtistId(seedId);
                        }
                        seedInfo.setStartStreamReason(startReason);
                        // The player is built from maxItems and AppSession's current zone. Its
                        // FileCheckError becomes the task result.
                        retVal = iHeartService.createCustomRadioPlayer(seedInfo, maxItems, settings.getCurrentZone());
                    }
                    break;
                default:
                    break;
            }
        }
        catch (IHeartRadioException e) {
            e.printStackTrace();
            // retVal keeps its default, but the exception is stored and onPostExecute reports it
            // in place of the result code.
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
        // Any UNSUPPORTED result unpairs a selected speaker, including one returned by the service
        // call.
        if (speakerSelected && result == FileCheckError.UNSUPPORTED) {
            if (speaker != null)
                TakeoverHelper.unpairZone(speaker);
        }
        if (result == FileCheckError.NO_ERROR) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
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
