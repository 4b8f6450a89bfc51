/*
 * Forwards each click on a card view to the owning AbsCardFragment's onFirstClick, passing along
 * the clicked view.
 */
package com.solrovia.playfi.widget;

import android.view.View;

/**
 * {@link AbsCardFragment#onFirstClick(View)} callback's class.
 */
class OnFirstClickListener implements View.OnClickListener {

    final AbsCardFragment owner;

    OnFirstClickListener(AbsCardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onFirstClick(view);
    }
}
