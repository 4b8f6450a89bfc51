/*
 * Forwards clicks to the fragment's onThumbsDownClicked, passing the clicked view on.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class SecondClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment owner;

    SecondClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onThumbsDownClicked(v);
    }

}
