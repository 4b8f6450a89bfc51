/*
 * Shows Deezer radio genres as a list: a fixed favorites entry first, then a genres header and one
 * entry per category. RadioChannelsLoadTask fetches every category through DeezerFacade and
 * broadcasts the outcome. On success the list travels under "ResultSet", which getResultCode
 * stores in radioCategories; buildItems then turns it into items. The same field is written to and
 * read back from the saved Bundle. Taps send launch broadcasts instead of opening screens
 * directly.
 */
package com.solrovia.playfi.deezer.ui.favorites2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.RadioCategory;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RadioChannelsFragment extends ItemListFragment {

    /**
     * Holds the last category list from a successful load or from restored state. It stays null
     * until one of those happens.
     */
    private ArrayList<RadioCategory> radioCategories;

    @Override
    protected List<ListItem2> buildItems(Object resultSetFromTask) {
        ArrayList<ListItem2> listItems = new ArrayList<>();
        // A null result or a detached fragment yields an empty list, because the strings and
        // drawables below need a context.
        if (resultSetFromTask == null || getContext() == null) {
            return listItems;
        }
        ArrayList<RadioCategory> radioCategories = (ArrayList<RadioCategory>) resultSetFromTask;
        final int resultSize = radioCategories.size();

        // The favorites entry is added first, so it always sits at position 0, which onItemClick3
        // relies on.
        ListItem2 favoritesItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        favoritesItem.setTitle(getString(R.string.My_Favorite_Radio));
        favoritesItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.deezer_favorite_radio_small));
        listItems.add(favoritesItem);

        // With zero categories only the favorites entry is shown, and no genres header is added.
        if (resultSize > 0) {
            ListItem2 genresHeader = new ListItem2(ListItemType.LIST_ITEM_HEADER);
            genresHeader.setTitle(getString(R.string.Genres).toUpperCase(Locale.getDefault()));
            listItems.add(genresHeader);

            for (RadioCategory radioCat : radioCategories) {
                // Null categories are skipped, so the number of genre rows can be smaller than
                // resultSize.
                if (radioCat != null) {
                    String genreName = radioCat.getRadioCategoryTitle();
                    // The radio count serves as both the plural selector and the format argument;
                    // for example, 3 radios pick the plural form for 3 and fill it with 3.
                    String channelCount = getResources().getQuantityString(R.plurals.Radio_Channel_Numbers, radioCat.getListOfRadios().size(), radioCat.getListOfRadios().size());
                    // The first radio's thumbnail, if any, stands for the whole genre and is kept
                    // as the item's tag.
                    String image = radioCat.getListOfRadios().isEmpty() ? null : radioCat.getListOfRadios().get(0).getThumbnailUrl();
                    ListItem2 genreItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
                    genreItem.setTitle(genreName);
                    genreItem.setLabel(channelCount);
                    genreItem.setTag(image);
                    // The whole category is kept as item data so that a click can forward it in
                    // the launch intent.
                    genreItem.setData(radioCat);
                    listItems.add(genreItem);
                }
            }
        }
        return listItems;
    }

    @Override
    protected Object getSavedResult() {
        return radioCategories;
    }

    @Override
    protected int getDefaultLimit() {
        return 0;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Radio_Channels);
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int position, long id, ListItem2 item) {
        // Position 0 is the favorites entry. At any other position, only items whose data is a
        // RadioCategory launch anything, so tapping the header does nothing.
        if (position == 0) {//Favorites item
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.deezer.launch_favorite_channels");
            getBroadcastManager().sendBroadcast(intent);
        } else {//Other item
            if (item != null && item.getData() != null && item.getData() instanceof RadioCategory) {
                RadioCategory category = (RadioCategory) item.getData();
                Intent intent = new Intent();
                // The category is sent under the same extra key that RadioContentsFragment reads
                // from its arguments.
                intent.putExtra("com.solrovia.playfi.deezer.extra.radio_object", category);
                intent.setAction("com.solrovia.playfi.deezer.launch_radio_channels");
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // Offset and limit are ignored: the task loads every category in one call.
        return new RadioChannelsLoadTask();
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Any intent passed here only produces a short load-failure toast; its contents are not
        // read.
        Context themedContext = getThemedContext();
        Toast.makeText(themedContext, getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void saveResults(Bundle args, String bundleName) {
        // The list is saved as it is, so it is null if no load has finished. restoreResults reads
        // it back under the same bundle name.
        args.putSerializable(bundleName, radioCategories);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyContainer = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyText = (TextView) emptyContainer;
        emptyText.setText(R.string.No_Content_Message);
        return emptyContainer;
    }

    @Override
    protected void restoreResults(Bundle args, String bundleName) {
        radioCategories = (ArrayList<RadioCategory>) args.getSerializable(bundleName);
    }

    @Override
    protected int getResultCode(Intent intent) {
        // A missing extra returns 0 and leaves the stored list unchanged. Otherwise the list
        // replaces the stored one, and its size is the result.
        ArrayList<RadioCategory> radioCategories = (ArrayList<RadioCategory>) intent.getSerializableExtra("ResultSet");
        if (radioCategories != null) {
            this.radioCategories = radioCategories;
            return radioCategories.size();
        }
        return 0;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.ui.radio_channels_load_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.ui.radio_channels_load_success";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    public String getLogTag() {
        return "DeezerRadioChannelFragment";
    }

    /**
     * doInBackground fetches the categories into this task's own field, and onPostExecute
     * broadcasts either the success action with that list or the failure action with the error.
     */
    private class RadioChannelsLoadTask extends PriorityTask<Void, Void, DeezerError> {

        private ArrayList<RadioCategory> radioCategories;

        @Override
        protected DeezerError doInBackground(Void... voids) {
            // Starts as success and is replaced by the exception's error enum on failure, so
            // onPostExecute chooses the action by comparing against success.
            DeezerError deezerResult = DeezerError.PLAYFI_DEEZER_SUCCESS;
            try {
                //Load radio categories
                this.radioCategories = (ArrayList<RadioCategory>) DeezerFacade.getInstance().getRadioCategories();
            } catch (DeezerException e) {
                e.printStackTrace();
                deezerResult = e.getErrorEnum();
            }
            return deezerResult;
        }

        @Override
        protected void onPostExecute(DeezerError deezerResult) {
            if (deezerResult == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                //Send success result.
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", radioCategories);
                // All categories come from a single call, so the result is marked as having no
                // more data.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                //Send failed result.
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                // The failure broadcast carries only the error enum, with no result set.
                intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", deezerResult);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

}
