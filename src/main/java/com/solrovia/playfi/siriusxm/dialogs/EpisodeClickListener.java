package com.solrovia.playfi.siriusxm.dialogs;

import android.view.View;

/**
 * Handler for when the user picks the episode as the favorite
 */
class EpisodeClickListener implements View.OnClickListener {

    private final SiriusXmFavoriteDialog mWrapper;

    EpisodeClickListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(View v) {
        // Bypass mode skips saving the favorite, and the dialog is closed in both cases.
        if (mWrapper.isNotInBypassMode()) {
            mWrapper.toggleFavorite(SiriusXmFavoriteDialog.FavoriteAssetType.EPISODE);
        }
        mWrapper.dismiss();
    }
}
