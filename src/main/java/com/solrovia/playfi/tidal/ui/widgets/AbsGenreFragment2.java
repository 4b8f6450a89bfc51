/*
 * Base list screen for genres: a background task asks the TIDAL manager for the genres of the
 * category that a subclass picks, and broadcasts either the page or the error. The page that comes
 * back is merged into the genres field of TidalResultsViewModel through getResultCode. buildItems
 * then turns that set into art-and-text rows whose image URLs use the subclass's image type.
 * Clicking a row broadcasts the chosen Genre under the subclass's result action. The manager is
 * only taken in onAttach, so a load must not start before the fragment is attached.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.results.TidalResultsViewModel;
import com.solrovia.playfi.tidal.ui.search.SearchActionListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A common class that is used to render various views for Genres. Use the abstract method {@link #getResultAction()}
 * so that this Fragment can support multiple functionality. It's implementing classes should implement the processing
 * when the result has been selected </p>
 */
public abstract class AbsGenreFragment2 extends SearchActionListFragment {

    /**
     * Set in onAttach and read by GenreLoadTask.doInBackground to make the loadGenres request.
     */
    private TidalManager tidalSdk;

    /**
     * Retrieves the genre category passed to the TIDAL back end when loading the genres.
     * @return {@link ExploreCategory}
     */
    protected abstract ExploreCategory getGenreType();

    /**
     * Retrieves the type of data stored in the result set. This is used to determine the desired image as returned
     * by the TIDAL back end.
     * @return the image type
     */
    protected abstract ImageUrlBuilder.ImageType getImageType();

    /**
     * Returns the result action to be broadcast once a genre has been clicked on
     * @return result action of the fragment
     */
    protected abstract String getResultAction();

    /**
     * Nothing goes into the Bundle; loaded genres live in the view model instead, where
     * getSavedResult reads them back.
     */
    @Override
    protected void saveResults(Bundle outState, String key) {
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_Playlist;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Page size; createBackgroundTask receives it as the limit, so after 40 items the next request
     * uses offset 40 and limit 20.
     */
    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Resolves the theme attribute ab_main_icon to a resource id, which tints the back-arrow
        // drawable taken from ic_arrow_back_small.
        TypedValue tv = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, tv, true);
        int tintColorId = tv.resourceId;
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(),
                R.attr.ic_arrow_back_small), tintColorId);
    }

    /**
     * Reads the same view model field as getGenreResultSet, so saved and current results are
     * always the same object.
     */
    @Override
    protected Object getSavedResult() {
        return ((TidalResultsViewModel) viewModel).genres;
    }

    protected GenreResultSet getGenreResultSet() {
        return ((TidalResultsViewModel) viewModel).genres;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return TidalResultsViewModel.class;
    }

    /**
     * Writes the shared view model field; getResultCode uses this to replace the merged set after
     * each page.
     */
    protected void setGenreResultSet(GenreResultSet genreResultSet) {
        ((TidalResultsViewModel) viewModel).genres = genreResultSet;
    }

    /**
     * The number of items already loaded becomes the request offset, and the default limit becomes
     * the page size.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int currentTotalItemCount, int defaultLimit) {
        return new GenreLoadTask(currentTotalItemCount, defaultLimit);
    }


    /**
     * Precondition: the intent must carry a GenreResultSet under "ResultSet", because its genres
     * are read without a null check on the set.
     */
    @Override
    protected int getResultCode(Intent nextDataIntent) {
        GenreResultSet genreResultSet = (GenreResultSet) nextDataIntent.getSerializableExtra("ResultSet");
        // If genres are already held, a new set is built holding the old array followed by the new
        // one. For example, 20 held plus 20 received gives 40. With no earlier set, the page is
        // stored as it is.
        if (getGenreResultSet() != null) {
            // Update the current result set with the new data added only to have one result set
            GenreResultSet result = new GenreResultSet();
            result.setGenres((Genre[]) org.apache.commons.lang3.ArrayUtils.addAll(getGenreResultSet().getGenres(), genreResultSet.getGenres()));
            setGenreResultSet(result);
        } else {
            setGenreResultSet(genreResultSet);
        }
        // The count returned is the size of the newly received page, not of the merged set: 20 in
        // the example above, or 0 when the page has no genres array.
        int size = 0;
        Genre[] data = genreResultSet.getGenres();
        if (data != null) {
            size = data.length;
        }
        return size;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Albums_Found);
        return emptyView;
    }

    /**
     * Reuses the incoming intent and only changes its action to the load-failure action before
     * broadcasting it again.
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // Taken only after super.onAttach, so tidalSdk stays null until the fragment is attached.
        tidalSdk = TidalManager.getInstance();
    }

    /**
     * Each row built by buildItems stores its Genre as data, which makes the cast hold; the genre
     * goes out as an extra under the subclass's result action.
     */
    @Override
    protected void onItemClick3(AdapterView<?> l, View v, final int position, long id, ListItem2 item) {
        final Genre genre = (Genre) item.getData();

        final Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.genre_object", genre);
        intent.setAction(getResultAction());
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Precondition: result must be a GenreResultSet; anything else, null included (instanceof is
     * false for null), throws IllegalStateException.
     */
    @Override
    protected List<ListItem2> buildItems(Object result) {
        ArrayList<ListItem2> listItems = new ArrayList<>();
        if (!(result instanceof GenreResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than GenreResultSet");
        } else {
            final GenreResultSet genreResultSet = (GenreResultSet) result;
            // A set without a genres array gives an empty list instead of failing.
            if (genreResultSet.getGenres() != null) {
                for (final Genre genre : genreResultSet.getGenres()) {
                    final String name = genre.getName();
                    // The medium-size image URL is kept as the row tag, and the Genre itself as
                    // the row data for onItemClick3.
                    final String imageUrl = ImageUrlBuilder.buildImageUrl(genre.getImage(), getImageType(), ImageUrlBuilder.ImageSize.SIZE_MEDIUM);
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
                    listItem.setTitle((CharSequence) name);
                    listItem.setTag(imageUrl);
                    listItem.setData(genre);
                    listItems.add(listItem);
                }
            }
        }
        return listItems;
    }

    /**
     * Holds the page and any error as fields, so that onPostExecute can read what doInBackground
     * stored.
     */
    private class GenreLoadTask extends PriorityTask<Void, Void, TidalErrorCode> {
        private final int offset;
        private final int limit;
        private GenreResultSet result;
        private com.solrovia.playfi.sdk.tidal.Error error;

        GenreLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * Returns SUCCESS unless loadGenres throws; a TidalException is turned into its error
         * enum, and its Error object is kept for the failure broadcast.
         */
        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode ret = TidalErrorCode.SUCCESS;
            try {
                result = tidalSdk.loadGenres(getGenreType(), offset, limit);
            } catch (TidalException e) {
                ret = e.getErrorEnum();
                error = e.getError();
            }
            return ret;
        }

        /**
         * Success broadcasts the result set under the second action name; failure broadcasts the
         * Error object and the enum under the first action name.
         */
        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {
            if (errorCode == TidalErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", result);
                // NoMoreData is set to true after every successful genre load, whatever the page
                // size.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.tidal.error_code", error);
                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
