/*
 * Debounced click listener that forwards a click to the LaunchFragment's onDone. ButterKnife's
 * debouncing base drops rapid repeat clicks. It also keeps the view binding it was created with.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * LaunchDoneClickListener
 * Button-click listener for LaunchFragment_ViewBinding
 */
class LaunchDoneClickListener extends DebouncingOnClickListener {
    final LaunchFragment_ViewBinding binding;
    final LaunchFragment fragment;

    LaunchDoneClickListener(LaunchFragment_ViewBinding binding, LaunchFragment candidate) {
        this.binding = binding;
        fragment = candidate;
    }

    @Override
    public void doClick(View view) {
        fragment.onDone();
    }
}
