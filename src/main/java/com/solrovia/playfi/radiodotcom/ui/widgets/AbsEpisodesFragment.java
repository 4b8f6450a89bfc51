/*
 * Lists radio.com podcast episodes in pages of 20, plays the tapped episode and opens episode
 * details from the row menu. Loading follows a task pattern in which the background task does not
 * query the client itself. Instead it calls fetchEpisodes on the parameter holder's item listener,
 * which onAttach sets to this fragment as an EpisodeLoader. Pages are appended to the episode data
 * set in the shared SelectionViewModel, and onResultSet advances the page offset and sets
 * noMoreData once a page has fewer than 20 entries. A tap compares the episode with what the
 * current zone is playing to choose between opening now playing and starting playback.
 */
package com.solrovia.playfi.radiodotcom.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.radiodotcom.task.NowPlayingTask;
import com.solrovia.playfi.radiodotcom.ui.d.EpisodeLoader;
import com.solrovia.playfi.radiodotcom.ui.f.SelectionViewModel;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorCode;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;
import com.solrovia.playfi.widget.TaskBindingFragment;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ItemMenuListener for the row context menu; only onItemContextClicked acts, and the
 * popup menu callbacks do nothing beyond returning true from onMenuItemSelected.
 */
public abstract class AbsEpisodesFragment extends TaskBindingFragment
        implements AsyncTaskExecutorService.TaskCallback, EpisodeLoader, GenericListAdapter.ItemMenuListener {

    /**
     * Holds the same AppSession instance as settings; it supplies the current zone for the
     * playback checks.
     */
    private AppSession sessionManager;
    /**
     * Captured in onAttach and used only for the episode details broadcast.
     */
    private LocalBroadcastManager navigator;

    protected PlayerManager player;
    protected AppSession settings;
    protected RadioDotComSingleton radioDotComManager;

    private ParameterHolder dataHolder; // Data object holder.

    /**
     * Only sends a broadcast; the receiver of this action is what opens the now playing screen.
     */
    private void launchNowPlaying() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.radiodotcom.ui.launch_episode_now_playing_intent_action");
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapter, View v, int p, long id, ListItem2 item) {
        if (item.getData() instanceof Episode) {
            Episode episode = (Episode) item.getData();
            // An episode counts as now playing only if the current zone is playing or paused, its
            // source is a radio.com podcast, and the singleton's now-playing episode has the same
            // ID. If any test fails, the tap starts playback instead.
            boolean nowPlaying = (player.isPlaying(sessionManager.getCurrentZone())
                    || player.isPaused(sessionManager.getCurrentZone()))
                    && player.getSourceKind(sessionManager.getCurrentZone()) == MediaSourceType.RADIODOTCOM_PODCAST
                    && RadioDotComSingleton.getInstance().getNowPlayingEpisode() != null
                    && RadioDotComSingleton.getInstance().getNowPlayingEpisode().getID() == episode.getID();

            if (nowPlaying) {
                launchNowPlaying();
            } else {
                // Playback goes through RadioDotComManager with the EPISODE kind and the
                // fragment's broadcast manager.
                RadioDotComManager.getInstance().startPlayback(episode,
                        NowPlayingTask.NowPlayingKind.EPISODE, getBroadcastManager());
            }
        }
    }

    @Override
    protected void handleBroadcast(Intent i) {
        // The incoming intent is changed and sent again, so its extras are kept under the generic
        // load-failure action.
        i.setAction("com.solrovia.playfi.radiodotcom_load_failure");
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    public void onAttach(Context activity) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);

        player = PlayerManager.getInstance();
        settings = AppSession.getInstance();
        this.radioDotComManager = RadioDotComSingleton.getInstance();
        dataHolder = new ParameterHolder();
        // Registers the fragment as the holder's item listener; the episode task's doInBackground
        // calls fetchEpisodes on it, so a load without this step has no source.
        dataHolder.setItemListener(this);

        // Paging starts at 1, and onResultSet advances it by one for each accepted page.
        this.offset = 1;
        // sessionManager and navigator are set only here, so the click, preview and context-menu
        // handlers depend on onAttach having run.
        sessionManager = AppSession.getInstance();
        navigator = getBroadcastManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Object getSavedResult() {
        return ((SelectionViewModel) viewModel).episode;
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        return AsyncEpisodesLoaderTask.class;
    }

    /**
     * Uses the same now-playing test as onItemClick3 and returns true only for the episode the
     * current zone is playing or paused on; every other row, and any row without an Episode,
     * returns false.
     */
    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        if (item.getData() instanceof Episode) {
            Episode episode = (Episode) item.getData();
            boolean nowPlaying = (player.isPlaying(sessionManager.getCurrentZone())
                    || player.isPaused(sessionManager.getCurrentZone()))
                    && player.getSourceKind(sessionManager.getCurrentZone()) == MediaSourceType.RADIODOTCOM_PODCAST
                    && RadioDotComSingleton.getInstance().getNowPlayingEpisode() != null
                    && RadioDotComSingleton.getInstance().getNowPlayingEpisode().getID() == episode.getID();
            if (nowPlaying) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Object getTaskParams() {
        return dataHolder;
    }

    @Override
    protected Object getTaskInput() {
        return RadioDotComSingleton.getInstance();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SelectionViewModel.class;
    }

    protected EpisodeDataSet getEpisodeDataSet() {
        return ((SelectionViewModel) viewModel).episode;
    }

    /**
     * Appends a page to the cached episodes the same way as for categories, e.g. 20 cached plus 20
     * new gives 40; a null page is ignored, and ArrayUtils.addAll copies the other side when one
     * array is null.
     */
    private void mergeDataSet(EpisodeDataSet rs) {
        if (rs != null) {
            // Is this a next call ...
            if (getEpisodeDataSet() != null) {
                EpisodeDataSet dataSet = new EpisodeDataSet();
                dataSet.setEpisodes((Episode[]) org.apache.commons.lang3.ArrayUtils.addAll(getEpisodeDataSet().getEpisodes(), rs.getEpisodes()));
                setEpisodeDataSet(dataSet);
            } else {
                setEpisodeDataSet(rs);
            }
        }
    }

    @Override
    public void onItemContextClicked(View anchor, ListItem2 item, int position) {
        // Only Episode rows react; the episode model goes out as an extra on the details action,
        // sent through navigator.
        if (item.getData() instanceof Episode) {
            Episode episode = (Episode) item.getData();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.radiodotcom.episode_details_intent_action");
            if (episode != null) {
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.episode_model", episode);
            }
            navigator.sendBroadcast(intent);
        }
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        List<ListItem2> items = new ArrayList<>();

        // Get results ...
        if (result != null) {

            Episode[] episodes = ((EpisodeDataSet)result).getEpisodes();
            int count = episodes != null ? episodes.length : 0;
            for( int i = 0; i < count; i++  ) {
                if (episodes[i] != null) {

                    Episode episode = episodes[i];
                    // Rows use the type with subtext, play icon and context menu, and the
                    // published date becomes the label.
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    item.setTitle((CharSequence) episode.getTitle());
                    item.setLabel(episode.getPublishedDate());

                    item.setData(episode);

                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater mInflter) {
        TextView emptyView = (TextView) mInflter.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getEmptyMessageResId());
        return emptyView;
    }

    protected void setEpisodeDataSet(EpisodeDataSet rs) {
        ((SelectionViewModel) viewModel).episode = rs;
    }

    @Override
    public boolean onResult(String taskTag, Intent arg1) {
        Logger.error(getLogTag(), "onResult");
        return true;
    }

    /**
     * Merges a data set with a non-null episode array, advances the offset and returns the page
     * size; anything else returns 0 and changes nothing. Example: a page of 20 at offset 1 gives
     * offset 2, noMoreData false and a return of 20; a page of 5 then gives offset 3, noMoreData
     * true and a return of 5.
     */
    @Override
    public int onResultSet(String taskTag, Object result, Intent i, boolean onResume) {
        Logger.error(getLogTag(), "onResultSet");

        int addedItemCount = 0;
        if (result instanceof EpisodeDataSet && ((EpisodeDataSet) result).getEpisodes() != null) {
            mergeDataSet((EpisodeDataSet)result);

            // next offset
            offset++;

            // full page loaded ?
            noMoreData = ((EpisodeDataSet)result).getEpisodes().length < 20;
            addedItemCount = ((EpisodeDataSet)result).getEpisodes().length;
        }
        return addedItemCount;
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Merges the success intent's ResultSet extra; a missing extra yields null, which
        // mergeDataSet ignores.
        mergeDataSet((EpisodeDataSet)intent.getSerializableExtra("ResultSet"));
        return 1;
    }

    @Override
    public void onTaskCanceled(String taskTag) {
        Logger.error(getLogTag(), "onTaskCanceled");
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String tag) {}

    @Override
    public void onMenuOpened(PopupMenu targetMenu, ListItem2 item, int position) {}

    @Override
    public boolean onMenuItemSelected(PopupMenu targetMenu, MenuItem item, ListItem2 listItem, int position) {
        return true;
    }

    @Override
    protected void saveResults(Bundle outState, String tag) {

    }

    @Override
    public void onMenuDismissed(PopupMenu targetMenu, ListItem2 item, int position) {

    }

    @Override
    protected int getDefaultLimit() {
        // Page size of 20, matching the threshold used by onResultSet and the task to mark the
        // last page.
        return 20;
    }

    @Override
    protected String getTaskTag() {
        return null;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RadioDotCom;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        return this;
    }

    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    /**
     * Loads one page of episodes in the background from values stored by its SelectionListener
     * callbacks. Here onIndexChanged stores the page size and onCountChanged stores the offset.
     * The broadcast manager, holder and actions are read without checks, so they must be set
     * before the task runs.
     */
    public static class AsyncEpisodesLoaderTask extends PriorityTask<Void, Void, RadioDotComErrorCode> implements SelectionListener {
        private RadioDotComSingleton manager;
        private LocalBroadcastManager listener;
        private EpisodeDataSet result;
        private int offset;
        private int pageSize;
        private String successAction;
        private String failureAction;
        private ParameterHolder dataHolder;
        private com.solrovia.playfi.sdk.radiodotcom.models.Error error;

        public AsyncEpisodesLoaderTask() {
            this.manager = RadioDotComSingleton.getInstance();
        }

        @Override
        public void onManagerChanged(LocalBroadcastManager manager) {
            this.listener = manager;
        }

        @Override
        public void onIndexChanged(int limit) {
            this.pageSize = limit;
        }

        @Override
        public void onItemChanged(Object item) {
            this.manager = (RadioDotComSingleton) item;
        }

        @Override
        public void onCountChanged(int offset) {
            this.offset = offset;
        }

        @Override
        public void onTextChanged(String action) {
            this.failureAction = action;
        }

        @Override
        public void onLabelChanged(String action) {
            this.successAction = action;
        }

        @Override
        public void onValueChanged(Object value) {
            this.dataHolder = (ParameterHolder) value;
        }

        @Override
        protected RadioDotComErrorCode doInBackground(Void... params) {
            RadioDotComErrorCode error = RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                // The fetch goes through the holder's item listener with the stored client, offset
                // and page size, and null as the last argument, so onValueChanged must have
                // supplied a holder whose item listener is set, as onAttach arranges.
                result = this.dataHolder.getItemListener().fetchEpisodes(this.manager, this.offset, this.pageSize, null);

            } catch (RadioDotComException e) {
                // A RadioDotComException is reduced to its error enum and first error; other
                // exceptions are not caught here.
                error = e.getErrorEnum();
                this.error = e.getFirstError();
            }
            return error;
        }

        @Override
        protected void onPostExecute(RadioDotComErrorCode error ) {
            Intent intent = new Intent();
            // On success the page, the holder's position and shuffle flag, and NoMoreData go out
            // under the success action; otherwise the failure action carries the error model and
            // the error enum.
            if( error == RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                intent.setAction(this.successAction);
                intent.putExtra("ResultSet", result);
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.position", dataHolder.getPosition());
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", dataHolder.isShuffle());

                Episode[] episodes = result.getEpisodes();
                int count = episodes != null ? episodes.length : 0;
                // no more content ?
                boolean noMoreContent = count == 0 || (result != null && result.getEpisodes() != null && result.getEpisodes().length < 20);
                intent.putExtra("NoMoreData", noMoreContent);
            } else {
                intent.setAction(this.failureAction);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code", this.error);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", error);
            }
            listener.sendBroadcast(intent);
        }
    }
}
