package com.solrovia.playfi.tidal.playback;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnCompleteListener;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Task for handling tidal containers with playback.
 */
public class TidalContainerPlayTask extends BackgroundTask<Void, Void, FileCheckError> implements TakeoverHelper.PairingCounter
{

    /**
     * mTidalService and mAppSettings are process-wide instances; this task only reads from them
     * and asks them to play.
     */
    private final TidalManager mTidalService = TidalManager.getInstance();
    private final AppSession mAppSettings = AppSession.getInstance();
    private final String mId;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager mBroadcaster;
    private final OnCompleteListener mCallback;
    /**
     * The paired zone when a speaker group was selected in onPreExecute, else the current zone.
     * A failed pairing leaves it null, and doInBackground treats that as UNSUPPORTED.
     */
    private ZoneId mSession;
    private boolean mSessionActive;
    /**
     * Grows page by page in doInBackground and holds every track gathered so far.
     */
    private TrackResultSet mTrackResultSet;
    /**
     * Set only when a TidalException is caught. onPostExecute sends it in place of the
     * FileCheckError message.
     */
    private TidalException mLastError;

    /**
     * Constructor.
     *
     * @param id The id of the Tidal Container to play.
     * @param broadcaster The broadcaster to use for installing a progress display.
     * @param callback Caller to callback when the task is completed
     */
    public TidalContainerPlayTask(String id, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, OnCompleteListener callback)
    {
        mId = id;
        mBroadcaster = broadcaster;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // The progress screen is broadcast on the UI thread before any background work starts.
        Intent bg = new Intent();
        bg.setAction("com.solrovia.playfi.tidal.now_playing_progress_fragment");
        mBroadcaster.sendBroadcast(bg);

        // see if our session if free to start a new track
        DeviceGroup currentGroup = TidalUiManager.getInstance().getCurrentSpeaker();
        if (currentGroup != null)
        {
            mSessionActive = true;
            mSession = TakeoverHelper.pairToFreeZone(currentGroup);
        }
        else
        {
            mSession = mAppSettings.getCurrentZone();
        }
    }

    @Override
    protected FileCheckError doInBackground(Void... params)
    {
        // if we don't get a valid session quit
        if (mSessionActive && mSession == null)
        {
            //TODO better error
            return FileCheckError.UNSUPPORTED;
        }

        // pair to session if we can
        if (mSessionActive)
        {
            TidalUiManager ui = TidalUiManager.getInstance();
            DeviceGroup currentGroup = ui.getCurrentSpeaker();
            List<DeviceGroup> unpairedDevices = ui.getSpeakers();
            // The current speaker is read again because the selection may have changed since
            // onPreExecute. Passing this lets a task cancel end the pairing wait.
            if(currentGroup == null || !TakeoverHelper.waitForPairing(mSession, currentGroup, unpairedDevices, this))
            {
                return FileCheckError.UNSUPPORTED;
            }
            // The speaker selection is cleared only after pairing succeeded.
            ui.setSpeaker((DeviceGroup) null, (List) null);
        }
        else if (PlayFiController.getInstance().isZoneActive(mSession))
        {
            // unpaired zones need to be wait for pairing before overwriting
            if (!TakeoverHelper.waitForPairing(mSession, null, null, this))
            {
                // already paired/came online
                mSessionActive = true;
                // Marking the session active makes onPostExecute unpair mSession on this
                // UNSUPPORTED result.
                return FileCheckError.UNSUPPORTED;
            }
        }

        int offset = 0;
        TrackResultSet results = null;

        try
        {
            // hit the api to get the track result set, 50 tracks per page
            do
            {
                // offset counts the tracks already held. For 120 tracks, pages are fetched at
                // offsets 0, 50 and 100.
                results = mTidalService.getContainerTracks(Integer.valueOf(mId), offset, 50);

                if(results != null)
                {
                    if(mTrackResultSet != null)
                    {
                        // The merged set takes the total and offset from the newest page, and its
                        // tracks are the earlier ones joined with this page's.
                        TrackResultSet preliminaryResults = new TrackResultSet();
                        preliminaryResults.setTotalNumberOfItems(results.getTotalNumberOfItems());
                        preliminaryResults.setOffset(results.getOffset());
                        Track[] newTracks = (Track[]) org.apache.commons.lang3.ArrayUtils.addAll(mTrackResultSet.getTracks(), results.getTracks());
                        preliminaryResults.setTracks(newTracks);
                        mTrackResultSet = preliminaryResults;

                    }
                    else
                    {
                        mTrackResultSet = results;
                    }
                }
                if (results == null || results.getTracks() == null || results.getTracks().length == 0)
                {
                    break;
                }
                // The loop repeats while fewer tracks are held than the reported total. For 120
                // items the offsets run 50, 100, 120, then it stops.
                offset = mTrackResultSet.getTracks() != null ? mTrackResultSet.getTracks().length : 0;
            }while(offset != mTrackResultSet.getTotalNumberOfItems() && offset < mTrackResultSet.getTotalNumberOfItems());

            if (mTrackResultSet != null && mTrackResultSet.getTracks() != null)
            {
                // The whole container always starts at index 0 on the current zone, from a fresh
                // ArrayList copy of the tracks.
                return mTidalService.playTracks(new ArrayList<>(Arrays.asList(mTrackResultSet.getTracks())), 0, mAppSettings.getCurrentZone());
            }
        }
        catch (TidalException e)
        {
            e.printStackTrace();
            mLastError = e;
        }
        // Reached after a TidalException or when no tracks were gathered.
        return FileCheckError.ERROR_IN_CHECKTYPE;
    }

    @Override
    protected int getPriority()
    {
        return 4;
    }

    @Override
    protected void onPostExecute(FileCheckError results)
    {
        super.onPostExecute(results);
        // Only a zone this task paired or waited on is unpaired, and only on UNSUPPORTED.
        if (mSessionActive && results == FileCheckError.UNSUPPORTED && mSession != null)
            TakeoverHelper.unpairZone(mSession);

        if (results == FileCheckError.NO_ERROR)
        {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.tidal.now_playing_fragment");
            mBroadcaster.sendBroadcast(intent);
        }
        else
        {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.tidal.now_playing_failure");
            // A caught exception takes precedence over the message resource for the
            // FileCheckError.
            if (mLastError != null)
                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", mLastError);
            else
                intent.putExtra("com.solrovia.playfi.tidal.error_code", TidalActivity.getFileErrorMessageRes(results));
            mBroadcaster.sendBroadcast(intent);
        }

        if (mCallback != null){
            // The callback runs after the result broadcast, on success and failure alike.
            mCallback.onComplete2();
        }
    }

    @Override
    public boolean isCancelled3()
    {
        // Cancelling this task also ends any waitForPairing wait that was given this counter.
        return super.isCancelled();
    }

}
