/*
 * Removes a SiriusXM channel favorite, or a show or episode like, then toasts a formatted result
 * and, on success, broadcasts a removal event. doInBackground picks the removal call from the
 * asset type and turns a SiriusXMException into the status it carries. onPostExecute derives the
 * item name from the same type to fill the success or failure format.
 */
package com.solrovia.playfi.siriusxm.preset.task;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmFavoriteDialog;
import com.solrovia.playfi.siriusxm.aod.EpisodeShowPair;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;

public class RemoveFavoriteTask extends BackgroundTask<Void, Void, SiriusXmStatus> {

    private final Channel channel;
    private final SiriusXmFavoriteDialog.FavoriteAssetType itemType;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private SiriusXmManager siriusXmManager;
    private EpisodeShowPair selection;
    private String successFormat;
    private String failureFormat;
    /**
     * Held weakly so the task does not keep the context alive; a cleared reference only skips the
     * toast.
     */
    private WeakReference<Context> contextRef;

    public RemoveFavoriteTask(Channel channel, EpisodeShowPair selection, SiriusXmFavoriteDialog.FavoriteAssetType type, String successFormat, String failureFormat, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager,  WeakReference<Context> contextRef) {
        this.channel = channel;
        this.selection = selection;
        this.itemType = type;
        this.successFormat = successFormat;
        this.failureFormat = failureFormat;
        this.broadcastManager = broadcastManager;
        this.contextRef = contextRef;
        siriusXmManager = SiriusXmManager.getInstance();

    }

    @Override
    protected SiriusXmStatus doInBackground(Void... params) {
        // Status starts as success, so a SHOW or EPISODE removal skipped for a missing selection
        // still reports success.
        SiriusXmStatus status = SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS;
        try {

            switch (itemType) {
                case CHANNEL:
                    // CHANNEL needs a non-null channel and removes the favorite by its channel ID.
                    siriusXmManager.removeFavorite(channel.getChannelId());
                    break;
                case SHOW:
                    if (selection != null && selection.getShow() != null) {

                        // Show and episode removals both use removeLike with like info from
                        // SiriusXmFavoriteDialog; an episode also passes its show.
                        siriusXmManager.removeLike(SiriusXmFavoriteDialog.buildShowLikeInfo(selection.getShow()));
                    }
                    break;
                case EPISODE:
                    if (selection != null && selection.getEpisode() != null) {

                        siriusXmManager.removeLike(SiriusXmFavoriteDialog.buildEpisodeLikeInfo(selection.getEpisode(), selection.getShow()));
                    }
                    break;
            }

        } catch (SiriusXMException e) {
            e.printStackTrace();
            // The exception's error enum becomes the status, and onPostExecute treats any value
            // other than success as failure.
            status = e.getErrorEnum();
        }

        return status;
    }

    @Override
    protected void onPostExecute(SiriusXmStatus result) {
        // SHOW and EPISODE keep an empty name when the selection lacks that item, matching the
        // null checks in doInBackground.
        String name = "";
        switch (itemType) {
            case CHANNEL:
                name = channel.getName();
                break;
            case SHOW:
                if (selection != null && selection.getShow() != null) {
                    name = selection.getShow().getShow().getShowTitle();
                }
                break;
            case EPISODE:
                if (selection != null && selection.getEpisode() != null) {
                    name = selection.getEpisode().getLongTitle();
                }
                break;
        }

        String messageToDisplay;
        if (result == SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS) {
            // Example: a format of "Removed %s" with a channel named "Jazz" gives "Removed Jazz".
            messageToDisplay = String.format(successFormat, name);
            Intent intent = new Intent();
            // SHOW and EPISODE share one success action, while CHANNEL has its own.
            if (itemType == SiriusXmFavoriteDialog.FavoriteAssetType.SHOW || itemType == SiriusXmFavoriteDialog.FavoriteAssetType.EPISODE) {
                intent.setAction("com.solrovia.playfi.siriusxm.remove_favorite_show_success");

            } else if (itemType == SiriusXmFavoriteDialog.FavoriteAssetType.CHANNEL) {
                intent.setAction("com.solrovia.playfi.siriusxm.remove_favorite_channel_success");

            }
            broadcastManager.sendBroadcast(intent);

        } else {
            // Failure sends no broadcast, only the toast.
            messageToDisplay = String.format(failureFormat, name);
        }
        Context context = contextRef.get();
        if(context != null){
            Toast.makeText(context, messageToDisplay, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getPriority() {
        // Lower than the 5 used by the play tasks.
        return 3;
    }
}
