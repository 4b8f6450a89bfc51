/*
 * Shows the current user's recent search queries and hands a tapped query to the parent fragment.
 * Each load runs LoadHistoryTask, which reads stored terms through the image cache on a background
 * task. It then broadcasts either a success intent carrying a SearchHistory or a failure intent
 * carrying an error code. getResultCode takes the history from the success intent into
 * searchHistory, and buildItems turns it into a header plus one text row per query. onTitleChanged
 * adds new titles to the front of the in-memory history, and the clear-history menu item wipes the
 * stored terms and reloads the list.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.searchhistory2.SearchTerm;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.TitleListener;
import com.solrovia.playfi.widget.VersionListener;
import com.solrovia.playfi.widget.ItemListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the recent search queries.  Selecting one submits it to the parent Fragment, which must
 * implement VersionListener.
 */
public class SearchHistoryFragment extends ItemListFragment implements TitleListener {

	/**
	 * Cap on how many queries addQuery keeps in memory; also used as the default load limit.
	 */
	private static final int MAX_NUMBER_QUERIES = 10;
	/**
	 * Set by getResultCode after a successful load or by restoreResults; while it is null,
	 * onTitleChanged drops titles.
	 */
	private SearchHistory searchHistory;

	/**
	 * A new instance is created for each load; it ignores paging and always loads the whole stored
	 * history.
	 */
	private class LoadHistoryTask extends PriorityTask<Void, Void, TidalErrorCode> {
		private SearchHistory history;

		@Override
		protected TidalErrorCode doInBackground(Void... params) {

			TidalErrorCode tec = TidalErrorCode.SUCCESS;
			try {
				// Runs on the background thread; only SQLException is mapped to the database error
				// code, and any other exception is not caught here.
				history = loadHistory();
			}
			catch (SQLException sqlexc) {
				tec = TidalErrorCode.PLAYFI_TIDAL_DATABASE_OPEARATION_FAILED;
			}
			return tec;
		}

		@Override
		protected void onPostExecute (TidalErrorCode errorCode) {
			if (errorCode == TidalErrorCode.SUCCESS) {
				Intent intent = new Intent();
				intent.setAction(getSecondActionName());
				// getResultCode reads the history back under "ResultSet"; NoMoreData is true
				// because the whole history arrives in one load.
				intent.putExtra("ResultSet", history);
				intent.putExtra("NoMoreData", true);
				getBroadcastManager().sendBroadcast(intent);
			}
			else {
				Intent intent = new Intent();
				intent.setAction(getFirstActionName());
				// The failure broadcast carries only the error code and no history.
				intent.putExtra("com.solrovia.playfi.tidal.error_code", errorCode);
				getBroadcastManager().sendBroadcast(intent);
			}
		}
	}

	/**
	 * Serializable so it can travel as an intent extra and be stored in the saved-state bundle.
	 */
	private static class SearchHistory implements Serializable {
		ArrayList<String> queries = new ArrayList<>();

		SearchHistory() {
		}

		void addQuery (String query) {
			// Removing first prevents duplicates, for example [a, b, c] with addQuery("b") becomes
			// [b, a, c].
			queries.remove(query);
			queries.add(0,query);

			// If we've hit 10 remove the oldest entry in the list
			if (queries.size() > MAX_NUMBER_QUERIES) {
				// With 10 queries, adding a new one makes 11, and the last (oldest) entry is
				// dropped to get back to 10.
				queries.remove(queries.size()-1);
			}
		}
	}

	private SearchHistory loadHistory () {
		List<SearchTerm> records;
		ArrayList<String> queries = new ArrayList<>();
		// Reads the terms stored for the current user id and keeps the order the store returns.
		records = TidalUiManager.getInstance().getImageCache(getActivity().getApplicationContext()).getSearchHistory(TidalManager.getInstance().getUserId());
		SearchHistory history = new SearchHistory();

		// A null record list gives an empty history instead of an error.
		if (records != null) {
			for (SearchTerm record : records) {
				queries.add(record.getTerm());
			}
		}

		history.queries = queries;
		return history;
	}


