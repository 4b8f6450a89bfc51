/*
 * ButterKnife binding for the update fragment. The constructor looks up five required views by id
 * in the inflated layout and stores them in the fragment's fields, and unbind() clears the same
 * fields. Utils.findRequiredViewAsType throws if an id is missing or the view has the wrong type,
 * and its message names the field.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class UpdateAvailableFragment_ViewBinding implements Unbinder {
  private UpdateAvailableFragment target;

  public UpdateAvailableFragment_ViewBinding(UpdateAvailableFragment target, View source) {
    this.target = target;

    target.mDownloadIconView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mDownloadIconView'", ImageView.class);
    // This id comes from the butterknife library's R class, not the app's own R.
    target.mTitleView = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'mTitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mDescriptionView'", TextView.class);
    target.mUpdateButton = Utils.findRequiredViewAsType(source, R.id.button1, "field 'mUpdateButton'", Button.class);
    target.mSkipButton = Utils.findRequiredViewAsType(source, R.id.button2, "field 'mSkipButton'", Button.class);
  }

  @Override
  public void unbind() {
    UpdateAvailableFragment target = this.target;
    // After the first unbind the target is null, so a second call throws instead of clearing
    // anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDownloadIconView = null;
    target.mTitleView = null;
    target.mDescriptionView = null;
    target.mUpdateButton = null;
    target.mSkipButton = null;
  }
}
