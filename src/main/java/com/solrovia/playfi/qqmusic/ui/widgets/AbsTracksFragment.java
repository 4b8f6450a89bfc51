/*
 * Base fragment for paged lists of QQ Music tracks, which also starts their playback.
 * AsyncLoaderTask gets its actions, offsets, broadcaster, LibraryManager and TrackRequest through
 * SelectionListener callbacks. It then calls the subclass's fetchTracks through the request and
 * broadcasts the songs with a NoMoreData flag. getResultCode appends each page to
 * NowPlayingViewModel.playbackRequest, and buildItems turns that result set into rows. Clicking a
 * row either opens the now playing screen, when that song is already playing, or starts a
 * PlaybackStartTask over the whole result set. Once playback starts, onPlayerChanged loads the
 * next page and registers this fragment as the library update listener.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qqmusic.playback.PlaybackStartTask;
import com.solrovia.playfi.qqmusic.viewmodel.NowPlayingViewModel;
import com.solrovia.playfi.qqmusic.ui.QQMusicManager;
import com.solrovia.playfi.qqmusic.ui.favorites.FavoriteManager;
import com.solrovia.playfi.qqmusic.ui.player.PlayerCallback;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.LibraryUpdateListener;
import com.solrovia.playfi.qqmusic.QqMusicErrorCode;
import com.solrovia.playfi.qqmusic.QqMusicException;
import com.solrovia.playfi.qqmusic.SongInfo;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;
import com.solrovia.playfi.widget.TaskBindingFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsTracksFragment extends TaskBindingFragment implements PlayerCallback, AsyncTaskExecutorService.TaskCallback, TrackProvider, LibraryUpdateListener {
    /**
     * Used both as the page size and as the full-page test in AsyncLoaderTask.onPostExecute.
     */
    protected static int PAGE_SIZE = 20;
    protected boolean headerAdded;
    /**
     * Non-null while a playback start is running; startPlayTask refuses a second start until
     * onPlayerChanged clears it.
     */
    private PlaybackStartTask playTrackTask;
    /**
     * True only after onPlayerChanged has registered this fragment with LibraryManager, so
     * onDetach knows whether to unregister it.
     */
    private boolean isUpdateListener;
    protected AppSession playerManager;
    protected PlayerManager playbackManager;
    protected LibraryManager qqMusicManager;
    private FavoriteManager intentFactory;

    /**
     * Background page loader; every input arrives through the SelectionListener methods below
     * before it runs.
     */
    public static class AsyncLoaderTask extends PriorityTask<Void, Void, QqMusicErrorCode> implements SelectionListener {
        private ArtistSongsResult resultSet;
        private int offset;
        private int limit;
        private TrackRequest request;
        private String successAction;
        private String errorAction;
        private LocalBroadcastManager broadcaster;
        private boolean noOffsetAndLimit;
        private LibraryManager libraryManager;

        @Override
        protected QqMusicErrorCode doInBackground(Void... params) {
            QqMusicErrorCode result = QqMusicErrorCode.SUCCESS;
            try {
                // The fetch goes through the provider stored in the request, so each subclass
                // decides which songs make up a page.
                resultSet = request.getTrackProvider().fetchTracks(libraryManager, offset, limit);
            } catch (QqMusicException e) {
                result = e.getErrorCode();
            }
            return result;
        }

        @Override
        protected void onPostExecute(QqMusicErrorCode result) {
            if (result == QqMusicErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);
                boolean noMoreData = true;
                // More data follows when a full page came back, or, without a page count, while the total is not yet reached.
                if (resultSet != null && resultSet.getSongs() != null && ((resultSet.getCurrentSongNum() != null) ?
                        PAGE_SIZE == Integer.valueOf(resultSet.getCurrentSongNum()) :
                        !noOffsetAndLimit && ((resultSet.getSongSum() == null) || (offset * PAGE_SIZE) < Integer.valueOf(resultSet.getSongSum())))) {
                    noMoreData = false;
                }
                intent.putExtra("NoMoreData", noMoreData);
                broadcaster.sendBroadcast(intent);
            } else if (result == QqMusicErrorCode.QQMUSIC_UNAVAILABLE) {
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("NoMoreData", true);
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", result);
                broadcaster.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(errorAction);
                intent.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", result);
                broadcaster.sendBroadcast(intent);
            }
        }

        @Override
        public void onManagerChanged(LocalBroadcastManager manager) {
            this.broadcaster = manager;
        }

        @Override
        public void onLabelChanged(String text) {
            this.successAction = text;
        }

        @Override
        public void onIndexChanged(int index) {
            // The index callback carries the page size, which becomes the fetch limit.
            this.limit = index;
        }

        @Override
        public void onCountChanged(int count) {
            // The count callback carries the page offset that is passed to fetchTracks and used in
            // the songSum test.
            this.offset = count;
        }

        @Override
        public void onTextChanged(String text) {
            this.errorAction = text;
        }

        @Override
        public void onValueChanged(Object component) {
            this.request = ((TrackRequest) component);
            // The flag is read only when the parameter is a Bundle; otherwise noOffsetAndLimit
            // keeps its previous value, false at first.
            if ((request != null) && (request.getParameter() instanceof Bundle)) {
                Bundle params = (Bundle) request.getParameter();
                noOffsetAndLimit = params.getBoolean("IsNoOffsetAndLimit", false);
            }
        }

        @Override
        public void onItemChanged(Object object) {
            // The LibraryManager handed to the TrackProvider for the fetch.
            this.libraryManager = (LibraryManager) object;
        }

    }

    private void openNowPlaying() {
        // Opens the now playing screen.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.qqmusic.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
    }

    @Override
    public void onTaskCanceled(String s) {
        // Only logged; no state is changed on cancel.
        Logger.error(getLogTag(), "onIncrementalLoadCanceled");
    }

    @Override
    public boolean onResult(String s, Intent intent) {
        Logger.error(getLogTag(), "onIncrementalLoadFailure");
        return false;
    }

    @Override
    public int onResultSet(String s, Object result, Intent intent, boolean noMoreItems) {
        Logger.error(getLogTag(), "onIncrementalLoadSuccess");
        // A song result replaces LibraryManager's play queue with this page's songs and reports 1;
        // anything else reports 0.
        if (result != null && result instanceof ArtistSongsResult) {
            ArtistSongsResult resultSet = (ArtistSongsResult) result;
            if (resultSet.getSongs() != null) {
                LibraryManager.getInstance().setPlayQueue(resultSet.getSongs());
                return 1;
            }
        }
        return 0;
    }

    public void setResultSet(ArtistSongsResult resultSet) {
        ((NowPlayingViewModel) viewModel).playbackRequest = resultSet;
    }

    @Override
    protected Object getSavedResult() {
        // The merged track result set kept in the view model; the fragment's save and restore
        // hooks stay empty.
        return ((NowPlayingViewModel) viewModel).playbackRequest;
    }

    @Override
    protected void restoreResults(Bundle extras, String tag) {

    }

    @Override
    protected void saveResults(Bundle extras, String tag) {

    }

    @Override
    protected void handleBroadcast(Intent intent) {
        if (intent.getExtras() != null && QqMusicErrorCode.QQMUSIC_UNAVAILABLE.equals(intent.getSerializableExtra("com.solrovia.playfi.qqmusic.extra.error_code"))) {
            Toast.makeText(getThemedContext(), getResources().getString(R.string.QQMusic_Unavailable_Message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getThemedContext(), getResources().getString(R.string.QQMusic_Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        playbackManager = PlayerManager.getInstance();
        playerManager = AppSession.getInstance();
        qqMusicManager = LibraryManager.getInstance();
        // The browse store is obtained with the context that this fragment is being attached to.
        intentFactory = QQMusicManager.getInstance().getBrowseStore(context);
    }

    @Override
    public void onDetach() {
        Logger.debug(logTag, "onDetach this [" + this + "]");
        // Clears the manager's listener only if this fragment registered it in onPlayerChanged.
        if (isUpdateListener) {
            qqMusicManager.setUpdateListener(null);
        }
        super.onDetach();
    }

    @Override
    protected void prepareAdapterData() {
        super.prepareAdapterData();
        headerAdded = false;
    }

    @Override
    protected String getTaskTag() {
        return null;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    public void onRefresh() {
        // After a refresh the flag is false, so onDetach no longer clears the library manager's
        // update listener unless playback registers it again.
        isUpdateListener = false;
        cancelTask();
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        // Task results come back to this fragment's onTaskCanceled, onResult and onResultSet.
        return this;
    }

    @Override
    protected int getDefaultLimit() {
        return PAGE_SIZE;
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        // The loader class whose SelectionListener methods take the task's inputs.
        return AsyncLoaderTask.class;
    }

    /**
     * An item is playing when the current zone plays QQ Music media, is seekable or repeating,
     * and its current song has the item's track id.
     */
    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        boolean isPlaying = false;
        PlayerManager playerFacade = PlayerManager.getInstance();
        // The condition actually checked is that the current zone is paused or playing a QQ Music
        // source, that a playlist exists, and that its song id matches the item's track id,
        // ignoring case.
        if ((playerFacade.isPaused(AppSession.getInstance().getCurrentZone()) ||
                playerFacade.isPlaying(AppSession.getInstance().getCurrentZone())) &&
                (playerFacade.getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.QQMUSIC_MEDIA)
                && (LibraryManager.getInstance().getPlaylist() != null)
                && ((TrackItem) item.getData()).trackId.equalsIgnoreCase(LibraryManager.getInstance().getPlaylist().getSongId())) {
            isPlaying = true;
        }
        return isPlaying;
    }

    @Override
    protected Object getTaskParams() {
        // The request points back at this fragment, so AsyncLoaderTask ends up calling the
        // subclass's fetchTracks.
        TrackRequest request = new TrackRequest();
        request.setTrackProvider(this);
        Bundle params = new Bundle();
        // Carried as a Bundle because AsyncLoaderTask.onValueChanged reads the flag only from a
        // Bundle parameter.
        params.putBoolean("IsNoOffsetAndLimit", usesNoOffsetAndLimit());
        request.setParameter(params);
        return request;
    }

    @Override
    protected Object getTaskInput() {
        return LibraryManager.getInstance();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return NowPlayingViewModel.class;
    }

    @Override
    public void onPlayerChanged(FileCheckError result) {
        // Cleared first so that a later click can start playback again, whatever the result was.
        playTrackTask = null;
        // After a successful start, and only while more pages remain, the next page is loaded from
        // the current offset and this fragment starts listening for library updates.
        if ((result == FileCheckError.NO_ERROR) && !noMoreData) {
            executeTask(offset, PAGE_SIZE);
            qqMusicManager.setUpdateListener(this);
            isUpdateListener = true;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.QQMusic_No_More_Data;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());
        return emptyView;
    }

    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Tracks_Found;
    }

    protected int getTitleResId3() {
        return R.string.Tidal_Tracks;
    }


    /**
     * Subclasses return true to put a section header above the first non-empty page.
     */
    protected boolean shouldShowHeader() {
        return false;
    }

    /**
     * Subclasses return true when their fetch does not page; the loader then trusts only
     * currentSongNum when it decides whether more data exists.
     */
    protected boolean usesNoOffsetAndLimit() {
        return false;
    }


    @Override
    protected int getResultCode(Intent intent) {
        ArtistSongsResult result = (ArtistSongsResult) intent.getSerializableExtra("ResultSet");
        // A broadcast with no result set adds nothing; it shows the unavailable toast when that
        // error code is attached, and returns 0.
        if (result == null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("com.solrovia.playfi.qqmusic.extra.error_code") && QqMusicErrorCode.QQMUSIC_UNAVAILABLE.equals(intent.getSerializableExtra("com.solrovia.playfi.qqmusic.extra.error_code"))) {
                Toast.makeText(getThemedContext(), getResources().getString(R.string.QQMusic_Unavailable_Message), Toast.LENGTH_SHORT).show();
            }
            return 0;
        }
        ArtistSongsResult currentSongsResult = ((NowPlayingViewModel) viewModel).playbackRequest;
        if (currentSongsResult != null) {
            ArtistSongsResult mergeResult = new ArtistSongsResult();
            mergeResult.setSongSum(currentSongsResult.getSongSum() + result.getSongSum());
            // Songs from the new page are appended to the stored ones, and the current song count
            // is taken from the newest page.
            mergeResult.setCurrentSongNum(result.getCurrentSongNum());
            mergeResult.setSongs((SongInfo[]) org.apache.commons.lang3.ArrayUtils.addAll(currentSongsResult.getSongs(), result.getSongs()));
            setResultSet(mergeResult);
        } else {
            setResultSet(result);
        }
        // Returns 1 when the new page has a song array and 0 otherwise.
        return result.getSongs() != null ? 1 : 0;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // A row starts playback only when its stored song URL, kept as the item's image URL, is
        // present.
        if ((item != null) && (item.getData() != null) && (((TrackItem) item.getData()).getImageUrl() != null)) {
            playTrack(position, item);
        }
    }

    protected void playTrack(int position, ListItem2 item) {
        PlayerManager playerFacade = PlayerManager.getInstance();
        TrackItem tidalTrackItem = ((TrackItem) item.getData());
        boolean selectingAlreadyPlayingTrack;

        // Check if the track to be played is the one already playing.
        selectingAlreadyPlayingTrack = ((playerFacade.isPlaying(playerManager.getCurrentZone()) ||
                playerFacade.isPaused(playerManager.getCurrentZone())) &&
                (playerFacade.getSourceKind(playerManager.getCurrentZone()) == MediaSourceType.QQMUSIC_MEDIA)
                && qqMusicManager.getPlaylist() != null && qqMusicManager.getPlaylist().getSongId().equalsIgnoreCase((tidalTrackItem).trackId));
        Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playTrackTask);
        if (!selectingAlreadyPlayingTrack) {
            // The whole merged result set is handed over together with the row position, so
            // playback can continue past the tapped track.
            startPlayTask(((NowPlayingViewModel) viewModel).playbackRequest, position);
        }
        // If song is already playing go to now playing page and do not do anything.
        else {
            openNowPlaying();
        }
    }

    private boolean startPlayTask(ArtistSongsResult resultSet, int position) {
        boolean ret = false;
        if (playTrackTask == null) {
            playTrackTask = new PlaybackStartTask(resultSet, this, getBroadcastManager());
            // At most one start runs at a time; the method returns false when a previous start has
            // not yet reported to onPlayerChanged.
            playTrackTask.execute(position);
            ret = true;
        }
        return ret;
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        List<ListItem2> list = new ArrayList<>();
        if (result != null) {
            ArtistSongsResult resultSet = (ArtistSongsResult) result;
            SongInfo[] songsInfoArray = resultSet.getSongs();
            int songCount = songsInfoArray != null ? songsInfoArray.length : 0;
            if (!headerAdded && songCount > 0) {
                if (shouldShowHeader()) {
                    ListItem2 fixHeader = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                    fixHeader.setTitle(getResources().getString(getTitleResId3()).toUpperCase(Locale.getDefault()));
                    fixHeader.setEnabled(false);
                    list.add(fixHeader);
                    headerAdded = true;
                }
            }
            String title;
            String id;
            String artist;
            String album;
            String genre;
            String year;
            String pictureUrl;
            for (int i = 0; i < songCount; i++) {
                title = songsInfoArray[i].getSongName();
                id = songsInfoArray[i].getSongId();
                // Missing singer, album name, album id and singer id become empty strings, so
                // TrackItem never holds null for them.
                artist = songsInfoArray[i].getSingerName() != null ? songsInfoArray[i].getSingerName() : "";
                album = songsInfoArray[i].getAlbumName() != null ? songsInfoArray[i].getAlbumName() : "";
                genre = songsInfoArray[i].getAlbumId() != null ? songsInfoArray[i].getAlbumId() : "";
                year = songsInfoArray[i].getSingerId() != null ? songsInfoArray[i].getSingerId() : "";

                // The song URL is what TrackItem keeps as its image URL and what onItemClick3
                // checks before playing.
                pictureUrl = songsInfoArray[i].getSongUrl();
                ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                listItem.setTitle(title);
                // The label joins both parts with a hyphen when both exist. For example, artist
                // "A" and album "B" give "A-B", artist "A" alone gives "A", and with neither no
                // label is set.
                if ((!TextUtils.isEmpty(artist)) && (!TextUtils.isEmpty(album))) {
                    listItem.setLabel(artist + '-' + album);
                } else if (!TextUtils.isEmpty(artist)) {
                    listItem.setLabel(artist);
                } else if (!TextUtils.isEmpty(album)) {
                    listItem.setLabel(album);
                }
                listItem.setData(new TrackItem(title, id, artist, album, genre, year, pictureUrl));
                list.add(listItem);
            }
        }
        return list;
    }

    /**
     * Row payload for a track; the outer class reads trackId directly to compare it with the
     * playing song.
     */
    public class TrackItem {
        private final String title;
        private final String artist;
        private final String album;
        private final String genre;
        private final String year;
        private final String imageUrl;
        private final String trackId;

        public TrackItem(String title, String trackId, String artist, String album, String genre, String year, String imageUrl) {
            this.title = title;
            this.trackId = trackId;
            this.artist = artist;
            this.album = album;
            this.genre = genre;
            this.year = year;
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
