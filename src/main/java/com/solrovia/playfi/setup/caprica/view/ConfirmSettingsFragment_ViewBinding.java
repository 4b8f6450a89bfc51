/*
 * Binds ConfirmSettingsFragment's name, password and checkbox views, attaches listeners to the
 * checkbox and the setup button, and undoes all of this in unbind. Unlike the password screen's
 * binding, the setup button is not stored on the fragment. Only this binding keeps it, so the
 * click listener can be removed later.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class ConfirmSettingsFragment_ViewBinding implements Unbinder {
    private ConfirmSettingsFragment target;

    private View checkboxView;
    private View setupButtonView;

    public ConfirmSettingsFragment_ViewBinding(ConfirmSettingsFragment target, View source) {
        this.target = target;

        View view;
        target.mNetworkName = Utils.findRequiredViewAsType(source, R.id.network_name, "field 'mNetworkName'", TextView.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", TextView.class);
        view = Utils.findRequiredView(source, R.id.checkbox, "field 'mShowPasswordCheckbox' and method 'onShowPasswordCheckedChanged'");
        target.mShowPasswordCheckbox = Utils.castView(view, R.id.checkbox, "field 'mShowPasswordCheckbox'", CheckBox.class);
        checkboxView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new ConfirmSettingsCheckedListener(this, target));
        // The description names only the method, because no fragment field receives this view.
        view = Utils.findRequiredView(source, R.id.setup_button, "method 'onSetupButtonClicked'");
        setupButtonView = view;
        view.setOnClickListener(new SetupButtonClickListener(this, target));
    }

    @Override
    public void unbind() {
        ConfirmSettingsFragment target = this.target;
        // A second unbind throws, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNetworkName = null;
        target.mPassword = null;
        target.mShowPasswordCheckbox = null;

        ((CompoundButton) checkboxView).setOnCheckedChangeListener(null);
        checkboxView = null;
        setupButtonView.setOnClickListener(null);
        setupButtonView = null;
    }
}
