/*
 * Adds tracks to an iHeartRadio playlist, or creates a new one, off the UI thread, then reports
 * the outcome on the UI thread. doInBackground makes one AppSession request and keeps the returned
 * CuratedPlaylists, or the error enum and API error array from an IHeartRadioException, in fields.
 * onPostExecute reads those fields: it shows a toast, marks both playlist fragment names in the
 * shared StringPairSet, and broadcasts the playlist object to local receivers when one came back.
 */
package com.solrovia.playfi.iheartradio.ui.task;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.StringPairSet;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.widget.PriorityTask;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

public class CreatePlaylistTask extends PriorityTask<Void, Void, IHeartRadioError> {
    /**
     * Held weakly so the task does not keep the Context alive; if it has been collected by
     * onPostExecute, toasts are skipped but the session update and broadcast still run.
     */
    private final WeakReference<Context> contextRef;
    private final LocalBroadcastManager  broadcaster;
    private final boolean                createNew;
    private final int[]                  trackIds;
    private final AppSession iHeartRadioManager;
    private final String                 playlistCreatedMessage;
    private final String                 songAddedMessage;

    private CuratedPlaylists                createdPlaylist;
    private String                          playlistName;
    private String                          playlistId;
    /**
     * Set only when the request throws; onPostExecute uses it to choose a more specific toast text
     * than the enum name.
     */
    private com.solrovia.playfi.sdk.iheartradio.Error[] errors;

    public CreatePlaylistTask(Context context, String playlistName, String playlistId, int[] trackIds, boolean createNew,
                              LocalBroadcastManager broadcaster) {
        contextRef = new WeakReference<Context>(context);
        Resources r = context.getResources();
        // Both messages are read once here, while the caller's context is strongly held.
        playlistCreatedMessage = r.getString(R.string.IHeartRadio_Playlist_Created);
        songAddedMessage = r.getString(R.string.IHeartRadio_Song_Added_To_Playlist);
        iHeartRadioManager = AppSession.getInstance();
        this.playlistName = playlistName;
        this.playlistId = playlistId;
        this.trackIds = trackIds;
        this.createNew = createNew;
        this.broadcaster = broadcaster;
    }

    @Override
    protected IHeartRadioError doInBackground(Void... params) {
        IHeartRadioError errorEnum = IHeartRadioError.SUCCESS;
        try {
            // createNew creates a playlist with the given name and tracks. Otherwise the add runs
            // only when trackIds is non-null and playlistId passes StringUtils.isNotEmpty. Failing that, nothing is
            // requested, and the result is SUCCESS with createdPlaylist still null.
            if (createNew) {
                createdPlaylist = iHeartRadioManager.createPlaylist(playlistName, trackIds);
            } else if (trackIds != null && StringUtils.isNotEmpty(playlistId)) {
                createdPlaylist = iHeartRadioManager.addSongsToPlaylist(playlistId, trackIds);
            }

        } catch (IHeartRadioException e) {
            // The error enum becomes the task result, and the API's error list is kept for
            // onPostExecute.
            errorEnum = e.getIHeartRadioErrorEnum();
            errors = e.getErrors();
        }
        return errorEnum;
    }

    @Override
    protected void onPostExecute(IHeartRadioError result) {
        Context context = contextRef.get();
        if (result == IHeartRadioError.SUCCESS) {
            if (context != null) {
                // Only a createNew call with null trackIds counts as creating an empty playlist;
                // createNew with tracks, a plain add, and the no-request SUCCESS case all show the
                // song-added text.
                if (createNew && trackIds == null) {
                    Toast.makeText(context, playlistCreatedMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, songAddedMessage, Toast.LENGTH_SHORT).show();
                }
            }

            // Both playlist fragment names go into the shared StringPairSet with null values after
            // any SUCCESS, including the case where no request was made.
            StringPairSet pairSet = IHeartRadioManager.getInstance().getSessionManager();
            pairSet.add("MyPlaylistsFragment", null);
            pairSet.add("MyPlaylistDetailsFragment", null);

            // With no request made, createdPlaylist is null and no broadcast is sent, even though
            // the toast still reports success.
            if (broadcaster != null && createdPlaylist != null) {
                Intent intent = new Intent("com.solrovia.playfi.iheartradio.add_to_playlist_success");
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", createdPlaylist);
                broadcaster.sendBroadcast(intent);
            }
        } else {
            if (context != null) {
                // Concatenating with an empty string gives the error enum's string form, used when
                // the API gave no error detail.
                String errorText = result + "";
                if (errors != null) {
                    //Preferring to show more specific message provided by api.
                    if (StringUtils.isNotEmpty(errors[0].getDescription())) {
                        errorText = errors[0].getDescription();
                    } else if (StringUtils.isNotEmpty(errors[0].getMessageArray()[0])) {
                        errorText = errors[0].getMessageArray()[0];
                    }
                }
                Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
