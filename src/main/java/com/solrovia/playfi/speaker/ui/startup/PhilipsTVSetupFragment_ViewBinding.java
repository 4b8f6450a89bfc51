/*
 * Binds the setup prompt's next button into the fragment's mNextButton field with a click
 * listener. unbind clears both and fails if it is called twice.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class PhilipsTVSetupFragment_ViewBinding implements Unbinder {
  private PhilipsTVSetupFragment target;

  private View nextView;

  public PhilipsTVSetupFragment_ViewBinding(final PhilipsTVSetupFragment target, View source) {
    this.target = target;

    View view;
    // Throws if R.id.next_button is missing. The description names both the field and the method
    // this view serves.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onNextButtonClicked'");
    target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", Button.class);
    nextView = view;
    view.setOnClickListener(new PhilipsTVNextButtonListener(this, target));
  }

  @Override
  public void unbind() {
    PhilipsTVSetupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNextButton = null;

    // Removes the listener that was built with the target before the view reference is dropped.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
