package com.solrovia.playfi.siriusxm.dialogs;

import android.view.View;

/**
 * Handler for when the user picks the channel as the favorite
 */
class ChannelClickListener implements View.OnClickListener {

    private final SiriusXmFavoriteDialog mWrapper;

    ChannelClickListener(SiriusXmFavoriteDialog thisWrapper){
        this.mWrapper = thisWrapper;
    }

    @Override
    public void onClick(View v) {
        // In bypass mode nothing is saved, but the dialog still closes either way.
        if (mWrapper.isNotInBypassMode()) {
            mWrapper.toggleFavorite(SiriusXmFavoriteDialog.FavoriteAssetType.CHANNEL);
        }
        mWrapper.dismiss();
    }
}