	private void submitQuery (String query) {
		Fragment parent = getParentFragment();
		// Throws IllegalStateException when there is no parent or the parent does not implement
		// VersionListener.
		if (!(parent instanceof VersionListener)) {
			throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
					"a Fragment implementing ISearchProvider");
		}
		((VersionListener)parent).submitSearch(query);
	}


	@Override
	protected Drawable getHomeAsUpIndicator(){
		TypedValue typedValue = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
		int mainIcon = typedValue.resourceId;
		int upArrowDrawable = AppSession.getThemeResourceId(getActivity(),R.attr.ic_arrow_back_small);
		return AppSession.combineImages(this.getResources(), upArrowDrawable, mainIcon);
	}

	@Override
	protected int getTitleResId() {
		return -1;
	}

	@Override
	protected boolean isHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected boolean shouldCustomizeActionBar() {
		return true;
	}

	@Override
	protected int getDefaultLimit() {
		return MAX_NUMBER_QUERIES;
	}

	@Override
	protected int getThemeResId() {

		return R.style.Theme_Tidal;

	}

	@Override
	protected String getFirstActionName() {
		return "com.solrovia.playfi.tidal.search_history_fail";
	}

	@Override
	protected String getSecondActionName() {
		return "com.solrovia.playfi.tidal.search_history_success";
	}

	@Override
	public String getLogTag() {
		return "TidalSearchHistoryFragment";
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
		// Offset and limit are unused, since the task always loads everything.
		return new LoadHistoryTask();
	}

	@Override
	protected int getResultCode(Intent data) {
		// The size of the history is used as the result code, so an empty history gives 0.
		searchHistory = (SearchHistory) data.getSerializableExtra("ResultSet");
		return searchHistory.queries.size();
	}

	@Override
	protected Object getSavedResult() {
		return searchHistory;
	}

	@Override
	protected void saveResults(Bundle outState, String name) {
		// Saved under the name the caller passes in; restoreResults must be called with the same
		// name.
		outState.putSerializable(name, searchHistory);
	}

	@Override
	protected void restoreResults(Bundle savedInstanceState, String name) {
		searchHistory = (SearchHistory)savedInstanceState.getSerializable(name);
	}

	@Override
	public void onTitleChanged (String title) {
		if (searchHistory != null) {
			searchHistory.addQuery(title);
		}
	}

	@Override
	protected List<ListItem2> buildItems (Object result) {
		ArrayList<ListItem2> items = new ArrayList<>();

		if (result != null) {
			SearchHistory history = (SearchHistory)result;
			// The header is added only when at least one query exists, so an empty history
			// produces an empty list.
			if (history.queries.size() > 0) {
				ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
				header.setEnabled(false);
				// The header text is uppercased using the device's default locale.
				header.setTitle(getContext().getString(R.string.Tidal_Recent_Searches).toUpperCase(Locale.getDefault()));
				items.add(header);
			}
			for (String query : history.queries) {
				ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
				listItem.setTitle(query);
				// The query string is stored as the item data, which onItemClick3 casts back to
				// String and submits.
				listItem.setData(query);
				items.add(listItem);
			}
		}

		return items;
	}

	@Override
	protected View createEmptyView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		((TextView)view).setText(R.string.Empty_String);
		return view;
	}

	@Override
	protected void handleBroadcast(Intent broadcast) {
		// Shows the same short toast for any broadcast passed here, without looking at its
		// contents.
		Toast.makeText(getActivity(), "Load failure...", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");

		inflater.inflate(R.menu.generic_search_history_menu, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		int currentItemId = item.getItemId();

		switch (currentItemId) {
			case R.id.action_clear_history:
				// Clears the stored terms on the calling thread, outside the background task, and
				// then reloads the list from the now-empty store.
				TidalUiManager.getInstance().getImageCache(getActivity().getApplicationContext()).clearHistory(TidalManager.getInstance().getUserId());
				reloadListView();
				retVal = true;
				break;
			case R.id.action_search:
				// The search item is consumed here and does nothing else.
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	@Override
	protected CharSequence getActionBarTitle() {
		return "";
	}

	@Override
	protected void onItemClick3(AdapterView<?> parent, View v, int position, long id, ListItem2 item) {
		submitQuery((String)item.getData());
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}
}
