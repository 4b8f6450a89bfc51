package com.solrovia.playfi.dlna.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class allows the user to change the media server by choosing from a list of 
 * the media servers found on the network.
 */
public class ServerSelectionFragment extends AbsDummyListFragment {

	/** Dialog to display */
	private AlertDialog dialog;
	/** Sends broadcast messages for fragment events */
	private LocalBroadcastManager broadcastManager;

	/** Reference to the dlna device and content manager */
	DlnaFacade serverManager;

	/** Flag indicating whether the fragment is launched in 'switch server' mode, or 'select server' */
	private boolean switchMode = false;

	/** Thread used to drive the periodic polling */
	private PollingThread searchThread;
	/** Handler for the SearchThread's polling task */
	private ServerSelectionHandler handler;

	/** The server the user wants to switch to */
	private MediaServer selectedServer;

	/**
	 * Static, with a weak reference, so pending poll messages do not keep the fragment alive; a
	 * collected fragment skips the refresh.
	 */
	private static class ServerSelectionHandler extends Handler {
		private final WeakReference<ServerSelectionFragment> fragmentRef;

		private ServerSelectionHandler(ServerSelectionFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ServerSelectionFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.updateItems();
			}
		}
	}

	private void updateItems() {
		// Rebuilds the whole list on each poll, and getItems may also broadcast NOSERVERSFOUND.
		setItems(getItems());
	}

	@Override
	protected Drawable getHomeAsUpIndicator() {
		// Switch mode shows the tinted change-server icon in place of the default up indicator.
		if (switchMode) {
			return AppSession.combineImages(getContext().getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.dlna_change_server);
		} else {
			return super.getHomeAsUpIndicator();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		//Make sure the thread is stopped before the fragment is killed.
		if (searchThread != null) {
			searchThread.cancel();
			searchThread = null;
		}
		
		if(dialog != null)
		{
			// Dismissed here so the dialog window does not outlive the fragment.
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		//Make sure we stop the thread when paused.
		if (searchThread != null) {
			searchThread.cancel();
			searchThread = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		//Make sure the thread is started on resume.
		if (searchThread == null) {
			// handler is created in onCreate, which precedes onResume. Cancelling in onPause plus
			// this null check keeps at most one polling thread.
			searchThread = new PollingThread(handler, 5000L, "DLNA ServerSelectionThread");
			searchThread.start();
		}
	}

	/**
	 * Get the broadcast manager used to send messages to the activity
	 */
	@Override
	public void onAttach(Context activity) {
		Logger.debug(logTag, "onAttach called");
		super.onAttach(activity);
		broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
		serverManager = DlnaFacade.getInstance();

		//Figure out which mode the fragment is in based on the passed in extra.
		Bundle args = getArguments();
		if(args != null) {
			// Missing arguments or a missing key leave switchMode false. It is set in onAttach so
			// that getItems and getActionBarTitle see it.
			this.switchMode = args.getBoolean("com.solrovia.playfi.dlna.extras.switch_server", false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Create our polling handler.
		handler = new ServerSelectionHandler(ServerSelectionFragment.this);
	}

	@Override
	protected List<ListItem2> getItems() {
		ArrayList<ListItem2> items = new ArrayList<>();

		//Get the servers known to the device manager
		ArrayList<MediaServer> servers = serverManager.refreshMediaServers(true);

		//Proceed if the server list is available
		if (servers != null) {
			// An empty list broadcasts NOSERVERSFOUND on every poll while it stays empty. A null
			// list returns an empty list without broadcasting.
			if (servers.size() == 0) {
				//If no servers were found, report it and return an empty list.
				Intent intent = new Intent();
				intent.setAction("com.solrovia.playfi.dlna.server_selection_success");
				intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.NOSERVERSFOUND.ordinal());
				broadcastManager.sendBroadcast(intent);
				return items;
			}

			MediaServer currentServer = serverManager.getCurrentServer();

			//Add a list item for each server
			for (MediaServer server : servers) {
				ListItem2 item;
				if (switchMode) {
					item = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT_RADIO_BUTTON);
					// With no current server, no item is highlighted. Otherwise the item whose UDN
					// matches is pressed and gets the accent color.
					if (currentServer != null) {
						boolean highlight = currentServer.getDeviceUdn().equals(server.getDeviceUdn());
						int color = highlight ? R.color.dlna_accent_color : R.color.dlna_material_colorAccent;
						item.setMaxValue(ContextCompat.getColor(getThemedContext(), color));
						item.setPressed(highlight);
					}
				} else {
					item = new ListItem2(ListItemType.LIST_ITEM_ICON_TEXT);
				}
				item.setTitle(server.getDeviceName());
				item.setTextColor(R.drawable.dlna_server_icon);
				// onListItemClick casts this back to MediaServer.
				item.setData(server);
				items.add(item);
			}
		}
		//Return if no servers were found.
		else {
			return items;
		}
		return items;
	}

	@Override
	protected CharSequence getActionBarTitle() {
		int title = switchMode ? R.string.Switch_Server : R.string.Media_Servers;
		return getContext().getString(title);
	}

	@Override
	protected void restoreResults(Bundle fragmentValuesBundle, String key) {
		super.restoreResults(fragmentValuesBundle, key);
		// Written by saveResults only when a dialog exists; false or absent means no prompt is
		// reopened.
		boolean isDialogShowing = fragmentValuesBundle.getBoolean("stop_playback_dialog_showing", false);
		if(isDialogShowing)
		{
			Serializable bundledSelectedServer = fragmentValuesBundle.getSerializable("selected_server");
			// Reopens the switch prompt for the server that was pending when the state was saved.
			showSwitchDialog((MediaServer)bundledSelectedServer);
		}
	}

	@Override
	protected void saveResults(Bundle outState, String key) {
		super.saveResults(outState, key);

		//Save the state of the dialog when the activity is recreated with the new configuration.
		if(dialog != null)
		{
			// Saved even if the user has closed the dialog; isShowing then stores false and no
			// prompt is restored.
			outState.putBoolean("stop_playback_dialog_showing", dialog.isShowing());
			outState.putSerializable("selected_server", selectedServer);
		}
	}
	
	private void showSwitchDialog(MediaServer server)
	{
		// Only one dialog exists at a time, and the field always refers to the one last shown.
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		
		// Kept so that saveResults can persist it across recreation.
		selectedServer = server;

		FragmentActivity activity = getActivity();

		//Build the dialog warning the user re-directing to different server will stop any playback.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(R.string.Switch_Media_Servers_Question);
		dialogBuilder.setMessage(R.string.Switch_Media_Servers_Message);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setOnKeyListener(new ServerSelectionKeyListener(this));
		dialogBuilder.setNegativeButton(R.string.Cancel, null);
		dialogBuilder.setPositiveButton(R.string.Continue, new SwitchConfirmListener(this, selectedServer));
		dialog = dialogBuilder.create();
		dialog.show();
	}

	@Override
	protected void onItemClick3(AdapterView<?> l, View v, int position, long id, ListItem2 item) {
		MediaServer serverSelected = (MediaServer) item.getData();

		//Get the saved server.
		MediaServer currentSavedServer = serverManager.getCurrentServer();

		//If a different media server item is clicked while playing,
		// we should prompt the user to see if he wants to switch Media Servers and stop current playback.
		if (serverManager.isDlnaSourceActive(AppSession.getInstance().getCurrentZone()) &&
				currentSavedServer != null &&
				!serverSelected.getDeviceUdn().equals(currentSavedServer.getDeviceUdn())) {

			// Prompts only when the current zone is playing, a saved server exists and the clicked
			// UDN differs from it; every other click selects at once.
			showSwitchDialog(serverSelected);
		}
		else {
			selectServer(serverSelected);
		}
	}
	
	/**
	 * The current server is set before the broadcast, so the receiver sees the new server as
	 * current.
	 */
	void selectServer(MediaServer server)
	{
		//Set the current server
		serverManager.selectMediaServer(server);

		// Tell the main activity that a server was selected.
		Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.dlna.server_selection_success");
		// The receiver decodes this by enum ordinal, so reordering ServerEvent changes its
		// meaning.
		intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.SERVERSELECTED.ordinal());
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	protected boolean shouldCustomizeActionBar() {
		return true;
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_Dlna_ServerSelection;
	}

	@Override
	public String getLogTag() {
		return "ServerSelectionFragment";
	}
}
