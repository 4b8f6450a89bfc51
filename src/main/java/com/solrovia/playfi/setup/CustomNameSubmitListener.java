/*
 * Submit button handler that reads the current text field and passes it to the activity's rename
 * step.
 */
package com.solrovia.playfi.setup;

import android.view.View;
import android.widget.EditText;

class CustomNameSubmitListener implements View.OnClickListener {
    final SetupCustomNameActivity activity;
    final EditText editText;

    CustomNameSubmitListener(SetupCustomNameActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        String name = editText.getText().toString();
        // Blank input such as "" or "   " is dropped silently, so applyName is reached here only
        // with text containing a non-whitespace character.
        if(org.apache.commons.lang3.StringUtils.isNotBlank(name))
            activity.applyName(name);
    }
}
