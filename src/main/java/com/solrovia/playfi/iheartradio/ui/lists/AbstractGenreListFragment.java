/*
 * Lists the genres a subclass fetches through getGenreDataSet and turns a tapped genre into a
 * broadcast carrying its id and name. createBackgroundTask hands out a GenreLoadTask, which calls
 * getGenreDataSet on the worker thread and broadcasts the whole data set with NoMoreData set to
 * true. getResultCode reads that ResultSet extra, stores it in the shared ContentViewModel.genres
 * (which getSavedResult returns) and counts it. buildItems then makes one text row per non-null
 * Genre, each carrying a GenreEntry for onItemClick3.
 */
package com.solrovia.playfi.iheartradio.ui.lists;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.sdk.iheartradio.Genre;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class used by iHeartRadio's genre fragments to display the Genres
 * available from iHeartRadio
 */
public abstract class AbstractGenreListFragment extends ItemListFragment {
  /**
   * Assigned in onAttach from the SDK AppSession singleton, so it is null until the fragment is
   * attached.
   */
  protected com.solrovia.playfi.sdk.iheartradio.AppSession iHeartRadioManager;

  @Override
  protected Drawable getHomeAsUpIndicator() {
    // Merges the themed small back arrow and the iHeartRadio icon into a single drawable for the
    // action bar.
    return AppSession.combineImages(this.getThemedContext().getResources(), AppSession.getThemeResourceId(this.getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
  }

    /**
     * Nothing is read from the Bundle; the loaded genres live in ContentViewModel.genres, which
     * getSavedResult returns.
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String title) {

    }

  @Override
  protected void saveResults(Bundle outState, String title) {

  }

    @Override
    protected Object getSavedResult() {
        // The cast holds because getViewModelClass names ContentViewModel; the value stays null
        // until getResultCode has stored a data set.
        return ((ContentViewModel)viewModel).genres;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    @Override
  protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
    // A null row, or a row whose data is not a GenreEntry, is ignored and sends nothing.
    if (listItem != null && listItem.getData() instanceof GenreEntry) {
      final GenreEntry genreEntry = (GenreEntry) listItem.getData();
      Intent intent = new Intent();
      intent.putExtra("com.solrovia.playfi.iheartradio.extra.genre_id", genreEntry.getGenreId());
      intent.putExtra("com.solrovia.playfi.iheartradio.extra.genre_name", genreEntry.getGenreName());
      // The action comes from getContentsAction, so the genre contents screen gets both extras
      // under the keys above.
      intent.setAction(getContentsAction());
      getBroadcastManager().sendBroadcast(intent);
    }
  }

  @Override
  protected void handleBroadcast(Intent intent) {
    // Rewrites the action of the same incoming intent and sends it again, so its extras travel on
    // under load_failure.
    intent.setAction("com.solrovia.playfi.iheartradio.load_failure");
    getBroadcastManager().sendBroadcast(intent);
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);

    iHeartRadioManager = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance();
  }

  @Override
  protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
    // The offset and limit are ignored; one task loads every genre at once, which is why
    // onPostExecute sets NoMoreData to true.
    BackgroundTask<Void, Void, ?> result = new GenreLoadTask();
    return result;
  }

  private class GenreLoadTask extends PriorityTask<Void, Void, IHeartRadioError> {
    /**
     * Written on the worker thread and read in onPostExecute; it stays null if getGenreDataSet
     * throws.
     */
    private GenreDataSet genreData;

    @Override
    protected IHeartRadioError doInBackground(Void... params) {
      IHeartRadioError result = IHeartRadioError.SUCCESS;
      try {
        // The subclass call runs here, off the UI thread.
        genreData = getGenreDataSet();
      } catch (IHeartRadioException e) {
        e.printStackTrace();
      }
      return result;
    }

    @Override
    protected void onPostExecute(IHeartRadioError result) {
      if (result == IHeartRadioError.SUCCESS) {
        Intent intent = new Intent();
        intent.setAction(getSecondActionName());
        // getResultCode reads this back with getSerializableExtra under the same ResultSet key.
        intent.putExtra("ResultSet", genreData);
        intent.putExtra("NoMoreData", true);
        getBroadcastManager().sendBroadcast(intent);
      } else{
        Intent intent = new Intent();
        // On any result other than SUCCESS, the error code goes out under the first action name
        // instead of the data set.
        intent.setAction(getFirstActionName());
        intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
        getBroadcastManager().sendBroadcast(intent);
      }
    }
  }

  @Override
  protected List<ListItem2> buildItems(Object results) {
    List<ListItem2> items = new ArrayList<ListItem2>();

    // A null or foreign result gives an empty list rather than throwing on the cast.
    if (null == results || !(results instanceof GenreDataSet)) {
      return items;
    }

    GenreDataSet genreData = (GenreDataSet)results;
    Genre[] genreInfo    = genreData.getGenreInfo();


    // A null genre array yields no rows, and null entries are skipped, so {Rock, null, Jazz} gives
    // two rows.
    if (genreInfo != null) {
      for (Genre genreItem : genreInfo) {
        if (genreItem != null) {
          final String genreName = genreItem.getGenreName();
          final int genreId   = genreItem.getGenreId();
          ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
          item.setTitle((CharSequence) genreName);
          // Keeping the id and name in a GenreEntry lets onItemClick3 build its broadcast without
          // the Genre object.
          item.setData(new GenreEntry(genreId, genreName));
          items.add(item);
        }
      }
    }
    return items;
  }

  /**
   * Implemented by subclasses with the call that retrieves the genres.
   *
   * @return The genre data set received from iHeartRadio.
   */
  protected abstract GenreDataSet getGenreDataSet() throws IHeartRadioException;

  @Override
  protected int getTitleResId() {
    return R.string.Rdio_No_More_Data;
  }

  @Override
  protected boolean shouldCustomizeActionBar() {
    return true;
  }

  @Override
  protected View createEmptyView(LayoutInflater inflater) {
    // Inflated with no parent, so the base class decides where the empty view is attached.
    TextView result = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
    result.setText(R.string.Rhapsody_No_Stations_Found);
    return result;
  }

  @Override
  protected int getDefaultLimit() {
    // This page size goes to the base class; GenreLoadTask itself does not use the limit.
    return 20;
  }

  @Override
  protected int getResultCode(Intent intent) {
    // Besides counting, this stores the received set in the view model. A set of 12 genres returns
    // 12, and a missing ResultSet returns 0 and leaves the view model unchanged.
    int count = 0;

    if (intent.getSerializableExtra("ResultSet") instanceof GenreDataSet) {
      GenreDataSet resultSet = (GenreDataSet)intent.getSerializableExtra("ResultSet");
      ((ContentViewModel)viewModel).genres = resultSet;
      if (resultSet.getGenreInfo() != null) {
        count = resultSet.getGenreInfo().length;
      }
    }

    return count;
  }

  private String getContentsAction() {
    // Action for the broadcast sent when a genre row is tapped.
    return "com.solrovia.playfi.iheartradio.genre_contents_fragment";
  }

  @Override
  protected int getThemeResId() {
    return R.style.Theme_IHeartRadio;
  }

    @Override
    public String getLogTag() {
        return "IHeartRadioAbsGenreFragment";
    }

    /**
     * Row payload that holds the genre id and name for onItemClick3.
     */
    private static class GenreEntry {
    private int genreId;
    private String genreName;

    public GenreEntry(int genreId, String genreName) {
      this.genreId = genreId;
      this.genreName = genreName;
    }

    public int getGenreId() {
      return genreId;
    }

    public String getGenreName() {
      return genreName;
    }
  }
}
