/*
 * Attaches click listeners to the brand question's two buttons, button1 for the "no" path and
 * button2 for the "yes" path, and detaches them in unbind. No fragment fields are bound; target is
 * kept only so unbind can detect a repeated call and throw.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class SetupBrandFragment_ViewBinding implements Unbinder {
  private SetupBrandFragment target;

  private View noButtonView;
  private View yesButtonView;

  public SetupBrandFragment_ViewBinding(SetupBrandFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button1, "method 'no'");
    noButtonView = view;
    view.setOnClickListener(new SetupBrandNoClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.button2, "method 'yes'");
    yesButtonView = view;
    view.setOnClickListener(new SetupBrandYesClickListener(this, target));
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    noButtonView.setOnClickListener(null);
    noButtonView = null;
    yesButtonView.setOnClickListener(null);
    yesButtonView = null;
  }
}
