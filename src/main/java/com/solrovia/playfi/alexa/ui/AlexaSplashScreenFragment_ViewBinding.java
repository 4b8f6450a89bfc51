/*
 * Connects the splash fragment's required button1 view to a NextButtonClickListener built from
 * this binding and the fragment, then undoes that in unbind. unbind works only once, since the
 * first call nulls target and any later call throws IllegalStateException.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class AlexaSplashScreenFragment_ViewBinding implements Unbinder {
  private AlexaSplashScreenFragment target;

  private View nextButtonView;

  public AlexaSplashScreenFragment_ViewBinding(final AlexaSplashScreenFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button1, "method 'nextButton'");
    nextButtonView = view;
    view.setOnClickListener(new NextButtonClickListener(this, target));
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
