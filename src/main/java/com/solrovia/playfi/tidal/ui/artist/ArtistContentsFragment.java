/*
 * Builds an artist's detail screen with a header made from the artist image and name, plus
 * sections for tracks, albums, EPs and singles, and compilations. onCreate reads the artist from
 * the arguments, getTaskParams hands the id to the background load, and loadResults either fetches
 * every section on the first load or fetches only more tracks when mLoadingMore is set. The
 * see-all methods build intents that carry the same artist extras, and the options menu plays the
 * first loaded track or toggles the artist as a favorite.
 */
package com.solrovia.playfi.tidal.ui.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.AlbumFilterType;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.actions.FavoriteToggler;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.tidal.ui.widgets.MultiSectionResults;
import com.solrovia.playfi.tidal.ui.widgets.TidalParameter;
import com.solrovia.playfi.widget.ListItem2;

/**
 * This class extends the {@link WhatsNewFragment} and acts as the container screen for an artist.
 * It comprises the artist's tracks, albums, EPs and singles, and compilations.
 */
public class ArtistContentsFragment extends WhatsNewFragment {

    private long artistId;
    private String artistName;
    private String artistImageUrl;


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the fields keep their defaults: id 0 and null name and image URL.
        if (arguments != null) {
            // genre is a field inherited from WhatsNewFragment; it is filled here so the parent
            // has it as well.
            genre = (Genre) arguments.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
            artistId = arguments.getLong("com.solrovia.playfi.tidal.extra.artist_id");
            artistName = arguments.getString("com.solrovia.playfi.tidal.extra.artist_name");
            artistImageUrl = arguments.getString("com.solrovia.playfi.tidal.extra.artist_image_url");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object getTaskParams() {
        // The base parameter object is reused and the artist id set on it. While loading more, a
        // Bundle with the incremental flag and the same id is set afterwards, and loadResults
        // recognises that Bundle by its non-zero artist id.
        TidalParameter params = (TidalParameter) super.getTaskParams();
        params.setParameter(artistId);
        if (mLoadingMore) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_incremental_execution", mLoadingMore);
            bundle.putLong("com.solrovia.playfi.tidal.extra.artist_id", artistId);
            params.setParameter(bundle);
        }
        return params;
    }

    /**
     * @return the artist id as a string
     */
    @Override
    protected String getContainerId() {
        // The artist id serves as the container id, for example 42 becomes "42".
        return String.valueOf(artistId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getHeaderArtUrl() {
        return artistImageUrl;
    }

    @Override
    protected String getContainerImageUrl() {
        return artistImageUrl;
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        return artistImageUrl;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The action bar title is empty; the artist name is supplied through getContainerName and
        // getHeaderLine1 instead.
        return "";
    }

    @Override
    protected String getContainerName() {
        return artistName;
    }

    @Override
    protected String getHeaderLine1() {
        return artistName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbsMultiSectionFragment.ContentType2 getContentType() {
        return AbsMultiSectionFragment.ContentType2.TYPE_ARTIST;
    }

    @Override
    protected com.solrovia.playfi.sdk.player.ContentType2 getEmptyState() {
        return com.solrovia.playfi.sdk.player.ContentType2.ARTIST;
    }

    /**
     * Prepare the {@link Intent} to start the {@link ArtistAlbumsFragment} with the artist's compilations.
     */
    @Override
    protected Intent getAppearsOnSeeAllIntent() {
        // All three album see-all intents carry the same extras and action and differ only in the
        // AlbumFilterType; this one asks for compilations.
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistImageUrl);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_filter_url", AlbumFilterType.COMPILATIONS);
        intent.setAction("com.solrovia.playfi.tidal.artist_albums_contents_fragment");
        return intent;
    }

    /**
     * Prepare the {@link Intent} to start the {@link ArtistAlbumsFragment}.
     *
     * @return the {@link Intent} to start the {@link ArtistAlbumsFragment}
     */
    @Override
    protected Intent getAlbumSeeAllIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistImageUrl);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_filter_url", AlbumFilterType.ALBUMS);
        intent.setAction("com.solrovia.playfi.tidal.artist_albums_contents_fragment");
        return intent;
    }

