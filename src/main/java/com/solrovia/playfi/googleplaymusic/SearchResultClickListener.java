/*
 * Turns a tapped suggestion into a submitted search: it takes the adapter item's text at the
 * tapped position, sets it as the search view's query with submit set to true, then notifies the
 * activity.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.widget.AdapterView;

class SearchResultClickListener implements AdapterView.OnItemClickListener {


		final GooglePlayMusicSearchFragmentActivity activity;


		SearchResultClickListener(GooglePlayMusicSearchFragmentActivity searchActivity) {

			activity = searchActivity;
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			String query = activity.suggestionList.getAdapter().getItem(position).toString();
			activity.searchView.setQuery(query, true);
			activity.onSuggestionSelected();
		}
	}
