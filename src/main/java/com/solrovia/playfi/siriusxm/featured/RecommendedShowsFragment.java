/*
 * Lists recommended shows loaded by a RecommendedChannelsLoadTask using the stored show guid and
 * AssetType.SHOW, on the same base as the recommended channels list. Each show in the first
 * recommended entry becomes a row with its title and a pluralised on-demand episode count. Tapping
 * a row broadcasts a request to open that show's contents, using the same show_id and show_name
 * keys that ShowContentsFragment reads from its arguments.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.siriusxm.aod.AbsRecommendedChannelsFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display a list of recommended shows.
 */

public class RecommendedShowsFragment extends AbsRecommendedChannelsFragment {

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView textView = (TextView) view;
        textView.setText(getString(R.string.Recommended_Shows_Not_Available));
        return view;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int endOffset) {
        // The load task takes the stored show guid as its path.
        String recommendedShowsPath = SiriusXmManager.getInstance().getStoredGuid(AssetType.SHOW);
        return new RecommendedChannelsLoadTask(recommendedShowsPath, AssetType.SHOW, getBroadcastManager(), getSecondActionName(), getFirstActionName());
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        List<ListItem2> items = new ArrayList<>();
        // Check if data is available
        if (result instanceof RecommendedDataSet && ((RecommendedDataSet) result).getRecommendedData() != null
                && ((RecommendedDataSet) result).getRecommendedData().length > 0) {
            RecommendedDataSet dataSet = (RecommendedDataSet) result;
            // Only the first recommended entry is read; missing or empty data gives an empty list.
            if (dataSet.getRecommendedData()[0] != null && dataSet.getRecommendedData()[0].getShows() != null
                    && dataSet.getRecommendedData()[0].getShows().length > 0) {
                Show[] shows = dataSet.getRecommendedData()[0].getShows();
                for (Show show : shows) {
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                    item.setTitle((CharSequence) show.getShowTitle());
                    // The episode count both selects the plural form and fills the number in, so 1
                    // gets the singular text and 12 the plural text with 12.
                    item.setLabel(getResources().getQuantityString(R.plurals.SiriusXm_On_Demand_Episodes, show.getAodEpisodeCount(), show.getAodEpisodeCount()));
                    item.setData(show);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 clickedItem) {
        // Open Show contents fragment
        if (clickedItem != null && clickedItem.getData() instanceof Show) {
            Show show = (Show) clickedItem.getData();

            Intent showsFragmentIntent = new Intent();
            showsFragmentIntent.setAction("com.solrovia.playfi.siriusxm.show_contents_fragment");
            // The show's guid becomes the show id that ShowContentsFragment uses to fetch
            // episodes.
            showsFragmentIntent.putExtra("com.solrovia.playfi.siriusxm.show_id", show.getGuid());
            showsFragmentIntent.putExtra("com.solrovia.playfi.siriusxm.show_name", show.getShowTitle());
            getBroadcastManager().sendBroadcast(showsFragmentIntent);
        }
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.siriusxm.recommended_shows_failure";
    }

    @Override
    protected String getSecondActionName() {
        // These names are passed to the load task in createBackgroundTask, the second name given
        // first.
        return "com.solrovia.playfi.siriusxm.recommended_shows_success";
    }
}
