/*
 * Forwards clicks to the fragment's onFavoriteClicked, passing the clicked view on.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class ThirdClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment owner;

    ThirdClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        owner.onFavoriteClicked(v);
    }

}
