package com.solrovia.playfi.tidal.ui.whatsnew;

import android.os.Bundle;

import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.tidal.ui.widgets.TidalParameter;

import org.apache.commons.lang3.StringUtils;

/**
 * Whats New Tracks Fragment for the Tidal application.
 * Shows the tracks of a single genre.
 */
public class WhatsNewTracksFragment extends AbsTracksFragment {

    private Genre genre;

    /**
     * The state follows showNowPlaying(), so a subclass that overrides it changes both the loaded
     * category and the content state. Any category not listed below leaves NO_CONTENT.
     */
    @Override
    protected ContentType2 getContentState() {
        ContentType2 contentState = ContentType2.NO_CONTENT;
        ExploreCategory exploreType = showNowPlaying();
        switch (exploreType) {
            case DISCOVERY:
                contentState = ContentType2.DISCOVERY;
                break;
            case FEATURED:
                contentState = ContentType2.FEATURED;
                break;
            case RISING:
                contentState = ContentType2.RISING;
                break;
            case GENRE:
                contentState = ContentType2.GENRE;
                break;
        }
        return contentState;
    }

    /**
     * Explore type used to load the tracks and to pick the content state.
     *
     * @return FEATURED by default.
     */
    protected ExploreCategory showNowPlaying () {
        return ExploreCategory.FEATURED;
    }

    /**
     * Loads the tracks of the genre stored in the task parameter bundle.
     * @param tidalManager to perform the load
     * @param o task parameter
     * @return the loaded tracks, or null if no genre is set
     */
    @Override
    public TrackResultSet loadTracks(TidalManager tidalManager, int limit, int offset, Object o) throws TidalException {
        // The keys read here must match the ones getTaskParams() writes. Without a genre, nothing
        // is loaded and null is returned.
        Bundle bundle = ((Bundle) o);
        Genre currentGenre = (Genre) bundle.getSerializable("com.solrovia.playfi.tidal.ui.whatsnew.extra.genre");
        ExploreCategory exploreCategory = (ExploreCategory) bundle.getSerializable("com.solrovia.playfi.tidal.ui.whatsnew.extra.type");

        if (currentGenre != null) {
            return tidalManager.getGenreTracks(currentGenre.getPath(), exploreCategory, limit, offset);
        } else {
            return null;
        }
    }

    /**
     * Reads the genre from the fragment arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            genre = (Genre)bundle.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
        }
    }

    /**
     * Packs the genre and the explore category under the keys that load() reads, and attaches them
     * as data to the superclass parameters.
     */
    @Override
    protected Object getTaskParams() {
        TidalParameter params = (TidalParameter) super.getTaskParams();
        Bundle taskParams = new Bundle();
        taskParams.putSerializable("com.solrovia.playfi.tidal.ui.whatsnew.extra.genre", genre);
        taskParams.putSerializable("com.solrovia.playfi.tidal.ui.whatsnew.extra.type", showNowPlaying());
        params.setParameter(taskParams);
        return params;
    }

    @Override
    public String getLogTag() {
        return "TidalWhatsNewTracksFragment";
    }

    /**
     * The genre path is part of the action name, so each genre tab has its own result actions. For
     * example, path "pop" gives "com.solrovia.playfi.tidal.whats_pop_tracks_fail".
     */
    @Override
    protected String getSecondActionName() {
        // Requires genre to be set; unlike getContainerImageUrl(), there is no null check here.
        return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_tracks_fail";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_tracks_success";
    }

    /**
     * Returns "" when StringUtils.isBlank is true for the path, and the path itself otherwise.
     */
    @Override
    protected String isSessionActive() {
        return StringUtils.isBlank(genre.getPath()) ? "" : genre.getPath();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return genre.getName();
    }

    @Override
    protected String getContainerImageUrl() {
        // Without a genre, an empty URL is returned rather than building an image URL.
        return genre != null ? ImageUrlBuilder.buildImageUrl(genre.getImage(), ImageUrlBuilder.ImageType.TYPE_GENRE, ImageUrlBuilder.ImageSize.SIZE_MEDIUM) : "";
    }

    @Override
    protected String getContainerName() {
        return StringUtils.isBlank(genre.getName()) ? "" : genre.getName();
    }
}
