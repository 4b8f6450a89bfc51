/*
 * Runs the autocomplete fragment's delayed query: when its view still exists, it clears the cached
 * station list and reloads the list.
 */
package com.solrovia.playfi.pandora.ui.search;

import com.solrovia.playfi.pandora.viewmodel.PandoraViewModel;

class SearchQueryRunnable implements Runnable {
	final PandoraAutoCompleteResultFragment fragment;

	SearchQueryRunnable(PandoraAutoCompleteResultFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.getView() != null) {
			((PandoraViewModel) fragment.viewModel).stationList = null;
			fragment.reloadListView();
		}
	}
}
