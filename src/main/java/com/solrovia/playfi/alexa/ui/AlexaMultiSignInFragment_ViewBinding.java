/*
 * Wires button1 in the multi sign-in layout to AlexaMultiSignInFragment through
 * AlexaMultiSignInClickListener. unbind removes that listener and may run only once, because the
 * first call clears the target.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class AlexaMultiSignInFragment_ViewBinding implements Unbinder {
  private AlexaMultiSignInFragment target;

  private View signInButton;

  public AlexaMultiSignInFragment_ViewBinding(final AlexaMultiSignInFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button1, "method 'signInWithAmazon'");
    signInButton = view;
    view.setOnClickListener(new AlexaMultiSignInClickListener(this, target));
  }

  @Override
  public void unbind() {
    AlexaMultiSignInFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    signInButton.setOnClickListener(null);
    signInButton = null;
  }
}
