/*
 * Lists an artist's albums in pages under a header. onCreate reads the serialized artist from the
 * arguments for its id, name and medium image URL, and loadAlbums queries by that id with the
 * offset and limit it is given. The header's first line is a pluralized album count taken from the
 * summary total of each loaded data set. That count is saved to and restored from the results
 * bundle under one shared key.
 */
package com.solrovia.playfi.kkbox.ui;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AbsAlbumListFragment;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Artist;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

/**
 * Fragment used to display lists of {@link com.solrovia.playfi.sdk.kkbox.models.Album} of a
 * KKBox {@link com.solrovia.playfi.sdk.kkbox.models.Artist}.
 */
public class ArtistAlbumsFragment
        extends AbsAlbumListFragment {

    private String artistName;

    private String artistId;

    private String imageUrl;

    private Artist artist;

    private int albumCount;

    @Override
    protected String getHeaderBackgroundUrl() {
        return imageUrl;
    }

    @Override
    protected String getHeaderArtUrl() {
        return imageUrl;
    }

    @Override
    protected String getHeaderLine1() {
        // The count serves as both the plural selector and the format argument: 1 picks the
        // singular form and 12 the plural. It stays 0 until a summary arrives or a restore
        // happens.
        return getResources().getQuantityString(R.plurals.Albums, albumCount, albumCount);
    }

    @Override
    protected void restoreResults(Bundle result, String urlKey) {
        super.restoreResults(result, urlKey);
        // Falls back to 0 when the bundle holds no saved count; the key matches the one written in
        // saveResults.
        albumCount = result.getInt("com.solrovia.playfi.kkbox.extras.album_number", 0);
    }

    @Override
    protected void onDataBound(Object data) {
        super.onDataBound(data);

        // A data set without a summary leaves the previous count and header untouched, so the
        // header is rebuilt only when a new total is read.
        if (data instanceof AlbumDataSet && ((AlbumDataSet) data).getSummary() != null) {
            albumCount = ((AlbumDataSet) data).getSummary().getTotal();
            reinitializeHeader();
        }
    }

    @Override
    protected AlbumDataSet loadAlbums(int offset, int limit) throws KKBoxException {
        return kkboxManager.getAlbumsByQuery(artistId, offset, limit);
    }

    @Override
    protected AlbumListType getAlbumType() {
        return AlbumListType.TYPE_ARTIST_ALBUMS;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return artistName;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }


    @Override
    public String getLogTag() {
        return "ArtistAlbumsFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.artist.albums_load_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.artist.albums_load_success";
    }

    @Override
    protected void saveResults(Bundle result, String urlKey) {
        super.saveResults(result, urlKey);
        result.putInt("com.solrovia.playfi.kkbox.extras.album_number", albumCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            artist = (Artist) bundle.getSerializable("com.solrovia.playfi.kkbox.extras.artist");

            if (artist != null) {
                artistId = artist.getId();
                artistName = artist.getName();
                imageUrl = ImageUtility.getImageUrl(artist.getImages(), ImageSize.MEDIUM);
            }
        }
    }
}
