/*
 * Lists every browse result for one query, stations and podcasts mixed in the order returned.
 * onCreate reads the query and a podcast flag from the fragment arguments. fetchResults passes
 * both to vtunerManager.browse, and buildItems turns the resulting SerializableList into rows. The
 * query also serves as the action bar title.
 */
package com.solrovia.playfi.vtuner.ui.search;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.vtuner.Podcast2;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.vtuner.SerializableList;
import com.solrovia.playfi.vtuner.ui.list.VtunerResultsFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the list of search results for a submitted query.
 */

public class FullSearchResultFragment extends VtunerResultsFragment {
    private String searchQuery;

    private boolean isPodcast;

    @Override
    public List<ListItem2> buildItems(Object dataSet) {
        List<ListItem2> listItems = new ArrayList<>();

        // dataSet must be a SerializableList, and anything else, null included, falls to the
        // IllegalStateException below.
        if (dataSet instanceof SerializableList) {
            SerializableList resultSet = (SerializableList) dataSet;

            //
            // Top Search Results
            // -------------------
            for (Object listRow : resultSet.getItems()) {

                // Rows that are neither a VtunerStation nor a Podcast2 produce no list item and
                // are silently dropped.
                if (listRow instanceof VtunerStation) {
                    VtunerStation station = (VtunerStation) listRow;

                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON);

                    // A non-empty prefix is joined with the name through the Station_Name format
                    // string, for example prefix and name filling its two placeholders. A null or
                    // empty prefix shows the bare name.
                    if (station.getNamePrefix() != null && !org.apache.commons.lang3.StringUtils.isEmpty(station.getNamePrefix())) {
                        item.setTitle(String.format(getString(R.string.Station_Name), station.getNamePrefix(), station.getName()));
                    } else {
                        item.setTitle(station.getName());
                    }

                    item.setLabel(station.getLabel());

                    item.setDescription(station.getDescription());

                    // The station object itself travels with the row as its data, next to the
                    // formatted title.
                    item.setData(station);

                    listItems.add(item);

                } else if (listRow instanceof Podcast2) {
                    Podcast2 podcast = (Podcast2) listRow;

                    // Podcasts get a plain text row with only a title, unlike the station rows,
                    // which carry label and description.
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    item.setTitle(podcast.getTitle());

                    item.setData(podcast);

                    listItems.add(item);
                }
            }
        } else {
            throw new IllegalStateException("getListDataSet invoked with a type other than VtunerCommonResultSet");
        }

        return listItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // With no arguments, searchQuery stays null and isPodcast stays false, and both are passed
        // unchanged to browse.
        if (args != null) {
            searchQuery = args.getString("com.solrovia.playfi.vtuner.extras.search_query");
            isPodcast = args.getBoolean("com.solrovia.playfi.vtuner.extras.is_podcast");
        }
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.No_Search_Results_Found);
    }

    @Override
    protected ArrayList<Object> fetchResults() throws VtunerException {
        // The raw cast passes the browse result through unchecked as a list of Object. Both inputs
        // come from the arguments read in onCreate.
        return (ArrayList) vtunerManager.browse(searchQuery, isPodcast);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // This is the raw query from the arguments, so it is null when none were supplied.
        return searchQuery;
    }

    @Override
    protected int getSearchMenuResId() {
        return -1;
    }



    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.vtuner.full_search_result_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.vtuner.full_search_result_load_success";
    }

    @Override
    public String getLogTag() {
        return "FullSearchResultFragment";
    }
}
