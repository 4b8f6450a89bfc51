/*
 * Lists one content category, chosen by the request type in its arguments, and plays or drills
 * into the tapped item. createBackgroundTask starts a LoadDataSetTask, which fetches the
 * category's data off the main thread and broadcasts it under a success or failure action named
 * after the category. getResultCode stores the received CommonDataSet in the shared
 * PlaybackStateViewModel, and buildItems turns such a data set into text rows with a play icon.
 * Tapping a genre broadcasts a request for a nested browse of that genre's playlists. Tapping a
 * playlist or mix either opens now playing or asks the package's SoundMachineManager to start
 * loading it.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineCategory;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.sdk.soundmachine.models.CommonDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.Genre;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.playbackstate.PlaybackStateViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing Stations, Genres, Mixes, Schedules and Genres Playlists
 *
 * @see ItemListFragment
 */
public class CommonBrowseFragment extends ItemListFragment{
    /**
     * Defaults to an empty string when the extra is missing; only GENRE_PLAYLIST loads use it.
     */
    private String genreId;
    private String actionBarTitle;
    /**
     * Drives which data is loaded, how rows are built, the broadcast action names and the playback
     * content type. It must be non-null before any of those run, since switching on null or
     * calling toString on it throws NullPointerException.
     */
    private SoundMachineCategory browseType;

    /**
     * These three singletons are fetched in onAttach and used by the preview and play checks.
     */
    private SoundMachineManager soundMachineManager;
    private PlayerManager playerManager;
    private AppSession zoneManager;

