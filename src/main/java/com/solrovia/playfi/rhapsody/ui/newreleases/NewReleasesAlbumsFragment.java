/*
 * Fetches one page of the service's new-release albums for a searchable album list and reports the
 * outcome by broadcast. createBackgroundTask builds a LoadNewReleasesTask for the requested offset
 * and limit. The task fetches that page off the UI thread and, in onPostExecute, sends either the
 * result set with a NoMoreData flag under the success action or the error code under the fail
 * action. The remaining overrides supply the title, theme, page size, contents action and log tag.
 */
package com.solrovia.playfi.rhapsody.ui.newreleases;

import android.content.Intent;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.library.SearchableAlbumFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

public class NewReleasesAlbumsFragment extends SearchableAlbumFragment {

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Rhapsody_New_Releases);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        return new LoadNewReleasesTask(offset, limit);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getDefaultLimit() {
        // Page size of 20; the NoMoreData test in LoadNewReleasesTask compares against its own
        // literal 20, so the two values are kept equal.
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
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.new_releases_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.new_releases_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyNewReleasesAlbumsFragment";
    }

    private class LoadNewReleasesTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        /**
         * Written by doInBackground and read only by the success branch of onPostExecute; it stays
         * null when the fetch throws.
         */
        private RhapsodyAlbumResultSet resultSet;
        private final int offset;
        private final int limit;

        LoadNewReleasesTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            // Starts as SUCCESS, and a RhapsodyException replaces it with the exception's own
            // code, so exactly one code is always returned.
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = rhapsody.getNewReleases(offset, limit);
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                final Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);
                RhapsodyAlbum[] albums;
                // NoMoreData is true unless the page held exactly 20 albums, and a null album
                // array counts as 0: 20 albums give false (more may follow), while 13 or 0 give
                // true.
                intent.putExtra("NoMoreData", 20 != ((albums = resultSet.getAlbums()) != null ? albums.length : 0));
                getBroadcastManager().sendBroadcast(intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                // The failure broadcast carries only the error code, with no result set.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
