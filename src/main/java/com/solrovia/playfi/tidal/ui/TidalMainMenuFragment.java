/*
 * Shows a seven-row main menu and turns a tap into a local broadcast naming the screen to open.
 * getItems builds the rows in the same order as the MainMenuItem constants, so ofPosition maps a
 * clicked position straight to its entry. The What's New, Rising and Discovery entries broadcast
 * only when TidalManager already holds their data; otherwise a loading toast appears. The fragment
 * also themes the action bar, supplies a combined back icon, resets the up indicator when its view
 * is destroyed, and clears the session manager once its activity is created.
 */
package com.solrovia.playfi.tidal.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.search.SearchActionFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class TidalMainMenuFragment extends SearchActionFragment {
	@Override
	protected boolean isHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected boolean shouldCustomizeActionBar() {
		return true;
	}

	@Override
	protected CharSequence getActionBarTitle() {
		// Upper-cases the localized title using the device's default locale.
		return getResources().getString(R.string.Tidal).toUpperCase();
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_Tidal_MainMenu;
	}

	@Override
	protected Drawable getHomeAsUpIndicator() {
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = getThemedContext().getTheme();
		// Resolves ab_main_icon from the themed context. Its resource id is passed to
		// combineImages as the background for the small back arrow, which is resolved from the
		// same theme.
		theme.resolveAttribute(R.attr.ab_main_icon, typedValue, true);
		int backgroundColor = typedValue.resourceId;
		return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), backgroundColor);
	}

	@Override
	public void onDestroyView() {
		FragmentActivity activity = getActivity();
		// The action bar belongs to the activity and outlives this view, so its up indicator is
		// reset to the theme's homeAsUpIndicator before the view goes away.
		if (activity instanceof AppCompatActivity) {
			((AppCompatActivity) activity).getSupportActionBar().setHomeAsUpIndicator(AppSession.getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator));
		}
		super.onDestroyView();
	}

	@Override
	public String getLogTag() {
		return "TidalMainMenuFragment";
	}

	/**
	 * Declaration order must match the row order in getItems: position 0 is
	 * TIDAL_WHATS_NEW_POSITION and position 6 is TIDAL_SETTINGS_POSITION.
	 */
	enum MainMenuItem {
		TIDAL_WHATS_NEW_POSITION,
		TIDAL_RISING_POSITION,
		TIDAL_DISCOVERY_POSITION,
		TIDAL_PLAYLISTS_POSITION,
		TIDAL_GENRES_POSITION,
		TIDAL_MY_MUSIC_POSITION,
		TIDAL_SETTINGS_POSITION;

		static MainMenuItem ofPosition(int position) {
			// Positions 0 to 6 map to the seven constants. Any other position throws
			// ArrayIndexOutOfBoundsException here, before the switch runs.
			return MainMenuItem.values()[position];
		}
	}

	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
		Intent intent;
		// Each branch that sends a broadcast clears this flag. It stays true only when a
		// data-dependent entry finds its data missing, and that case shows the loading toast.
		boolean requiresLoadingTracks = true;
		TidalManager tidalManager = TidalManager.getInstance();

		switch (MainMenuItem.ofPosition(position)) {
			case TIDAL_MY_MUSIC_POSITION:
				intent = new Intent();
				intent.setAction("com.solrovia.playfi.tidal.my_music_fragment");
				getBroadcastManager().sendBroadcast(intent);
				requiresLoadingTracks = false;
				break;
			case TIDAL_SETTINGS_POSITION:
				intent = new Intent();
				intent.setAction("com.solrovia.playfi.tidal.settings_fragment");
				getBroadcastManager().sendBroadcast(intent);
				requiresLoadingTracks = false;
				break;

			case TIDAL_GENRES_POSITION:
				intent = new Intent();
				intent.setAction("com.solrovia.playfi.tidal.genres_main_fragment");
				getBroadcastManager().sendBroadcast(intent);
				requiresLoadingTracks = false;
				break;
			case TIDAL_PLAYLISTS_POSITION:
				intent = new Intent();
				intent.setAction("com.solrovia.playfi.tidal.playlists_main_fragment");
				getBroadcastManager().sendBroadcast(intent);
				requiresLoadingTracks = false;
				break;
			case TIDAL_DISCOVERY_POSITION:
				// Discovery needs genres and Rising needs genre results. If the data is still
				// null, no broadcast is sent and the loading toast is shown.
				if (tidalManager.getGenres() != null) {
					intent = new Intent();
					intent.setAction("com.solrovia.playfi.tidal.discovery_fragment");
					getBroadcastManager().sendBroadcast(intent);
					requiresLoadingTracks = false;
				}
				break;
			case TIDAL_RISING_POSITION:
				if (tidalManager.getGenreResults() != null) {
					intent = new Intent();
					intent.setAction("com.solrovia.playfi.tidal.rising_fragment");
					getBroadcastManager().sendBroadcast(intent);
					requiresLoadingTracks = false;
				}
				break;
			case TIDAL_WHATS_NEW_POSITION:
				// What's New needs a non-null result with at least one genre. A null or empty
				// genre array falls through to the loading toast.
				if (tidalManager.getWhatsNew() != null && tidalManager.getWhatsNew().getGenres() != null && tidalManager.getWhatsNew().getGenres().length > 0) {
					intent = new Intent();
					intent.setAction("com.solrovia.playfi.tidal.whats_new_fragment");
					getBroadcastManager().sendBroadcast(intent);
					requiresLoadingTracks = false;
				}
				break;
			default:
				Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
				// The flag is cleared here so this message is not followed by the loading toast as
				// well.
				requiresLoadingTracks = false;
				break;
		}

		if (requiresLoadingTracks) {
			Toast.makeText(getActivity(), R.string.Tidal_Loading_Contents, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected List<ListItem2> getItems() {
		// Rows are added in MainMenuItem order. Moving a row here without moving its constant
		// would send taps on that row to the wrong screen.
		ArrayList<ListItem2> listItems = new ArrayList<>();

		ListItem2 menuItem;

		menuItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
		menuItem.setTitle((CharSequence) getResources().getString(R.string.Tidal_Whats_New));
		menuItem.setTextColor(R.drawable.tidal_list_icon_whats_new);
		listItems.add(menuItem);

		menuItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
		menuItem.setTitle((CharSequence) getResources().getString(R.string.Tidal_Rising));
		menuItem.setTextColor(R.drawable.tidal_list_icon_tidal_rising);
		listItems.add(menuItem);

		menuItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
		menuItem.setTitle((CharSequence) getResources().getString(R.string.Tidal_Discovery));
		menuItem.setTextColor(R.drawable.tidal_list_icon_tidal_discovery);
		listItems.add(menuItem);

		menuItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
		menuItem.setTitle((CharSequence) getResources().getString(R.string.Tidal_Moods));
		menuItem.setTextColor(R.drawable.tidal_list_icon_playlists);
		listItems.add(menuItem);

		menuItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
		menuItem.setTitle((CharSequence) getResources().getString(R.string.Tidal_Genres));
		menuItem.setTextColor(R.drawable.tidal_list_icon_genres);
		listItems.add(menuItem);

		menuItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
		menuItem.setTitle((CharSequence) getResources().getString(R.string.Tidal_My_Collection));
		menuItem.setTextColor(R.drawable.tidal_list_icon_my_music);
		listItems.add(menuItem);

		menuItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
		menuItem.setTitle((CharSequence) getResources().getString(R.string.Settings));
		menuItem.setTextColor(R.drawable.tidal_list_icon_settings);
		listItems.add(menuItem);

		return listItems;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The shared UI manager's session manager is cleared each time this fragment's activity is
		// created, which includes recreation after a configuration change.
		TidalUiManager.getInstance().getSessionManager().clear();
	}
}
