/*
 * Removes one favorite for the current item, then closes the owning dialog; in bypass mode nothing
 * is removed, but the dialog still closes.
 */
package com.solrovia.playfi.siriusxm.dialogs;

import android.content.DialogInterface;

/**
 * Handler for the confirm button that acts on the current channel, show or episode.
 */
class PlayCurrentListener implements DialogInterface.OnClickListener {

    private final SiriusXmFavoriteDialog mWrapper;

    PlayCurrentListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mWrapper.isNotInBypassMode()) {
            // One asset type is removed, picked in order: channel, then show (which needs the
            // nested show object), then episode. For example, with no channel and show info
            // holding an episode but no nested show, the episode is removed.
            if (mWrapper.channel != null) {
                mWrapper.removeFavorite(SiriusXmFavoriteDialog.FavoriteAssetType.CHANNEL);
            } else if(mWrapper.showEpisodeInfo != null
                    && mWrapper.showEpisodeInfo.getShow() != null && mWrapper.showEpisodeInfo.getShow().getShow() != null) {
                mWrapper.removeFavorite(SiriusXmFavoriteDialog.FavoriteAssetType.SHOW);
            } else if (mWrapper.showEpisodeInfo != null && mWrapper.showEpisodeInfo.getEpisode() !=null) {
                mWrapper.removeFavorite(SiriusXmFavoriteDialog.FavoriteAssetType.EPISODE);
            }
        }
        // Reached on every path.
        mWrapper.dismiss();
    }
}
