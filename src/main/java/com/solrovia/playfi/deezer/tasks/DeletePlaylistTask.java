/*
 * Runs a Deezer playlist deletion as a prioritized background task. The playlist and message
 * format are held until onPostExecute. Before it marks the favourite-playlists screen, shows a
 * toast and broadcasts success, it needs three things: a success code, the deleted flag set in
 * doInBackground and a context that is still reachable.
 */
package com.solrovia.playfi.deezer.tasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;

/**
 * Deletes the playlist through deletePlaylist in the background, then toasts and broadcasts on the
 * main thread. Nothing is reported on failure.
 */
public class DeletePlaylistTask extends BackgroundTask<Void,Void,DeezerError> {

    /**
     * Held weakly so a pending task does not keep the context alive; once it has been collected,
     * onPostExecute does nothing.
     */
    private final WeakReference<Context> contextRef;
    private final Playlist playlist;
    /**
     * A String.format pattern that receives the playlist title as its only argument.
     */
    private final String messageFormat;
    /**
     * Written on the worker thread and read after the task finishes; a false return from
     * deletePlaylist with no exception keeps the success code but still suppresses the toast and
     * broadcast.
     */
    private boolean deleted;

    public DeletePlaylistTask(Playlist playlist, String messageFormat, Context context) {
        this.playlist = playlist;
        this.contextRef = new WeakReference<>(context);
        this.messageFormat = messageFormat;
    }

    @Override
    protected DeezerError doInBackground(Void... params) {
        DeezerError returnCode = DeezerError.PLAYFI_DEEZER_SUCCESS;

        try {
            deleted = DeezerFacade.getInstance().deletePlaylist(playlist);
        } catch( DeezerException e ) {
            e.printStackTrace();
            returnCode = e.getErrorEnum();
        }

        return returnCode;
    }

    @Override
    protected void onPostExecute(DeezerError error) {

        Context context = contextRef.get();
        if(error == DeezerError.PLAYFI_DEEZER_SUCCESS && deleted && context!=null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

            DeezerSingleton.getInstance().getSession().add("FavoritePlaylistsFragment");
            Toast.makeText(context,String.format(messageFormat, playlist.getPlaylistTitle()),Toast.LENGTH_SHORT).show();

            Intent message = new Intent();
            message.setAction("com.solrovia.playfi.deezer.delete_playlist_success");
            broadcastManager.sendBroadcast(message);
        }

    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
