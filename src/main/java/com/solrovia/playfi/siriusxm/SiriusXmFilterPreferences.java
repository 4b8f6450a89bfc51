package com.solrovia.playfi.siriusxm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class to persist the Filter Preferences
 * 
 */

public class SiriusXmFilterPreferences {
	
	/**
	 * Key shared by getFilterSelection and setFilterSelection; renaming it loses selections
	 * already stored.
	 */
	private final String filterKey = "filter_btn_selection";

	/**
	 * The explicit int values, not the ordinals, are what gets stored, so changing one changes the
	 * meaning of saved selections.
	 */
	public enum FilterButton {
		BOTH_SELECTED (0),
		ON_DEMAND_SELECTED (1),
		NOW_PLAYING_SELECTED (2);
		
		private int value;
		
		FilterButton(int value){
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

	public SiriusXmFilterPreferences(Context context) {
		preferences = context.getSharedPreferences("FILTER_CHK_STATUS_PREFS", Context.MODE_PRIVATE);
	}
	
	/**
	 * Get the filter button selection persisted in shared preferences.
	 * 
	 * @return return the persisted filter button selection. Default is to return the int value associated
	 * with the "FilterButton.BOTH_SELECTED." 
	 * */

	public int getFilterSelection() {
		// When nothing has been stored yet this reads 0, which is BOTH_SELECTED.
		return preferences.getInt(filterKey, FilterButton.BOTH_SELECTED.getValue());
	}

	/**
	 * Set the filter button selection persisted in shared preferences. 
	 * 
	 * @param filterButtonEnumVal a value of either 0,1,2 to select the 
	 * filter button; other values are not stored
	 */

	public void setFilterSelection(int filterButtonEnumVal) {
		// For a value outside 0..2 nothing is put, so apply() commits an empty edit and the
		// previous selection stays.
		editor = preferences.edit();
		if(filterButtonEnumVal == FilterButton.BOTH_SELECTED.getValue()) {
			editor.putInt(filterKey, FilterButton.BOTH_SELECTED.getValue());
		} else if(filterButtonEnumVal == FilterButton.ON_DEMAND_SELECTED.getValue()) {
			editor.putInt(filterKey, FilterButton.ON_DEMAND_SELECTED.getValue());
		} else if(filterButtonEnumVal == FilterButton.NOW_PLAYING_SELECTED.getValue()) {
			editor.putInt(filterKey, FilterButton.NOW_PLAYING_SELECTED.getValue());
		}
		// apply() writes to disk in the background, but getFilterSelection sees the new value at
		// once.
		editor.apply();
	}
}
