/*
 * Connects SlingDialogLoginFragment's view fields to the views of its login card layout and
 * returns them to null when unbound.
 */
package com.solrovia.playfi.slinging.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class SlingDialogLoginFragment_ViewBinding implements Unbinder {
  private SlingDialogLoginFragment target;

  /**
   * Each required lookup throws if the id is missing or the view has a different type.
   */
  public SlingDialogLoginFragment_ViewBinding(SlingDialogLoginFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'mRootView'", ViewGroup.class);
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.service_icon, "field 'mIconView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.track_name, "field 'mTitleTextView'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'mProgressContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SlingDialogLoginFragment target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views after the fragment's view is destroyed.
    target.mRootView = null;
    target.mIconView = null;
    target.mTitleTextView = null;
    target.mProgressBar = null;
    target.mProgressContainer = null;
  }
}
