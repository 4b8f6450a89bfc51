/*
 * Forwards clicks to the fragment's onThumbsUpClicked, passing the clicked view on.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class FirstClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment owner;

    FirstClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onThumbsUpClicked(v);
    }
}
