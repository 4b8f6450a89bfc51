/*
 * Shows the Tidal "what's new" screen as playlist, album and track sections. onCreate looks for
 * the genre whose path is "new"; that genre then supplies the container id, name and image.
 * getTaskParams sends its path as the task parameter, and loadResults casts its type argument to
 * String and uses it as the path. See-all intents exist only for playlists, albums and tracks.
 * When no such genre exists, every genre-based value falls back to an empty string.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import android.content.Intent;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.search.MultiSectionSearchMenuFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.tidal.ui.widgets.MultiSectionResults;
import com.solrovia.playfi.tidal.ui.widgets.TidalParameter;

public class WhatsNewFragment extends MultiSectionSearchMenuFragment {

    /**
     * Stays null until onCreate finds the "new" genre, and stays null if there is none.
     */
    protected Genre genre;

    @Override
    protected String getContainerId() {
        if (this.genre != null) {
            return this.genre.getPath();
        }
        return "";
    }

    @Override
    protected String getContainerImageUrl() {
        if (this.genre != null) {
            // Builds a medium-size genre image URL from the genre's image value.
            return ImageUrlBuilder.buildImageUrl(this.genre.getImage(),
                    ImageUrlBuilder.ImageType.TYPE_GENRE,
                    ImageUrlBuilder.ImageSize.SIZE_MEDIUM);
        }
        return "";
    }

    @Override
    protected String getContainerName() {
        if (this.genre != null) {
            return this.genre.getName();
        }
        return "";
    }

    @Override
    protected AbsMultiSectionFragment.ContentType2 getContentType() {
        return AbsMultiSectionFragment.ContentType2.TYPE_WHATS_NEW;
    }

    /**
     * Returns the player SDK's ContentType2 while getContentType returns the nested
     * AbsMultiSectionFragment type of the same simple name, hence the full qualification.
     */
    @Override
    protected com.solrovia.playfi.sdk.player.ContentType2 getEmptyState() {
        return com.solrovia.playfi.sdk.player.ContentType2.FEATURED;
    }

    protected ExploreCategory getExploreCategory() {
        return ExploreCategory.FEATURED;
    }

    @Override
    public MultiSectionResults loadResults(TidalManager tidalManager, int offset, int limit, Object type) throws TidalException {
        // All three sections are fetched with the same path, category, offset and limit.
        ExploreCategory category = getExploreCategory();
        String path = (String) type;
        // The three calls run one after another; a TidalException from any of them ends the
        // method, so no partial result is returned.
        PlaylistResultSet playlistResults = tidalManager.getPlaylists(path, category, offset, limit);
        AlbumResultSet albumResults = tidalManager.getAlbums(path, category, offset, limit);
        TrackResultSet trackResults = tidalManager.getTracks(path, category, offset, limit);
        MultiSectionResults results = new MultiSectionResults();
        results.setPlaylistResultSet(playlistResults);
        results.setAlbumResultSet(albumResults);
        results.setTrackResultSet(trackResults);
        return results;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GenreResultSet genres = mTidalManager.getGenreResultSet();
        // With no genre list the field stays null and the screen uses empty container values.
        if (genres == null || genres.getGenres() == null) {
            return;
        }
        for (Genre genre : genres.getGenres()) {
            // The match ignores case and the first one wins; later genres with the same path are
            // ignored.
            if (genre.getPath().equalsIgnoreCase("new")) {
                this.genre = genre;
                return;
            }
        }

    }

    @Override
    protected Object getTaskParams() {
        // Reuses the base parameter object and only replaces its parameter with the genre path, or
        // "" when no genre was found; the cast fails if the base returns another type.
        TidalParameter parameter = (TidalParameter) super.getTaskParams();
        parameter.setParameter(this.genre != null ? this.genre.getPath() : "");
        return parameter;
    }

    @Override
    protected Intent getPlaylistSeeAllIntent() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.whats_new_playlists_fragment");
        return intent;
    }

    @Override
    protected Intent getAlbumSeeAllIntent() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.whats_new_albums_fragment");
        return intent;
    }

    @Override
    protected Intent getTrackSeeAllIntent() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.whats_new_tracks_fragment");
        return intent;
    }

    @Override
    protected Intent getArtistSeeAllIntent() {
        // Returning null for this section and the other null ones gives them no see-all target.
        return null;
    }

    @Override
    protected Intent getEpSinglesSeeAllIntent() {
        return null;
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.whats_new_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.whats_new_success";
    }

    @Override
    public String getLogTag() {
        return "TidalWhatsNewFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Tidal_Whats_New);
    }

    @Override
    protected Intent getAppearsOnSeeAllIntent() {
        return null;
    }
}
