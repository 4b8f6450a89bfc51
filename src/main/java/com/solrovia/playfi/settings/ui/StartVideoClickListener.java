/*
 * Debounced click handler for a view bound by Butter Knife. It forwards each accepted click to the
 * fragment's startVideo, and the base class filters rapid repeat taps.
 */
package com.solrovia.playfi.settings.ui;

import android.view.View;

/**
 * Starts the video when the bound view is clicked
 */
class StartVideoClickListener extends butterknife.internal.DebouncingOnClickListener {
    final DTSVideoDialogFragment_ViewBinding binding;
    final DTSVideoDialogFragment fragment;

    StartVideoClickListener(DTSVideoDialogFragment_ViewBinding binding, DTSVideoDialogFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.startVideo();
    }
}
