/*
 * Connects SlingDialogInstructionsFragment's view fields to its card layout and installs the
 * continue button's click listener. Unbinding clears the fields and removes that listener.
 */
package com.solrovia.playfi.slinging.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class SlingDialogInstructionsFragment_ViewBinding implements Unbinder {
  private SlingDialogInstructionsFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  private View continueButton;

  public SlingDialogInstructionsFragment_ViewBinding(final SlingDialogInstructionsFragment target,
      View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'mRootView'", ViewGroup.class);
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.service_icon, "field 'mIconView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.track_name, "field 'mTitleTextView'", TextView.class);
    // Looks the view up once, then uses it both as the typed field and as the click target; either
    // step throws if the id or type does not match.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onContinueClicked'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    continueButton = view;
    // The listener holds both this binding and the fragment.
    view.setOnClickListener(new ContinueClickListener(this, target));
  }

  @Override
  public void unbind() {
    SlingDialogInstructionsFragment target = this.target;
    // Unbinding twice throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mIconView = null;
    target.mTitleTextView = null;
    target.mButton = null;

    // Removing the listener stops the button from holding the binding and fragment after the view
    // is torn down.
    continueButton.setOnClickListener(null);
    continueButton = null;
  }
}
