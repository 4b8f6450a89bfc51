/*
 * Connects NameFragment to its layout. The constructor assigns the edit text and routes clicks on
 * the back layout and back icon to backButtonLayout() and backButtonIcon(); unbind() clears the
 * field and both listeners once.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class NameFragment_ViewBinding implements Unbinder {
  private NameFragment target;

  private View backButtonLayoutView;

  private View backButtonIconView;

  public NameFragment_ViewBinding(final NameFragment target, View source) {
    this.target = target;

    View view;
    // The fragment assigns mEditText again from the same id in onCreateView, so both point to one
    // view.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.back_button_layout, "method 'backButtonLayout'");
    backButtonLayoutView = view;
    // Debounced, so a rapid double tap does not send two pop broadcasts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButtonLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button_icon, "method 'backButtonIcon'");
    backButtonIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButtonIcon();
      }
    });
  }

  @Override
  public void unbind() {
    NameFragment target = this.target;
    // A second unbind throws; NameFragment nulls its unbinder so it is not called twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;

    // Listeners are removed so the views stop referencing the fragment once its view is destroyed.
    backButtonLayoutView.setOnClickListener(null);
    backButtonLayoutView = null;
    backButtonIconView.setOnClickListener(null);
    backButtonIconView = null;
  }
}
