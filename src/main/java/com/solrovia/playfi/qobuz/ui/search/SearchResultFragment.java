/*
 * Shows multi-section search results for one query. The query is taken from the fragment
 * arguments, kept across state saves under "SearchQuery", attached to the base class's
 * ListParameter as the task parameter, and quoted in the action bar title. loadSections runs the
 * actual search through QobuzService. It reads the query either from a Bundle parameter or from
 * the parameter's string form.
 */
package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qobuz.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.qobuz.ui.widgets.ListParameter;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * This class extends {@link AbsMultiSectionFragment}. It displays the search results for a query.
 */
public class SearchResultFragment extends AbsMultiSectionFragment {

    private String searchQuery;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getEmptyTextResId(){ return R.string.No_Results_Found_For_Your_Search; }

    @Override
    protected boolean isShowingMyPlaylists() {
        return true;
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        // The query is restored before the base class restores its results, and saveResults writes
        // the query before the base class does the same.
        searchQuery = savedInstanceState.getString("SearchQuery");
        super.restoreResults(savedInstanceState, key);
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        outState.putString("SearchQuery", searchQuery);
        super.saveResults(outState, key);
    };

    /**{@inheritDoc}*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(getLogTag(), "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if(args != null){
            searchQuery = args.getString("com.solrovia.playfi.qobuz.extra.search_query");
        }
    }

    @Override
    protected Object getTaskParams(){
        // The cast expects the base class to supply a ListParameter. The query is set on it so the
        // loading task searches for this fragment's query.
        ListParameter layoutType = (ListParameter)super.getTaskParams();
        layoutType.setParameter(searchQuery);
        return layoutType;
    }

    @Override
    public String getSearchQuery(){return this.searchQuery;};

    @Override
    protected CharSequence getActionBarTitle() {
        // For a query of abba the title shows "abba" with the quotes included.
        return "\"" + searchQuery + "\"";
    }

    @Override
    public MultiSectionDataSet loadSections(QobuzService session, int offset, int limit, Object parameter) throws QobuzException {
        MultiSectionDataSet dataSet = new MultiSectionDataSet();
        // A Bundle parameter supplies the query under the search_query key. Any other value is
        // turned into text with String.valueOf, so a null parameter becomes the text "null".
        if(parameter instanceof Bundle) {
            dataSet.setSearchDataSet(session.getSearchDataSet(((Bundle)parameter).getString("com.solrovia.playfi.qobuz.extra.search_query"),
                    offset, limit));
        } else {
            dataSet.setSearchDataSet(session.getSearchDataSet(String.valueOf(parameter), offset, limit));
        }

        return dataSet;
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.search_result_fail";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.search_result_success";
    }

    @Override
    public String getLogTag() {
        return "QobuzSearchResultFragment";
    }
}
