/*
 * Shows a list of strings in an Android list view, putting each one in the text1 TextView of a
 * given layout. getView inflates the layout only when no recycled view is offered, and it stores
 * the label in a ViewHolder tag so that later calls reuse it.
 */
package com.solrovia.playfi.googleplaymusic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class GooglePlayMusicListAdapter extends BaseAdapter {

    List<String> items = null;
    private Context context;
    private int layoutResId;

    static class ViewHolder {
        TextView label;
    }

    public GooglePlayMusicListAdapter(Context context, int layoutResId, List<String> musicItems) {
        this.layoutResId = layoutResId;
        this.context = context;
        items = musicItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // The position must lie inside the list range, or List.get throws.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Recycles views
        if (convertView == null) {
            // The context must be an Activity or this cast fails, and the layout must contain a
            // TextView with the id android.R.id.text1.
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        }
        // Both a recycled view and a new view carry a holder here, because every inflated view
        // gets its tag set above.
        ViewHolder holder = (ViewHolder) view.getTag();

        String musicItem = items.get(position);
        holder.label.setText(musicItem);
        return view;
    }
}
