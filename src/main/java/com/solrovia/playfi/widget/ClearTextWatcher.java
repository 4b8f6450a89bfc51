/*
 * After each edit, shows the theme's clear icon at the right of the EditText while it holds
 * non-blank text, and removes all compound drawables otherwise.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;

final class ClearTextWatcher implements TextWatcher {

    final EditText editText;

    final Context context;

    ClearTextWatcher(EditText editText, Context context) {
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text made only of whitespace counts as blank, so it hides the icon.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(editText.getText().toString())) {
            int[] attrs = new int[] { R.attr.ic_action_clear_content };
            TypedArray ta = context.obtainStyledAttributes(attrs);
            // Resolves the theme attribute to a drawable resource id, with 0 returned when the
            // theme does not define it.
            int sourceIdentifier = ta.getResourceId(0, 0);
            ta.recycle();
            // Intrinsic bounds give the icon its natural size, and ClearDrawableTouchListener uses
            // that width as the tap area.
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, sourceIdentifier), null);
        }
        else {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
