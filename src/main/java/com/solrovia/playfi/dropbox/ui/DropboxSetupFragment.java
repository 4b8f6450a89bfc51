/*
 * Shows the music-player setup screen with two buttons and a settings menu entry, and reports
 * every choice by local broadcast instead of calling another screen directly. onAttach sets the
 * broadcast manager and onCreateView inflates a themed layout. onActivityCreated then fetches the
 * DropboxManager singleton and wires the buttons to RootDirectoryClickListener and
 * SelectFolderClickListener, which read both package-level fields. The settings menu item
 * broadcasts a settings action to whichever receiver is registered for it.
 */
package com.solrovia.playfi.dropbox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;

public class DropboxSetupFragment extends Fragment {
	
	DropboxManager dropboxManager;
	private ContextThemeWrapper themeWrapper;

	LocalBroadcastManager broadcastManager;
	
	/**
	 * Depends on getView() being non-null, so it can run only after onCreateView has returned the
	 * layout; an earlier call would throw a NullPointerException.
	 */
	private void bindButtons() {
		// get ui buttons.
		Button useRootDirectoryButton = (Button)getView().findViewById (R.id.use_root_directory_button);
		Button selectFolderButton = (Button)getView().findViewById (R.id.select_music_folder_button);
		
		// wire them to listeners.
		useRootDirectoryButton.setOnClickListener (new RootDirectoryClickListener (this));
		selectFolderButton.setOnClickListener (new SelectFolderClickListener (this));
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
		// Must be set before bindButtons, because the listeners it installs call setRoot on this
		// field.
		dropboxManager = DropboxManager.getInstance ();
		bindButtons ();
		// Without this call the fragment's onCreateOptionsMenu is not invoked and the settings
		// item does not appear.
		setHasOptionsMenu (true);
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle b) {
		// Wrapping the inflater's context in the Dropbox theme gives the inflated views that
		// theme's styles, whatever theme the host activity uses.
		this.themeWrapper = new ContextThemeWrapper (inflater.getContext (), R.style.Theme_Dropbox_DropboxActivity);
		LayoutInflater localInflater = (LayoutInflater)themeWrapper.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		View view = localInflater.inflate (R.layout.dropbox_music_player_setup, container, false);
	
		return view;
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case R.id.dropbox_settings:
				Intent intent = new Intent ();
				intent.setAction ("com.solrovia.playfi.dropbox.settings");
				broadcastManager.sendBroadcast (intent);
				// Returning true consumes the selection; any other item id falls through to the
				// superclass.
				return true;
			default:
				return super.onOptionsItemSelected (item);
		}
	}
	
	@Override
	public void onAttach (Activity activity) {
		super.onAttach (activity);
		// Needed by both button listeners and by the settings menu item, so it is obtained as soon
		// as the fragment attaches.
		broadcastManager = LocalBroadcastManager.getInstance (activity);
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu (menu, inflater);
		inflater.inflate (R.menu.dropbox_menu, menu);
	}
}
