/*
 * Click listener that dismisses the dialog held in its SpotifyDialog owner's dialog field, which
 * must be non-null by click time.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final SpotifyDialog owner;

    DismissClickListener(SpotifyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
