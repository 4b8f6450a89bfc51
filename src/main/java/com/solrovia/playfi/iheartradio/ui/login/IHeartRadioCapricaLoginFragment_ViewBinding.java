/*
 * Binds the fragment's code text view and button by id and sends button clicks through an
 * OpenBrowserClickListener to openBrowser. unbind nulls those references and removes the listener.
 */
package com.solrovia.playfi.iheartradio.ui.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class IHeartRadioCapricaLoginFragment_ViewBinding implements Unbinder {
  private IHeartRadioCapricaLoginFragment target;

  private View buttonView;

  public IHeartRadioCapricaLoginFragment_ViewBinding(final IHeartRadioCapricaLoginFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout lacks code_text or the view is not a TextView.
    // The description string appears in that error.
    target.mActivationCodeTextView = Utils.findRequiredViewAsType(source, R.id.code_text, "field 'mActivationCodeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button, "method 'openBrowser'");
    buttonView = view;
    view.setOnClickListener(new OpenBrowserClickListener(this, target));
  }

  @Override
  public void unbind() {
    IHeartRadioCapricaLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind call hits the check above and throws.
    this.target = null;

    target.mActivationCodeTextView = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
