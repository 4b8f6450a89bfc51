/*
 * Renders an array of Dropbox Content entries as list rows, each showing the last path segment and
 * a folder or track icon. Rows are recycled through a ViewHolder kept in the view's tag. Each bind
 * also checks the current zone's player: if it is playing or paused with a Dropbox source, and
 * DropboxManager has current content, then the non-directory row whose path matches that content
 * case-insensitively shows an animated playback indicator. All other rows hide the indicator and
 * stop its animation.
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
public class ContentAdapter extends ArrayAdapter<Content> {
  
  private final Context context;
  private final int layoutResource;
  private final Content[] contents;
  
  public ContentAdapter(Context context, int layoutResource, Content[] contents) {
    super(context, layoutResource, contents);
    this.layoutResource = layoutResource;
    this.context = context;
    this.contents = contents;
  }
  
  /**
   * Example: "a/b/song.mp3" gives "song.mp3". String.split drops trailing empty strings, so "a/b/"
   * gives "b". A path made only of slashes splits to an empty array and falls back to the whole
   * path.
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
	
		// Only newly inflated rows look up their subviews and apply padding; recycled rows reuse
		// the holder from the tag, so every id looked up here must exist in layoutResource.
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
	
		// Reads the array passed to the constructor directly instead of calling getItem.
		final Content c = contents[position];
	
		holder.title.setText(lastPathSegment(c.getPath()));
		
		Bitmap b;
		// decodeResource creates a new Bitmap on every bind, including binds of recycled rows.
		if (c.getIsDir()) {
			// get a default directory icon
			b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dropbox_folder_icon);
		} else {
			// get a default item icon, e.g. song icon
			b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dropbox_track_icon);
		}


		// Handle Playback indicator for files
		if((PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone()))
				&& PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.DROPBOX_MEDIA && DropboxManager.getInstance().getCurrentContent() != null)
		{
			// Each branch sets the indicator explicitly, because a recycled row may still carry
			// the visible, animating indicator of the entry it showed before.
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
		
		holder.icon.setImageBitmap(b);
		// The toggle is hidden on every row of this list.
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
