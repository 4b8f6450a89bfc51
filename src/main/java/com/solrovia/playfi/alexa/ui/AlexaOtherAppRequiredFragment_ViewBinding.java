/*
 * Wires button1 in the generic text-and-button layout to AlexaOtherAppRequiredFragment through
 * AlexaOtherAppClickListener. unbind removes the listener and clears the target, so it may run
 * only once.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class AlexaOtherAppRequiredFragment_ViewBinding implements Unbinder {
  private AlexaOtherAppRequiredFragment target;

  private View downloadButton;

  public AlexaOtherAppRequiredFragment_ViewBinding(final AlexaOtherAppRequiredFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button1, "method 'downloadApp'");
    downloadButton = view;
    view.setOnClickListener(new AlexaOtherAppClickListener(this, target));
  }

  @Override
  public void unbind() {
    AlexaOtherAppRequiredFragment target = this.target;
    // Once target is null, a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    downloadButton.setOnClickListener(null);
    downloadButton = null;
  }
}
