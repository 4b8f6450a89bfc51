package com.solrovia.playfi.tidal.playback;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnCompleteListener;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * Task for handling Tidal track lists and play list tracks.
 */
public class TidalTrackListPlayTask extends BackgroundTask<Integer, Void, FileCheckError> implements TakeoverHelper.PairingCounter
{

    private final TidalManager mTidalService = TidalManager.getInstance();
    private final AppSession mAppSettings = AppSession.getInstance();
    /**
     * The caller's list is used without copying. Its Track objects are changed in place unless
     * mIgnoreContainerInfo is set.
     */
    private final List<Track> mTracks;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager mBroadcaster;
    private final String mContainerName;
    private final String mContainerId;
    private final String mContainerImageUrl;
    private final ContentType2 mContentType;
    private final boolean mIgnoreContainerInfo;
    private final OnCompleteListener mCallback;
    private ZoneId mSession;
    /**
     * Set only when a speaker group was selected in onPreExecute, or when the unpaired-zone
     * wait fails.
     */
    private boolean mSessionActive;
    /**
     * Set only when a TidalException is caught. It then goes into the failure broadcast instead of
     * a message resource.
     */
    private TidalException mLastError;

    /**
     * Constructor
     *
     * @param tracks List of tracks to play.  Tracks position in list is index of track to play.
     * @param containerName The name of the container where the tracks are located.
     * @param containerId The id of the container where the tracks are located.
     * @param containerImageUrl The image url of the container where the tracks are located.  If this
     *                          is empty the cover of the first track WILL be used.
     * @param contentType The content type of the container.
     * @param ignoreContainerInfo If true container information will NOT be setup on track objects.
     * @param broadcaster The broadcaster to use for installing a progress display.
     * @param callback caller to call when complete
     */
    public TidalTrackListPlayTask(List<Track> tracks, String containerName, String containerId, String containerImageUrl, ContentType2 contentType, boolean ignoreContainerInfo, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, OnCompleteListener callback){
        mTracks = tracks;
        mContainerName = containerName;
        mContainerId = containerId;
        mContainerImageUrl = containerImageUrl;
        mContentType = contentType;
        mIgnoreContainerInfo = ignoreContainerInfo;
        mBroadcaster = broadcaster;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        Intent bg = new Intent();
        bg.setAction("com.solrovia.playfi.tidal.now_playing_progress_fragment");
        // The progress screen is broadcast on the UI thread before pairing or playback starts.
        mBroadcaster.sendBroadcast(bg);

        // see if our session if free to start a new track
        DeviceGroup currentGroup = TidalUiManager.getInstance().getCurrentSpeaker();
        if (currentGroup != null)
        {
            mSessionActive = true;
            // This may return null; doInBackground then returns UNSUPPORTED without trying
            // playback.
            mSession = TakeoverHelper.pairToFreeZone(currentGroup);
        }
        else
        {
            mSession = mAppSettings.getCurrentZone();
        }

    }

    @Override
    protected FileCheckError doInBackground(Integer... params)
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
            if (currentGroup == null || !TakeoverHelper.waitForPairing(mSession, currentGroup, unpairedDevices, this))
            {
                return FileCheckError.UNSUPPORTED;
            }
            // The speaker selection is cleared only once pairing has succeeded.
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

        // The task must be executed with the start index as its first parameter. It is an index
        // into mTracks.
        int trackIndex = params[0];
        try
        {
            // With mIgnoreContainerInfo set, the tracks are played exactly as passed in.
            if (!mIgnoreContainerInfo)
            {
                String imageUrl = mContainerImageUrl;

                // No image url is available for this track list
                if (org.apache.commons.lang3.StringUtils.isBlank(imageUrl) && !mIgnoreContainerInfo && (mTracks.size() > 0))
                {
                    // Take the first track and use that to get the image
                    imageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(mTracks.get(0).getCover()), ImageUrlBuilder.ImageType.TYPE_ALBUM, ImageUrlBuilder.ImageSize.SIZE_LARGE);
                }

                // Set the tracks up to receive the needed data
                for (Track t : mTracks)
                {
                    // These setters change the caller's Track objects, so the container info stays
                    // on them after the task ends.
                    t.setContainerName(mContainerName);
                    t.setContainerId(mContainerId);
                    t.setContainerImageUrl(imageUrl);
                    // mContentType must be non-null whenever container info is applied.
                    t.setContentTypeString(mContentType.getValue());
                }
            }

            // trackIndex is passed through unchecked against the size of mTracks.
            return mTidalService.playTracks(mTracks, trackIndex, mAppSettings.getCurrentZone());
        }
        catch (TidalException e)
        {
            e.printStackTrace();
            mLastError = e;
        }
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

        if(results == FileCheckError.NO_ERROR){
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.tidal.now_playing_fragment");
            mBroadcaster.sendBroadcast(intent);
        }else{
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.tidal.now_playing_failure");
            if (mLastError != null)
                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", mLastError);
            else
                intent.putExtra("com.solrovia.playfi.tidal.error_code", TidalActivity.getFileErrorMessageRes(results));
            mBroadcaster.sendBroadcast(intent);
        }

        if(mCallback != null){
            // The callback runs after the result broadcast, whatever the outcome.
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
