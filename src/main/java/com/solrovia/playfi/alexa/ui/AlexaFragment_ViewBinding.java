package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

/**
 * Binding for the main Alexa screen's setup button. The click listener holds this binding and the
 * target until unbind clears it.
 */
public class AlexaFragment_ViewBinding implements Unbinder {
  private AlexaFragment target;

  private View setupButtonView;

  public AlexaFragment_ViewBinding(final AlexaFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button1, "method 'onSetupNewDeviceClicked'");
    setupButtonView = view;
    view.setOnClickListener(new AlexaFragmentClickListener(this, target));
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    setupButtonView.setOnClickListener(null);
    setupButtonView = null;
  }
}
