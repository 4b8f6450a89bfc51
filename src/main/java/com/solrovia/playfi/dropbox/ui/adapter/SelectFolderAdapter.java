/*
 * Lists Dropbox entries so a music folder can be picked. Directories show their last path segment
 * and get a FolderClickListener on the row's toggle, while files get an empty title and no toggle
 * listener. Tapping a directory's toggle opens a non-cancelable confirmation dialog. OK hands the
 * path to ConfirmFolderListener, which saves and broadcasts it through this adapter's context and
 * broadcastManager, and Cancel closes the dialog.
 */
package com.solrovia.playfi.dropbox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.dropbox.Content;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SelectFolderAdapter extends ArrayAdapter<Content> {
  
  /**
   * Package-visible so that ConfirmFolderListener can open shared preferences with it; it is also
   * the dialog context.
   */
  final Context context;
  private final int layoutResource;
  private final Content[] contents;

  /**
   * Obtained from the constructor's context; ConfirmFolderListener sends its browse-folder
   * broadcast through it.
   */
  LocalBroadcastManager broadcastManager;
  
  public SelectFolderAdapter(Context context, int layoutResource, Content[] contents) { 
    super(context, layoutResource, contents);
    this.layoutResource = layoutResource;
    this.context = context;
    this.contents = contents;
    
    broadcastManager = LocalBroadcastManager.getInstance (context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  	  ViewHolder holder;
	
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResource, parent, false);
			
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.album_art);
			holder.title = (TextView)convertView.findViewById(android.R.id.text1);
			holder.toggle = (ToggleButton)convertView.findViewById(R.id.togglebutton);

			convertView.setTag(holder);
			AppSession.applyDefaultPadding(convertView);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
	
		// Taken from the constructor's array, not through getItem.
		final Content c = contents[position];
		
		// set the title and a click handler for directories.
		if (c.getIsDir()) {
			System.out.println ("==========IS DIRECTORY============ getview PATH --> " + c.getPath ());
			holder.title.setText(lastPathSegment(c.getPath()));

			holder.toggle.setOnClickListener (new FolderClickListener (this, c));
		} else {
			holder.title.setText("");
			holder.toggle.setOnClickListener (null);
		}
		
		return convertView;
  }
  
  protected void showConfirmDialog (String title, String message, String confirm, String cancel, String path) {
	  // AlertDialog needs a context that can show windows, so the adapter's context must come from
	  // an activity rather than the application.
	  AlertDialog.Builder builder = new AlertDialog.Builder (context);
	  builder.setTitle (title);
	  builder.setMessage (message);
	  builder.setCancelable (false);
	  builder.setPositiveButton (confirm, new ConfirmFolderListener (this, path));
	  builder.setNegativeButton (cancel, new CancelDialogListener (this));
	  builder.create ().show ();
  }
  
  /**
   * Example: "Music/Rock" gives "Rock", and a trailing slash is ignored because split drops
   * trailing empty strings. A path of only slashes produces no parts and is returned whole.
   */
  private String lastPathSegment(String path) {
	String[] parts = path.split("/");
	
	String title = null;
	if (parts.length > 0)
	  title = parts[parts.length - 1].toString();
	else
	  title = path;
	
	return title;
  }
  
  static class ViewHolder {
	ImageView icon;
	TextView title;
	ToggleButton toggle;
  }
}
