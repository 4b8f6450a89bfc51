package com.solrovia.playfi.setup;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Applies the typed name when Enter is pressed in the name field.
 */
class SetupCustomNameKeyListener implements View.OnKeyListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupCustomNameActivity activity;
    private final EditText nameField;

    //############################################################################
    // Constructor
    //############################################################################

    SetupCustomNameKeyListener(SetupCustomNameActivity activity, EditText nameField) {
        this.activity = activity;
        this.nameField = nameField;
    }

    /**
     * Only key-down of Enter is handled. Its key-up and all other keys return false.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Get the name we would like to apply
            String input = nameField.getText().toString().trim();

            // Check that the name is valid
            if (!org.apache.commons.lang3.StringUtils.isNotBlank(input)) return true;

            // Apply the name
            activity.applyName(input);

            return true;
        }
        return false;
    }
}
