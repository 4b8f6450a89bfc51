/*
 * Makes a piece of text clickable; tapping it asks SelectNetworkFragment to refresh its network
 * list.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.text.style.ClickableSpan;
import android.view.View;

class SelectNetworkLinkSpan extends ClickableSpan {

    final SelectNetworkFragment fragment;

    SelectNetworkLinkSpan(SelectNetworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        fragment.refreshList();
    }
}
