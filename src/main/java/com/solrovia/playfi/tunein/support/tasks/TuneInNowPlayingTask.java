/*
 * Plays a chosen TuneIn item and reports the outcome through local broadcasts. When a partner
 * device group is pending, it first pairs to a free zone. onPreExecute broadcasts a loading action
 * and picks the zone: one paired from the SDK manager's partner, or the app's current zone.
 * doInBackground waits for pairing where needed, then asks the SDK TuneInManager to play the
 * child. onPostExecute unpairs after a failed takeover, then broadcasts either a podcast or
 * station now-playing launch or a failure with error details. Last, it calls the optional
 * callback.
 */
package com.solrovia.playfi.tunein.support.tasks;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.TuneInException;
import com.solrovia.playfi.sdk.tunein.TuneInManager;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.tunein.support.callbacks.NowPlayingCallback;
import com.solrovia.playfi.tunein.ui.TuneInActivity;
import com.solrovia.playfi.tunein.ui.TuneInSelectionTracker;

import java.util.List;

/**
 * Async task that handles playback on a selected TuneIn child.
 */
public class TuneInNowPlayingTask extends AsyncTask<Object, Void, FileCheckError> implements TakeoverHelper.PairingCounter {

    /**
     * speakerGroup and needsSpeakerCheck are set in onPreExecute, then read in doInBackground and
     * onPostExecute.
     */
    private ZoneId speakerGroup;
    private boolean needsSpeakerCheck;
    private final String guideType;
    private final NowPlayingCallback callback;
    private final LocalBroadcastManager broadcaster;
    private final Child child;
    /**
     * Set only when playChild throws, and then preferred over the resource-id extra in the failure
     * broadcast.
     */
    private TuneInException lastError;

    public TuneInNowPlayingTask(final Child child, final String guideType, NowPlayingCallback callback,
        LocalBroadcastManager broadcaster) {
        super();
        this.child = child;
        this.guideType = guideType;
        this.callback = callback;
        this.broadcaster = broadcaster;
    }

    @Override
    protected void onPostExecute(FileCheckError errorCode) {
        super.onPostExecute(errorCode);
        // needsSpeakerCheck is true when a partner was paired, or when waiting on an active
        // current zone failed. In either case an UNSUPPORTED result unpairs that zone.
        if (needsSpeakerCheck  && errorCode == FileCheckError.UNSUPPORTED && speakerGroup != null) {
            TakeoverHelper.unpairZone(speakerGroup);
        }

        Intent intent = new Intent();
        if (errorCode == FileCheckError.NO_ERROR) {
            TuneInSelectionTracker.getInstance().add("com.solrovia.playfi.tunein.recent_fragment");
            // We now need to launch the Now Playing screen.
            if (guideType.equals("Topic") || guideType.equals("AudioClip")) {
                // Launch the podcast Now Playing screen.
                intent.setAction("com.solrovia.playfi.tunein.launch_now_playing_podcast");
            } else {
                // Launch the Now Playing screen.
                intent.setAction("com.solrovia.playfi.tunein.launch_now_playing_station");
            }
        } else {
            intent.setAction("com.solrovia.playfi.tunein.now_playing_failure");
            // The failure carries either the exception under one extra key or an int message
            // resource id under another, never both.
            if (lastError != null) {
                intent.putExtra("com.solrovia.playfi.tunein.extras.error_code_enum", lastError);
            } else {
                int errorLabelId = TuneInActivity.getErrorMessageRes(errorCode);
                intent.putExtra("com.solrovia.playfi.tunein.extras.error_code", errorLabelId);
            }
        }
        broadcaster.sendBroadcast(intent);
        // The callback runs after the broadcast, whatever the outcome.
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public boolean isCancelled3() {
        // This task is passed to waitForPairing, so its cancelled state is exposed through the
        // PairingCounter interface.
        return isCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tunein.launch_now_playing_loading");
        broadcaster.sendBroadcast(intent);

        DeviceGroup currentItem = TuneInManager.getInstance().getPartner();
        if (currentItem != null) {
            needsSpeakerCheck = true;
            // pairToFreeZone may return null, and doInBackground then returns UNSUPPORTED at once.
            speakerGroup = TakeoverHelper.pairToFreeZone(currentItem);
        } else {
            speakerGroup = AppSession.getInstance().getCurrentZone();
        }
    }

    @Override
    protected FileCheckError doInBackground(Object... params) {
        if (needsSpeakerCheck) {
            if (speakerGroup == null) {
                return FileCheckError.UNSUPPORTED;
            }
        }
        if (needsSpeakerCheck){
            final TuneInManager manager = TuneInManager.getInstance();
            final DeviceGroup currentItem = manager.getPartner();
            final List<DeviceGroup> items = manager.getPartners();
            // The partner is read again here. Playback goes ahead only if it is still set and
            // pairing completes.
            if (currentItem == null || !TakeoverHelper.waitForPairing(speakerGroup, currentItem, items, this)) {
                return FileCheckError.UNSUPPORTED;
            } else {
                // After a successful wait the manager's partners are reset to null.
                manager.setPartners(null, null);
            }
        } else if (PlayFiController.getInstance().isZoneActive(speakerGroup)
            && !TakeoverHelper.waitForPairing(speakerGroup, null, null, this)) {
            needsSpeakerCheck = true;
            return FileCheckError.UNSUPPORTED;
        }

        try {
            // Playback targets AppSession's current zone as read at this point, not speakerGroup
            // directly.
            return TuneInManager.getInstance().playChild(child, AppSession.getInstance().getCurrentZone());
        } catch (TuneInException e) {
            e.printStackTrace();
            lastError = e;
            // A TuneInException becomes ERROR_IN_CHECKTYPE, and the exception is kept for the
            // failure broadcast.
            return FileCheckError.ERROR_IN_CHECKTYPE;
        }
    }
}
