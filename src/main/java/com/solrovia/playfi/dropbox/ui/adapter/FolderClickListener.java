/*
 * Remembers one directory entry per row and, on click, asks the adapter to confirm that entry's
 * path as the music folder.
 */
package com.solrovia.playfi.dropbox.ui.adapter;

import android.view.View;

import com.solrovia.playfi.sdk.dropbox.Content;

class FolderClickListener implements View.OnClickListener {
	final SelectFolderAdapter adapter;
	final Content content;
	
	FolderClickListener (SelectFolderAdapter adapter, Content content) {
		this.adapter = adapter;
		this.content = content;
	}
	
	@Override
	public void onClick (View v) {
		System.out.println ("==========IS setOnClickListener =====");
		// Example: a path of "/Music" gives the message "Set /Music as your music folder ?", with
		// OK saving it and Cancel closing the dialog.
		adapter.showConfirmDialog ("Dropbox", ("Set " + content.getPath () + " as your music folder ?"), "OK", "Cancel", content.getPath ());
	}
}
