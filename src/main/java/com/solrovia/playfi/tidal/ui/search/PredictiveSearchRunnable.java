/*
 * Performs the delayed predictive refresh: when the fragment already holds loaded results it
 * discards them and reloads the list; when none are loaded yet it does nothing.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.solrovia.playfi.tidal.ui.widgets.MultiSectionResults;

class PredictiveSearchRunnable implements Runnable {
    final PredictiveSearchResultFragment predictiveFragment;

    PredictiveSearchRunnable(PredictiveSearchResultFragment predictiveFragment) {
        this.predictiveFragment = predictiveFragment;
    }

    @Override
    public void run() {
        if (predictiveFragment.getLoadedResults() != null) {
            // The cast selects the MultiSectionResults overload of setLoadedResults.
            predictiveFragment.setLoadedResults((MultiSectionResults) null);
            predictiveFragment.reloadListView();
        }
    }
}
