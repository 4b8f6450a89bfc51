/*
 * Fetches an artist data set for one artist id and turns up to the first three artist names into a
 * comma-separated subtitle. The subtitle is broadcast together with the artist id, so a receiver
 * can match the update to its list item. Two tasks are equal when their artist ids match, and
 * hashCode is derived from the same id, so the tasks behave consistently in hash-based
 * collections.
 */
package com.solrovia.playfi.iheartradio.ui.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.iheartradio.ArtistDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.widget.PriorityTask;

import java.io.Serializable;

public class SimilarArtistTask extends PriorityTask<Void, Void, IHeartRadioError> implements Serializable {
    private LocalBroadcastManager broadcaster;
    private final long artistId;

    private ArtistDataSet artists;

    public SimilarArtistTask(LocalBroadcastManager broadcaster, long artistId) {
        super();
        this.broadcaster = broadcaster;
        this.artistId = artistId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SimilarArtistTask)) {
            return false;
        }
        SimilarArtistTask task = (SimilarArtistTask) obj;
        // Only artistId is compared; the broadcaster and any fetched data are ignored.
        return artistId == task.artistId;
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits of the id, so equal ids always give equal hashes, which
        // is what equals requires.
        int result = (int) artistId;
        return result;
    }

    @Override
    protected IHeartRadioError doInBackground(Void... params) {
        IHeartRadioError errorEnum = IHeartRadioError.SUCCESS;
        try {
            AppSession requestManager = AppSession.getInstance();
            // If the request throws, artists stays null and onPostExecute produces an empty
            // subtitle.
            artists = requestManager.getArtist(artistId);
        }  catch (IHeartRadioException e) {
            errorEnum = e.getIHeartRadioErrorEnum();
        }
        return errorEnum;
    }

    @Override
    protected void onPostExecute(IHeartRadioError result) {
        // On failure or with no artists the builder stays empty, and an empty subtitle is still
        // broadcast for the id.
        StringBuilder similarString = new StringBuilder();

        if (result == IHeartRadioError.SUCCESS) {
            int similarCount = 0;
            if (artists != null && artists.getArtists() != null) {
                similarCount = artists.getArtists().length;
            }

            if (similarCount > 0) {
                // At most three names are used, whatever the size of the list.
                for (int i = 0; (i < similarCount) && (i < 3); i++) {
                    similarString.append(artists.getArtists()[i].getArtistName());
                    similarString.append(", ");
                }
                // Removes the trailing separator; for names A, B and C the builder holds "A, B, C,
                // " and becomes "A, B, C".
                similarString.delete(similarString.length() - 2, similarString.length());
            }
        }

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheart.similar_artist_update");
        intent.putExtra("com.solrovia.playfi.iheartradio.list_item_subtitle", similarString.toString());
        intent.putExtra("com.solrovia.playfi.iheartradio.content_id", artistId);
        broadcaster.sendBroadcast(intent);
    }
}
