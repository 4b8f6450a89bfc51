/*
 * Click listener that WriteSettingsPermissionFragment_ViewBinding puts on the OK button. It
 * forwards each accepted click to launchPermissionScreen, and the Butter Knife base class filters
 * rapid repeat clicks.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class LaunchPermissionClickListener extends DebouncingOnClickListener {
    final WriteSettingsPermissionFragment_ViewBinding binding;
    final WriteSettingsPermissionFragment fragment;

    LaunchPermissionClickListener(WriteSettingsPermissionFragment_ViewBinding bindingIn, WriteSettingsPermissionFragment fragmentIn) {
        binding = bindingIn;
        fragment = fragmentIn;
    }

    @Override
    public void doClick(View p) {
        fragment.launchPermissionScreen();
    }
}
