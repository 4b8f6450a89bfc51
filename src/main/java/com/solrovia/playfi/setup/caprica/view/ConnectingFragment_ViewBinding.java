package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

/**
 * Looks up ConnectingFragment's info text view in the inflated layout and clears it again on
 * unbind.
 */
public class ConnectingFragment_ViewBinding implements Unbinder {
  private ConnectingFragment target;

  public ConnectingFragment_ViewBinding(ConnectingFragment target, View source) {
    this.target = target;

    target.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mInfoTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectingFragment target = this.target;
    // Clearing target on the first call makes a second unbind throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInfoTextView = null;
  }
}
