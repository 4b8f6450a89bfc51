/*
 * Receives each newly scanned network list for SelectNetworkFragment.
 */
package com.solrovia.playfi.setup.caprica.view;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.widget.ListItem;

import java.util.List;

class NetworkListObserver implements Observer<List<ListItem>> {

    final SelectNetworkFragment fragment;

    NetworkListObserver(SelectNetworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<ListItem> scannedNetworks) {
        // Clearing the loading flag lets LoadingStateObserver show the list before the new items
        // are handed to the adapter.
        fragment.viewModel.setLoading(false);
        fragment.adapter.submitList(scannedNetworks);
    }
}
