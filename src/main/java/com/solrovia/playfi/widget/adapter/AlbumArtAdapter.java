/*
 * Shows a GenericListAdapter list in the theme's album-art layout while keeping a second list of
 * the same size, whose entries are the ones bound in getView. The size check runs at construction
 * and on every updateItems call, so index i of both lists refers to the same row. Drop-down views
 * use the base class's getView instead of the alternate list.
 */
package com.solrovia.playfi.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.ListItem2;

import java.util.List;

public class AlbumArtAdapter extends GenericListAdapter {

    private final List<ListItem2> alternateItems;

    public AlbumArtAdapter(Context context, final List<ListItem2> list, List<ListItem2> alternateItems) {
        // Supplies no-op menu and selection callbacks and a DefaultAdapterCallback, so this
        // adapter reacts to no item events.
        super(context, list, AppSession.getThemeResourceId(context, R.attr.list_album_art), new NoOpMenuCallback(), new NoOpSelectionCallback(), new DefaultAdapterCallback(), 1, false);
        this.alternateItems = alternateItems;
        validateSizes(list, alternateItems);
    }

    public AlbumArtAdapter(Context context, final List<ListItem2> list, List<ListItem2> alternateItems, ItemActionListener itemActionListener) {
        // The caller's action listener is used here, together with the default menu and selection
        // callbacks.
        super(context, list, AppSession.getThemeResourceId(context, R.attr.list_album_art), new DefaultMenuCallback(), new DefaultSelectionCallback(), itemActionListener, 1, false);
        this.alternateItems = alternateItems;
        validateSizes(list, alternateItems);
    }

    private void validateSizes(List<ListItem2> list, List<ListItem2> alternateItems) {
        if (alternateItems.size() != list.size()) throw new IllegalStateException("Both list must be of same size");
    }

    public void updateItems(final List<ListItem2> itemList, List<ListItem2> alternateItems) {
        // Validation runs before anything is replaced, so a size mismatch throws and leaves both
        // lists as they were.
        validateSizes(itemList, alternateItems);
        super.replaceItems(itemList); // Set the items
        // The field is final, so the new entries are copied into the list object given at
        // construction, which is changed in place.
        this.alternateItems.clear(); // Clear the whole list
        this.alternateItems.addAll(alternateItems);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row binds the alternate entry at the same index with no transition; for example,
        // position 2 shows alternateItems.get(2).
        return bindItemView(position, convertView, parent, alternateItems.get(position), AppSession.TransitionType.NONE);
    }
}
