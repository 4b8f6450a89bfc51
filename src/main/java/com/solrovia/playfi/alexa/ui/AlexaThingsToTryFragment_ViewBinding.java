/*
 * Fills the fragment's learn-more text view and done button from the inflated layout and attaches
 * a DoneButtonClickListener to the button. unbind clears both fields and the listener, and throws
 * if the bindings were already cleared.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AlexaThingsToTryFragment_ViewBinding implements Unbinder {
  private AlexaThingsToTryFragment target;

  private View doneButtonView;

  public AlexaThingsToTryFragment_ViewBinding(final AlexaThingsToTryFragment target, View source) {
    this.target = target;

    View view;
    target.mLearnMoreTextView = Utils.findRequiredViewAsType(source, R.id.text2, "field 'mLearnMoreTextView'", TextView.class);
    view = Utils.findRequiredView(source, com.philips.playfi.R.id.button1, "field 'mDoneButton'");
    // The same looked-up view is cast for the field and kept in doneButtonView, so unbind can
    // remove its listener after the fragment reference is gone.
    target.mDoneButton = Utils.castView(view, com.philips.playfi.R.id.button1, "field 'mDoneButton'", Button.class);
    doneButtonView = view;
    view.setOnClickListener(new DoneButtonClickListener(this, target));
  }

  @Override
  public void unbind() {
    AlexaThingsToTryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLearnMoreTextView = null;
    target.mDoneButton = null;

    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
  }
}
