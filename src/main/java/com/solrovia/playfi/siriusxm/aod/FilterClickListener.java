package com.solrovia.playfi.siriusxm.aod;

import android.view.View;

import com.solrovia.playfi.siriusxm.SiriusXmFilterPreferences.FilterButton;

/**
 * Click listener for the OK button of the filter popup.
 */
class FilterClickListener implements View.OnClickListener {

    private final FilterPopupFragment fragment;

    FilterClickListener(FilterPopupFragment owner) {
        fragment = owner;
    }

    @Override
    public void onClick(View v) {
        //Check if none are selected display error dialog.
        if (!fragment.nowPlayingCheckBox.isChecked() && !fragment.onDemandCheckBox.isChecked()) {
            // At least one filter must stay selected. With neither checked, the popup stays open
            // and no preference is written.
            fragment.showInvalidFiltersDialog();
        } else {
            //If both are selected we assign the both value to the Sirius filters.
            if (fragment.nowPlayingCheckBox.isChecked() && fragment.onDemandCheckBox.isChecked()) {
                // The preference is stored before applyFilters runs and before the popup is
                // dismissed.
                fragment.filterPrefs.setFilterSelection(FilterButton.BOTH_SELECTED.getValue());
            } else if (fragment.nowPlayingCheckBox.isChecked()) {
                //If Now Playing is checked we assign the Now Playing selected value to the Sirius filters.
                fragment.filterPrefs.setFilterSelection(FilterButton.NOW_PLAYING_SELECTED.getValue());
            } else if (fragment.onDemandCheckBox.isChecked()) {
                //If On Demand is checked we assign the On demand selected value to the Sirius filters.
                fragment.filterPrefs.setFilterSelection(FilterButton.ON_DEMAND_SELECTED.getValue());
            }
            //Apply the selected filter to the list of items.
            fragment.applyFilters();
            //Dismiss the popup.
            fragment.dismissFilterPopup();
        }
    }
}
