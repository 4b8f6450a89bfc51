/*
 * Shows ListItem rows in a RecyclerView, using the diff callback given to ListAdapter to update
 * the list. Each item's ItemLayoutType is used as its view type. onCreateViewHolder turns that
 * type back into a layout and an ItemViewHolder, which finds the title and subtitle views.
 * onBindViewHolder checks the item against the holder, sets the text, and attaches a
 * ViewHolderClickListener that calls the listener when the row is tapped.
 */
package com.solrovia.playfi.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.ItemLayoutType;
import com.solrovia.playfi.widget.ListItem;

import org.apache.commons.lang3.StringUtils;

public class PlayFiRecyclerAdapter extends ListAdapter<ListItem, PlayFiRecyclerAdapter.ItemViewHolder> {

	public interface ItemClickListener
	{
		void onItemClick(View rowView, int position, ListItem item);

	}
	
	final ItemClickListener listener;
    private final LayoutInflater inflater;
	/**
	 * Cached once so a view type int N maps back to the N-th enum constant without calling
	 * values() on every holder creation.
	 */
	private static final ItemLayoutType[] layoutTypes = ItemLayoutType.values();
	
	public PlayFiRecyclerAdapter(Context context, DiffUtil.ItemCallback<ListItem> callback, ItemClickListener listener)
	{
        super(callback);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// BEGIN ADAPTER OVERRIDES
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public int getItemViewType(int position)
	{
		ListItem item = getItem(position);
		ItemLayoutType layoutType = item.getType();
		// The view type is the enum ordinal, so RecyclerView only reuses holders between rows that
		// share a layout type.
		return layoutType.ordinal();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
		ItemViewHolder viewHolder;

		// Obtain the view for the given viewType
        View view;
        // viewType always comes from getItemViewType, so it is a valid ordinal into this array.
        ItemLayoutType layoutType = layoutTypes[viewType];
        
        switch(layoutType)
        {
            case LIST_ITEM_TEXT:
            {
            	view = inflater.inflate(R.layout.recycler_list_item_text, parent, false);
            	viewHolder = new ItemViewHolder(view, layoutType);
            	break;
            }
            
            case LIST_ITEM_TEXT_SUBTEXT:
            {
            	view = inflater.inflate(R.layout.recycler_list_item_text_subtext, parent, false);
            	viewHolder = new ItemViewHolder(view, layoutType);
            	break;
            }

            // Only the two text layouts are supported; any other layout type fails here, before a
            // row is shown.
            default:
            {
            	throw new UnsupportedOperationException("Layout [" + layoutType + "] isn't supported");
            }
        }

		return viewHolder;
		
	}

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Fetch our item
        ListItem item = getItem(position);

        // Runs before binding, so a mismatch between item content and layout throws instead of
        // silently losing text.
        validateItem(item, holder);

        // listener is final, so either every bound row gets a click handler or none does.
        if(listener != null)
        {
            // Set a click listener on the row view
            holder.root.setOnClickListener(new ViewHolderClickListener(this, holder));
        }

        // Set item title
        if(holder.titleView != null)
        {
            holder.titleView.setText(item.getTitle());
        }

        // Set item sub-title
        if(holder.subtitleView != null)
        {
            CharSequence text = item.getSubtitle();
            final int visibility;

            // Null, empty or whitespace-only subtitles count as blank, so the subtitle is hidden
            // and no text is set.
            if(StringUtils.isNotBlank(text))
            {
                visibility = View.VISIBLE;
                holder.subtitleView.setText(text);
            } else
            {
                visibility = View.GONE;
            }

            // The computed visibility is applied only to expanded items; otherwise the view keeps
            // the visibility it already had.
            if(item.isExpanded())
            {
                holder.subtitleView.setVisibility(visibility);
            }

            if(item.isIndicatorVisible())
            {
                holder.subtitleView.setTextColor(item.getIndicatorRes());
            }
        }
    }

    private void validateItem(ListItem item, ItemViewHolder viewHolder)
    {
        // Only non-null text is checked: an item with a subtitle bound to a LIST_ITEM_TEXT holder
        // (subtitleView null) throws, while a null subtitle passes.
        if(item.getTitle() != null && viewHolder.titleView == null)
        {
            throw new IllegalStateException("TitleText provided without mTitleTextView, check for correct usage of RecyclerAdapterLayoutTypeEnum");
        }

        if(item.getSubtitle() != null && viewHolder.subtitleView == null)
        {
            throw new IllegalStateException("Subtext provided without mSubTitleTextView1, check for correct usage of RecyclerAdapterLayoutTypeEnum");
        }
    }

    /**
     * Holds the views that onBindViewHolder fills; the layout type it was built for decides which
     * views exist.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        final View root;
        final TextView titleView;
        final TextView subtitleView;
        final ItemLayoutType layoutType;

        public ItemViewHolder(View itemView, ItemLayoutType layoutType)
        {
            super(itemView);
            this.root = itemView;
            this.layoutType = layoutType;

            // The cases mirror onCreateViewHolder; LIST_ITEM_TEXT leaves subtitleView null, which
            // binding skips and validateItem rejects.
            switch(layoutType)
            {
                case LIST_ITEM_TEXT:
                {
                    titleView = (TextView) itemView.findViewById(R.id.text1);
                    subtitleView = null;
                    break;
                }

                case LIST_ITEM_TEXT_SUBTEXT:
                {
                    titleView = (TextView) itemView.findViewById(R.id.text1);
                    subtitleView = (TextView) itemView.findViewById(butterknife.R.id.text2);
                    break;
                }

                default:
                {
                    throw new UnsupportedOperationException("Layout [" + layoutType + "] isn't supported");
                }
            }
        }
    }
}