    @Override
    protected int getDefaultLimit() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Unlike the title and browse type, which stay null when missing, the genre id falls
            // back to an empty string.
            genreId = args.getString("com.solrovia.playfi.soundmachine.extra.genre_id", "");
            actionBarTitle = args.getString("com.solrovia.playfi.soundmachine.extra.action_bar_title");
            browseType = (SoundMachineCategory) args.getSerializable("com.solrovia.playfi.soundmachine.extra.request_type");
        }
    }

    @Override
    public String getLogTag() {
        return "CommonBrowseFragment";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return PlaybackStateViewModel.class;
    }

    @Override
    protected Object getSavedResult() {
        // Returns whatever setDataSet last stored in the view model.
        return ((PlaybackStateViewModel)viewModel).commonData;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(getString(R.string.Rhapsody_No_Stations_Found));
        return view;
    }

    protected void setDataSet(CommonDataSet dataSet) {
        ((PlaybackStateViewModel)viewModel).commonData = dataSet;
    }

    @Override
    protected String getFirstActionName() {
        // Embeds the category's toString, so each category gets its own failure action;
        // LoadDataSetTask uses it when a fetch fails.
        return "com.solrovia.playfi.soundmachine." + browseType.toString() + "_load_failure_intent_action";
    }

    @Override
    protected String getSecondActionName() {
        // Success counterpart of the failure action, used by LoadDataSetTask when the fetch
        // succeeds.
        return "com.solrovia.playfi.soundmachine." + browseType.toString() + "_load_success_intent_action";
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        return getResources().getDrawable(R.drawable.soundmachine_arrow_back);
    }

    @Override
    public String getActionBarTitle() {
        return actionBarTitle;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SoundMachine;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Re-sends the received intent under the generic load failure action, replacing its
        // original action but keeping its extras.
        intent.setAction("com.solrovia.playfi.soundmachine.load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void saveResults(Bundle outState, String keyPrefix) {
        // Only the browse type is saved; the genre id and title are read again from the arguments
        // in onCreate.
        outState.putSerializable("com.solrovia.playfi.soundmachine.extra.request_type", browseType);
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String keyPrefix) {
        browseType = (SoundMachineCategory) savedInstanceState.getSerializable("com.solrovia.playfi.soundmachine.extra.request_type");
    }

    /**
     * Marks a row as playing when the current zone is playing or paused on the SOUNDMACHINE_MEDIA
     * source and the manager's station id equals the row's playlist or mix id. Genre rows get an
     * empty id, and the station id must be non-empty, so a genre never matches.
     */
    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        boolean repeating = playerManager.isPlaying(zoneManager.getCurrentZone());

        boolean isPlaying = false;

        if ((repeating || playerManager.isPaused(zoneManager.getCurrentZone()))
                && playerManager.getSourceKind(zoneManager.getCurrentZone()) == MediaSourceType.SOUNDMACHINE_MEDIA) {
            String currentSongName = soundMachineManager.getStationId();
            Object object = item.getData();
            String songId = (object instanceof Playlist) ? ((Playlist) object).getId() : (object instanceof Mix) ? ((Mix) object).getId() : "";
            if (StringUtils.isNotEmpty(currentSongName) && currentSongName.equals(songId)) {
                isPlaying = true;
            }
        }

        return isPlaying;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int limit, int offset) {
        // Limit and offset are not passed on; the task captures the current genre id, title and
        // browse type.
        return new LoadDataSetTask(genreId, actionBarTitle, browseType);
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Stores whatever ResultSet extra the intent carries, or null when it has none, and
        // reports 0 for every intent.
        setDataSet((CommonDataSet) intent.getSerializableExtra("ResultSet"));
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        soundMachineManager = SoundMachineManager.getInstance();
        playerManager = PlayerManager.getInstance();
        zoneManager = AppSession.getInstance();
    }

    /**
     * Rows without data are ignored. A genre row requests a nested GENRE_PLAYLIST browse titled
     * with the genre name. Playlist and mix rows go through playOrOpenContent with the content
     * type for the current browse type.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        if (item != null && item.getData() != null) {
            Object object = item.getData();

            if (object instanceof Genre) {// For Browse flow.
                Genre genre = (Genre) object;
                Intent intent = new Intent("com.solrovia.playfi.soundmachine.common_browse_fragment");
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.genre_id", genre.getId());
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", genre.getName());
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.GENRE_PLAYLIST);
                getBroadcastManager().sendBroadcast(intent);
            } else if (object instanceof Playlist) {
                Playlist playlist = (Playlist) object;
                playOrOpenContent(playlist, playlist.getId(), position, playbackContentType());
            } else if (object instanceof Mix) {
                Mix mix = (Mix) object;
                playOrOpenContent(mix, mix.getId(), position, playbackContentType());
            }
        }
    }

    /**
     * STATIONS and GENRE_PLAYLIST give PLAYLIST, MIXES gives MIX and SCHEDULES gives SCHEDULE; any
     * other type, such as GENRES, gives NO_CONTENT.
     */
    private ContentType2 playbackContentType() {
        ContentType2 contentType2 = ContentType2.NO_CONTENT;
        switch (browseType) {
            case STATIONS: contentType2 = ContentType2.PLAYLIST;
                           break;
            case GENRE_PLAYLIST: contentType2 = ContentType2.PLAYLIST;
                                 break;
            case MIXES: contentType2 = ContentType2.MIX;
                        break;
            case SCHEDULES: contentType2 = ContentType2.SCHEDULE;
                            break;
            default:
                return contentType2;
        }
        return contentType2;
    }

    /**
     * If the current zone is playing or paused and the manager's station id equals mediaId, now
     * playing is opened. Otherwise the item at this index is handed to the loader.
     */
    private void playOrOpenContent(Object mediaPlayable, String mediaId, int index, ContentType2 contentType) {
        boolean isPlaying = false;
        if (playerManager.isPlaying(AppSession.getInstance().getCurrentZone())
                || playerManager.isPaused(AppSession.getInstance().getCurrentZone())) {
            // A null station id counts as no match, so the item is loaded.
            if (soundMachineManager.getStationId() != null && soundMachineManager.getStationId().equals(mediaId)) {
                isPlaying = true;
            }
        }
        if (isPlaying) {
            openNowPlaying();
        } else {
            // Uses the UI package's SoundMachineManager, written out in full because the SDK class
            // with the same simple name is imported.
            com.solrovia.playfi.soundmachine.ui.SoundMachineManager.getInstance().startLoadIfFree(mediaPlayable, index, contentType, false, getBroadcastManager());
        }
    }

    private void openNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.soundmachine.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected List<ListItem2> buildItems(Object obj) {
        ArrayList<ListItem2> items = new ArrayList<>();
        // Anything other than a CommonDataSet, including null, throws IllegalStateException.
        if (!(obj instanceof CommonDataSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than CommonDataSet");
        }
        CommonDataSet dataSet = (CommonDataSet) obj;
        // Each category reads only the part of the data set that LoadDataSetTask fills for it.
        // STATIONS and GENRE_PLAYLIST share playlist rows, while MIXES and SCHEDULES share mix
        // rows.
        switch (browseType) {
            case GENRES:
                Genre[] genres = dataSet.getGenreDataSet().getGenres();
                // A null or empty array adds no rows.
                if (genres != null && genres.length > 0) {
                    for (Genre genre: genres) {
                        addListItem(genre.getName(), genre, items);
                    }
                }
                break;
            case STATIONS:
            case GENRE_PLAYLIST:
                Playlist[] playlists = dataSet.getPlaylistDataSet().getPlaylists();
                if (playlists != null && playlists.length > 0) {
                    for (Playlist playlist: playlists) {
                        addListItem(playlist.getName(), playlist, items);
                    }
                }
                break;

            case MIXES:
            case SCHEDULES:
                Mix[] mixes = dataSet.getMixDataSet().getMixes();
                if (mixes != null && mixes.length > 0) {
                    for (Mix mix: mixes) {
                        addListItem(mix.getName(), mix, items);
                    }
                }
                break;
        }
        return items;
    }

    private void addListItem(String string, Object data, ArrayList<ListItem2> items) {
        // Every row uses the text-with-play-icon layout and keeps its model object as data, which
        // the click and preview handlers read back.
        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_PLAYICON);
        item.setTitle((CharSequence) string);
        item.setData(data);
        items.add(item);
    }

    /**
     * Fetches one category through the SDK manager in the background and reports the outcome by
     * broadcast when it finishes. Its fields are copies of the fragment's values taken at
     * construction, so a later change to the fragment's browse type does not affect a running
     * load.
     */
    private class LoadDataSetTask extends PriorityTask<Void,Void,SoundMachineErrorCode> {
        private CommonDataSet dataSet = null;
        private String genreId;
        private String title;
        private SoundMachineCategory browseType;

        public LoadDataSetTask(String genreId, String title, SoundMachineCategory browseType) {
            super();
            this.genreId = genreId;
            this.title = title;
            this.browseType = browseType;
        }

        @Override
        protected SoundMachineErrorCode doInBackground(Void... params) {
            SoundMachineErrorCode result = SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SUCCESS;
            // A fresh data set is created on each run, and only the part for the browse type is
            // filled.
            dataSet = new CommonDataSet();
            try {
                switch (browseType) {
                    case GENRES:// first layer of browse flow
                        dataSet.setGenreDataSet(soundMachineManager.getGenres());
                        break;
                    case STATIONS:
                        dataSet.setPlaylistDataSet(soundMachineManager.getPlaylists());
                        break;
                    case GENRE_PLAYLIST:// second layer of browse flow
                        dataSet.setPlaylistDataSet(soundMachineManager.getPlaylistsByGenre(genreId, title));
                        break;
                    case MIXES:
                        dataSet.setMixDataSet(soundMachineManager.getMixes());
                        break;
                    case SCHEDULES:
                        dataSet.setMixDataSet(soundMachineManager.getSchedules());
                        break;
                }
            } catch (SoundMachineException e) {
                e.printStackTrace();
                // A SoundMachineException becomes its error code, which selects the failure
                // broadcast; other exceptions are not caught here.
                result = e.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(SoundMachineErrorCode result) {
            super.onPostExecute(result);

            // On success the whole data set is sent with NoMoreData set to true, because the
            // category is loaded at once; on failure only the error code is sent.
            if (result == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", dataSet);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.error_code_enum", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
