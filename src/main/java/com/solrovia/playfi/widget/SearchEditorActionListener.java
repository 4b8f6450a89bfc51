/*
 * Turns the keyboard's Done or Go action, or an Enter key press, in the login form into a manual
 * sign-in with the current field texts.
 */
package com.solrovia.playfi.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final AbsLoginFragment owner;


    SearchEditorActionListener(AbsLoginFragment owner) {
        this.owner = owner;
    }


    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_PREVIOUS) {
            // Returning false leaves the Previous action to default handling.
            return false;
        }

        else if ((i == EditorInfo.IME_ACTION_DONE) || (i == EditorInfo.IME_ACTION_GO)
                || ((keyEvent != null) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            // If 'Done', 'Go' or Enter is pressed, attempt to sign in.
            owner.autoLogin = false;
            owner.username = owner.usernameEditText.getText().toString();
            owner.password = owner.passwordEditText.getText().toString();
            owner.startLogin(owner.username, owner.password);
        }

        // Every other action, Next or the Enter key's release among them, is consumed without a
        // sign-in, so one Enter press starts one login.
        return true;
    }
}
