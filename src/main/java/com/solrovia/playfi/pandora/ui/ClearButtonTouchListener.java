/*
 * Clears the password field when a touch is released over the clear icon at its right end.
 */
package com.solrovia.playfi.pandora.ui;

import android.view.MotionEvent;
import android.view.View;

import com.philips.playfi.R;

class ClearButtonTouchListener implements View.OnTouchListener {

    final PresetLoginDialogFragment owner;

    ClearButtonTouchListener(PresetLoginDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 is the right-hand drawable, which is null while the field is blank, so then
            // there is no icon to hit.
            if (owner.passwordEditText.getCompoundDrawables()[2] != null) {
                if (event.getRawX() >= (owner.passwordEditText.getRight() - owner.passwordEditText.getCompoundDrawables()[2].getBounds().width())) {
                    owner.passwordEditText.setText(owner.getString(R.string.Empty_String));
                }
            }
        }
        // Returning false lets the field still process the touch as usual.
        return false;
    }

}
