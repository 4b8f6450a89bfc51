/*
 * Wires the search layout into SearchFragment. It finds each required view, stores it in the
 * fragment's fields and attaches click listeners to the three buttons; unbind reverses all of it.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  private View button1View;

  private View button3View;

  private View button2View;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    // If an id is missing from the layout, the findRequired lookups throw IllegalStateException
    // naming the given field or method description. The AsType and castView forms also throw when
    // the view has the wrong class.
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'mRootLayout'", ViewGroup.class);
    target.mTextHolder = Utils.findRequiredView(source, R.id.text_holder, "field 'mTextHolder'");
    target.mButtonHolder = Utils.findRequiredView(source, R.id.button_holder, "field 'mButtonHolder'");
    target.mTextView1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mTextView1'", TextView.class);
    // button1 and button3 are both fields and click sources. button2 is only a click source, so
    // only its view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.button1, "field 'mButton1' and method 'proceedToSetupState'");
    target.mButton1 = Utils.castView(view, R.id.button1, "field 'mButton1'", Button.class);
    button1View = view;
    view.setOnClickListener(new SearchFragmentSetupButtonListener(this, target));
    view = Utils.findRequiredView(source, R.id.button3, "field 'mButton3' and method 'playFiDtsVideo'");
    target.mButton3 = Utils.castView(view, R.id.button3, "field 'mButton3'", Button.class);
    button3View = view;
    view.setOnClickListener(new SearchFragmentDtsVideoListener(this, target));
    view = Utils.findRequiredView(source, R.id.button2, "method 'troubleshoot'");
    button2View = view;
    view.setOnClickListener(new SearchFragmentTroubleshootListener(this, target));
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLayout = null;
    target.mTextHolder = null;
    target.mButtonHolder = null;
    target.mTextView1 = null;
    target.mButton1 = null;
    target.mButton3 = null;

    // Removing the listeners stops the views from reaching the fragment through them.
    button1View.setOnClickListener(null);
    button1View = null;
    button3View.setOnClickListener(null);
    button3View = null;
    button2View.setOnClickListener(null);
    button2View = null;
  }
}
