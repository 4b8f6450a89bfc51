package com.solrovia.playfi.surroundsound;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.philips.playfi.R;

/**
 * Handles the Enter key in the rename field of {@link RearChannelRenameFragment}.
 */
class EnterKeyListener implements android.view.View.OnKeyListener {

    final RearChannelRenameFragment fragment;

    /**
     * Get a reference to the fragment from which the rename dialog was brought up.
     *
     * @param fragment The fragment starting this Enter Key listener
     */
    EnterKeyListener(RearChannelRenameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Detects when the enter key has been pressed and fires off the rename operation to
     * change the speaker/setup's name.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Perform action on key press
            final String sourceName = fragment.editText.getText().toString().trim();
            // The name is trimmed first, so a name of only spaces counts as empty.
            if(TextUtils.isEmpty(sourceName)) {
                // Show a toast
                Toast.makeText(fragment.activity, R.string.Enter_Name, Toast.LENGTH_SHORT).show();
                // Consumes Enter so no newline reaches the field.
                return true;
            }
            else {
                // Call rename method here with new name - sourceName
                fragment.new RenameTask(fragment.speaker, sourceName).execute();
                return true;
            }
        }
        // Other keys and key-up events pass through to the field.
        return false;
    }
}
