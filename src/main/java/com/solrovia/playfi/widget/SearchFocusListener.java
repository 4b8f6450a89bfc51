/*
 * Shows the soft keyboard for the search view as soon as it gains focus; losing focus does
 * nothing. The flag value 0 asks for the keyboard with no extra show options.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchFocusListener implements View.OnFocusChangeListener {

    final BaseSearchFragment fragment;

    SearchFocusListener(final BaseSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) fragment.getThemedContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, 0);
        }
    }
}
