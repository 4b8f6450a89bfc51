/*
 * Base for SiriusXM recommended-channel lists, which keep their data in BrowseViewModel's
 * recommended field rather than in the saved-instance Bundle. RecommendedChannelsLoadTask fetches
 * recommendations for one channel and asset type in the background. It then broadcasts the success
 * or failure action chosen by its caller. getResultCode stores an incoming ResultSet in the view
 * model, and getSavedResult hands that set back for display.
 */
package com.solrovia.playfi.siriusxm.aod;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.siriusxm.viewmodel.BrowseViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;

import java.io.Serializable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class AbsRecommendedChannelsFragment extends ItemListFragment {

    /**
     * Both accessors cast viewModel to BrowseViewModel, which matches getViewModelClass.
     */
    private RecommendedDataSet getRecommendedDataSet() {
        return ((BrowseViewModel) viewModel).recommended;
    }

    protected void setRecommendedDataSet(RecommendedDataSet data){
        ((BrowseViewModel) viewModel).recommended = data;
    }

    @Override
    protected int getDefaultLimit() {
        return 0;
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
        return "RecommendedChannelsFragment";
    }

    /**
     * This method is used in case of any onLoadFailure at relevant fragment which are derived from Items List Fragment
     */
    @Override
    protected void handleBroadcast(Intent data) {
        // Reuses the caller's intent with its extras and replaces only the action with the shared
        // load-failure action.
        data.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getBroadcastManager().sendBroadcast(data);
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key){
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
    }

    @Override
    protected int getResultCode(Intent data) {
        // A missing extra, or one that is not a RecommendedDataSet, leaves the stored set
        // unchanged. This includes the null result sent for an empty channel id. The method
        // returns 0 in every case.
        Serializable resultSet = data.getSerializableExtra("ResultSet");
        if (resultSet instanceof RecommendedDataSet) {
            setRecommendedDataSet((RecommendedDataSet) resultSet);
        }
        return 0;
    }

    @Override
    public Object getSavedResult() {
        return getRecommendedDataSet();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseViewModel.class;
    }

    /**
     * Static, so it holds no fragment reference; its results reach the fragment only through the
     * broadcaster.
     */
    public static class RecommendedChannelsLoadTask extends BackgroundTask<Void, Void, SiriusXMException> {

        private final LocalBroadcastManager broadcaster;

        private RecommendedDataSet result;
        private final String channelId;
        private final AssetType assetType;
        private final String successAction;
        private final String failureAction;

        public RecommendedChannelsLoadTask(String channelId, AssetType assetType, LocalBroadcastManager broadcaster, String successAction,
                String failureAction) {
            this.channelId = channelId;
            this.assetType = assetType;
            this.broadcaster = broadcaster;
            this.successAction = successAction; // Intent actions to broadcast
            this.failureAction = failureAction;
        }

        @Override
        protected int getPriority() {
            return 3;
        }

        @Override
        protected SiriusXMException doInBackground(Void... params) {
            SiriusXMException siriusXMException;
            try {
                // A null or empty channel id skips the fetch and reports success with a null
                // result.
                if (TextUtils.isEmpty(channelId)) {
                    return new SiriusXMException(SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS);
                }
                result = SiriusXmManager.getInstance().fetchRecommendations(channelId, assetType);
            } catch (SiriusXMException e) {
                e.printStackTrace();
                // The exception is returned instead of thrown so that onPostExecute turns it into
                // the failure broadcast.
                return e;
            }

            // A success-status exception serves as the marker that onPostExecute checks.
            siriusXMException = new SiriusXMException(SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS);
            return siriusXMException;
        }

        @Override
        protected void onPostExecute(SiriusXMException siriusXMException) {
            super.onPostExecute(siriusXMException);

            Intent next = new Intent();
            if (siriusXMException.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS) {
                next.setAction(successAction);
                next.putExtra("ResultSet", result);
                // Recommendations come from a single request, so NoMoreData is always true on
                // success.
                next.putExtra("NoMoreData", true);
            } else {
                // On failure the exception object itself is sent as the extra.
                next.setAction(failureAction);
                next.putExtra("com.solrovia.playfi.siriusxm.extra.exception", siriusXMException);
            }
            broadcaster.sendBroadcast(next);
        }

    }
}