    /**
     * Prepare the {@link Intent} to start the {@link ArtistAlbumsFragment}.
     *
     * @return the {@link Intent} to start the {@link ArtistAlbumsFragment}
     */
    @Override
    protected Intent getEpSinglesSeeAllIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistImageUrl);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_filter_url", AlbumFilterType.EPS_AND_SINGLES);
        intent.setAction("com.solrovia.playfi.tidal.artist_albums_contents_fragment");
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Intent getTrackSeeAllIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistImageUrl);
        // The tracks intent has no filter extra and uses its own action string.
        intent.setAction("com.solrovia.playfi.tidal.artist__tracks_contents_fragment");
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem actionFavorite = menu.findItem(R.id.addToFavorite);
        if (actionFavorite != null) {
            // The item is disabled before checkFavorite is asked about this artist's id as a
            // string; the base menu preparation runs after this.
            actionFavorite.setEnabled(false);
            queueMenuHelper.checkFavorite(String.valueOf(artistId), actionFavorite, FavoriteToggler.FavoriteType.ARTIST, getActivity());
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getMenuResId() {
        return R.menu.tidal_search_favorite_menu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.action_play:
                // The screen plays only after tracks have loaded. It scans the displayed items for
                // the first one holding a Track and starts it with 0 as the first argument, and it
                // reports the event as handled even when nothing plays.
                if (getLoadedResults() != null && getLoadedResults().getTrackResultSet() != null && getLoadedResults().getTrackResultSet().getTracks() != null) {
                    for (int i = 0; i < getItemCount(); i++) {
                        ListItem2 listItem2 = getItem2(i);
                        if (listItem2 != null && listItem2.getData() instanceof Track) {
                            startTrack(0, listItem2);
                            break;
                        }
                    }
                }
                return true;
            case R.id.addToFavorite:
                // The favorite is only updated when the id is not -1 and a name is present,
                // because the name is passed with the update.
                if (artistId != -1 && artistName != null) {
                    queueMenuHelper.updateFavorite(String.valueOf(artistId), menuItem, FavoriteToggler.FavoriteType.ARTIST, artistName, getActivity());
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldShowFooter() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ExploreCategory getExploreCategory() {
        return ExploreCategory.GENRE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_ArtistContents;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.artist_content_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.artist_content_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MultiSectionResults loadResults(TidalManager tidalManager, int limit, int offset, Object params) throws TidalException {
        MultiSectionResults results = new MultiSectionResults();
        long tempId;
        // params is either a Bundle carrying a non-zero artist id or a boxed long id, which the
        // cast unboxes; for example a Long of 42 gives tempId 42.
        if (params instanceof Bundle && ((Bundle) params).getLong("com.solrovia.playfi.tidal.extra.artist_id", 0) != 0) {
            Bundle bundle1 = (Bundle) params;
            tempId = bundle1.getLong("com.solrovia.playfi.tidal.extra.artist_id", 0);
        } else {
            tempId = (long) params;
        }
        // Loading more fetches only the next page of tracks at the given limit and offset and
        // leaves the other sections unset.
        if (mLoadingMore) {
            results.setTrackResultSet(tidalManager.getArtistTracks(tempId, limit, offset));
        } else {
            // The first load makes four sequential calls with the same limit and offset, and any
            // TidalException from one of them propagates and aborts the whole load.
            TrackResultSet trackResultSet = tidalManager.getArtistTracks(tempId, limit, offset);
            AlbumResultSet albumResultSet = tidalManager.getArtistAlbums(tempId, AlbumFilterType.ALBUMS, limit, offset);
            AlbumResultSet epResultSet = tidalManager.getArtistAlbums(tempId, AlbumFilterType.EPS_AND_SINGLES, limit, offset);
            AlbumResultSet compilationResultSet = tidalManager.getArtistAlbums(tempId, AlbumFilterType.COMPILATIONS, limit, offset);
            results.setTrackResultSet(trackResultSet);
            results.setAlbumResultSet(albumResultSet);
            results.setAppearsOnResultSet(epResultSet);
            results.setEpAndSinglesResultSet(compilationResultSet);
        }
        return results;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {
        return "TidalArtistContentFragment";
    }
}
