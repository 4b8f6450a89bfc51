/*
 * Shows a paged list of artists whose source a subclass supplies through fetchArtists. An
 * ArtistLoadTask per page broadcasts either the page with a NoMoreData flag or an error enum,
 * getResultCode appends each page to the artists field of DeezerResultsViewModel, and buildItems
 * makes one row per artist. What a tap does depends on isArtistFavorite: in that mode it starts or
 * shows the artist's radio, otherwise it broadcasts a request to open the artist's tracks.
 * onItemPreview marks the row whose artist radio is playing or paused in the current zone, reading
 * state from the PlayerManager, AppSession and DeezerFacade singletons.
 */
package com.solrovia.playfi.deezer.ui.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for paged lists of Deezer artists. Implementing classes must implement the abstract methods and are
 * responsible for loading the artists via {@link #fetchArtists(int)}.
 */

public abstract class ArtistListFragment extends DeezerContextMenuFragment {

    /**
     * Loads one page in doInBackground, mapping a DeezerException to its error enum, then reports
     * it in onPostExecute as either a success broadcast with the page and a NoMoreData flag or a
     * failure broadcast with the enum.
     */
    private class ArtistLoadTask extends PriorityTask<Void, Void, DeezerError> {

        /**
         * Set only when fetchArtists returns normally and read only on the success branch of
         * onPostExecute.
         */
        private ArtistDataSet dataSet;
        private int pageIndex;

        public ArtistLoadTask(int pageIndex) {
            super();
            this.pageIndex = pageIndex;
        }

        @Override
        protected DeezerError doInBackground(Void... params) {
            DeezerError resultCode = DeezerError.PLAYFI_DEEZER_SUCCESS;
            try {
                dataSet = fetchArtists(pageIndex);
            } catch (DeezerException e) {
                e.printStackTrace();
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(DeezerError result) {
            if (result == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                Intent successIntent = new Intent();
                successIntent.setAction(getSecondActionName());
                successIntent.putExtra("ResultSet", dataSet);
                List<Artist> artists = dataSet.getArtists();
                // A null artist list counts as zero, which makes NoMoreData true.
                int artistsCount = artists != null ? artists.size() : 0;
                // The last page is reached when the page is empty, the total is 0, or offset plus
                // page size reaches the total. For example, offset 40 with 20 artists and total 60
                // gives 60 == 60, so NoMoreData is true.
                successIntent.putExtra("NoMoreData", artistsCount == 0 || dataSet.getTotal() == 0 || (artistsCount + dataSet.getOffset() >= dataSet.getTotal()));
                getBroadcastManager().sendBroadcast(successIntent);
            } else {
                Intent failureIntent = new Intent();
                // Failure uses the base class's first action name, with the enum under the
                // error_code_enum extra.
                failureIntent.setAction(getFirstActionName());
                failureIntent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", result);
                getBroadcastManager().sendBroadcast(failureIntent);
            }
        }
    }

    /**
     * Set in onAttach and read by startRadio; onItemPreview calls AppSession.getInstance()
     * directly instead.
     */
    private AppSession playerSession;

    /** {@link DeezerFacade} instance, obtained when the fragment is attached */
    protected DeezerFacade deezerManager;

    /**
     * Used when the tapped artist's radio is already the one loaded, so playback is not restarted.
     */
    private void showNowPlayingRadio() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected Object getSavedResult() {
        return ((DeezerResultsViewModel)viewModel).artists;
    }

    /**
     * Returns true only when the current zone is paused or playing, its source kind is
     * DEEZER_RADIO, the facade holds an artist, and that artist's ID equals this row's. Unlike
     * startRadio, it does not check the radio mode.
     */
    @Override
    protected boolean onItemPreview(final ListItem2 listItem, final int position) {
        // Highlight the artist whose radio is currently playing
        boolean seekable = PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone());
        boolean playing = false;
        if ((seekable || PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone()))
                && PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.DEEZER_RADIO
                && DeezerFacade.getInstance().getArtist() != null) {
            // Row data is the Artist set by buildItems; a null artist leaves the row unmarked.
            Artist artist = (Artist) listItem.getData();
            if (artist != null && artist.getArtistId() == DeezerFacade.getInstance().getArtist().getArtistId()) {
                playing = true;
            }
        }
        return playing;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return DeezerResultsViewModel.class;
    }

    /**
     * Loading and broadcasting the radio are left to DeezerSingleton, which receives this
     * fragment's broadcast manager.
     */
    private void playArtistRadio(Artist artist) {
        DeezerSingleton.getInstance().loadRadio(artist, getBroadcastManager());
    }

    /**
     * Only Artist rows react. In favourite mode a tap plays the artist's radio when it is
     * available and otherwise broadcasts a now-playing failure. In any other mode it broadcasts
     * the artist's ID, name, album count and thumbnail to launch the artist's tracks.
     */
    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem2 listItem) {
        if (listItem != null && listItem.getData() != null) {
            Object object = listItem.getData();
            if (object instanceof Artist) {
                Artist artist = (Artist) object;
                if (isArtistFavorite()) {
                    if (artist.isArtistRadioAvailable()) {
                        startRadio(artist);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.deezer.now_playing_failure");
                        // This extra holds a DeezerException wrapping
                        // PLAYFI_DEEZER_ARTIST_NO_RADIO, whereas the load-failure broadcast puts
                        // the bare DeezerError under the same key.
                        intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", new DeezerException(DeezerError.PLAYFI_DEEZER_ARTIST_NO_RADIO));
                        getBroadcastManager().sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artist.getArtistId());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artist.getArtistName());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_number_of_albums", artist.getArtistNoOfAlbums());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_image_url", artist.getThumbnailUrl());
                    intent.setAction("com.solrovia.playfi.deezer.launch_artist_tracks");
                    getBroadcastManager().sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        deezerManager = DeezerFacade.getInstance();
        playerSession = AppSession.getInstance();
    }

    /**
     * The limit argument is dropped, so fetchArtists receives only the page index.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int pageIndex, int limit) {
        return new ArtistLoadTask(pageIndex);
    }

    /**
     * Changes the action of the received intent object itself to the load-failure action and sends
     * it on with its extras intact.
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Fetches a list of Deezer artists.
     *
     * @param pageIndex The page index to be loaded
     * @return List of Deezer artists
     * @throws DeezerException if the list cannot be fetched
     * */
    protected abstract ArtistDataSet fetchArtists(int pageIndex) throws DeezerException;

    /**
     * Returns the menu resource ID for the context menu associated with the artist item.
     *
     * @return Menu resource ID
     * */
    private int getMenuResId() {
        return com.philips.playfi.R.menu.deezer_artist_menu;
    }

    /**
     * Returns the resource ID for the empty message shown in the list view. Subclasses can override this to provide unique error messages for display purposes.
     *
     * @return The resource ID for the empty message
     * */
    protected int getEmptyMessageResId() {
            return com.philips.playfi.R.string.No_Artists_Found;
    }

    /**
     * Builds one row per non-null artist in list order. A null or empty artist list yields no
     * rows, and any argument that is not an ArtistDataSet throws IllegalStateException.
     */
    @Override
    protected List<ListItem2> buildItems(Object object) {
        if (!(object instanceof ArtistDataSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than ArtistDataSet");
        }
        ArrayList<ListItem2> itemHolder = new ArrayList<>();

        ArtistDataSet data = (ArtistDataSet) object;
        List<Artist> artists = data.getArtists();
        int size = artists != null ? artists.size() : 0;

        if (size > 0) {
            for (Artist artist : artists) {
                if (artist != null) {
                    String artistName = artist.getArtistName();
                    String artistImage = artist.getThumbnailUrl();
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                    listItem.setTitle((CharSequence) artistName);
                    listItem.setTag(artistImage);
                    // Every artist row gets the fixed deezer_artist_menu resource through
                    // setGravity, while the album list asks its subclass for the menu.
                    listItem.setGravity(getMenuResId());
                    listItem.setData(artist);

                    itemHolder.add(listItem);
                }
            }
        }


        return itemHolder;
    }

    /**
     * Checks what the current zone is doing before acting. Only when it is playing or paused on
     * DEEZER_RADIO, in ARTIST_RADIO mode, with the same artist ID, does it show the now-playing
     * screen. Any other state, such as another source or another artist's radio, loads this
     * artist's radio.
     */
    private void startRadio(Artist artist) {
        final PlayerManager playerFacade = PlayerManager.getInstance();
        // Check if we're selecting the radio that's already playing
        final boolean selectingAlreadyPlayingTrack = (playerFacade.isPlaying(playerSession.getCurrentZone()) || playerFacade.isPaused(playerSession.getCurrentZone()))
                && playerFacade.getSourceKind(playerSession.getCurrentZone()) == MediaSourceType.DEEZER_RADIO
                && deezerManager.getRadioMode() == DeezerRadioMode.ARTIST_RADIO
                && deezerManager.getArtist() != null
                && deezerManager.getArtist().getArtistId() == artist.getArtistId();
        Logger.debug(logTag, "startRadio - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

        if (!selectingAlreadyPlayingTrack) {
            playArtistRadio(artist);
        } else {
            showNowPlayingRadio();
        }
    }

    /**
     * Merges a received page into the view model's artists and returns that page's size. For
     * example, with 40 artists stored and a page of 20 at offset 40, the stored list becomes 60,
     * the new data set takes offset 40 and the page's total, and 20 is returned. Without an
     * ArtistDataSet under ResultSet it returns 0 and changes nothing.
     */
    @Override
    protected int getResultCode(final Intent intent) {
        int resultCode = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof ArtistDataSet) {
            ArtistDataSet result = (ArtistDataSet) intent.getSerializableExtra("ResultSet");
            DeezerResultsViewModel results = (DeezerResultsViewModel) viewModel;
            if (results.artists != null) {
                // A fresh data set carries the newest page's checksum, limit, offset and total
                // together with the accumulated list.
                ArtistDataSet append = new ArtistDataSet();
                append.setChecksum(result.getChecksum());
                append.setLimit(result.getLimit());
                append.setOffset(result.getOffset());
                append.setTotal(result.getTotal());
                if (result.getArtists() != null) {
                    results.artists.getArtists().addAll(result.getArtists());
                }
                append.setArtists(results.artists.getArtists());
                results.artists = append;
            } else {
                // The first page is stored as received.
                results.artists = result;
            }
            resultCode = result.getArtists() != null ? result.getArtists().size() : 0;
        }
        return resultCode;
    }

    /**
     * The inflated root is cast to TextView, so the layout's root must be one.
     */
    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        View emptyView = inflater.inflate(com.philips.playfi.R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyMessageResId());
        return emptyView;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Save and restore do nothing; loaded pages live in the view model, which getSavedResult
     * reads.
     */
    @Override
    protected void restoreResults(final Bundle savedInstanceState, final String key) {

    }

    @Override
    protected void saveResults(final Bundle outState, final String key) {

    }

    @Override
    protected int getDefaultLimit() {
        // Default page size of 20, which createBackgroundTask does not forward to fetchArtists.
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return com.philips.playfi.R.style.Theme_Deezer;
    }
}
