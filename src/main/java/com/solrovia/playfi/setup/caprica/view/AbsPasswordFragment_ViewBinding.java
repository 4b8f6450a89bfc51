/*
 * Binds AbsPasswordFragment's views from its inflated layout using ButterKnife's Unbinder
 * contract. The constructor fills the target's four view fields and attaches listeners to the
 * checkbox and the next button. It also keeps those two views so unbind can detach their listeners
 * after nulling every field on the target.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.philips.playfi.R;

public class AbsPasswordFragment_ViewBinding implements Unbinder {
    private AbsPasswordFragment target;

    private View showPasswordCheckboxView;
    private View nextButtonView;

    public AbsPasswordFragment_ViewBinding(AbsPasswordFragment target, View source) {
        this.target = target;

        View view;
        // The findRequired helpers throw, using the given description, when an id is missing or
        // has the wrong type. A layout that lacks any of these views therefore fails right here.
        target.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mInfoTextView'", TextView.class);
        target.mPasswordEdittext = Utils.findRequiredViewAsType(source, R.id.password_edittext, "field 'mPasswordEdittext'", TextInputEditText.class);
        view = Utils.findRequiredView(source, R.id.show_password_checkbox, "field 'mShowPasswordCheckbox' and method 'onShowPasswordCheckedChanged'");
        target.mShowPasswordCheckbox = Utils.castView(view, R.id.show_password_checkbox, "field 'mShowPasswordCheckbox'", CheckBox.class);
        // The view is kept here because unbind clears the target's field before it removes this
        // listener.
        showPasswordCheckboxView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new AbsPasswordCheckedListener(this, target));
        view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onNextButtonClicked'");
        target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", Button.class);
        nextButtonView = view;
        view.setOnClickListener(new NextButtonClickListener(this, target));
    }

    @Override
    public void unbind() {
        AbsPasswordFragment target = this.target;
        // unbind may run only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInfoTextView = null;
        target.mPasswordEdittext = null;
        target.mShowPasswordCheckbox = null;
        target.mNextButton = null;

        ((CompoundButton) showPasswordCheckboxView).setOnCheckedChangeListener(null);
        showPasswordCheckboxView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
