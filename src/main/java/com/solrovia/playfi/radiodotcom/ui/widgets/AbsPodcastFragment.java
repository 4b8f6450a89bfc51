/*
 * Lists podcasts fetched a page at a time and forwards a tapped podcast as a local broadcast.
 * onAttach puts the fragment itself into a ParameterHolder as the podcast loader. The nested task
 * calls fetchPodcasts on a background thread with an offset and limit, then broadcasts either the
 * page or the error. Pages that come back through onResultSet or getResultCode are appended to the
 * dataset held in SelectionViewModel, and buildItems turns a dataset into list rows. A click on a
 * row broadcasts that podcast's id, title and model.
 */
package com.solrovia.playfi.radiodotcom.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.radiodotcom.ui.d.PodcastLoader;
import com.solrovia.playfi.radiodotcom.ui.f.SelectionViewModel;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorCode;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.Error;
import com.solrovia.playfi.sdk.radiodotcom.models.Podcast;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;
import com.solrovia.playfi.widget.TaskBindingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that loads podcasts page by page and lists them.
 */
public abstract class AbsPodcastFragment extends TaskBindingFragment implements
        AsyncTaskExecutorService.TaskCallback, PodcastLoader {

    /**
     * Carries this fragment, as the podcast loader, to the background task; a new holder is built
     * on every attach.
     */
    private ParameterHolder parameters;
    protected RadioDotComSingleton radioDotComManager;
    protected PlayerManager playerManager;
    protected AppSession dataManager;

    /**
     * Rows whose data is not a Podcast are ignored. The broadcast under the episodes action
     * carries the id and title and also the whole Podcast model, so a receiver does not need
     * another lookup to get the model.
     */
    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id,
                                final ListItem2 item) {
        if (item.getData() instanceof Podcast) {
            Podcast podcast = (Podcast) item.getData();
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.radiodotcom.extra.podcast_id", podcast.getID());
            intent.putExtra("com.solrovia.playfi.radiodotcom.extra.podcast_name", podcast.getTitle());
            intent.putExtra("com.solrovia.playfi.radiodotcom.extra.podcast_model", podcast);
            intent.setAction("com.solrovia.playfi.radio.episodes_Fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * Reuses the incoming intent, with all its extras, and only swaps its action for the
     * load-failure action before rebroadcasting it. The caller's Intent object is changed in
     * place.
     */
    @Override
    protected void handleBroadcast(final Intent intent) {
        intent.setAction("com.solrovia.playfi.radiodotcom_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(final Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // The singletons are looked up again on every attach, after super.onAttach has run.
        playerManager = PlayerManager.getInstance();
        dataManager = AppSession.getInstance();
        radioDotComManager = RadioDotComSingleton.getInstance();

        parameters = new ParameterHolder();
        // Routes the task's fetch through this fragment's fetchPodcasts, so the concrete fragment
        // decides which podcasts a page holds.
        parameters.setPodcastListener(this);
        // offset counts pages rather than items. It starts at 1 and each merged page in
        // onResultSet adds one, so after a first page of 20 it is 2.
        offset = 1;
    }

    /**
     * Hands back whatever dataset has been merged into the view model so far.
     */
    @Override
    protected Object getSavedResult() {
        return ((SelectionViewModel) viewModel).podcast;
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        return AsyncPodcastsLoaderTask.class;
    }

    @Override
    protected Object getTaskParams() {
        return parameters;
    }

    /**
     * Same type that the task's onItemChanged casts its value to.
     */
    @Override
    protected Object getTaskInput() {
        return RadioDotComSingleton.getInstance();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SelectionViewModel.class;
    }

    /**
     * The cast has no check, so the view model must be the SelectionViewModel that
     * getViewModelClass asks for.
     */
    protected PodcastDataSet getPodcastDataSet() {
        return ((SelectionViewModel) viewModel).podcast;
    }

    /**
     * A null page leaves the stored dataset untouched. With nothing stored yet, the page object
     * itself is stored. Otherwise a new PodcastDataSet is built holding the old podcasts followed
     * by the new ones; for example, 20 stored plus 7 fetched gives 27. ArrayUtils.addAll returns a
     * new array and treats a null side as empty. Only setPodcasts is called on the merged set, so
     * it carries nothing else from either dataset.
     */
    private void mergeDataSet(final PodcastDataSet result) {
        if (result != null) {
            if (getPodcastDataSet() != null) {
                PodcastDataSet podcastDataSet = new PodcastDataSet();
                final Podcast[] mergedResultArray = (Podcast[]) org.apache.commons.lang3.ArrayUtils.addAll(getPodcastDataSet().getPodcasts(),
                        result.getPodcasts());
                podcastDataSet.setPodcasts(mergedResultArray);
                setPodcastDataSet(podcastDataSet);
            } else {
                setPodcastDataSet(result);
            }
        }
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        // Inflated without a parent, so layout params on the XML root are not applied. Subclasses
        // choose the text by overriding getEmptyMessageResId.
        TextView res = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        res.setText(getEmptyMessageResId());
        return res;
    }

    /**
     * A null source or a null array gives an empty list, and null entries are skipped. Row
     * positions can therefore differ from array indexes: [a, null, b] gives two rows, with b at
     * position 1.
     */
    @Override
    protected List<ListItem2> buildItems(final Object source) {
        ArrayList<ListItem2> res = new ArrayList<>();
        if (source != null) {
            final Podcast[] podcasts = ((PodcastDataSet) source).getPodcasts();
            final int length = (podcasts == null ? 0 : podcasts.length);
            for (int i = 0; i < length; i++) {
                if (podcasts[i] != null) {
                    Podcast item = podcasts[i];
                    ListItem2 subItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
                    subItem.setTitle((CharSequence) item.getTitle());
                    // The default-art drawable id goes through setSortOrder and the podcast image
                    // through setTag. The Podcast itself is kept as row data for onItemClick3.
                    subItem.setSortOrder(R.drawable.radio_dot_com_default_art_large);
                    subItem.setTag(item.getImage());
                    subItem.setData(item);
                    res.add(subItem);
                }
            }
        }
        return res;
    }

    /**
     * Replaces the stored dataset rather than appending to it; mergeDataSet does the appending
     * before calling here.
     */
    protected void setPodcastDataSet(final PodcastDataSet podcastDataSet) {
        ((SelectionViewModel) viewModel).podcast = podcastDataSet;
    }

    /**
     * Always reports the result as handled without reading the intent.
     */
    @Override
    public boolean onResult(final String request, final Intent intent) {
        Logger.error(getLogTag(), "onResult");
        return true;
    }

    /**
     * Only a PodcastDataSet with a non-null array counts; anything else returns 0 and leaves
     * offset and noMoreData as they were. A page shorter than the 20 of getDefaultLimit ends
     * paging. A full page of 20 keeps noMoreData false and moves offset from 1 to 2, while a page
     * of 7 sets it true. The returned count is the size of this page alone.
     */
    @Override
    public int onResultSet(final String request, final Object result, final Intent intent,
                                        final boolean isLocal) {
        Logger.error(getLogTag(), "onResultSet");
        int length = 0;
        if (result instanceof PodcastDataSet) {
            final PodcastDataSet podcastDataSet = (PodcastDataSet) result;
            if (podcastDataSet.getPodcasts() != null) {
                length = podcastDataSet.getPodcasts().length;
                mergeDataSet(podcastDataSet);
                offset += 1;
                noMoreData = length < 20 ? true : false;
            }
        }
        return length;
    }

    /**
     * Only logs; the dataset, offset and noMoreData stay as they were.
     */
    @Override
    public void onTaskCanceled(final String request) {
        Logger.error(getLogTag(), "onTaskCanceled");
    }

    /**
     * Reads the page the task stored under ResultSet and appends it; a missing extra yields null,
     * which mergeDataSet ignores. Returns 1 in every case, and unlike onResultSet it moves neither
     * offset nor noMoreData.
     */
    @Override
    protected int getResultCode(final Intent intent) {
        final PodcastDataSet podcastDataSet = (PodcastDataSet) intent.getSerializableExtra("ResultSet");
        mergeDataSet(podcastDataSet);
        return 1;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Writes nothing to the bundle and reads nothing from it; the dataset is kept only in the view
     * model.
     */
    @Override
    protected void restoreResults(final Bundle inState, final String extraInstanceBundleKey) {

    }

    @Override
    protected void saveResults(final Bundle outBundle, final String extraInstanceBundleKey) {

    }

    /**
     * Page size. The literal 20 in onResultSet and in the task's onPostExecute matches it, so
     * changing one without the others changes when paging stops.
     */
    @Override
    protected int getDefaultLimit() {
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

    /**
     * The fragment itself receives onResult, onResultSet and onTaskCanceled.
     */
    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        return this;
    }

    /**
     * Subclasses override this to show a different empty-list message.
     */
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    /**
     * Runs one page fetch off the main thread and reports the outcome by local broadcast. Each
     * SelectionListener callback below only stores a field. All of them must therefore be set
     * before the task runs: doInBackground reads the holder, manager, offset and limit, and
     * onPostExecute reads the two actions and the broadcaster.
     */
    public static class AsyncPodcastsLoaderTask extends PriorityTask<Void, Void, RadioDotComErrorCode>
            implements SelectionListener {
        private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
        private ParameterHolder parameters;
        /**
         * Starts as the singleton; onItemChanged can replace it.
         */
        private RadioDotComSingleton manager = RadioDotComSingleton.getInstance();
        private PodcastDataSet podcastResult;
        private int offset;
        private int limit;
        private String successAction;
        private String failureAction;
        /**
         * First error of a failed fetch, sent with the failure broadcast; it stays null on
         * success.
         */
        private Error firstError;

        @Override
        public void onItemChanged(final Object value) {
            manager = (RadioDotComSingleton) value;
        }

        /**
         * Only RadioDotComException is caught and turned into its error enum; any other exception
         * propagates out of the task.
         */
        @Override
        protected RadioDotComErrorCode doInBackground(final Void... params) {
            RadioDotComErrorCode errorCode = RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                podcastResult = parameters.getPodcastListener().fetchPodcasts(manager, offset, limit, null);
            } catch (final RadioDotComException error) {
                errorCode = error.getErrorEnum();
                firstError = error.getFirstError();
            }
            return errorCode;
        }

        /**
         * Stored as the page offset handed to fetchPodcasts.
         */
        @Override
        public void onCountChanged(final int value) {
            this.offset = value;
        }

        /**
         * Action set on the success broadcast.
         */
        @Override
        public void onLabelChanged(final String value) {
            this.successAction = value;
        }

        /**
         * On success the broadcast carries the page under ResultSet, the holder's position and
         * shuffle flag, and NoMoreData. NoMoreData is true when there are fewer than 20 podcasts
         * or when the array is null, so 7 podcasts give true and 20 give false. On failure the
         * broadcast uses the failure action and carries the first error and the error enum
         * instead.
         */
        @Override
        protected void onPostExecute(final RadioDotComErrorCode radioDotComErrorCode) {
            final Intent intent = new Intent();
            if (radioDotComErrorCode == RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                intent.setAction(successAction);
                boolean noMoreData = false;
                intent.putExtra("ResultSet", podcastResult);
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.position", parameters.getPosition());
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", parameters.isShuffle());
                final Podcast[] podcasts = podcastResult.getPodcasts();
                final int length = (podcasts == null ? 0 : podcasts.length);
                if ((podcastResult != null && podcastResult.getPodcasts() != null
                        && podcastResult.getPodcasts().length < 20)
                        || length == 0) {
                    noMoreData = true;
                }
                intent.putExtra("NoMoreData", noMoreData);
            } else {
                intent.setAction(failureAction);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code", firstError);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", radioDotComErrorCode);
            }
            broadcaster.sendBroadcast(intent);
        }

        /**
         * Stored as the page size handed to fetchPodcasts.
         */
        @Override
        public void onIndexChanged(final int value) {
            this.limit = value;
        }

        @Override
        public void onManagerChanged(final androidx.localbroadcastmanager.content.LocalBroadcastManager value) {
            this.broadcaster = value;
        }

        /**
         * Action set on the failure broadcast.
         */
        @Override
        public void onTextChanged(final String value) {
            this.failureAction = value;
        }

        /**
         * The value must be a ParameterHolder, or the cast throws ClassCastException.
         */
        @Override
        public void onValueChanged(final Object value) {
            this.parameters = (ParameterHolder) value;
        }
    }
}
