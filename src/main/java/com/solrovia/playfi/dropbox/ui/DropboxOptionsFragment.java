/*
 * Shows a two-row list of Dropbox options, a default-folder row and a sign-out row, and hands taps
 * to ListItemClickListener. onAttach obtains the local broadcast manager, and onActivityCreated
 * then fetches DropboxManager, builds the adapter and binds the click listener. This order sets
 * both package-level fields before any tap can arrive. The sign-out row opens a non-cancelable
 * dialog whose buttons are wired to DismissDialogListener and SignOutConfirmListener.
 */
package com.solrovia.playfi.dropbox.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.dropbox.ui.adapter.DropboxOptionsAdapter;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DropboxOptionsFragment extends ListFragment {

	DropboxManager dropboxManager;
	LocalBroadcastManager broadcastManager;
	
	private final int SETUP_OPTION_POSITION = 0;
	private final int SIGN_OUT_OPTION_POSITION = 1;
	
	private DropboxOptionsAdapter optionsAdapter;
	
	/**
	 * Row order here must match the position switch in ListItemClickListener and the position 0
	 * subtitle rule in DropboxOptionsAdapter; inserting a row ahead of these would change which
	 * action each tap triggers.
	 */
	private void setupOptions() {
		List<String> options = new ArrayList<String> ();
		options.add (" Default Folder ");
		options.add (" Sign Out ");

		// SignOutConfirmListener calls logout on this field, so it is assigned here, before the
		// list can receive taps.
		dropboxManager = DropboxManager.getInstance ();
	
		optionsAdapter = new DropboxOptionsAdapter (getActivity (), R.layout.generic_list_item_text_subtext, options);
	
		setListAdapter (optionsAdapter);
		getListView ().setOnItemClickListener (new ListItemClickListener (this));
		optionsAdapter.notifyDataSetChanged ();
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
		setupOptions ();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate (R.layout.dropbox_list, container, false);
		
		return rootView;
	}
	
	/**
	 * The cancel label goes on the positive button, which only dismisses, and the ok label goes on
	 * the negative button, which signs out; ListItemClickListener passes its labels in that order.
	 */
	protected void showConfirmDialog (String title, String cancel, String ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder (this.getActivity ());
		builder.setTitle (title);
		builder.setMessage ("");
		// Back presses and outside taps cannot close the dialog, so one of the two buttons has to
		// be pressed.
		builder.setCancelable (false);
		builder.setPositiveButton (cancel, new DismissDialogListener (this));
		builder.setNegativeButton (ok, new SignOutConfirmListener (this));
		builder.create ().show ();
	}
	
	@Override
	public void onAttach (Activity activity) {
		super.onAttach (activity);
		
		// Assigned on attach so it exists before ListItemClickListener and SignOutConfirmListener
		// send broadcasts through it.
		broadcastManager = LocalBroadcastManager.getInstance (activity);
	}
}
