/*
 * Base fragment for a paged list of QQ Music artists, filtered by region, gender, index and
 * alphabet read from the fragment arguments. ArtistsLoaderTask fetches one page through
 * LibraryManager and broadcasts either the result set or an error code. getResultCode appends each
 * new page to the result set held in NowPlayingViewModel.deviceInfo. buildItems turns the artists
 * into rows and starts one ArtistImageTask per row to fetch a picture. Selecting a row broadcasts
 * the artist id and name under the action that the subclass's getTaskTag returns.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.viewmodel.NowPlayingViewModel;
import com.solrovia.playfi.qqmusic.ArtistInfo;
import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.ArtistsInfoResultSet;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicErrorCode;
import com.solrovia.playfi.qqmusic.QqMusicException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsArtistsFragment extends ItemListFragment {
    /**
     * Requested page size, and also the test for more data: a page whose numPerPage differs from
     * this value ends paging.
     */
    private static int PAGE_SIZE = 20;
    protected LibraryManager qqMusicManager;
    /**
     * Keeps the section header to one per list; prepareAdapterData resets it so a rebuilt list can
     * get its header again.
     */
    protected boolean headerAdded;
    protected int artistIndex;
    public String artistSelectedAlphabet;
    private int artistRegion;
    private int artistGender;

    /**
     * Action name for the broadcast sent when an artist row is clicked.
     */
    protected abstract String getTaskTag();

    @Override
    protected void prepareAdapterData() {
        super.prepareAdapterData();
        // Reset after the base preparation so that the next buildItems call may add the header
        // again.
        headerAdded = false;
    }

    @Override
    protected Object getSavedResult() {
        // The accumulated artist result set lives in the view model, so the fragment state bundle
        // stays unused.
        return ((NowPlayingViewModel) viewModel).deviceInfo;
    }

    @Override
    protected void restoreResults(Bundle extras, String tag) {

    }

    @Override
    protected void saveResults(Bundle extras, String tag) {

    }

    @Override
    protected int getDefaultLimit() {
        return PAGE_SIZE;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return NowPlayingViewModel.class;
    }

    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Artists_Found;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected int getTitleResId() {
        return R.string.QQMusic_No_More_Data;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        if (intent.getExtras() != null && QqMusicErrorCode.QQMUSIC_UNAVAILABLE.equals(intent.getSerializableExtra("com.solrovia.playfi.qqmusic.extra.error_code"))) {
            Toast.makeText(getThemedContext(), getResources().getString(R.string.QQMusic_Unavailable_Message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getThemedContext(), getResources().getString(R.string.QQMusic_Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    protected int getTitleResId2() {
        return R.string.Tidal_Artists;
    }

    protected boolean shouldShowHeader() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken here so the loader and image tasks have a manager before any page is requested.
        qqMusicManager = LibraryManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so absent filters reach loadArtists as 0,
            // and a missing alphabet as null.
            artistRegion = getArguments().getInt("com.solrovia.playfi.qqmusic.extra.artist_region");
            artistGender = getArguments().getInt("com.solrovia.playfi.qqmusic.extra.artist_gender");
            artistIndex = getArguments().getInt("com.solrovia.playfi.qqmusic.extra.artist_index");
            artistSelectedAlphabet = getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_selected_alphabet");
        }
    }

    public void setResultSet(ArtistsInfoResultSet resultSet) {
        ((NowPlayingViewModel) viewModel).deviceInfo = resultSet;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());
        return emptyView;
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        List<ListItem2> list = new ArrayList<>();
        if (result != null) {
            ArtistsInfoResultSet resultSet = (ArtistsInfoResultSet) result;
            ArtistInfo[] tidalArtists = resultSet.getArtists();
            int count = tidalArtists != null ? tidalArtists.length : 0;
            // The header goes in only once, and only when this page actually has artists; with
            // shouldShowHeader false by default, no header is added.
            if (!headerAdded && count > 0) {
                if (shouldShowHeader()) {
                    ListItem2 title = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                    title.setTitle(getResources().getString(getTitleResId2()).toUpperCase(Locale.getDefault()));
                    title.setEnabled(false);
                    list.add(title);
                    headerAdded = true;
                }
            }

            for (int i = 0; i < count; i++) {
                String artistName = tidalArtists[i].getSingerName();
                String artistId = "" + tidalArtists[i].getSingerId();

                ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
                listItem.setTitle(artistName);
                // The placeholder drawable is chosen by the fragment's gender filter, not by each
                // artist: MALE or FEMALE get their own image, and any other value gets the group
                // image.
                if (artistGender == LibraryManager.ArtistType.MALE.getValue()) {
                    listItem.setSortOrder(R.drawable.qqmusic_artist_male);
                } else if (artistGender == LibraryManager.ArtistType.FEMALE.getValue()) {
                    listItem.setSortOrder(R.drawable.qqmusic_artist_female);
                } else {
                    listItem.setSortOrder(R.drawable.qqmusic_artist_group);
                }
                // One low-priority background request per row; the picture arrives later through
                // onPostExecute.
                new ArtistImageTask(listItem, tidalArtists[i].getSingerId()).execute();

                // Storing the id as a string lets onItemClick3 put it straight into the broadcast
                // extra.
                listItem.setData(new ArtistItem(artistId, artistName));
                list.add(listItem);
            }
        }
        return list;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int pageSize) {
        // Artist pages start at 1.
        if (offset == 0) {
            offset = 1;
            // Written back to the inherited offset field so that it matches the page number
            // actually requested.
            this.offset = offset;
        }

        return new ArtistsLoaderTask(offset, pageSize);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Header rows carry no ArtistItem, so clicks on them do nothing.
        if (item.getData() instanceof ArtistItem) {
            ArtistItem artistItem = ((ArtistItem) item.getData());
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.artist_id", artistItem.artistId);
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.artist_name", artistItem.getArtistName());
            intent.setAction(getTaskTag());
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected int getResultCode(Intent intent) {
        ArtistsInfoResultSet result = (ArtistsInfoResultSet) intent.getSerializableExtra("ResultSet");
        int resultCode = 0;
        if (result != null) {
            // With an earlier page stored, the new artists are appended in order. For example, 20
            // stored plus 20 new gives 40, with the page index and page size taken from the newest
            // page.
            ArtistsInfoResultSet currentArtistResult = ((NowPlayingViewModel) viewModel).deviceInfo;
            if (currentArtistResult != null) {
                ArtistsInfoResultSet mergeResult = new ArtistsInfoResultSet();
                mergeResult.setPageIndex(result.getPageIndex());
                mergeResult.setNumPerPage(result.getNumPerPage());
                mergeResult.setArtists((ArtistInfo[]) org.apache.commons.lang3.ArrayUtils.addAll(currentArtistResult.getArtists(), result.getArtists()));
                setResultSet(mergeResult);
            } else {
                setResultSet(result);
            }
            // Returns 1 when the new page carries an artist array, even an empty one, and 0 when
            // the array or the whole result set is missing.
            resultCode = result.getArtists() != null ? 1 : 0;
        }
        return resultCode;
    }

    /**
     * Row payload that onItemClick3 reads to build the selection broadcast.
     */
    private static class ArtistItem {

        private final String artistId;
        private final String artistName;

        ArtistItem(String artistId, String artistName) {
            this.artistId = artistId;
            this.artistName = artistName;
        }

        public String getArtistName() {
            return artistName;
        }
    }

    /**
     * Looks up a picture for one artist row by asking for a single song by that artist (offset 0,
     * count 1).
     */
    private class ArtistImageTask extends BackgroundTask<Void, Void, QqMusicErrorCode> {

        private ListItem2 item;
        private String artistId;
        private ArtistSongsResult songsResult;

        ArtistImageTask(ListItem2 item, String artistId) {
            this.item = item;
            this.artistId = artistId;
        }

        @Override
        protected QqMusicErrorCode doInBackground(Void... params) {
            QqMusicErrorCode result = QqMusicErrorCode.SUCCESS;
            try {
                songsResult = qqMusicManager.loadArtistSongs(artistId, 0, 1);
            } catch (QqMusicException e) {
                // The failure is only recorded; onPostExecute then leaves the row's image
                // unchanged.
                result = e.getErrorCode();
            }
            return result;
        }

        @Override
        protected int getPriority() {
            return 3;
        }

        @Override
        protected void onPostExecute(QqMusicErrorCode result) {
            if (result == QqMusicErrorCode.SUCCESS) {
                if (songsResult != null && songsResult.getSongs() != null && songsResult.getSongs().length > 0) {
                    // The first song's singer picture is used as the artist image.
                    String sImageUrlName = songsResult.getSongs()[0].getSingerPic();
                    if (item != null && sImageUrlName != null) {
                        // The picture URL is put in the item's tag, and refresh(true) redraws the
                        // list so that it can be shown.
                        item.setTag(sImageUrlName);
                        refresh(true);
                    }
                }
            }
        }
    }

    /**
     * Loads one page of artists with the fragment's filters and reports the outcome by local
     * broadcast.
     */
    private class ArtistsLoaderTask extends PriorityTask<Void, Void, QqMusicErrorCode> {
        private final int start;
        private final int count;
        private ArtistsInfoResultSet result;

        public ArtistsLoaderTask(int start, int count) {
            this.start = start;
            this.count = count;
        }

        @Override
        protected QqMusicErrorCode doInBackground(Void... params) {
            QqMusicErrorCode errResult = QqMusicErrorCode.SUCCESS;
            try {
                // The fixed 1 is passed as-is between the count and the artist index.
                result = qqMusicManager.loadArtists(artistRegion, artistGender, start, count, 1, artistIndex, artistSelectedAlphabet);

            } catch (QqMusicException e) {
                errResult = e.getErrorCode();
            }
            return errResult;
        }

        @Override
        protected void onPostExecute(QqMusicErrorCode errResult) {
            if (errResult == QqMusicErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", result);
                boolean noMoreData = false;
                // More data is assumed only when the page reports the full page size. For example,
                // numPerPage 20 keeps paging, while 12, or a null result, sets NoMoreData.
                if (result == null || PAGE_SIZE != result.getNumPerPage()) {
                    noMoreData = true;
                }
                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                // On failure the error code travels under the same extra key that handleBroadcast
                // checks to choose between the unavailable and load-failure toasts.
                intent.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", errResult);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
