/*
 * Clears the EditText when a touch is released over its right compound drawable.
 */
package com.solrovia.playfi.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class ClearDrawableTouchListener implements View.OnTouchListener {

    final EditText editText;

    ClearDrawableTouchListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 is the right drawable, and x counts from the view's left edge. With width
            // 400 and a 48 px icon, a release at x 352 or beyond clears the text.
            if (editText.getCompoundDrawables()[2] != null) {
                if (event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[2].getBounds().width())) {
                    editText.setText("");
                }
            }
        }

        // Returning false leaves the touch to the EditText's own handling.
        return false;
    }
}
