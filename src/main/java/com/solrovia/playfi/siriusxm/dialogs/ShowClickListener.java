package com.solrovia.playfi.siriusxm.dialogs;

import android.view.View;
import android.widget.Toast;

import com.solrovia.playfi.sdk.siriusxm.models.AODShow;

import org.apache.commons.lang3.StringUtils;

/**
 * Handler for when the user picks the show as the favorite
 */
class ShowClickListener implements View.OnClickListener {

    private final SiriusXmFavoriteDialog mWrapper;
    /**
     * May be null, in which case the guid check is skipped and the show is set normally.
     */
    private final AODShow show;

    ShowClickListener(SiriusXmFavoriteDialog thisWrapper, AODShow showToSet){
        this.mWrapper = thisWrapper;
        this.show = showToSet;
    }

    @Override
    public void onClick(View v) {
        // A show without a guid cannot be added, so only a message is shown
        if(show != null && show.getShow() != null && StringUtils.isBlank(show.getShow().getGuid())){
            // The show title fills the format placeholder in unableToAddMessage, and no favorite
            // is set on this path.
            Toast.makeText(mWrapper.contextRef.get(), String.format(mWrapper.unableToAddMessage, show.getShow().getShowTitle()), Toast.LENGTH_SHORT).show();
        } else if (mWrapper.isNotInBypassMode()) {
            mWrapper.toggleFavorite(SiriusXmFavoriteDialog.FavoriteAssetType.SHOW);
        }
        mWrapper.dismiss();
    }
}
