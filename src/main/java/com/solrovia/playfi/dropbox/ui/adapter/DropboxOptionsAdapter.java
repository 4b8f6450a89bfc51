/*
 * Backs the Dropbox options list with a list of strings, showing each string as a title. Row 0
 * alone also shows the stored dropbox_music_directory_name as its subtitle. Preferences are read
 * on every bind, so a folder saved by ConfirmFolderListener appears the next time row 0 is drawn,
 * for instance after notifyDataSetChanged.
 */
package com.solrovia.playfi.dropbox.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.philips.playfi.R;

import java.util.List;

/**
 * A list adapter that displays the options made available for Dropbox
 *
 */
public class DropboxOptionsAdapter extends BaseAdapter {

	private Context context;
	private final List<String> items;
	private int layoutResource;
	private SharedPreferences preferences;

	public DropboxOptionsAdapter(Context context, int layoutResource, List<String> items) {
		this.layoutResource = layoutResource;
		this.context = context;
		this.items = items;
		// Cached once; each getString call on the cached object still returns the current stored
		// value, so caching it does not freeze the subtitle.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart; ListItemClickListener relies on
		// position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResource, parent, false);

			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.text1);
			// The subtitle view is looked up through a different R class than the title view; both
			// ids must resolve to views inside layoutResource, or setText below throws a
			// NullPointerException.
			holder.subtitleView = (TextView) convertView.findViewById(butterknife.R.id.text2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String t = items.get(position);
		holder.titleView.setText(t);

		// Only the first row, the default-folder option, shows the stored
		// dropbox_music_directory_name; it stays empty unless preferences exist and the negated
		// isBlank check passes.
		if(position == 0) {
			String defaultFolder = "";
			// Example: a stored "   " is blank, so the subtitle stays empty, while a stored
			// "/Music" is shown unchanged.
			if(preferences != null && !org.apache.commons.lang3.StringUtils.isBlank(preferences.getString("dropbox_music_directory_name", null))) {
				defaultFolder = preferences.getString("dropbox_music_directory_name", "");
			}
			holder.subtitleView.setText(defaultFolder);
		}else {
			// Clearing is needed because a view recycled from row 0 would otherwise keep its
			// folder subtitle.
			holder.subtitleView.setText("");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView titleView;
		TextView subtitleView;
	}
}
