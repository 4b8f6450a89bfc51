/*
 * Flips the favorite state of a SiriusXM channel, show or episode in the background and toasts the
 * outcome. doInBackground finds the target from either the channel or the episode-show selection,
 * checks isFavorite, and then removes or adds the item. It records the direction in
 * isAlreadyFavorite and the display name in itemTitle. onPostExecute combines those two fields
 * with the status to pick one of four message formats.
 */
package com.solrovia.playfi.siriusxm.preset.task;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteDataSet;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmFavoriteDialog;
import com.solrovia.playfi.siriusxm.aod.EpisodeShowPair;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;

public class ToggleFavoriteTask extends BackgroundTask<Void, Void, SiriusXmStatus> {

    private final Channel channel;
    private final EpisodeShowPair selection;
    private final SiriusXmFavoriteDialog.FavoriteAssetType itemType;
    /**
     * Decides whether CHANNEL and SHOW take their item from the selection or from the channel.
     */
    private final boolean useSelection;
    private SiriusXmManager siriusXmManager;

    private final String addedFormat;
    private final String removedFormat;
    private final String failedAddFormat;
    private final String failedRemoveFormat;

    /**
     * True when the item was a favorite before the toggle, so a removal was attempted. It stays
     * false when the task fails before any isFavorite check.
     */
    private boolean isAlreadyFavorite;
    private final WeakReference<Context> contextRef;
    /**
     * Starts empty, so an early failure formats its message with an empty name.
     */
    private String itemTitle;

    /**
     * Callers must pass failedRemoveFormat before failedAddFormat, the reverse of the field order.
     */
    public ToggleFavoriteTask(Channel channel,
                              EpisodeShowPair selection,
                              boolean useSelection,
                              SiriusXmFavoriteDialog.FavoriteAssetType type,
                              String addedFormat,
                              String removedFormat,
                              String failedRemoveFormat,
                              String failedAddFormat,
                              WeakReference<Context> contextRef ) {
        this.channel = channel;
        this.selection = selection;
        this.itemType = type;
        this.useSelection = useSelection;
        this.contextRef = contextRef;

        this.addedFormat = addedFormat;
        this.removedFormat = removedFormat;
        this.failedAddFormat = failedAddFormat;
        this.failedRemoveFormat = failedRemoveFormat;

        siriusXmManager = SiriusXmManager.getInstance();

        itemTitle = "";
    }

