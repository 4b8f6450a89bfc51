/*
 * Connects CreateWidgetFragment to its inflated layout. The constructor looks up the name label
 * and the confirm button, stores them in the fragment's fields and wires their clicks to
 * startNameFragment() and start(); unbind() reverses each of those steps.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class CreateWidgetFragment_ViewBinding implements Unbinder {
  private CreateWidgetFragment target;

  private View presetNameView;

  private View buttonView;

  public CreateWidgetFragment_ViewBinding(final CreateWidgetFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the layout lacks this id, so the
    // layout must define both preset_name and button.
    view = Utils.findRequiredView(source, R.id.preset_name, "field 'mPresetNameView' and method 'startNameFragment'");
    target.mPresetNameView = Utils.castView(view, R.id.preset_name, "field 'mPresetNameView'", TextView.class);
    presetNameView = view;
    // A debounced listener drops a rapid second tap, so a double tap does not request the rename
    // screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startNameFragment();
      }
    });
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton1' and method 'start'");
    target.mButton1 = Utils.castView(view, R.id.button, "field 'mButton1'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
  }

  @Override
  public void unbind() {
    CreateWidgetFragment target = this.target;
    // Unbinding is one-shot: target is cleared first, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPresetNameView = null;
    target.mButton1 = null;

    // Listeners are removed so the views no longer reference the fragment.
    presetNameView.setOnClickListener(null);
    presetNameView = null;
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
