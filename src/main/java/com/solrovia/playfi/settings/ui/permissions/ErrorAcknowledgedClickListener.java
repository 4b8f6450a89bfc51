/*
 * Click listener that WriteSettingsMissingFragment_ViewBinding puts on the OK button. It forwards
 * each accepted click to errorAcknowledged, and the Butter Knife base class filters rapid repeat
 * clicks.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ErrorAcknowledgedClickListener extends DebouncingOnClickListener {
    final WriteSettingsMissingFragment_ViewBinding binding;
    final WriteSettingsMissingFragment fragment;

    ErrorAcknowledgedClickListener(WriteSettingsMissingFragment_ViewBinding bindingIn, WriteSettingsMissingFragment fragmentIn) {
        binding = bindingIn;
        fragment = fragmentIn;
    }

    @Override
    public void doClick(View p) {
        fragment.errorAcknowledged();
    }
}
