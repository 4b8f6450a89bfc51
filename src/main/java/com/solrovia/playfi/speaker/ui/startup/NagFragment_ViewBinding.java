/*
 * Binds NagFragment's two text views and two buttons into its fields, and gives button1 and
 * button2 separate click listeners. unbind clears the fields and listeners and throws if it is
 * called a second time.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NagFragment_ViewBinding implements Unbinder {
  private NagFragment target;

  private View negativeView;

  private View positiveView;

  public NagFragment_ViewBinding(final NagFragment target, View source) {
    this.target = target;

    View view;
    // This id is resolved through butterknife.R, which is the R class imported here, while the
    // other ids use the fully qualified app R class.
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
    target.mTextView1 = Utils.findRequiredViewAsType(source, com.philips.playfi.R.id.text1, "field 'mTextView1'", TextView.class);
    view = Utils.findRequiredView(source, com.philips.playfi.R.id.button1, "field 'mButton1' and method 'negativeButton'");
    target.mButton1 = Utils.castView(view, com.philips.playfi.R.id.button1, "field 'mButton1'", Button.class);
    // negativeView and positiveView keep references to the buttons so that unbind can still remove
    // their listeners after the fields are set to null.
    negativeView = view;
    view.setOnClickListener(new NagNegativeButtonListener(this, target));
    view = Utils.findRequiredView(source, com.philips.playfi.R.id.button2, "field 'mButton2' and method 'positiveButton'");
    target.mButton2 = Utils.castView(view, com.philips.playfi.R.id.button2, "field 'mButton2'", Button.class);
    positiveView = view;
    view.setOnClickListener(new NagPositiveButtonListener(this, target));
  }

  @Override
  public void unbind() {
    // A local copy lets this.target be cleared before the fields, so a repeated call reaches the
    // null check and throws.
    NagFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mTextView1 = null;
    target.mButton1 = null;
    target.mButton2 = null;

    negativeView.setOnClickListener(null);
    negativeView = null;
    positiveView.setOnClickListener(null);
    positiveView = null;
  }
}
