/*
 * Ties the fragment's mEditText to the view with id edittext, failing if that view is missing or
 * of another type, and clears the field again on unbind.
 */
package com.solrovia.playfi.ifttt.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class IFTTTCustomBaseUrlFragment_ViewBinding implements Unbinder {
    private IFTTTCustomBaseUrlFragment target;

    public IFTTTCustomBaseUrlFragment_ViewBinding(IFTTTCustomBaseUrlFragment target, View source) {
        this.target = target;

        target.mEditText = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'mEditText'", EditText.class);
    }

    @Override
    public void unbind() {
        IFTTTCustomBaseUrlFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditText = null;
    }
}
