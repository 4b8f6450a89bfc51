/*
 * Plain, undebounced click listener that forwards each click's view to the now-playing fragment's
 * onDescriptionClicked.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    private final AbstractNowPlayingFragment owner;

    ViewClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onDescriptionClicked(v);
    }
}
