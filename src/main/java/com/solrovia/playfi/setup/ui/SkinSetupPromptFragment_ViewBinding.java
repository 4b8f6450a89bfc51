/*
 * Binds SkinSetupPromptFragment's button, two text views and image to views in its layout, and
 * wires the button's click to the fragment through SkinSetupNextClickListener. unbind clears the
 * fields and the click listener, and a second call throws because target is nulled first.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class SkinSetupPromptFragment_ViewBinding implements Unbinder {
  private SkinSetupPromptFragment target;

  private View nextButtonView;

  public SkinSetupPromptFragment_ViewBinding(final SkinSetupPromptFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onNextButtonClicked'");
    target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", Button.class);
    // The button view is kept separately so unbind can still remove its click listener after the
    // fragment's field has been cleared.
    nextButtonView = view;
    view.setOnClickListener(new SkinSetupNextClickListener(this, target));
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    // text2 is looked up with an id from ButterKnife's own R class rather than the app's.
    target.text2 = Utils.findRequiredViewAsType(source, butterknife.R.id.text2, "field 'text2'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SkinSetupPromptFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNextButton = null;
    target.text1 = null;
    target.text2 = null;
    target.imageView = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
