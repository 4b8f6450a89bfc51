/*
 * Connects SlingDialogFragment's view fields to the views of its inflated card layout and returns
 * them to null when unbound.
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

public class SlingDialogFragment_ViewBinding implements Unbinder {
  private SlingDialogFragment target;

  /**
   * Each lookup throws if its id is missing from the layout or the view has the wrong type, so a
   * layout change shows up as a failure right when the view is created.
   */
  public SlingDialogFragment_ViewBinding(SlingDialogFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'mRootView'", ViewGroup.class);
    target.mAlbumArtView = Utils.findRequiredViewAsType(source, R.id.track_art, "field 'mAlbumArtView'", ImageView.class);
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.service_icon, "field 'mIconView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.track_name, "field 'mTitleTextView'", TextView.class);
    target.mSubTextView = Utils.findRequiredViewAsType(source, R.id.speaker_name, "field 'mSubTextView'", TextView.class);
    target.mSlingIcon = Utils.findRequiredViewAsType(source, R.id.transfer_icon, "field 'mSlingIcon'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mCompleteProgressBar = Utils.findRequiredViewAsType(source, R.id.complete_progress_bar, "field 'mCompleteProgressBar'", ProgressBar.class);
    target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'mProgressContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SlingDialogFragment target = this.target;
    // A second unbind throws, since the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the destroyed view hierarchy be freed while the fragment instance
    // lives on.
    target.mRootView = null;
    target.mAlbumArtView = null;
    target.mIconView = null;
    target.mTitleTextView = null;
    target.mSubTextView = null;
    target.mSlingIcon = null;
    target.mProgressBar = null;
    target.mCompleteProgressBar = null;
    target.mProgressContainer = null;
  }
}
