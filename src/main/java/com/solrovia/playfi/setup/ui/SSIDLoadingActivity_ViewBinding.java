/*
 * Looks up the views of SSIDLoadingActivity's layout, stores them in its package-visible fields
 * and attaches click listeners to the two buttons; unbind reverses all of it. Each construction
 * pairs with one unbind, because unbind throws once the target has been cleared.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class SSIDLoadingActivity_ViewBinding implements Unbinder {
  private SSIDLoadingActivity target;

  private View button1View;
  private View button2View;

  public SSIDLoadingActivity_ViewBinding(SSIDLoadingActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is missing from the layout, and uses the quoted
    // description in the error message.
    target.mTextHolder = Utils.findRequiredView(source, R.id.text_holder, "field 'mTextHolder'");
    target.mButtonHolder = Utils.findRequiredView(source, R.id.button_holder, "field 'mButtonHolder'");
    target.mTextView1 = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'mTextView1'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button1, "field 'mButton1' and method 'refreshNetworkList'");
    target.mButton1 = Utils.castView(view, R.id.button1, "field 'mButton1'", Button.class);
    // Kept so unbind can detach the listener after the target's fields are nulled.
    button1View = view;
    // The lookup's description string names refreshNetworkList as the method this button triggers.
    view.setOnClickListener(new SsidRefreshClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.button2, "field 'mButton2' and method 'goToWifiSetting'");
    target.mButton2 = Utils.castView(view, R.id.button2, "field 'mButton2'", Button.class);
    button2View = view;
    view.setOnClickListener(new WifiSettingsClickListener(this, target));
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SSIDLoadingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated call fail at the check above instead of running
    // half way.
    this.target = null;

    target.mTextHolder = null;
    target.mButtonHolder = null;
    target.mTextView1 = null;
    target.mButton1 = null;
    target.mButton2 = null;
    target.mProgressBar = null;

    // Detaching the listeners stops clicks from reaching the activity after it is unbound.
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
  }
}
