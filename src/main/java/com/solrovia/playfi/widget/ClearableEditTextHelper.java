/*
 * Makes an EditText clearable by pairing a watcher that shows the clear icon with a touch listener
 * that clears the text.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.widget.EditText;

public class ClearableEditTextHelper {

    public static void setup(Context context, EditText editText) {
        editText.setCompoundDrawablePadding(20);
        editText.addTextChangedListener(new ClearTextWatcher(editText, context));
        editText.setOnTouchListener(new ClearDrawableTouchListener(editText));
    }

}
