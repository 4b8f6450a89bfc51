package com.solrovia.playfi.surroundsound;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

/**
 * Listener that fills the empty rename field with the original name when it is touched.
 */
class FocusTextListener implements View.OnTouchListener {
    /**
     * Holds the fragment whose editText and speaker this listener reads.
     */
    final RearChannelRenameFragment fragment;

    FocusTextListener(RearChannelRenameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent motionEvent) {
        // check if the EditText is empty
        if (TextUtils.isEmpty(fragment.editText.getText())) {
            // fill it with original name
            fragment.editText.setText(fragment.speaker.getGroupLabel().trim());
        }
        // Returns false so the touch still reaches the EditText for focus and cursor placement.
        return false;
    }
}
