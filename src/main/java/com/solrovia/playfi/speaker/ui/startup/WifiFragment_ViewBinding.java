/*
 * Wires the Wi-Fi layout into WifiFragment. It finds the required views, fills the fragment's
 * fields and attaches click listeners to button1 and button2; unbind clears all of it.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class WifiFragment_ViewBinding implements Unbinder {
  private WifiFragment target;

  private View button2View;

  private View button1View;

  public WifiFragment_ViewBinding(final WifiFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException with the given description if the id is absent from
    // the layout, or if the view is not of the requested class.
    target.mErrorIcon = Utils.findRequiredViewAsType(source, R.id.icon_error, "field 'mErrorIcon'", ImageView.class);
    target.mTextView1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mTextView1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button2, "field 'mButton2' and method 'playFiDtsVideo'");
    target.mButton2 = Utils.castView(view, R.id.button2, "field 'mButton2'", Button.class);
    button2View = view;
    view.setOnClickListener(new WifiFragmentDtsVideoListener(this, target));
    // button1 is only a click source, so just its view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.button1, "method 'viewWifi'");
    button1View = view;
    view.setOnClickListener(new WifiFragmentViewWifiListener(this, target));
  }

  @Override
  public void unbind() {
    WifiFragment target = this.target;
    // Because target is nulled on the first call, calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorIcon = null;
    target.mTextView1 = null;
    target.mButton2 = null;

    // Removing the listeners stops the views from reaching the fragment through them.
    button2View.setOnClickListener(null);
    button2View = null;
    button1View.setOnClickListener(null);
    button1View = null;
  }
}
