/*
 * Binds SetupInstructionsFragment's view fields to views found by id in its inflated layout, and
 * clears them again. The constructor looks up each required view and casts it to the field's type.
 * unbind nulls the fields and the stored target, so a second call to unbind throws instead of
 * running twice.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class SetupInstructionsFragment_ViewBinding implements Unbinder {
  private SetupInstructionsFragment target;

  public SetupInstructionsFragment_ViewBinding(SetupInstructionsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with a message naming the field if the id is missing or the
    // view has a different type. Layout changes must therefore keep these ids and view types.
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.setup_description, "field 'mDescriptionTextView'", TextView.class);
    target.mSetupIllustrationImageView = Utils.findRequiredViewAsType(source, R.id.setup_image, "field 'mSetupIllustrationImageView'", ImageView.class);
    target.mAnimationImageView = Utils.findRequiredViewAsType(source, R.id.anim_image, "field 'mAnimationImageView'", ImageView.class);
    target.mGoToWifiSettingsButton = Utils.findRequiredViewAsType(source, R.id.go_to_wifi_settings, "field 'mGoToWifiSettingsButton'", Button.class);
    target.mReadyTextview = Utils.findRequiredViewAsType(source, R.id.question2, "field 'mReadyTextview'", TextView.class);
    target.mShadowView = Utils.findRequiredViewAsType(source, R.id.shadowView, "field 'mShadowView'", ImageView.class);
    target.mSetupInstructionsScrollview = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mSetupInstructionsScrollview'", ScrollView.class);
  }

  @Override
  public void unbind() {
    SetupInstructionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes the null check above reject every later call.
    this.target = null;

    target.mDescriptionTextView = null;
    target.mSetupIllustrationImageView = null;
    target.mAnimationImageView = null;
    target.mGoToWifiSettingsButton = null;
    target.mReadyTextview = null;
    target.mShadowView = null;
    target.mSetupInstructionsScrollview = null;
  }
}
