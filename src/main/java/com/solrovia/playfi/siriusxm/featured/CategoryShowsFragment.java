/*
 * Loads on-demand shows for one category and feeds them into the inherited paged show list.
 * fetchPage picks one of three queries from flags read in onCreate: a genre query with the key in
 * fetchContent's fourth argument, a plain category query with the key in the third, or, for
 * channels, one recommendations call wrapped into a one-element ContentDataSet, which is why
 * isSinglePageOnly reports the channel case. getResultCode handles each loaded ContentDataSet by
 * clearing and collecting shows and by appending them to the BrowseViewModel's cached content, so
 * earlier pages are kept.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.ContentData;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.siriusxm.aod.AbsAodShowFragment;
import com.solrovia.playfi.siriusxm.viewmodel.BrowseViewModel;

import org.apache.commons.lang3.ArrayUtils;

import java.io.Serializable;

/**
 * Fragment implementation for displaying shows under a category, as specified by the category name and category key
 * received in the bundle.
 */
public class CategoryShowsFragment extends AbsAodShowFragment {
    //members
    private String categoryName;
    private String categoryKey;
    /**
     * The flags come only from the arguments in onCreate and are not saved with the instance
     * state; if both are set, the genre branch in fetchPage wins.
     */
    private boolean isGenre;
    private boolean isChannel;

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        super.restoreResults(savedInstanceState, key);
        // These keys must match the ones written in saveResults and read from the arguments in
        // onCreate.
        categoryName = savedInstanceState.getString("com.solrovia.playfi.siriusxm.category_name");
        categoryKey = savedInstanceState.getString("com.solrovia.playfi.siriusxm.category_key");
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        super.saveResults(outState, key);
        outState.putString("com.solrovia.playfi.siriusxm.category_name", categoryName);
        outState.putString("com.solrovia.playfi.siriusxm.category_key", categoryKey);
    }

    @Override
    protected ContentDataSet fetchPage(final int offset, final int count) throws SiriusXMException {
        if(isGenre) {
            // offset and count are passed through; the other filters are empty strings.
            return siriusXm.fetchContent(offset, count, "", categoryKey, "", true);
        } else if(isChannel) {
            // The channel branch ignores offset and count and returns the whole recommendation at
            // once.
            RecommendedDataSet recommendedDataSet =  siriusXm.fetchRecommendations(categoryKey, AssetType.CHANNEL);
            ContentDataSet dataSet = new ContentDataSet();
            // A single-element array keeps the shape that getResultCode expects when it reads
            // getContentsData()[0].
            ContentData contentData[] = {recommendedDataSet.getContentData()};
            dataSet.setContentsData(contentData);
            return dataSet;
        } else {
            return siriusXm.fetchContent(offset, count, categoryKey, "", "", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null) {
            // The starting offset of 1 is set only on first creation; when the fragment is
            // recreated from saved state, whatever value the superclass holds is kept.
            offset = 1;
        }

        Bundle bundle = getArguments();
        if(bundle != null) {
            categoryName = bundle.getString("com.solrovia.playfi.siriusxm.category_name");
            categoryKey = bundle.getString("com.solrovia.playfi.siriusxm.category_key");
            // getBoolean returns false when the key is absent, so a bundle without either flag
            // gives a plain category query.
            isGenre = bundle.getBoolean("com.solrovia.playfi.siriusxm.is_genre");
            isChannel = bundle.getBoolean("com.solrovia.playfi.siriusxm.is_channel");
        }
    }

    @Override
    protected boolean isSinglePageOnly() {
        return isChannel;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return categoryName;
    }

    @Override
    protected int getResultCode(Intent intent) {
        Serializable serializableExtra = intent.getSerializableExtra("ResultSet");
        // Payloads other than a ContentDataSet change nothing, though the method still returns 1.
        if(serializableExtra instanceof ContentDataSet) {
            ContentDataSet contents = (ContentDataSet) intent.getSerializableExtra("ResultSet");
            clearShows();
            collectShows(contents);
            BrowseViewModel browseViewModel = (BrowseViewModel) viewModel;
            if(browseViewModel.content != null) {
                // Append the new shows to the ones already loaded
                AODShow[] shows = (AODShow[]) ArrayUtils.addAll(browseViewModel.content.getContentsData()[0].getAodShows(), contents.getContentsData()[0].getAodShows());
                // Only element [0] of each set is merged, so, for example, 10 cached shows plus 5
                // new ones become one ContentData with 15 shows, old ones first. Any further
                // ContentData entries are dropped. ArrayUtils.addAll returns a copy of the other
                // array when one side is null.
                ContentData data0 = new ContentData();
                data0.setAodShows(shows);
                ContentData contentsAppend[] = {data0};
                browseViewModel.content.setContentsData(contentsAppend);
            } else {
                // The first page received becomes the cached content as is.
                browseViewModel.content = contents;
            }
        }
        return 1;
    }

    @Override
    protected String showFilterPopup() {
        return "com.solrovia.playfi.siriusxm.category_shows_clear_and_reset_list";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.siriusxm.category_shows_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.siriusxm.category_shows_success";
    }
}
