/*
 * Connects AlexaLanguageFragment to its inflated layout: the constructor assigns the spinner field
 * and sends button1 clicks to the fragment through AlexaLanguageClickListener. unbind undoes both
 * and may run only once.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class AlexaLanguageFragment_ViewBinding implements Unbinder {
  private AlexaLanguageFragment target;

  private View signInButton;

  public AlexaLanguageFragment_ViewBinding(final AlexaLanguageFragment target, View source) {
    this.target = target;

    View view;
    target.mLanguageSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mLanguageSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.button1, "method 'signInWithAmazon'");
    signInButton = view;
    view.setOnClickListener(new AlexaLanguageClickListener(this, target));
  }

  @Override
  public void unbind() {
    AlexaLanguageFragment target = this.target;
    // target is cleared on the first call, so a repeated unbind is reported instead of silently
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLanguageSpinner = null;

    signInButton.setOnClickListener(null);
    signInButton = null;
  }
}
