/*
 * Sends a click on the bound button to the fragment's openBrowser; the ButterKnife
 * DebouncingOnClickListener base filters out quick repeat clicks before doClick runs.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OpenBrowserClickListener extends DebouncingOnClickListener {

    final AmazonCapricaLoginFragment_ViewBinding binding;
    final AmazonCapricaLoginFragment fragment;

    OpenBrowserClickListener(AmazonCapricaLoginFragment_ViewBinding binding, AmazonCapricaLoginFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.openBrowser();
    }
}