    @Override
    protected SiriusXmStatus doInBackground(Void... params) {
        SiriusXmStatus status = SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS;
        try {

            switch (itemType) {
                case CHANNEL:
                    Channel myChannel = null;
                    // The given channel is used only when useSelection is false and the channel is
                    // non-null; otherwise the channel is derived from the selection.
                    if (!useSelection && channel != null) {
                        myChannel = channel;
                    } else {
                        myChannel = SiriusXmFavoriteDialog.getChannelFromShowEpisode(selection);
                    }
                    // With useSelection, the title is the selected episode's show title, so the
                    // selection and its episode must then be non-null.
                    itemTitle = useSelection?selection.getEpisode().getShowTitle():myChannel.getName();
                    // A null or blank channel ID ends with INVALID_PARAMETERS before any favorite
                    // call.
                    if (!org.apache.commons.lang3.StringUtils.isNotBlank(myChannel.getChannelId())) {
                        status = SiriusXmStatus.PLAYFI_SIRIUSXM_REQ_INVALID_PARAMETERS;
                        break;
                    }
                    FavoriteDataSet result;
                    // An existing favorite goes through removeFavorite; otherwise
                    // addFavorite is used. A null result from either
                    // maps to NO_RESULTS_FOUND.
                    if (siriusXmManager.isFavorite(myChannel.getChannelId(), AssetType.CHANNEL)) {
                        isAlreadyFavorite = true;
                        result = siriusXmManager.removeFavorite(myChannel.getChannelId());

                    } else {
                        isAlreadyFavorite = false;
                        result = siriusXmManager.addFavorite(myChannel.getChannelId());
                    }
                    if (result == null) {
                        status = SiriusXmStatus.NO_RESULTS_FOUND;
                    }
                    break;
                case SHOW:
                    AODShow show = null;
                    if (useSelection) {
                        show = selection.getShow();
                    } else {
                        // Without the selection, the show is converted from the channel.
                        show = SiriusXmFavoriteDialog.toAodShow(channel);
                    }
                    if (show == null || show.getShow() == null) {
                        // When no show is found, the channel is selected in the manager and the
                        // lookup is retried once from the same source.
                        SiriusXmManager.getInstance().selectChannel(channel);
                        if (useSelection) {
                            show = selection.getShow();
                        } else {
                            show = SiriusXmFavoriteDialog.toAodShow(channel);
                        }
                    }
                    // A second miss gives INVALID_PARAMETERS and leaves itemTitle empty.
                    if ( show == null || show.getShow() == null) {
                        status = SiriusXmStatus.PLAYFI_SIRIUSXM_REQ_INVALID_PARAMETERS;
                        break;
                    }
                    itemTitle = show.getShow().getShowTitle();
                    // Existing show favorites go through removeLike and new ones through
                    // addLike, both with the same like info.
                    if (siriusXmManager.isFavorite(show.getShow().getGuid(), AssetType.SHOW)) {
                        isAlreadyFavorite = true;
                        siriusXmManager.removeLike(SiriusXmFavoriteDialog.buildShowLikeInfo(show));

                    } else {
                        isAlreadyFavorite = false;
                        // The results of addLike and removeLike are not inspected; only an
                        // exception changes the status.
                        siriusXmManager.addLike(SiriusXmFavoriteDialog.buildShowLikeInfo(show));

                    }
                    break;
                case EPISODE:
                    // Episodes come only from the selection; a missing selection or episode gives
                    // INVALID_PARAMETERS.
                    if (selection == null || selection.getEpisode() == null) {
                        status = SiriusXmStatus.PLAYFI_SIRIUSXM_REQ_INVALID_PARAMETERS;
                        break;
                    }
                    Episode episode = selection.getEpisode();
                    itemTitle = episode.getEpisodeTitle();
                    // Favorite state is looked up by the episode's AOD GUID, and the like info
                    // pairs the episode with the selection's show.
                    if (siriusXmManager.isFavorite(episode.getAodEpisodeGuid(), AssetType.EPISODE)) {
                        isAlreadyFavorite = true;
                        siriusXmManager.removeLike(SiriusXmFavoriteDialog.buildEpisodeLikeInfo(episode, selection.getShow()));


                    } else {
                        isAlreadyFavorite = false;
                        siriusXmManager.addLike(SiriusXmFavoriteDialog.buildEpisodeLikeInfo(episode, selection.getShow()));

                    }
                    break;
            }

        } catch (SiriusXMException e) {
            e.printStackTrace();
            // The exception's error enum replaces the status, while isAlreadyFavorite keeps
            // whatever value it had reached.
            status = e.getErrorEnum();
        }

        return status;
    }


    @Override
    protected void onPostExecute(SiriusXmStatus result) {
        String messageToDisplay;
        // Example: a liked episode whose removeLike throws ends with a non-success status and
        // isAlreadyFavorite true, so failedRemoveFormat is filled with the episode title.
        if (result == SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS) {
            // success
            messageToDisplay = isAlreadyFavorite?String.format(removedFormat, itemTitle):String.format(addedFormat, itemTitle);
        } else if (isAlreadyFavorite) {
            // failed remove
            messageToDisplay = String.format(failedRemoveFormat, itemTitle);
        } else {
            // failed add
            messageToDisplay = String.format(failedAddFormat, itemTitle);
        }

        Context context = contextRef.get();
        if(context != null){
            Toast.makeText(context, messageToDisplay, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getPriority() {
        // Same priority as RemoveFavoriteTask.
        return 3;
    }
}
