/*
 * Forwards each checked-state change of a compound button to
 * AbsLoginFragment.togglePasswordVisibility, passing the new checked value unchanged.
 */
package com.solrovia.playfi.widget;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final AbsLoginFragment owner;

    CheckedChangeListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.togglePasswordVisibility(isChecked);
    }
}
