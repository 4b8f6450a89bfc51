/*
 * Renders Dropbox Content entries for browsing, titling each row with the last segment of its path
 * and showing a list icon for directories and a track icon for files. Views are reused through a
 * ViewHolder stored in the row's tag. Each bind checks the current zone: if it is playing or
 * paused from a Dropbox source and DropboxManager has current content, the file row whose path
 * equals that content's path, ignoring case, shows an animated playback indicator. Every other row
 * has its indicator hidden and stopped.
 */
package com.solrovia.playfi.dropbox.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorHolder;

/**
 * A list adapter that displays Dropbox contents in a list.
 *
 */
public class DropboxBrowseAdapter extends ArrayAdapter<Content> {
  
  private final Context context;
  private final int layoutResource;
  private final Content[] contents;
  
  public DropboxBrowseAdapter(Context context, int layoutResource, Content[] contents) {
    super(context, layoutResource, contents);
    this.layoutResource = layoutResource;
    this.context = context;
    this.contents = contents;
  }
  
  /**
   * Example: "Music/Jazz/track.mp3" gives "track.mp3", and "Music/Jazz/" gives "Jazz" because
   * split discards trailing empty strings. A path of only slashes yields no parts, so the full
   * path is returned.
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
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  	  ViewHolder holder;
	
		// Subview lookup, holder creation and padding happen once per inflated row; a recycled
		// convertView must carry the holder set here in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResource, parent, false);
			
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.album_art);
			holder.title = (TextView)convertView.findViewById(android.R.id.text1);
			holder.toggle = (ToggleButton)convertView.findViewById(R.id.togglebutton);
			holder.playbackIndicator = new PlaybackIndicatorHolder(convertView);

			convertView.setTag(holder);
			AppSession.applyDefaultPadding(convertView);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
	
		// Indexed from the constructor's array rather than through getItem.
		final Content c = contents[position];
		
		// Prints the path to standard output on every bind, including each scroll that rebinds a
		// row.
		System.out.println ("====================== getview PATH --> " + c.getPath ());
	
		holder.title.setText(lastPathSegment(c.getPath()));
		// Overridden below: the toggle ends every bind GONE, so this INVISIBLE setting does not
		// persist.
		holder.toggle.setVisibility(View.INVISIBLE);
		
		Bitmap b;
		// Directories get dropbox_list_icon here, whereas ContentAdapter uses a folder icon for
		// them.
		if (c.getIsDir()) {
			// get a default directory icon
			b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dropbox_list_icon);
		} else {
			// get a default item icon, e.g. song icon
			b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dropbox_track_icon);
		}


		// Handle Playback indicator for files
		if((PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone()))
				&& PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.DROPBOX_MEDIA && DropboxManager.getInstance().getCurrentContent() != null)
		{
			// A recycled row can arrive with its indicator still showing for a different entry, so
			// each branch sets visibility and animation state explicitly.
			if(c.getPath().equalsIgnoreCase(DropboxManager.getInstance().getCurrentContent().getPath()) && !c.getIsDir())
			{
				holder.playbackIndicator.setIndicatorVisibility(View.VISIBLE);
				holder.playbackIndicator.startAnimations();
			}else
			{
				holder.playbackIndicator.setIndicatorVisibility(View.GONE);
				holder.playbackIndicator.stopAnimations();
			}
		}else
		{
			holder.playbackIndicator.setIndicatorVisibility(View.GONE);
			holder.playbackIndicator.stopAnimations();
		}
		
		// A Bitmap is decoded afresh for every bind.
		holder.icon.setImageBitmap(b);
		holder.toggle.setVisibility(View.GONE);
	
		return convertView;
  }
  
  static class ViewHolder {
	ImageView icon;
	TextView title;
	ToggleButton toggle;
	PlaybackIndicatorHolder playbackIndicator;
  }
}
