/*
 * Shows the top-level list of genres to browse. Pages come from GenresLoadTask2 through the
 * RhapsodyService singleton obtained in onAttach, and the loaded genres are kept in the shared
 * RhapsodyResultSets view model rather than in the saved-state bundle. Each success broadcast is
 * merged into that stored set by getResultCode, and buildItems turns a result set into
 * art-and-text list rows. Each row holds a GenreItem, and tapping it broadcasts the browse
 * contents action with the genre id, name and genre object.
 */
package com.solrovia.playfi.rhapsody.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.results.RhapsodyResultSets;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuBaseFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenre;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenreResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A fragment to display the list of genres to browse.
 *
 */
public class BrowseGenresFragment extends SearchMenuBaseFragment {
    /**
     * Set in onAttach, so it is available before any load task runs.
     */
    private RhapsodyService rhapsodyApi;

    @Override
    protected Object getSavedResult() {
        // Results live only in the view model, since saveResults and restoreResults below do
        // nothing.
        return ((RhapsodyResultSets) viewModel).genreResults;
    }

    protected RhapsodyGenreResultSet getGenreResultSet() {
        return ((RhapsodyResultSets) viewModel).genreResults;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return RhapsodyResultSets.class;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Rhapsody_Browse);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Artists_Found);

        return emptyView;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        return new GenresLoadTask2(limit, offset);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        // The service instance is fetched after the superclass attach.
        super.onAttach(context);
        rhapsodyApi = RhapsodyService.getInstance();
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Re-sends the received intent itself under the load failure action, so its extras are
        // forwarded unchanged.
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Rows whose data is missing or is not a GenreItem are ignored.
        if (item != null && item.getData() != null) {
            Object o = item.getData();
            if (o instanceof GenreItem) {
                GenreItem genreItem = (GenreItem) o;
                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", genreItem.genreId);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", genreItem.genreName);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre", genreItem.genre);
                // Opens the genre contents screen with search enabled.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                intent.setAction(getBrowseContentsAction());
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Intents without a genre result set return 0 and leave the stored results unchanged.
        if (intent.getSerializableExtra("ResultSet") instanceof RhapsodyGenreResultSet) {
            RhapsodyGenreResultSet result = (RhapsodyGenreResultSet) intent.getSerializableExtra("ResultSet");

            if (getGenreResultSet() != null) {
                // Only the new page's offset and the joined genre arrays go into the combined set.
                // ArrayUtils.addAll copies one side when the other is null.
                RhapsodyGenreResultSet combinedResult = new RhapsodyGenreResultSet();
                combinedResult.setOffset(result.getOffset());
                combinedResult.setGenres((RhapsodyGenre[]) org.apache.commons.lang3.ArrayUtils.addAll(getGenreResultSet().getGenres(), result.getGenres()));
                setGenreResultSet(combinedResult);
            } else {
                setGenreResultSet(result);
            }

            // Returns the size of the new page only, not of the merged list. With 20 stored genres
            // and a new page of 20, the stored set grows to 40 and 20 is returned.
            return result.getGenres() != null ? result.getGenres().length : 0;
        }
        return 0;
    }

    protected void setGenreResultSet(RhapsodyGenreResultSet resultSet) {
        ((RhapsodyResultSets) viewModel).genreResults = resultSet;
    }

    @Override
    protected List<ListItem2> buildItems(Object object) {
        // Anything other than a genre result set is a caller error and throws
        // IllegalStateException.
        if (!(object instanceof RhapsodyGenreResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyGenreResultSet");
        }
        List<ListItem2> genres = new ArrayList<>();
        RhapsodyGenre[] browseGenres = ((RhapsodyGenreResultSet)object).getGenres();
        if (browseGenres != null) {
            for (RhapsodyGenre genre : browseGenres) {
                // Null entries in the genre array are skipped, so the list can have fewer rows
                // than the array has entries.
                if (genre != null) {
                    String genreName = genre.getName();
                    String genreId = genre.getId();
                    ListItem2 genreItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
                    genreItem.setTitle((CharSequence) genreName);
                    // The row tag holds the medium genre image URL, and the GenreItem data set
                    // below is what onItemClick3 reads.
                    genreItem.setTag(RhapsodyImageUrls.buildImageUrl(genreId, RhapsodyImageUrls.ImageType.TYPE_GENRE,
                                                                     RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
                    genreItem.setData(new GenreItem(genreId, genreName, genre));
                    genres.add(genreItem);
                }
            }
        }
        return genres;
    }

    @Override
    protected int getTitleResId() {
        // -1 stands for no title resource; the title comes from getActionBarTitle.
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected void saveResults(Bundle bundle, String key) {}

    @Override
    protected void restoreResults(Bundle bundle, String key) {}

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Artist;
    }

    protected String getBrowseContentsAction() {
        return "com.solrovia.playfi.rhapsody.browse_contents_fragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.genres_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.genres_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyBrowseFragment";
    }

    /**
     *
     * Genre item model object for binding with ListItem.
     */
    private static class GenreItem {
        private final String genreId;
        private final String genreName;
        private final RhapsodyGenre genre;

        GenreItem(final String genreId, final String genreName, final RhapsodyGenre genre) {
            this.genreId = genreId;
            this.genreName = genreName;
            this.genre = genre;
        }
    }

    /**
     *
     * A PriorityTask for loading genres.
     */
    private class GenresLoadTask2 extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        /**
         * Declared offset first, while the constructor takes limit first, matching the swapped
         * call in createBackgroundTask.
         */
        private final int offset;
        private final int limit;
        private RhapsodyGenreResultSet resultSet;

        GenresLoadTask2(int limit, int offset) {
            super();
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            // Stays SUCCESS unless getGenres throws, in which case the exception's error enum is
            // returned.
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = rhapsodyApi.getGenres(offset, limit);
            } catch (RhapsodyException re) {
                errorCode = re.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            // NoMoreData is false only for a page of exactly 20 genres. For example, 20 genres
            // gives false, and 9 genres or a null array gives true.
            if (result == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("NoMoreData", 20 != (resultSet.getGenres() != null ?
                        resultSet.getGenres().length : 0));
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
