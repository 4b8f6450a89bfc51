/*
 * Debounced click listener that asks the TidalCapricaLoginFragment to open the browser;
 * ButterKnife's debouncing base drops rapid repeat clicks, so the browser is not opened twice.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class CapricaBrowserClickListener extends DebouncingOnClickListener {
    final TidalCapricaLoginFragment_ViewBinding binding;
    final TidalCapricaLoginFragment fragment;

    CapricaBrowserClickListener(TidalCapricaLoginFragment_ViewBinding binding, TidalCapricaLoginFragment candidate) {
        this.binding = binding;
        fragment = candidate;
    }

    @Override
    public void doClick(View view) {
        fragment.openBrowser();
    }
}
