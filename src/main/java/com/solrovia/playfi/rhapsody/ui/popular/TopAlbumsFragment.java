/*
 * Loads pages of the top albums into the inherited album list for the offset and limit passed to
 * createBackgroundTask. Each AlbumsLoadTask fetches one page off the main thread. It then sends
 * one broadcast through the fragment's broadcast manager: either the result set on the success
 * action or the error code on the failure action.
 */
package com.solrovia.playfi.rhapsody.ui.popular;

import android.content.Intent;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.library.AlbumListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * <b>Description:</b> A Fragment for showing the popular albums.
 */

public class TopAlbumsFragment extends AlbumListFragment {

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
        // Each call makes a fresh task, so every page request has its own result set and fixed
        // range.
        return new AlbumsLoadTask(offset, limit);
    }

    @Override
    protected int getDefaultLimit() {
        // Page size of 20, the same count onPostExecute compares against when it sets NoMoreData.
        return 20;
    }

    @Override
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.album_contents_fragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    public String getLogTag() {
        return "RhapsodyTopAlbumsFragment";
    }

    /**
     * The first action name carries failures and the second carries successes; onPostExecute
     * broadcasts on exactly one of them.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.top_albums_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.top_albums_success";
    }

    /**
     * Fills resultSet on the background thread; onPostExecute reads it only when the result is
     * SUCCESS, so a failed fetch never touches it.
     */
    private class AlbumsLoadTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {

        private RhapsodyAlbumResultSet resultSet;

        /**
         * offset and limit are set once in the constructor, so a task only ever fetches the single
         * page it was built for.
         */
        private final int offset;

        private final int limit;

        AlbumsLoadTask(final int offset, final int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {

            // Stays SUCCESS unless a RhapsodyException is thrown; other exceptions are not caught
            // here.
            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;

            try {

                // Fetch the top albums for the requested offset and limit.
                resultSet = rhapsody.getTopAlbums(offset, limit);
            } catch (RhapsodyException error) {
                // The exception's error enum becomes the result and resultSet is left null, since
                // the assignment never completed.
                result = error.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(final RhapsodyErrorCode result) {

            if (result == RhapsodyErrorCode.SUCCESS) {

                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);
                RhapsodyAlbum[] albums = resultSet.getAlbums();
                // NoMoreData is true whenever the page does not hold exactly 20 albums. For
                // example, 20 albums give false, 7 give true, and a null array counts as 0 and
                // gives true.
                intent.putExtra("NoMoreData", 20 != (albums != null ? albums.length : 0));

                getBroadcastManager().sendBroadcast(intent);

            } else {

                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                // Failure broadcasts carry only the RhapsodyErrorCode, under the error_code extra,
                // and no result set.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
