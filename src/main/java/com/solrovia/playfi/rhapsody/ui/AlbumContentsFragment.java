/*
 * Shows one album's tracks inside the searchable track-list base class, which it configures
 * through overrides for header text, art URLs, broadcast action names and list parameters.
 * onCreate reads the album and the user-library flag from the arguments. Those fields then feed
 * the header, image and filter overrides and buildListParams, which adds the flag so
 * fetchTrackResults can choose between library and catalog album tracks. A receiver registered in
 * createContentView and unregistered in onDestroyView clears and reloads the list when a library
 * track is removed. refresh does the same when the update tracker reports a change for this album.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.library.RhapsodyTrackListFragment;
import com.solrovia.playfi.rhapsody.ui.library.SearchableMenuFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

/**
 * Screen that lists the tracks of a single album.
 */
public class AlbumContentsFragment extends SearchableMenuFragment implements Refreshable {

    /**
     * Read from the arguments in onCreate; if the arguments lack it, this stays null and so do
     * albumId, albumName and artistName.
     */
    private RhapsodyAlbum album;
    /**
     * Created and registered in createContentView, unregistered in onDestroyView, so each
     * registration lasts as long as the view.
     */
    private BroadcastReceiver libraryReceiver;
    private String albumId;
    private String albumName;
    private String artistName;
    /**
     * False unless the arguments set it. It selects library album tracks in buildListParams and is
     * the only case in which refresh reloads.
     */
    private boolean isUserLibrary;

    /**
     * The Rhapsody theme.
     *
     * @return the int reference to the Rhapsody theme.
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    /**
     * @return action broadcast when loading the album's tracks fails.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.user_album_track_fail";
    }

    /**
     * @return action broadcast when the album's tracks are loaded.
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.user_album_track_success";
    }

    /**
     * get item menu resources.
     *
     * @return Item menu resource.
     */
    @Override
    protected int getItemMenuResource() {
        return R.menu.rhapsody_album_track_list_item_menu;
    }

    @Override
    public void refresh() {
        // Catalog album lists are never refreshed here; only user-library albums react to tracker
        // updates.
        if(isUserLibrary){
            RhapsodyUpdateTracker manager = RhapsodySingleton.getInstance().getListingManager();
            // The tracker is asked with this screen's name and the album id. Only when it reports
            // a change is the result set nulled and the list reloaded.
            if (manager.consumeUpdate("AlbumContentsFragment", albumId)) {
                setTrackResultSet((RhapsodyTrackResultSet) null);
                reloadListView();
            }
        }
    }

    @Override
    protected String getHeaderLine1() {
        return albumName;
    }

    @Override
    protected String getHeaderLine2() {
        return artistName;
    }

    @Override
    public String getLogTag() {
        return "RhapsodyAlbumContentsFragment";
    }

    @Override
    protected boolean hasShuffleHeader() {
        return true;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Album);
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        // The header background uses the large album image, while the header art and the sort
        // value use the medium one, all built from albumId.
        return RhapsodyImageUrls.buildImageUrl(albumId, RhapsodyImageUrls.ImageType.TYPE_ALBUM, RhapsodyImageUrls.ImageSize.SIZE_LARGE);
    }

    @Override
    protected String getHeaderArtUrl() {
        return RhapsodyImageUrls.buildImageUrl(albumId, RhapsodyImageUrls.ImageType.TYPE_ALBUM, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
    }

    @Override
    protected RhapsodyContentType getLibraryCategory() {
        return RhapsodyContentType.ALBUM;
    }

    @Override
    protected String getTrackSource() {
        return albumId;
    }

    @Override
    protected String getFilterValue() {
        return albumId;
    }

    @Override
    protected String getSortValue() {
        return RhapsodyImageUrls.buildImageUrl(albumId, RhapsodyImageUrls.ImageType.TYPE_ALBUM, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
    }

    @Override
    protected String getGroupValue() {
        return albumName;
    }

    @Override
    protected RhapsodyTrackListFragment.ListType getListType() {
        return RhapsodyTrackListFragment.ListType.TYPE_ALBUM;
    }

    @Override
    protected Object buildListParams() {
        // The base class must build a Parameter, or this cast throws. The added Bundle carries the
        // user-library flag that fetchTrackResults reads in its ALBUM case.
        Parameter parameters = (Parameter) super.buildListParams();
        Bundle args = new Bundle();
        args.putBoolean("com.solrovia.playfi.rhapsody.extra.user_library_album", isUserLibrary);
        parameters.setParameter(args);
        return parameters;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int showNowPlaying() {
        return R.menu.generic_search_menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getSerializable returns null when the key is absent, in which case the header fields
            // stay unset.
            album = (RhapsodyAlbum) args.getSerializable("com.solrovia.playfi.rhapsody.extra.rhapsody_album");
            if (album != null) {
                albumId = album.getId();
                albumName = album.getName();
                // The album's artist must be non-null here, or this call throws.
                artistName = album.getArtist().getName();
            }
            // Bundle.getBoolean yields false when the key is absent, so a missing flag means a
            // catalog album.
            isUserLibrary = args.getBoolean("com.solrovia.playfi.rhapsody.extra.is_user_library");
        }

    }

    @Override
    protected View createContentView(Context activity, ViewGroup content, Bundle savedData) {
        View view = super.createContentView(activity, content, savedData);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.rhapsody.library_track_removed");

        // The receiver holds this fragment and calls setTrackResultSet and reloadListView on it
        // for each matching broadcast.
        libraryReceiver = new LibraryTrackRemovedReceiver(AlbumContentsFragment.this);
        getBroadcastManager().registerReceiver(libraryReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the base tears down the view stops the receiver from reloading a
        // list whose view is gone.
        getBroadcastManager().unregisterReceiver(libraryReceiver);
        super.onDestroyView();
    }
}
