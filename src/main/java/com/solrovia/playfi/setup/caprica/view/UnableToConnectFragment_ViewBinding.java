/*
 * Binds the unable-to-connect layout to its fragment: the constructor looks up the info text view
 * and both buttons, failing if any is missing, and attaches a debounced listener to each that
 * calls the fragment. unbind reverses this once; a second call throws because target is already
 * null.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class UnableToConnectFragment_ViewBinding implements Unbinder {
  private UnableToConnectFragment target;

  private View searchAgainButton;

  private View trySomethingElseButton;

  public UnableToConnectFragment_ViewBinding(final UnableToConnectFragment target, View source) {
    this.target = target;

    View view;
    // The description strings serve only to label the error raised when the id is not found in
    // source.
    target.mSubText = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mSubText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_again_button, "method 'launchSearchingFragment'");
    searchAgainButton = view;
    view.setOnClickListener(new SearchAgainClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.try_something_else_button, "method 'launchDeviceNotFound'");
    trySomethingElseButton = view;
    view.setOnClickListener(new TrySomethingElseClickListener(this, target));
  }

  @Override
  public void unbind() {
    UnableToConnectFragment target = this.target;
    // Nulling target first makes a repeated unbind fail fast instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubText = null;

    // Clearing the listeners drops the views' references to the fragment before the fields are
    // released.
    searchAgainButton.setOnClickListener(null);
    searchAgainButton = null;
    trySomethingElseButton.setOnClickListener(null);
    trySomethingElseButton = null;
  }
}
