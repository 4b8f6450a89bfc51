/*
 * Connects the four views of the network-name screen to the fragment's fields and clears them
 * again on unbind. The constructor looks each view up by id and fails if one is absent or of the
 * wrong type; unbind may run only once.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.philips.playfi.R;

/**
 * Binds the UI elements with the fragment
 */
public class OtherNetworkNameFragment_ViewBinding implements Unbinder {

    private OtherNetworkNameFragment target;

    public OtherNetworkNameFragment_ViewBinding(OtherNetworkNameFragment targetFragment, View source) {
        this.target = targetFragment;

        targetFragment.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mInfoTextView'", TextView.class);
        // The name field is the layout's password field, reused here for entering the network
        // name.
        targetFragment.mNetworkNameEdittext = Utils.findRequiredViewAsType(source, R.id.password_edittext, "field 'mNetworkNameEdittext'", TextInputEditText.class);
        targetFragment.mShowPasswordCheckbox = Utils.findRequiredViewAsType(source, R.id.show_password_checkbox, "field 'mShowPasswordCheckbox'", CheckBox.class);
        targetFragment.mNextButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'mNextButton'", Button.class);
    }

    @Override
    public void unbind() {
        OtherNetworkNameFragment targetFragment = this.target;
        // A second unbind throws instead of silently clearing again.
        if (targetFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so the instance counts as unbound from this point.
        this.target = null;

        targetFragment.mInfoTextView = null;
        targetFragment.mNetworkNameEdittext = null;
        targetFragment.mShowPasswordCheckbox = null;
        targetFragment.mNextButton = null;
    }
}
