package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

/**
 * Binds the sub text and three click targets for DevicesNotFoundFragment. Each target gets its own
 * listener that forwards to one fragment method. The three views are kept so unbind can detach the
 * listeners and release the views.
 */
public class DevicesNotFoundFragment_ViewBinding implements Unbinder {
  private DevicesNotFoundFragment target;

  private View searchAgainButton;

  private View troubleshootingView;

  private View setupInstructionButton;

  public DevicesNotFoundFragment_ViewBinding(final DevicesNotFoundFragment target, View source) {
    this.target = target;

    View view;
    target.mSubText = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mSubText'", TextView.class);
    // The description string appears in ButterKnife's exception if the view is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.search_again_button, "method 'launchSearchingFragment'");
    searchAgainButton = view;
    view.setOnClickListener(new DevicesNotFoundSearchClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.troubleshooting, "method 'troubleshootButtonClicked'");
    troubleshootingView = view;
    view.setOnClickListener(new TroubleshootClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.setup_instruction_button, "method 'proceedToCapricaSetupActivity'");
    setupInstructionButton = view;
    view.setOnClickListener(new ProceedClickListener(this, target));
  }

  @Override
  public void unbind() {
    DevicesNotFoundFragment target = this.target;
    // Only the first unbind succeeds; a second throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubText = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the released fragment.
    searchAgainButton.setOnClickListener(null);
    searchAgainButton = null;
    troubleshootingView.setOnClickListener(null);
    troubleshootingView = null;
    setupInstructionButton.setOnClickListener(null);
    setupInstructionButton = null;
  }
}
