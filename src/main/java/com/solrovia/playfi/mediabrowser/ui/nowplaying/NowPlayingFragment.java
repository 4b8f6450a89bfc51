/*
 * Shows the now-playing screen for local media in the current zone by filling in the base
 * fragment's hooks for theme colours, playback controls, track text and album art. Track and art
 * come from AlbumArtUtils for the zone, and the queue's entry takes over whenever the zone is not
 * playing an external or remote source. Repeat and shuffle clicks update LocalMediaLibrary before
 * the base class handles them. The queue menu item and a saved preset are reported to other
 * screens as local broadcasts. Add-to-playlist dialogs are built by PlaylistDialogs with this
 * fragment as listener, and their type, name and showing flag are saved so the open dialog can be
 * rebuilt after recreation.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.dialogs.PlaylistDialogs;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingFragment extends AbstractNowPlayingFragment implements PlaylistDialogs.PlaylistDialogListener {

    /**
     * Bundle keys used by saveState and restoreState; each write in saveState has a matching read
     * under the same key.
     */
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";
    private final String currentMetadataKey = "com.solrovia.playfi.mediabrowser.current_metadata";
    private final String currentAlbumArtUriKey = "com.solrovia.playfi.mediabrowser.current_album_art_uri";
    /**
     * Both singletons are assigned in onFragmentCreated, so the menu, click and preset methods
     * that use them depend on that call having run first.
     */
    private LocalMediaLibrary playbackController;
    private MediaBrowserSingleton nowPlayingInfo;

    /**
     * Last track shown by updateTrackInfo, kept across recreation so art and text survive a
     * configuration change.
     */
    private SongMetadata currentTrack;
    /**
     * Art URI for currentTrack; it changes only when updateTrackInfo sees a different track
     * object.
     */
    private String currentAlbumArtUri;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    com.nostra13.universalimageloader.core.DisplayImageOptions displayImageOptions;

    // Playlist Dialog
    private AlertDialog currentDialog;
    /**
     * Set before each dialog is built, so whenever currentDialog is non-null this holds the
     * matching type; restoreState relies on that when it switches on it.
     */
    private PlaylistDialogs.PlaylistDialogType currentDialogType;
    /**
     * The overwrite flag last passed to onNameRejected, needed to rebuild that dialog the same
     * way.
     */
    private boolean invalidNameShown;
    /**
     * Name typed into the create-playlist dialog, updated through onNameChanged so it can be
     * restored into a rebuilt dialog.
     */
    private String currentPlaylistName;
    
    @Override
    protected int getDefaultStatusBarColor() {
        final Activity activity = getActivity();
        final TypedValue typediva = new TypedValue();
        // Reads the attribute from the activity's theme, whereas getStatusBarColor reads it from
        // the themed context.
        activity.getTheme().resolveAttribute(com.philips.playfi.R.attr.colorPrimaryDark, typediva, true);
        // Returns the resource id the attribute resolves to, not a packed colour value.
        return typediva.resourceId;
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        // Dismisses the held dialog so none is left showing once the fragment is cleaned up, and
        // drops the reference so saveState records no dialog.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return playbackController.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return playbackController.isShuffle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.debug(tag, "onCreateOptionsMenu [" + this + "]");

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.mediabrowser_now_playing_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_queue) {
            // An empty queue gets a toast instead of opening the queue screen; otherwise a local
            // broadcast asks the host to show it.
            if (playbackController.getQueue().size() <= 0) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.Queue_is_empty, Toast.LENGTH_SHORT).show();
            } else {
                final Intent nowPlayingQueueFragmentIntent = new Intent();
                nowPlayingQueueFragmentIntent.setAction("com.solrovia.playfi.mediabrowser.now_playing_queue_fragment");
                getLocalBroadcastManager().sendBroadcast(nowPlayingQueueFragmentIntent);
            }
            return true;
        } else if (itemId == R.id.action_add_to_playlist) {
            // Uses the zone's current track, and falls back to the queue's track only for local
            // playback. If both are null, no dialog opens, but the item still counts as handled.
            SongMetadata currentTrack = AlbumArtUtils.getCurrentTrack(getZone());
            if((currentTrack == null) && !( AlbumArtUtils.isPlayingExternalSource(getZone()) || AlbumArtUtils.isPlayingRemoteSource(getZone()) )) {
                currentTrack = AlbumArtUtils.getQueueTrack(getZone());
            }
            if (currentTrack != null) {
                showAddToPlaylistDialog(getActivity(), currentTrack);
            }
            return true;
        } else if (itemId == R.id.action_save_to_preset) {
            // The placeholder title marks a session with nothing to save, so the toast replaces
            // the base class's save flow; any other title is passed to the base class.
            if (nowPlayingInfo.getPresetTitle().equals("[empty_preset]")) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.Invalid_Session, Toast.LENGTH_SHORT).show();
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only after the empty-preset toast; the other branches return earlier.
        return true;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        // Fetches the singletons before anything else runs so that later hooks can use them.
        setHasOptionsMenu(true);

        playbackController = LocalMediaLibrary.getInstance();
        nowPlayingInfo = MediaBrowserSingleton.getInstance();

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // Options for album art loads: cached on disk, decoded with in-sample scaling and RGB_565
        // (two bytes per pixel instead of four), and the default art shown while loading.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.showImageOnLoading(getArtResourceId());
        displayImageOptions = builder.build();
    }

    /**
     * Only sends a local broadcast asking the host to register its play-error callback;
     * onPlayPauseClicked calls it before delegating.
     */
    protected void isProgressHidden() {
        final Intent registerPlayErrorIntent = new Intent();
        registerPlayErrorIntent.setAction("com.solrovia.playfi.mediabrowser.register_play_error_callback");
        getLocalBroadcastManager().sendBroadcast(registerPlayErrorIntent);
    }

    @Override
    public void onNameChanged(String newPlaylistName) {
        Logger.verbose(tag, "onCreateNewPlaylistTextChanged - " + newPlaylistName);
        currentPlaylistName = newPlaylistName;
    }

    @Override
    protected synchronized void onPlayPauseClicked(View v) {
        // Only the next statement depends on this check, so the broadcast goes out for local
        // playback only; the base class handles the click in every case.
        if( !(AlbumArtUtils.isPlayingExternalSource(getZone()) || AlbumArtUtils.isPlayingRemoteSource(getZone())) )
        isProgressHidden();

        super.onPlayPauseClicked(v);
    }

    @Override
    protected void onRepeatClicked(View v) {
        // The library's repeat state is toggled before the base class handles the click.
        playbackController.toggleRepeat();
        super.onRepeatClicked(v);
    }

    @Override
    protected void onPresetSaved() {
        final Intent savedPresetIntent = new Intent();
        savedPresetIntent.setAction("com.solrovia.playfi.mediabrowser.show_saved_preset_dialog");
        String albumArtUrl = nowPlayingInfo.getPresetSubtitle();
        if(Build.VERSION.SDK_INT <= 28 && !nowPlayingInfo.getPresetSubtitle().startsWith("file://")) {
            albumArtUrl = "file://" + nowPlayingInfo.getPresetSubtitle();
        }

        savedPresetIntent.putExtra("audio_content_source_enum", getAudioSource());
        savedPresetIntent.putExtra("album_art_url_string", albumArtUrl);
        savedPresetIntent.putExtra("service_icon_drawable_res", R.drawable.music_player_list_icon);
        savedPresetIntent.putExtra("title_text_string", nowPlayingInfo.getPresetTitle());

        // Builds the sub text from the zone's devices in connected order. Kitchen, Den and Patio
        // give "Kitchen (+2)", a single group gives "Kitchen", and a null or empty list gives an
        // empty string.
        final List<DeviceGroup> tmpGroups = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        final StringBuilder builder = new StringBuilder();
        if (tmpGroups != null && tmpGroups.size() > 0) {
            builder.append(tmpGroups.get(0).getGroupLabel());
            if (tmpGroups.size() > 1) {
                builder.append(" (+");
                builder.append(tmpGroups.size()-1);
                builder.append(")");
            }
        }
        savedPresetIntent.putExtra("sub_text_string", builder.toString());

        getLocalBroadcastManager().sendBroadcast(savedPresetIntent);
    }

    @Override
    protected void onShuffleClicked(View v) {
        // Flips shuffle by passing the negation of the current state, then lets the base class
        // handle the click.
        playbackController.setShuffleAndRepeat(!playbackController.isShuffle(), true);
        super.onShuffleClicked(v);
    }
    
    @Override
    protected int getDefaultActionBarColor() {
        final Activity activity = getActivity();
        final TypedValue typediva = new TypedValue();
        activity.getTheme().resolveAttribute(com.philips.playfi.R.attr.colorPrimary, typediva, true);
        return typediva.resourceId;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.LOCAL_MEDIA;
    }


    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // The stored track and art URI are restored first so updateTrackInfo has something to
        // compare against before new metadata arrives.
        currentTrack = (SongMetadata) savedInstanceState.getSerializable(currentMetadataKey);
        currentAlbumArtUri = savedInstanceState.getString(currentAlbumArtUriKey);

        // Looks up the live track the same way the add-to-playlist menu item does; a rebuilt
        // dialog gets this track, not the restored one.
        SongMetadata tmpCurrentTrack = AlbumArtUtils.getCurrentTrack(getZone());
        if ((tmpCurrentTrack == null) && !(AlbumArtUtils.isPlayingExternalSource(getZone()) || AlbumArtUtils.isPlayingRemoteSource(getZone()))) {
            tmpCurrentTrack = AlbumArtUtils.getQueueTrack(getZone());
        }

        // Defaults to false when saveState wrote no dialog keys, so in that case no dialog is
        // reopened.
        boolean showDialog = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        currentDialogType = (PlaylistDialogs.PlaylistDialogType) savedInstanceState.getSerializable(currentDialogKey);
        invalidNameShown = savedInstanceState.getBoolean(invalidNameKey, false);
        currentPlaylistName = savedInstanceState.getString(currentPlaylistNameKey);

        // A dialog is rebuilt only if one was showing and a track is still available. The switch
        // needs a non-null type, which saveState always stores alongside the showing flag.
        if(showDialog && (tmpCurrentTrack != null)) {
            switch (currentDialogType) {
                case ADD_TO_PLAYLIST_DIALOG:
                    showAddToPlaylistDialog(getActivity(), tmpCurrentTrack);
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    if(currentPlaylistName == null) {
                        // A missing name is turned into an empty string before the create dialog
                        // is rebuilt.
                        currentPlaylistName = "";
                    }
                    onCreateNewPlaylist(getActivity(), tmpCurrentTrack, currentPlaylistName);
                    break;
                case INVALID_NAME_DIALOG:
                    onNameRejected(getActivity(), invalidNameShown, tmpCurrentTrack);
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    onAlreadyAdded(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putSerializable(currentMetadataKey, currentTrack);
        outState.putString(currentAlbumArtUriKey, currentAlbumArtUri);
        // Dialog state is written only while a dialog reference is held. isShowing keeps a
        // dismissed dialog that is still referenced from being reopened.
        if (currentDialog != null) {
            outState.putBoolean(alertDialogShowingKey, currentDialog.isShowing());
            outState.putSerializable(currentDialogKey, currentDialogType);
            outState.putBoolean(invalidNameKey, invalidNameShown);
            outState.putString(currentPlaylistNameKey, currentPlaylistName);
        }
    }

    @Override
    protected int getActionBarBackgroundColor() {
        final TypedValue typeResourceId = new TypedValue();
        // Unlike the default colour methods, these resolve against the themed context.
        getThemedContext().getTheme().resolveAttribute(R.attr.colorPrimary, typeResourceId, true);
        return typeResourceId.resourceId;
    }

    @Override
    protected int getStatusBarColor() {
        final TypedValue statusBarTypedValue = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.colorPrimaryDark, statusBarTypedValue, true);
        return statusBarTypedValue.resourceId;
    }

    @Override
    protected ZoneId getZone() {
        // Reads the zone from preferences on every call, so each lookup follows the currently
        // selected zone.
        return playFiPreferences.getCurrentZone();
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // The list holds five controls in this order: repeat, previous, play/pause, next and
        // shuffle.
        final ArrayList<PlaybackControl> controlList = new ArrayList<PlaybackControl>();
        controlList.add(PlaybackControl.REPEAT);
        controlList.add(PlaybackControl.PREVIOUS_TRACK);
        controlList.add(PlaybackControl.PLAY_PAUSE);
        controlList.add(PlaybackControl.NEXT_TRACK);
        controlList.add(PlaybackControl.SHUFFLE);
        return controlList;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void updateTrackInfo(ImageView albumArt, TextView songText, TextView artistText, TextView albumText, boolean trackStarted) {
        Logger.verbose(tag, this+" trackStarted - " + trackStarted);

        boolean metadataChanged = false;

        // Starts with the zone's current track. For local playback it is replaced by the queue's
        // track even when that is null.
        SongMetadata tmpCurrentTrack = AlbumArtUtils.getCurrentTrack(getZone());
        boolean fromQueue = false;

        if (!(AlbumArtUtils.isPlayingExternalSource(getZone()) || AlbumArtUtils.isPlayingRemoteSource(getZone()))) {
            tmpCurrentTrack = AlbumArtUtils.getQueueTrack(getZone());
            fromQueue = true;
        }

        // Compares references, so only a new SongMetadata object counts as a change. A null lookup
        // leaves the previous track on screen.
        if ((tmpCurrentTrack != null) && (tmpCurrentTrack != currentTrack)) {
            metadataChanged = true;
            currentTrack = tmpCurrentTrack;
        }

        if (currentTrack != null) {

            songText.setText(currentTrack.getSongName());
            // When the layout has no album view, artist and album share one line, e.g. "Artist -
            // Album".
            if (albumText == null) {
                artistText.setText(currentTrack.getArtistName()
                        + " - "
                        + currentTrack.getAlbumName());
                artistText.setSelected(true); // Marquee.
            } else {
                artistText.setText(currentTrack.getArtistName());
                albumText.setText(currentTrack.getAlbumName());
            }

            String tmpAlbumArtURI = AlbumArtUtils.getAlbumArtUri(getZone());

            // For local playback with no zone art URI, the queue's art URI is used instead.
            if (fromQueue && tmpAlbumArtURI == null && !(AlbumArtUtils.isPlayingExternalSource(getZone()) || AlbumArtUtils.isPlayingRemoteSource(getZone()))) {
                tmpAlbumArtURI = AlbumArtUtils.getQueueAlbumArtUri(getZone());
            }

            // The stored URI is replaced only on a track change, so an unchanged track keeps the
            // art URI it already had.
            if (metadataChanged) {
                currentAlbumArtUri = tmpAlbumArtURI;
            }

            // Tells AlbumArtUtils whether this update took the queue path.
            AlbumArtUtils.setUsingQueue(fromQueue);



            Logger.info(tag, "onUpdateMetadata - albumArtURI: " + currentAlbumArtUri);

            if (currentAlbumArtUri != null) {
                try {
                    String albumartUrl = currentAlbumArtUri;
                    if(Build.VERSION.SDK_INT <= 28) {
                        albumartUrl = "file://"+currentAlbumArtUri;
                    }
                    imageLoader.displayImage(albumartUrl, albumArt, displayImageOptions);
                } catch (NullPointerException e) {
                    Logger.error(tag, "onUpdateMetadata - NullPointerException when dealing with Album Art (Possible Corruption!) - Using Default Album Art!", e);
                    albumArt.setImageResource(getArtResourceId());
                }
            } else {
                albumArt.setImageResource(getArtResourceId());
            }
        } else {
            Logger.error(tag, "onUpdateMetadata - metadata was null");
            albumArt.setImageResource(getArtResourceId());
        }
    }

    @Override
    protected boolean hasSeekBar() { return true; }

    @Override
    protected boolean hasPresets() {
        return true;
    }

    /**
     * Sets the type before building and showing the dialog, so saveState can record which dialog
     * is open.
     */
    public void showAddToPlaylistDialog(Context context, SongMetadata metadata) {
        Logger.verbose(tag, "onAddToPlaylistClicked");
        currentDialogType = PlaylistDialogs.PlaylistDialogType.ADD_TO_PLAYLIST_DIALOG;
        currentDialog = PlaylistDialogs.createAddToPlaylistDialog(context, metadata, this);
        currentDialog.show();
    }

    @Override
    public void onCreateNewPlaylist(Context context, SongMetadata metadata, String defaultPlaylistName) {
        Logger.verbose(tag, "onCreateNewPlaylistClicked - currentPlaylistName: " + defaultPlaylistName);
        // The default name is kept as the current name, so a rebuilt dialog starts with the same
        // text.
        currentPlaylistName = defaultPlaylistName;
        currentDialogType = PlaylistDialogs.PlaylistDialogType.CREATE_NEW_PLAYLIST_DIALOG;
        currentDialog = PlaylistDialogs.createNewPlaylistDialog(context, metadata, this, defaultPlaylistName);
        currentDialog.show();
    }

    @Override
    public void onNameRejected(Context context, boolean overwrite, SongMetadata metadata) {
        Logger.verbose(tag, "onInvalidNameClicked");
        // Dismisses any dialog still held before building the rejected-name dialog, so that dialog
        // replaces it on screen.
        if(currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        currentDialogType = PlaylistDialogs.PlaylistDialogType.INVALID_NAME_DIALOG;
        invalidNameShown = overwrite;
        currentDialog = PlaylistDialogs.createSongNameRejectedDialog(context, overwrite, metadata, this);
        currentDialog.show();
    }

    @Override
    public void onAlreadyAdded(Context context) {
        Logger.verbose(tag, "onAlreadyAddedTrackClicked");
        currentDialogType = PlaylistDialogs.PlaylistDialogType.ALREADY_ADDED_TRACK_DIALOG;
        currentDialog = PlaylistDialogs.buildAlreadyAddedDialog(context);
        currentDialog.show();
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_MediaBrowser_NowPlaying;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.music_player_list_icon;
    }
}
