/*
 * Binds EULAFragment's check boxes, labels and agree button into its package-private fields, and
 * attaches click listeners to the agree and disagree buttons. unbind undoes this by clearing the
 * fields and the listeners, and it may run only once.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class EULAFragment_ViewBinding implements Unbinder {
  private EULAFragment target;

  private View agreeView;

  private View disagreeView;

  public EULAFragment_ViewBinding(final EULAFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not of the requested class, and it
    // names the field in the message.
    target.mPrivacyPolicyCheckBox = Utils.findRequiredViewAsType(source, R.id.privacy_policy_checkbox, "field 'mPrivacyPolicyCheckBox'", CheckBox.class);
    target.mPrivacyPolicyTextView = Utils.findRequiredViewAsType(source, R.id.privacy_policy_textview, "field 'mPrivacyPolicyTextView'", TextView.class);
    target.mTermsAndConditionsCheckBox = Utils.findRequiredViewAsType(source, R.id.terms_and_conditions_checkbox, "field 'mTermsAndConditionsCheckBox'", CheckBox.class);
    target.mTermsAndConditionsTextView = Utils.findRequiredViewAsType(source, R.id.terms_and_conditions_textview, "field 'mTermsAndConditionsTextView'", TextView.class);
    // R.id.button2 is both the mAgreeButton field and the agree click target, so it is looked up
    // once and then cast separately.
    view = Utils.findRequiredView(source, R.id.button2, "field 'mAgreeButton' and method 'agreeEula'");
    target.mAgreeButton = Utils.castView(view, R.id.button2, "field 'mAgreeButton'", Button.class);
    agreeView = view;
    view.setOnClickListener(new AgreeClickListener(this, target));
    // R.id.button1 has no field; only disagreeView keeps it, so that unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.button1, "method 'disagreeEula'");
    disagreeView = view;
    view.setOnClickListener(new DisagreeClickListener(this, target));
  }

  @Override
  public void unbind() {
    // Copied to a local so that this.target can be cleared first, which makes a second unbind fail
    // at once with IllegalStateException.
    EULAFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPrivacyPolicyCheckBox = null;
    target.mPrivacyPolicyTextView = null;
    target.mTermsAndConditionsCheckBox = null;
    target.mTermsAndConditionsTextView = null;
    target.mAgreeButton = null;

    agreeView.setOnClickListener(null);
    agreeView = null;
    disagreeView.setOnClickListener(null);
    disagreeView = null;
  }
}
