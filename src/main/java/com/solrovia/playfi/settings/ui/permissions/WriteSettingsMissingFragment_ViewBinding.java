/*
 * Butter Knife binding for WriteSettingsMissingFragment. The constructor looks up the text view
 * and button, stores them in the fragment's fields and wires the button to
 * ErrorAcknowledgedClickListener; unbind reverses all of it.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WriteSettingsMissingFragment_ViewBinding implements Unbinder {
  private WriteSettingsMissingFragment target;

  private View buttonView;

  public WriteSettingsMissingFragment_ViewBinding(final WriteSettingsMissingFragment target,
      View source) {
    this.target = target;

    View view;
    // The text id comes from Butter Knife's own R class and the button id from the app's. The
    // required lookups throw if either view is absent from the layout.
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
    view = Utils.findRequiredView(source, com.philips.playfi.R.id.button1, "field 'mButton' and method 'errorAcknowledged'");
    target.mButton = Utils.castView(view, com.philips.playfi.R.id.button1, "field 'mButton'", Button.class);
    buttonView = view;
    view.setOnClickListener(new ErrorAcknowledgedClickListener(this, target));
  }

  @Override
  public void unbind() {
    WriteSettingsMissingFragment target = this.target;
    // A null target means unbind already ran, so a second call fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mButton = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
