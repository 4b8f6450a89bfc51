/*
 * Click listener bound to one list position; each click passes the clicked view and that stored
 * position to the owner's onHeaderControlClick.
 */
package com.solrovia.playfi.widget;

import android.view.View;

class PositionClickListener implements View.OnClickListener {

    private final BaseListFragment4 owner;
    private final Integer position;

    PositionClickListener(BaseListFragment4 owner, Integer position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.onHeaderControlClick(v, position);
    }
}
