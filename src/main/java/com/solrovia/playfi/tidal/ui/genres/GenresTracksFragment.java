/*
 * Configures a track list for one genre read from the fragment arguments, on top of
 * ArtistsSearchMenuFragment. It supplies the genre content state and category, the genre path, a
 * medium-size genre image URL and the genre name. onCreate loads genre2, and both the path and the
 * name methods read it without a null check, so they need onCreate to have found the genre.
 */
package com.solrovia.playfi.tidal.ui.genres;

import android.os.Bundle;

import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.tidal.ui.search.ArtistsSearchMenuFragment;
import org.apache.commons.lang3.StringUtils;

/**
 * Fragment for showing all tracks in a Tidal genre. This class shares most of the code base with
 * {@link ArtistsSearchMenuFragment}.
 *
 * @see ArtistsSearchMenuFragment
 */
public class GenresTracksFragment extends ArtistsSearchMenuFragment {
    @Override
    protected ContentType2 getContentState() {
        return ContentType2.GENRE;
    }

    /**
     * Hands the genre category to the base class through showNowPlaying, despite the name.
     */
    @Override
    protected ExploreCategory showNowPlaying() {
        return ExploreCategory.GENRE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle localBundle = getArguments();
        if (localBundle != null) {
            // Left null when there are no arguments.
            genre2 = (Genre) localBundle.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
        }
    }

    @Override
    protected String isSessionActive() {
        // Gives an empty string when StringUtils.isBlank(path) is true, otherwise the genre path.
        return StringUtils.isBlank(genre2.getPath()) ? "" : genre2.getPath();
    }

    @Override
    protected String getContainerImageUrl() {
        // Empty when no genre is loaded; otherwise built from the genre's image with the genre
        // image type and medium size.
        String imageUrl = "";
        if (genre2 != null) {
            imageUrl = ImageUrlBuilder.buildImageUrl(genre2.getImage(),
                ImageUrlBuilder.ImageType.TYPE_GENRE,
                ImageUrlBuilder.ImageSize.SIZE_MEDIUM);
        }
        return imageUrl;
    }

    @Override
    protected String getContainerName() {
        // A blank name such as "  " is replaced by an empty string; any other name is returned as
        // is.
        return StringUtils.isBlank(genre2.getName()) ? "" : genre2.getName();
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
        return "com.solrovia.playfi.tidal.genres_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.genres_tracks_success";
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Set only in onCreate from the genre extra; read by the path, image and name methods.
     */
    private Genre genre2; // Selected Genre

    private static final String TAG = "TidalGenresTracksFragment";
}
