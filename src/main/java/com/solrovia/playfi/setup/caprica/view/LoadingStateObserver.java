/*
 * Switches SelectNetworkFragment between a progress bar and the network list as the loading flag
 * changes.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

import androidx.lifecycle.Observer;

class LoadingStateObserver implements Observer<Boolean> {
    final SelectNetworkFragment fragment;
    LoadingStateObserver(SelectNetworkFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean isLoading) {
        if (isLoading) {
            fragment.mProgressBar.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's layout space while loading; the progress bar uses GONE
            // and frees its space.
            fragment.mRecyclerView.setVisibility(View.INVISIBLE);
        }
        else {
            fragment.mProgressBar.setVisibility(View.GONE);
            fragment.mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
