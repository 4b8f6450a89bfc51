/*
 * Lists SiriusXM on-demand shows, sorted into shows whose first episode is airing now and all
 * other shows, and filtered by a saved selection. A paging background task calls the subclass's
 * fetchPage and broadcasts either the page or the error through the local broadcast manager. The
 * displayed items are built from the two show lists, which getSavedResult refills from the content
 * held in BrowseViewModel. A filter change sends the subclass's filter action.
 * ShowsRefreshReceiver, registered only between onResume and onPause, turns that action back into
 * getSavedResult and buildItems.
 */
package com.solrovia.playfi.siriusxm.aod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.TimeUtils;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.siriusxm.SiriusXmFilterPreferences;
import com.solrovia.playfi.siriusxm.viewmodel.BrowseViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class AbsAodShowFragment extends FilterPopupFragment {

    /**
     * Only collectShows fills these lists and only clearShows empties them; buildItems reads them
     * rather than the result object it is passed.
     */
    protected final List<AODShow> nowPlayingShows = new ArrayList<>();
    protected final List<AODShow> otherShows = new ArrayList<>();

    private BroadcastReceiver mDialogBroadcastReceiver;

    protected SiriusXmManager siriusXm;
    protected LocalBroadcastManager localBroadcastManager;

    /**
     * Loads one page of shows off the main thread; a thrown SiriusXMException becomes the failure
     * broadcast in AodShowsLoadTask.
     */
    protected abstract ContentDataSet fetchPage(int start, int count) throws SiriusXMException;

    @Override
    protected int getDefaultLimit() {
        return 50;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    public String getLogTag() {
        return "SiriusXmAbsShowFragment";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Returns the broadcast action used both to register the refresh receiver and to announce a
     * filter change, so the two always match.
     */
    protected abstract String showFilterPopup();

    /**
     * When true, every successful load reports NoMoreData as true, whatever size the page has.
     */
    protected abstract boolean isSinglePageOnly();

    /**
     * Nothing goes into the Bundle; getSavedResult rebuilds the show lists from the view model
     * instead.
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance; onResume registers and onPause unregisters this same
        // object.
        this.mDialogBroadcastReceiver = new ShowsRefreshReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, since onPause removes it.
        IntentFilter filter = new IntentFilter(showFilterPopup());
        // Registration comes before applyFilters so that the filter broadcast it may send reaches
        // this fragment's receiver.
        localBroadcastManager.registerReceiver(this.mDialogBroadcastReceiver, filter);
        applyFilters();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here keeps filter broadcasts from rebuilding items while the fragment is
        // not resumed.
        localBroadcastManager.unregisterReceiver(mDialogBroadcastReceiver);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Clicks on items that carry no AODShow, or an AODShow without Show details, are ignored.
        if (item != null && item.getData() instanceof AODShow) {
            AODShow data = (AODShow) item.getData();
            if (data.getShow() != null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.siriusxm.show_contents_fragment");
                intent.putExtra("com.solrovia.playfi.siriusxm.show_id", data.getShow().getGuid());
                intent.putExtra("com.solrovia.playfi.siriusxm.show_name", data.getShow().getShowTitle());

                // The show's guid and title travel as extras of this action; this method opens
                // nothing directly.
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate and onResume, so these references are set before the
        // receiver is registered or any broadcast is sent.
        siriusXm = SiriusXmManager.getInstance();
        localBroadcastManager = getBroadcastManager();
        filterPrefs = new SiriusXmFilterPreferences(context.getApplicationContext());
    }

    @Override
    protected Object getSavedResult() {
        // The cast relies on getViewModelClass returning BrowseViewModel; the lists are cleared
        // first so that repeated calls do not add each show twice.
        ContentDataSet contentsRes = ((BrowseViewModel) viewModel).content;
        clearShows();
        collectShows(contentsRes);
        return contentsRes;
    }

    @Override
    protected void applyFilters() {
        // Only a changed selection clears the adapter and triggers a rebuild; resuming again with
        // the same selection leaves the list as it is.
        if (savedFilter != filterPrefs.getFilterSelection()) {
            ((GenericListAdapter) getListAdapter()).clearItems();
            savedFilter = filterPrefs.getFilterSelection();

            Intent data = new Intent();
            data.setAction(showFilterPopup());
            localBroadcastManager.sendBroadcast(data);
        }
    }

    protected void clearShows() {
        nowPlayingShows.clear();
        otherShows.clear();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseViewModel.class;
    }

    /**
     * This method is used in case of any onLoadFailure at relevant fragment which are derived from Items List Fragment
     */
    @Override
    protected void handleBroadcast(Intent data) {
        // Reuses the caller's intent with its extras and replaces only the action.
        data.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getBroadcastManager().sendBroadcast(data);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int start, int count){
        // Each call builds a fresh task for one page; getDefaultLimit gives 50 as the default
        // count.
        return new AodShowsLoadTask(localBroadcastManager, start, count);
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        final List<ListItem2> result2 = new ArrayList<>();

        if (result instanceof ContentDataSet) {
            List<AODShow> showsToInclude = new ArrayList<>();
            // Example: NOW_PLAYING_SELECTED uses only nowPlayingShows, and any other value except
            // BOTH_SELECTED falls to otherShows. BOTH_SELECTED puts the now-playing shows first.
            if(savedFilter != SiriusXmFilterPreferences.FilterButton.BOTH_SELECTED.getValue()){
                if (savedFilter == SiriusXmFilterPreferences.FilterButton.NOW_PLAYING_SELECTED.getValue()){
                    showsToInclude.addAll(nowPlayingShows);
                } else {
                    showsToInclude.addAll(otherShows);
                }
            } else {
                showsToInclude.addAll(nowPlayingShows);
                showsToInclude.addAll(otherShows);
            }

            for (AODShow show : showsToInclude) {
                // Ensure that the show is valid and that it has aod episodes
                if (show != null && show.getShow() != null && show.getEpisodeCount() > 0) {
                    Show showInfo = show.getShow();
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                    item.setTitle(showInfo.getShowTitle());
                    // The label count comes from the Show's AOD episode count, while the check
                    // above tests the AODShow's own episode count.
                    item.setLabel(getResources().getQuantityString(R.plurals.SiriusXm_On_Demand_Episodes, showInfo.getAodEpisodeCount(), showInfo.getAodEpisodeCount()));
                    item.setData(show);
                    result2.add(item);
                }
            }
        }
        return result2;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getString(R.string.No_Content_Found));
        return emptyView;
    }

    protected void collectShows(ContentDataSet contents) {
        // Only the first entry of getContentsData is read; null data or a null first entry leaves
        // both lists unchanged.
        if (contents != null && contents.getContentsData() != null && contents.getContentsData()[0] != null && contents.getContentsData()[0].getAodShows() != null) {
            for (AODShow show : contents.getContentsData()[0].getAodShows()) {
                if (show != null) {
                    if (show.getEpisodes() != null && show.getEpisodes()[0] != null) {
                        Episode episode = show.getEpisodes()[0];
                        // A show counts as now playing when TimeUtils.isWithinWindow accepts its
                        // first episode's original air date and duration.
                        if (TimeUtils.isWithinWindow(episode.getOriginalAirDate(), episode.getDuration())) {
                            nowPlayingShows.add(show);
                        } else {
                            otherShows.add(show);
                        }
                    } else if (show.getShow() != null) {
                        otherShows.add(show);
                    }
                }
            }
        }
    }

    /**
     * Carries one page request; the fetched contents wait in a field between doInBackground and
     * onPostExecute.
     */
    private class AodShowsLoadTask extends BackgroundTask<Void, Void, SiriusXMException> {

        private final LocalBroadcastManager broadcaster;
        private final int startIndex;
        private final int pageSize;

        private ContentDataSet contents;

        public AodShowsLoadTask(LocalBroadcastManager broadcaster, int start, int count) {
            this.broadcaster = broadcaster;
            this.startIndex = start;
            this.pageSize = count;
        }

        @Override
        protected int getPriority() {
            return 3;
        }

        @Override
        protected SiriusXMException doInBackground(Void... params) {
            SiriusXMException siriusXMException;
            try {
                contents = fetchPage(startIndex, pageSize);
            } catch (SiriusXMException e) {
                return e;
            }
            // A success-status exception is returned as a marker, so onPostExecute can tell
            // success from failure by its error enum alone.
            siriusXMException = new SiriusXMException(SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS);
            return siriusXMException;
        }

        @Override
        protected void onPostExecute(SiriusXMException siriusXMException) {
            Intent next = new Intent();
            if (siriusXMException.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS) {
                next.setAction(getSecondActionName());
                next.putExtra("ResultSet", contents);

                boolean atEndOfResults = true;
                if (!isSinglePageOnly()) {
                    // Example: with pageSize 50, a page of 50 shows gives false, so another page
                    // may follow. A page of 37 shows, or any missing level, gives true.
                    atEndOfResults = contents == null || contents.getContentsData() == null || contents.getContentsData()[0] == null || contents.getContentsData()[0].getAodShows() == null || contents.getContentsData()[0].getAodShows().length != pageSize;
                }

                next.putExtra("NoMoreData", atEndOfResults);
            } else {
                // Failures use the first action name and carry the exception as an extra.
                next.setAction(getFirstActionName());
                next.putExtra("com.solrovia.playfi.siriusxm.extra.exception", siriusXMException);
            }
            broadcaster.sendBroadcast(next);
        }
    }
}
