/*
 * Forwards each click on a card view to the owning AbsCardFragment's onSecondClick, passing along
 * the clicked view unchanged.
 */
package com.solrovia.playfi.widget;

import android.view.View;

/**
 * {@link AbsCardFragment#onSecondClick(View)} callback's class.
 */
class OnSecondClickListener implements View.OnClickListener {

    final AbsCardFragment owner;

    OnSecondClickListener(AbsCardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onSecondClick(view);
    }
}
