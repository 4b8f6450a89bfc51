/*
 * Clears the username field when a finger lifts over the clear icon that PasswordTextWatcher puts
 * at the field's right end.
 */
package com.solrovia.playfi.soundmachine.ui.password;

import android.view.MotionEvent;
import android.view.View;

import com.philips.playfi.R;

class ClearTextTouchListener implements View.OnTouchListener {
    final ResetPasswordFragment fragment;

    ClearTextTouchListener(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (fragment.usernameEditText.getCompoundDrawables()[2] != null) {
                // The hit zone is the icon's width measured in from the field's right edge. With a
                // right edge of 1000 and a 48-wide icon, a lift at x 952 or more clears the text.
                if (event.getRawX() >= (fragment.usernameEditText.getRight() - fragment.usernameEditText.getCompoundDrawables()[2].getBounds().width())) {
                    fragment.usernameEditText.setText(fragment.getString(R.string.Empty_String));
                }
            }
        }
        // Returning false leaves the touch to the field, so focus and cursor placement still
        // happen.
        return false;
    }
}
