/*
 * Attaches a click listener to the instruction fragment's button and removes it again on unbind.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class DishMusicInstructionFragment_ViewBinding implements Unbinder {
  private DishMusicInstructionFragment target;

  private View doneView;

  public DishMusicInstructionFragment_ViewBinding(final DishMusicInstructionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if R.id.button is missing from the inflated view, and the
    // description string goes into the error message.
    view = Utils.findRequiredView(source, R.id.button, "method 'onDone'");
    doneView = view;
    view.setOnClickListener(new DoneClickListener(this, target));
  }

  @Override
  public void unbind() {
    // A null target marks the binding as already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    doneView.setOnClickListener(null);
    doneView = null;
  }
}
