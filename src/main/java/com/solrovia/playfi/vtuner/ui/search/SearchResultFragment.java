/*
 * Shows predictive results for the query being typed. fetchResults runs two vtunerManager
 * searches, stations then podcasts, and concatenates them. buildItems splits the combined list by
 * type into a stations section and a podcasts section, each with an upper-cased header, at most
 * five rows and a View All row when more exist. The query comes from the arguments in onCreate and
 * is replaced by parseFrequency as the parent's search text changes. saveResults and
 * restoreResults carry it across recreation under the same fixed key.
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
import com.solrovia.playfi.widget.TitleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Displays the list of search results for a submitted query.
 */

public class SearchResultFragment extends VtunerResultsFragment implements TitleListener {
    private String searchQuery;


    /**
     * Results are partitioned by type with their order kept, and other types are dropped.
     */
    private List<ListItem2> buildListItems2(ArrayList<Object> resultSet)
    {

        List<ListItem2> listItems = new ArrayList<>();

        ArrayList<VtunerStation> stations = new ArrayList<VtunerStation>();

        ArrayList<Podcast2> podcasts = new ArrayList<Podcast2>();

        for ( Object listRow : resultSet ) {

            if ( listRow instanceof VtunerStation ) {
                stations.add( (VtunerStation) listRow );
            } else if ( listRow instanceof Podcast2 ) {
                podcasts.add( (Podcast2) listRow );
            }

        }

        // A section, header included, appears only when it has at least one entry.
        if ( !stations.isEmpty() ) {

            //
            // Stations
            // ---------

            ListItem2 header = new ListItem2( ListItemType.LIST_ITEM_HEADER );
            header.setTitle( getString(R.string.Radio_Stations).toUpperCase( Locale.getDefault() ) );

            listItems.add( header );

            int count = 0;

            for ( VtunerStation station : stations ) {
                // count reaches 5 after five rows, so a sixth station adds View All and stops. For
                // example, 7 stations give a header, 5 rows and View All, while exactly 5 give no
                // View All row.
                if ( count > 4 ) {

                    ListItem2 item = new ListItem2( ListItemType.LIST_ITEM_TEXT );

                    item.setTitle( getString( R.string.View_All ) );
                    item.setSummary( getString( R.string.View_All ) + " " + getString( R.string.Radio_Stations ) );

                    // The row's data is a StationSearchHeader marker instead of a station, which
                    // tells this row apart from station rows.
                    item.setData( new StationSearchHeader() );

                    listItems.add( item );
                    break;
                }

                ListItem2 item = new ListItem2( ListItemType.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON );

                if ( station.getNamePrefix() != null && !org.apache.commons.lang3.StringUtils.isEmpty( station.getNamePrefix() ) ) {
                    item.setTitle(String.format(getString(R.string.Station_Name), station.getNamePrefix(), station.getName()));
                } else {
                    item.setTitle(station.getName());
                }

                item.setLabel(station.getLabel());

                item.setDescription(station.getDescription());

                item.setData(station);

                listItems.add(item);
                count++;
            }
        }

        if ( !podcasts.isEmpty() ) {

            //
            // Podcast
            // --------
            ListItem2 header = new ListItem2( ListItemType.LIST_ITEM_HEADER );
            header.setTitle( getString(R.string.Podcasts).toUpperCase( Locale.getDefault() ) );

            listItems.add( header );

            int count = 0;

            for ( Podcast2 podcast : podcasts ) {
                // Same cap as stations: five podcast rows, then a View All row carrying a
                // PodcastSearchHeader marker if a sixth exists.
                if ( count > 4 ) {

                    ListItem2 item = new ListItem2( ListItemType.LIST_ITEM_TEXT );

                    item.setTitle( getString( R.string.View_All ) );
                    item.setSummary( getString( R.string.View_All ) + " " + getString( R.string.Podcasts ) );

                    item.setData( new PodcastSearchHeader() );

                    listItems.add( item );
                    break;
                }

                ListItem2 item = new ListItem2( ListItemType.LIST_ITEM_TEXT );
                item.setTitle( podcast.getTitle() );

                item.setData( podcast );

                listItems.add( item );
                count++;
            }
        }

        return listItems;

    }

    /**
     * Restarts the search with a new query. query must be non-null. The length check runs on the
     * trimmed query, so a whitespace-only query is rejected.
     */
    protected boolean parseFrequency(String query) {

        // When the fragment is not added, nothing changes and false is returned, even for a
        // non-blank query.
        if (query.trim().length() > 0
                && isAdded()) {

            // Order matters here: running tasks are cancelled, then the trimmed query is stored
            // and the results cleared, and only then is the list reloaded.
            cancelBackgroundTasks();

            searchQuery = query.trim();

            setResultSet( (SerializableList) null );

            reloadListView();

            return true;
        }

        return false;
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        // The query comes from a fixed key, while the key parameter is passed on only to the
        // superclass.
        searchQuery = savedInstanceState.getString("com.solrovia.playfi.vtuner.extras.search_query");

        super.restoreResults( savedInstanceState, key );
    }

    @Override
    public List<ListItem2> buildItems(Object dataSet) {
        List<ListItem2> listItems = new ArrayList<>();

        if (dataSet instanceof SerializableList) {
            List<Object> resultSet = (List<Object>) ((SerializableList) dataSet).getItems();

            // The raw cast assumes getItems returns an ArrayList at runtime, and another List type
            // would throw ClassCastException.
            listItems = buildListItems2((ArrayList)resultSet);
        } else {
            // Any input other than a SerializableList, null included, throws here.
            throw new IllegalStateException("getListDataSet invoked with a type other than VtunerCommonResultSet");
        }

        return listItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            searchQuery = args.getString("com.solrovia.playfi.vtuner.extras.search_query");
        }
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.No_Search_Results);
    }

    @Override
    protected ArrayList<Object> fetchResults() throws VtunerException {
        // Stations precede podcasts in the combined list, and a VtunerException from the first
        // search skips the second.
        ArrayList<Object> resultSet = new ArrayList<>();

        //Fetch result for station
        resultSet.addAll(vtunerManager.search(searchQuery, false));

        //Fetch result for podcast
        resultSet.addAll(vtunerManager.search(searchQuery, true));

        return resultSet;
    }


    @Override
    public String getSearchQuery(){
        // After parseFrequency this is the trimmed query, and otherwise it is the argument value
        // as given.
        return searchQuery;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Empty_String);
    }


    @Override
    protected void saveResults(Bundle outState, String key) {
        // This is the same key that onCreate and restoreResults read.
        outState.putString( "com.solrovia.playfi.vtuner.extras.search_query", searchQuery );
        super.saveResults( outState, key );
    }

    /**
     * Title changes are ignored by this fragment.
     */
    @Override
    public void onTitleChanged(String title) {
    }


    @Override
    protected int getSearchMenuResId() {
        return -1;
    }



    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.vtuner.search_result_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.vtuner.search_result_load_success";
    }

    @Override
    public String getLogTag() {
        return "SearchResultFragment";
    }

}
