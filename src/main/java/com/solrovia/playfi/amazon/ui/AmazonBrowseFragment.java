package com.solrovia.playfi.amazon.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.philips.playfi.R;

/**
 * This class is Amazon's version of the BrowseFragment. It browses the node path that was passed in its
 * arguments.
 */
public class AmazonBrowseFragment extends com.solrovia.playfi.amazon.ui.browse.AmazonBrowseFragment {

    private String mBrowseNodePath;
    private String mDescItemTitle;
    private String mActionBarTitle;
    private String mArtistName;
    private String mAlbumImageUrl;
    private AmazonPlaybackManager.ContainerType mBrowseType;

    /**
     * Each call grows mBrowseNodePath, and only the first '?' is used. Example: path
     * "/browse?lang=en" with token "/p2" gives "/browse/p2?lang=en".
     */
    @Override
    protected void onNextPageToken(String nextPageToken) {
        // Build the data set with the proper nextPageToken
        // Sometimes, the destination node already has some parameters in the URL.
        // If the token has no '?' of its own, it must go before the node's parameters.
        if (mBrowseNodePath != null) {
            // If nextPageToken has no ? and the base url has ? inside it.
            if (!nextPageToken.contains("?") && mBrowseNodePath.contains("?")) {
                // We insert the nextPageToken before the ?.
                StringBuilder stringBuilder = new StringBuilder(mBrowseNodePath);
                // Get the '?'s index.
                int index = mBrowseNodePath.indexOf("?");
                // Insert the new string at the specific index.
                stringBuilder.insert(index, nextPageToken);
                // Then store it as string.
                mBrowseNodePath = stringBuilder.toString();
            } else {
                // Also reached when the token has its own '?'. It is appended unchanged.
                mBrowseNodePath = mBrowseNodePath.concat(nextPageToken);
            }
        } else {
            // With no path yet, the token becomes the whole path.
            mBrowseNodePath = nextPageToken;
        }
    }

    @Override
    protected void onPageTitle(String pageTitle) {
        mDescItemTitle = pageTitle;
    }

    @Override
    protected String getHeaderArtUrl() {
        return mAlbumImageUrl;
    }

    @Override
    protected String getHeaderLine2() {
        return mArtistName;
    }

    /**
     * The saved path includes page tokens already added, so restoring keeps the paginated path.
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String extraTag) {
        mBrowseNodePath = savedInstanceState.getString("com.solrovia.playfi.amazon.extra.browse_node_path");
        super.restoreResults(savedInstanceState, extraTag);
    }

    @Override
    protected void saveResults(Bundle outState, String extraTag) {
        // Stores the current path with any appended page tokens, not the path from the arguments.
        outState.putString("com.solrovia.playfi.amazon.extra.browse_node_path", mBrowseNodePath);
        super.saveResults(outState, extraTag);
    }

    /**
     * A path already set here is kept. Every other field is always reread from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);//allows search action bar button

        // If the fragment was created to represent a specific node path...
        // Extract the bundle for the intent
        if (getArguments() != null) {
            Bundle intentData = getArguments();

            // If the node path hasn't already been restored...
            if (TextUtils.isEmpty(mBrowseNodePath)) {
                // Grab the node path from the parameters that were passed in
                mBrowseNodePath = intentData.getString("com.solrovia.playfi.amazon.extra.browse_node_path");
            }

            // Retrieve the list title from the fragment arguments.
            mDescItemTitle = intentData.getString("com.solrovia.playfi.amazon.extra.desc_item_title");

            // Retrieve the header art url from the fragment arguments.
            mAlbumImageUrl = intentData.getString("com.solrovia.playfi.amazon.extra.album_image_url");

            // Retrieve the action bar title from the fragment arguments.
            mActionBarTitle = intentData.getString("com.solrovia.playfi.amazon.action_bar_title");

            // Retrieve the artist name from the fragment arguments.
            mArtistName = intentData.getString("com.solrovia.playfi.amazon.extra.artist_name");

            // Retrieve the Amazon container kind from the fragment arguments.
            mBrowseType = (AmazonPlaybackManager.ContainerType) intentData.getSerializable("com.solrovia.playfi.amazon.extra.browse_type");
        }
    }

    /**
     * Returns -1 instead of a menu resource whenever an action bar title is set.
     */
    @Override
    protected int getSearchMenuResId() {
        // Use the generic search menu unless an action bar title was given.
        return TextUtils.isEmpty(mActionBarTitle) ? R.menu.generic_search_menu : -1;
    }

    @Override
    protected String getBrowseString() {
        // Never null: an unset path is reported as an empty string.
        return mBrowseNodePath == null ? "" : mBrowseNodePath;
    }

    @Override
    protected AmazonPlaybackManager.ContainerType getBrowseType() {
        return mBrowseType;
    }

    @Override
    protected String getBrowseSubString() {
        return mDescItemTitle;
    }

    @Override
    protected void clearBrowseSet() {
        // Resets the path to the argument value before the superclass clears its set. This drops
        // the page tokens added by onNextPageToken.
        if (getArguments() != null) {
            // Grab the node path from the parameters that were passed in
            mBrowseNodePath = getArguments().getString("com.solrovia.playfi.amazon.extra.browse_node_path");
        }

        super.clearBrowseSet();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        if (TextUtils.isEmpty(mActionBarTitle)) {
            return super.getActionBarTitle();
        } else {
            return mActionBarTitle;
        }
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.amazon.item.browse_node_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.amazon.item.browse_node_success";
    }

    @Override
    public String getLogTag() {
        return "";
    }

    @Override
    protected int getAlbumArtResId() {
        return R.drawable.generic_bg_header;
    }
}
