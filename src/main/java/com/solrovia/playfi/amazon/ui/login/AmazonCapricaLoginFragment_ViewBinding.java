/*
 * Connects AmazonCapricaLoginFragment to its inflated view; ButterKnife.bind in createContentView
 * creates it.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

/**
 * Binds the code text view and the button click; unbind() undoes both.
 */
public class AmazonCapricaLoginFragment_ViewBinding implements Unbinder {
  private AmazonCapricaLoginFragment target;

  private View openBrowserButton;

  public AmazonCapricaLoginFragment_ViewBinding(final AmazonCapricaLoginFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw when the id is missing from the layout,
    // and the message names the field or the method.
    target.mActivationCodeTextView = Utils.findRequiredViewAsType(source, R.id.code_text, "field 'mActivationCodeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button, "method 'openBrowser'");
    openBrowserButton = view;
    // Clicks reach openBrowser through OpenBrowserClickListener.
    view.setOnClickListener(new OpenBrowserClickListener(this, target));
  }

  @Override
  public void unbind() {
    AmazonCapricaLoginFragment target = this.target;
    // Because target is cleared first, a second unbind fails here instead of touching fields that
    // are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActivationCodeTextView = null;

    openBrowserButton.setOnClickListener(null);
    openBrowserButton = null;
  }
}
