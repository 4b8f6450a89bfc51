/*
 * Drives a station now-playing screen on top of AbstractNowPlayingFragment. The base class calls
 * the overrides here for colors, title, controls and their enablement, and calls updateTrackInfo
 * to refresh the views. Station and track data come from the PlaybackManager singleton: the
 * station is read once in onFragmentCreated, and the track is re-read on each updateTrackInfo and
 * cached in currentTrack, which the control, overlay and menu checks then read. Thumb ratings run
 * as RatingTask background jobs, and startRating begins one only while the ratingTask slot is
 * empty. Preset, scene, bookmark, skip-limit, error and sign-out actions are passed to managers or
 * sent as local broadcasts for other screens to handle.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pandora.ui.PandoraManager;
import com.solrovia.playfi.pandora.ui.bookmark.TrackBookmarker;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.Rating;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.pandora2.Track2;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.preset.util.PresetListManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NowPlayingFragment extends AbstractNowPlayingFragment {

    // log tag
    private final String logTag = "NowPlayingFragment - ";

    // Album art ImageView States
    enum AlbumArtState {
        /**
         * Records which way the album art was last animated, so the minimize and maximize methods
         * act only when the state actually changes.
         */
        MAXIMIZED, MINIMIZED
    }

    // Player manager
    private PlaybackManager playerManager6;

    // Now Playing Variables
    Station2 nowPlaying;
    /**
     * Latest track from getPlayState, set in updateTrackInfo. Null means no metadata, which
     * disables every control and blocks the overlay toggle.
     */
    private Track2 currentTrack;
    private TextView infoText;

    // Data
    boolean loaderInitialized;
    /**
     * Read back in restoreState and handed to loadPreset there, but only when loaderInitialized
     * was also saved as true.
     */
    private PlayFiPreset playPreset;
    /**
     * True while the info text replaces full-size album art. It is saved across recreation and
     * read by updateTrackInfo to decide which state to redraw for a new track.
     */
    private boolean infoShowing;

    // Broadcast Receiver and related
    private BroadcastReceiver receiver;

    // Album Art Animation state
    private AlbumArtState albumArtState = AlbumArtState.MAXIMIZED;
    /**
     * Art view and its holder, found in onViewReady. maximizeAlbumArtDisplay2 takes the art view's
     * current size as the start and the holder's size as the end of the expansion.
     */
    View albumArtView;
    RelativeLayout albumArtHolder;
    /**
     * Medium animation time read in onFragmentCreated and used as the expand animation's duration.
     */
    int animationDuration2;

    // Bookmark handler
    private TrackBookmarker bookmarkHandler;

    // Rating Task
    private RatingTask ratingTask;
    /**
     * Rating tasks keyed by getRatingTaskLookupId. A task adds itself in its constructor and
     * removes itself in onPostExecute, so onCleanup can find every task not yet removed.
     */
    private final Map<String, RatingTask> ratingTasks = new LinkedHashMap<>();

    @Override
    protected void onCleanup() {
        super.onCleanup();

        // Unfinished tasks are cancelled with interruption. Clearing the map and the ratingTask
        // slot afterwards lets a later startRating begin a new task even if a cancelled task never
        // reaches onPostExecute.
        for (RatingTask task : ratingTasks.values()) {
            if (task.getStatus() != BackgroundTask.Status.FINISHED) {
                task.cancel(true);
            }
        }

        ratingTasks.clear();
        ratingTask = null;
    }

    @Override
    public void onDestroy() {
        // Drops the receiver registered in onActivityCreated before the base teardown runs.
        this.getLocalBroadcastManager().unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Instantiate the manager
        this.playerManager6 = PlaybackManager.getInstance();

        // Station queued in the manager. When it is null, getTitleText returns null and no
        // progress dialog is shown.
        this.nowPlaying = this.playerManager6.getQueue();

        this.animationDuration2 = this.getResources().getInteger(R.integer.config_mediumAnimTime);

        // The progress dialog appears only on a fresh start with a queued station. On recreation
        // the saved state is restored instead.
        if (savedInstanceState == null && this.nowPlaying != null) {
            showProgressDialog();
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Keys must match those written in saveState. A missing boolean reads as false and a
        // missing preset as null, so a first restore loads nothing.
        this.infoShowing = savedInstanceState.getBoolean("info_is_showing");
        this.loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        this.playPreset = (PlayFiPreset) savedInstanceState.getSerializable("play_preset");

        // Reload the preset if the loader had been initialized.
        if (this.loaderInitialized && this.playPreset != null) {
            this.loadPreset(this.playPreset);
        }
    }

    @Override
    protected void saveState(Bundle outState) {
        // Writes the three values restoreState reads back under the same keys.
        outState.putBoolean("info_is_showing", this.infoShowing);
        outState.putBoolean("loader_initialized", this.loaderInitialized);
        outState.putSerializable("play_preset", this.playPreset);
    }

    @Override
    protected int getDefaultStatusBarColor() {
        // The default colors return the station theme's shades, while getStatusBarColor and
        // getActionBarBackgroundColor return the generic now-playing shades.
        return R.color.pandora_material_colorPrimaryDark;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.pandora_list_icon;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.pandora_material_colorPrimary;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected ZoneId getZone() {
        // Read from the session on every call rather than stored, so presets, device lists and
        // menus use whatever zone is current at that moment.
        return AppSession.getInstance().getCurrentZone();
    }

    @Override
    protected CharSequence getTitleText() {
        if (this.nowPlaying != null) {
            // A station for which isAdded is true is titled with the shuffle string. Any other
            // station shows its own name.
            if (this.nowPlaying.isAdded()) {
                return this.getResources().getString(R.string.Pandora_Shuffle);
            } else {
                return this.nowPlaying.getName();
            }
        } else {
            return null;
        }
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.PANDORA_MEDIA;
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected void onPresetSaved() {
        // Show the dialog
        Intent presetSavedIntent = new Intent();
        // Broadcasts a request for the preset-saved dialog, carrying the source, the station
        // description as the art URL (empty when null), the icon, the title and a device summary.
        presetSavedIntent.setAction("com.solrovia.playfi.pandora.show_saved_preset_dialog");
        presetSavedIntent.putExtra("audio_content_source_enum", this.getAudioSource());
        presetSavedIntent.putExtra("album_art_url_string", this.nowPlaying.getDescription() != null ? this.nowPlaying.getDescription() : "");
        presetSavedIntent.putExtra("service_icon_drawable_res", R.drawable.pandora_list_icon);
        presetSavedIntent.putExtra("title_text_string", this.nowPlaying.getName());
        List<DeviceGroup> deviceList = PlayFiController.getInstance().getZoneDevicesSorted(this.getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder deviceNames = new StringBuilder();

        // Sub text is the first device's label plus a count of the rest. Devices labelled Kitchen,
        // Den and Hall give "Kitchen (+2)", a single device gives just its label, and a null or
        // empty list gives an empty string.
        if (deviceList != null && deviceList.size() > 0) {
            deviceNames.append(deviceList.get(0).getGroupLabel());

            if (deviceList.size() > 1) {
                deviceNames.append(" (+");
                deviceNames.append(deviceList.size() - 1);
                deviceNames.append(")");
            }
        }

        presetSavedIntent.putExtra("sub_text_string", deviceNames.toString());
        this.getLocalBroadcastManager().sendBroadcast(presetSavedIntent);
    }

    @Override
    protected RepeatMode getRepeatMode() {
        // This source offers no repeat, shuffle or seek bar, but does support presets.
        return RepeatMode.REPEAT_OFF;
    }

    @Override
    protected boolean hasPresets() {
        return true;
    }

    @Override
    protected boolean isShuffleAvailable() {
        return false;
    }

    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get an instance of the UI cache.
        this.bookmarkHandler = PandoraManager.getInstance().getUiCache(this.getThemedContext());

        // Set up the filters
        IntentFilter filter = new IntentFilter();
        // The receiver listens for station-rename successes and rating updates.
        filter.addAction("com.solrovia.playfi.pandora.rename_station_success");
        filter.addAction("com.solrovia.playfi.sdk.tidal.update_rating");

        // Create the receiver
        if (this.receiver != null) {
            // An earlier receiver is unregistered first, so a repeated onActivityCreated never
            // leaves two receivers registered for the same actions.
            this.getLocalBroadcastManager().unregisterReceiver(this.receiver);
        }
        this.receiver = new StationRenameReceiver(this);

        // Register the receiver.
        this.getLocalBroadcastManager().registerReceiver(this.receiver, filter);
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {
        // Controls are handed to the base class in this order: thumbs down, thumbs up, play/pause,
        // next. There is no previous-track control.
        ArrayList<PlaybackControl> controls = new ArrayList<>();

        controls.add(PlaybackControl.THUMBS_DOWN);
        controls.add(PlaybackControl.THUMBS_UP);
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);

        return controls;
    }

    @Override
    @SuppressLint("PrivateResource")
    protected void onViewReady(Context context, View rootView, Bundle savedInstanceState) {
        // Instantiate the info TextView
        this.infoText = (TextView) rootView.findViewById(R.id.infoTextView);

        // References used for expanding and collapsing the album ImageView
        this.albumArtView = rootView.findViewById(R.id.infoAlbumArtImageView);
        this.albumArtHolder = (RelativeLayout) rootView.findViewById(R.id.albumArtImageViewHolder);

        // Top padding grows by one action bar height, so the content starts below that height. The
        // other three paddings are kept as they were.
        rootView.setPadding(rootView.getPaddingLeft(), (int) (rootView.getPaddingTop() + this.getResources().getDimension(R.dimen.abc_action_bar_default_height_material)), rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    private void startRating(final PlaybackControl rating) {
        // Taps are ignored while a rating task is in flight. The slot is cleared only in
        // onPostExecute or onCleanup, so tapping either thumb during a request does nothing.
        if (this.ratingTask == null) {
            this.ratingTask = new RatingTask(rating);
            this.ratingTask.execute();
        }
    }

    @Override
    protected boolean isThumbsUpEnabled() {
        // A thumb reads as enabled when the session's current rating equals it. RatingTask uses
        // this check to avoid resending a rating that is already selected.
        return this.playerManager6.getSessionInfo() == Rating.THUMBS_UP;
    }

    @Override
    protected boolean isThumbsDownEnabled() {
        return this.playerManager6.getSessionInfo() == Rating.THUMBS_DOWN;
    }

    @Override
    protected void onThumbsUpClicked(View view) {
        this.startRating(PlaybackControl.THUMBS_UP);
    }

    @Override
    protected void onThumbsDownClicked(View view) {
        this.startRating(PlaybackControl.THUMBS_DOWN);
    }

    @Override
    protected boolean isControlEnabled(PlaybackControl control) {
        boolean enabled = true;
        // With no current track, every control reports disabled.
        if (this.currentTrack == null) {
            return false;
        }

        switch (control) {
            case THUMBS_UP:
            case THUMBS_DOWN:
                // Both thumbs follow isFlagged, and next is enabled only while the track is not
                // complete. Play/pause, and any control not listed here, stays enabled.
                enabled = this.currentTrack.isFlagged();
                break;
            case NEXT_TRACK:
                enabled = !this.currentTrack.isComplete();
                break;
        }
        return enabled;
    }

    @Override
    protected void onNextClicked(View view) {
        // The type of the command's result picks the path. A DefaultPlayer result lets the base
        // class advance the track; any other result, null included, broadcasts the skip-limit
        // dialog request.
        if ((PlayerBase) PlayerManager.getInstance().dispatchCommand(391802, new Object[] { "fe23ht2207d99r74oif169a5fwz035h634g65q64", AppSession.getInstance().getCurrentZone(), true }) instanceof DefaultPlayer) {
            super.onNextClicked(view);
        } else {
            Intent skipLimitIntent = new Intent();
            skipLimitIntent.setAction("com.solrovia.playfi.pandora.skip_limit_dialog_fragment");
            this.getLocalBroadcastManager().sendBroadcast(skipLimitIntent);
        }
    }

    @Override
    protected final void onNextNotSkippable() {
        // The skip-limit dialog is requested unless a current track exists and reports complete.
        if (this.currentTrack == null || !this.currentTrack.isComplete()) {
            Intent skipLimitIntent = new Intent();
            skipLimitIntent.setAction("com.solrovia.playfi.pandora.skip_limit_dialog_fragment");
            this.getLocalBroadcastManager().sendBroadcast(skipLimitIntent);
        }
    }

    @Override
    protected void onOverlayToggled(View theOverlayView) {
        super.onOverlayToggled(theOverlayView);

        // Taps swap between art and info only when a track is known and the session is not
        // activated. Each accepted tap flips infoShowing through showInfoText or showAlbumArt.
        if (this.currentTrack != null && !this.playerManager6.isSessionActivated()) {
            if (this.infoShowing) {
                this.showAlbumArt((ImageView) theOverlayView);
            } else {
                this.showInfoText((ImageView) theOverlayView);
            }
        }
    }

    private void showInfoText(ImageView theOverlayView) {
        // The flag is set before the text is built, so saveState records the info view even when
        // the text ends up empty.
        this.infoShowing = true;

        String title = this.playerManager6.getCurrentTitle();
        String infoString = null;

        if (this.currentTrack != null && title != null) {
            // Formats the Explanation resource with the track's art URL, its album and the
            // manager's current title. If the track or the title is missing, the text view is
            // cleared instead.
            infoString = this.getString(R.string.Explanation, this.currentTrack.getArtUrl(), this.currentTrack.getAlbum(), title);
        }

        this.infoText.setText(infoString);

        this.minimizeAlbumArtDisplay2(theOverlayView);
    }

    private void showAlbumArt(ImageView theOverlayView) {
        // The flag is cleared only after the maximize call, which returns at once when the art is
        // already maximized.
        this.maximizeAlbumArtDisplay2(theOverlayView);

        this.infoShowing = false;
    }

    private void minimizeAlbumArtDisplay2(final ImageView albumArtImageView) {
        Logger.debug(this.tag, this.logTag + " minimizeAlbumArtDisplay() called with: " + "albumArtImageView = [" + albumArtImageView + "]");

        // The state guard makes repeated calls do nothing until maximizeAlbumArtDisplay2 flips the
        // state back.
        if (this.albumArtState != AlbumArtState.MINIMIZED) {
            this.albumArtState = AlbumArtState.MINIMIZED;

            // The holder View must be measured before the album ImageView can be scaled, so the animation is posted
            // to the albumArtImageView.
            albumArtImageView.post(new PivotAnimationStarter(this, albumArtImageView));
        }
    }

    private void maximizeAlbumArtDisplay2(final ImageView albumArtImageView) {
        Logger.debug(this.tag, this.logTag + " maximizeAlbumArtDisplay() called with: " + "albumArtImageView = [" + albumArtImageView + "]");

        // This runs only when the art is currently minimized. The state flips first, so a second
        // call during the animation is ignored.
        if (this.albumArtState != AlbumArtState.MAXIMIZED) {
            // Update enum
            this.albumArtState = AlbumArtState.MAXIMIZED;

            // Create the animator set
            AnimatorSet animatorSet = new AnimatorSet();

            // Move the center of rotation to the right edge of the albumArtImageView
            int measuredWidth = albumArtImageView.getWidth();
            int measuredLeft = albumArtImageView.getLeft();

            // The pivot X is left plus width. For example, left 40 and width 200 give a pivot of
            // 240.
            albumArtImageView.setPivotX(measuredLeft + measuredWidth);

            // Get the current margins and sizes
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.albumArtView.getLayoutParams();

            // Margins and start sizes are captured once and passed to ExpandAnimationUpdater,
            // which resizes the art on each frame from these values toward the holder's size.
            int bottomMargin = layoutParams.bottomMargin;
            int rightMargin = layoutParams.rightMargin;
            int leftMargin = layoutParams.leftMargin;
            int topMargin = layoutParams.topMargin;

            // Since these values no longer change, store them locally.
            int startingHeight = this.albumArtView.getHeight();
            int startingWidth = this.albumArtView.getWidth();
            // The holder's current size is the size the art grows to.
            int maxHeight = this.albumArtHolder.getHeight();
            int maxWidth = this.albumArtHolder.getWidth();

            // The animator itself only drives the timing; the update listener does the actual resizing.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 0);
            // The duration comes from animationDuration2, read in onFragmentCreated.
            animator.setDuration(this.animationDuration2);
            animator.addUpdateListener(new ExpandAnimationUpdater(this, startingWidth, maxWidth, startingHeight, maxHeight,
                                                                        bottomMargin, topMargin, leftMargin, rightMargin,
                                                                        albumArtImageView));

            animatorSet.play(animator);

            animatorSet.start();
        }
    }

    @Override
    protected void updateTrackInfo(ImageView theImageView, TextView theFirstTextView, TextView theSecondTextView, TextView theThirdTextView, boolean theNowPlayingAvailable) {
        // Get the metadata
        this.currentTrack = this.playerManager6.getPlayState();

        // Missing metadata, or now-playing being unavailable, clears every text view and the info
        // text and shows the default art resource. The third view may be null in some layouts, so
        // it is checked.
        if (this.currentTrack == null || !theNowPlayingAvailable) {
            // No metadata available; clear the views.
            Logger.error(this.tag, this.logTag + " onTrackStarted - metadata was null");
            theFirstTextView.setText(null);
            theSecondTextView.setText(null);
            if (theThirdTextView != null) {
                theThirdTextView.setText(null);
            }
            theImageView.setImageResource(this.getArtResourceId());
            this.infoText.setText(null);
        } else {
            // Set the title text view; it always shows up in the same place regardless of the layout.
            theFirstTextView.setText(this.currentTrack.getArtUrl());

            // If the 3rd TextView is null, we need to do some additional work.
            if (theThirdTextView == null) {
                // The separator goes in only when StringUtils.isNotEmpty accepts the text gathered so far. Album
                // "A" and artist "B" give "A - B". With only an artist, the separator is left out.
                String combinedText = "";

                if (StringUtils.isNotEmpty(this.currentTrack.getAlbum())) {
                    combinedText = this.currentTrack.getAlbum();
                }

                if (StringUtils.isNotEmpty(this.currentTrack.getArtist())) {
                    if (StringUtils.isNotEmpty(combinedText)) {
                        combinedText += " - ";
                    }

                    combinedText += this.currentTrack.getArtist();
                }

                // Now set the second text view to the combined album/artist text and set it as selected so it keeps scrolling.
                theSecondTextView.setText(combinedText);
                theSecondTextView.setSelected(true);
            } else {
                // Third text view describing the artist exists. We can simply set the album and artist text views as normal.
                theSecondTextView.setText(this.currentTrack.getAlbum());
                theThirdTextView.setText(this.currentTrack.getArtist());
            }

            // Load the album art
            Bitmap albumArt = PlayerManager.getInstance().getBitmapIfReady(false, AppSession.getInstance().getCurrentZone());
            // The bitmap is used only when the player manager has one ready for the current zone.
            // Otherwise the default art resource is shown.
            if (albumArt != null) {
                // Set the bitmap into the background
                theImageView.setImageBitmap(albumArt);
            } else {
                theImageView.setImageResource(this.getArtResourceId());
            }

            // While info is showing, an activated session forces the art back to full size;
            // otherwise the info text is rebuilt for the new track. While info is hidden, the art
            // stays maximized.
            if (this.infoShowing) {
                // Ensure the correct state for the album art
                if (this.playerManager6.isSessionActivated()) {
                    this.showAlbumArt(theImageView);
                } else {
                    this.showInfoText(theImageView);
                }
            } else {
                this.showAlbumArt(theImageView);
            }
        }

        // Invalidating the menu makes onPrepareOptionsMenu re-evaluate bookmark visibility after
        // each update. This is skipped while the fragment is detached.
        if (this.getActivity() != null) {
            this.getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem bookmarkButton = menu.findItem(R.id.action_bookmark);

        if (bookmarkButton != null) {
            // The bookmark item shows only when there is a play state and isSessionActive is
            // false.
            bookmarkButton.setVisible(this.playerManager6.getPlayState() != null && !this.playerManager6.isSessionActive());
        }
    }

    private void loadPreset(PlayFiPreset presetOne) {
        // The flag is set before initLoader so saveState records it. Because initLoader keeps an
        // existing loader with id 6000 instead of restarting it, a repeated call with the same id
        // reuses that loader.
        this.loaderInitialized = true;
        getLoaderManager().initLoader(6000, null, new PresetLoaderCallbacks(NowPlayingFragment.this, presetOne));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates this screen's menu before calling the base implementation.
        inflater.inflate(R.menu.pandora_now_playing, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sling_preset:
                // Builds a preset from the station token, name and description plus the session
                // id, then loads it. A null result from buildPreset loads nothing.
                if (this.nowPlaying != null) {
                    String pandoraToken = this.nowPlaying.getToken();
                    String accountName = this.nowPlaying.getName();
                    String stationName = this.nowPlaying.getDescription();

                    PlayFiPreset playPreset = PresetListManager.getInstance().buildPreset(this.getZone(), this.getAudioSource().getLabel(), pandoraToken, accountName, stationName, null, null, null, this.playerManager6.getSessionId(), "");

                    if (playPreset != null) {
                        this.loadPreset(playPreset);
                    }
                }
                return true;
            case R.id.action_add_scene:
                // Saves the same station fields through addPreset, then confirms with a short
                // toast. An attached activity is needed to supply the application context.
                if (this.nowPlaying != null && this.getActivity() != null) {
                    String pandoraToken = this.nowPlaying.getToken();
                    String accountName = this.nowPlaying.getName();
                    String stationName = this.nowPlaying.getDescription();

                    PresetListManager.getInstance().addPreset(this.getZone(), this.getAudioSource().getLabel(), pandoraToken, accountName, stationName, null, null, null, this.playerManager6.getSessionId(), "", this.getActivity().getApplicationContext());
                    Toast.makeText(this.getActivity().getApplicationContext(), R.string.Scene_Added, Toast.LENGTH_SHORT).show();
                }

                return true;
            case R.id.action_bookmark:
                Track2 bookNowPlaying = this.playerManager6.getPlayState();

                // Add the track to the bookmarked list.
                // Make sure that there is metadata available; otherwise bookmark will not work.
                if (bookNowPlaying != null && !bookNowPlaying.isComplete()) {
                    // Starts a bookmark for the track read at tap time rather than the cached
                    // currentTrack.
                    this.bookmarkHandler.startBookmark(bookNowPlaying);
                }

                return true;
            case R.id.action_sign_out:
                // The sign-out dialog is requested only when AppSession.isFeatureDisabled returns
                // false. The item is consumed either way.
                if (!AppSession.isFeatureDisabled()) {
                    Intent logoutIntent = new Intent();
                    logoutIntent.setAction("com.solrovia.playfi.pandora.logout_dialog_fragment");
                    this.getLocalBroadcastManager().sendBroadcast(logoutIntent);
                }

                return true;
            default:
                // Items not handled here go to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@link BackgroundTask} used to rate a track.
     */
    private class RatingTask extends BackgroundTask<Void, Void, ErrorCode> {

        /**
         * The thumb this task sends. It also forms the task's key in ratingTasks, so a new task
         * for the same thumb would replace the old entry.
         */
        private final PlaybackControl rating;

        /**
         * Constructor.
         *
         * @param rating the action to take as a {@link PlaybackControl}.
         */
        public RatingTask(PlaybackControl rating) {
            this.rating = rating;
            // The task registers itself during construction, before execute, so onCleanup can
            // cancel it even before it starts running.
            NowPlayingFragment.this.ratingTasks.put(NowPlayingFragment.this.getRatingTaskLookupId(this.rating), this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Before the request starts, the view for this task's control is passed to
            // setControlState with true and false.
            View thumbsDownView = NowPlayingFragment.this.getControlView(rating);
            NowPlayingFragment.this.setControlState(thumbsDownView, true, false);
        }

        @Override
        protected ErrorCode doInBackground(Void... aVoid) {
            Rating ratingInfo = null;

            // A rating is sent only when that thumb is not already selected. Otherwise ratingInfo
            // stays null and the task returns ALREADY_SELECTED without calling the manager.
            switch(rating) {
                case THUMBS_DOWN:
                    if (!isThumbsDownEnabled()) {
                        ratingInfo = Rating.THUMBS_DOWN;
                    }

                    break;
                case THUMBS_UP:
                    if (!isThumbsUpEnabled()) {
                        ratingInfo = Rating.THUMBS_UP;
                    }

                    break;
            }

            if (ratingInfo != null) {
                try {
                    playerManager6.setPlaybackInfo(ratingInfo);
                } catch (ErrorCodeException exc) {
                    // On a skip-limit error only a thumbs-down broadcasts the skip-limit dialog,
                    // so a thumbs-up that hits the limit shows nothing. Any other error broadcasts
                    // an error toast carrying the code, and in every case the code is returned.
                    if (exc.getError() == ErrorCode.SKIP_LIMIT_REACHED) {
                        if (ratingInfo == Rating.THUMBS_DOWN) {
                            // Show a Skip Limit Dialog
                            Intent skipLimitIntent = new Intent();
                            skipLimitIntent.setAction("com.solrovia.playfi.pandora.skip_limit_dialog_fragment");
                            getLocalBroadcastManager().sendBroadcast(skipLimitIntent);
                        }

                    } else {
                        // Show an error toast
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.solrovia.playfi.pandora.error_toast");
                        errorIntent.putExtra("com.solrovia.playfi.pandora.extra.error_code_enum", exc.getError());
                        getLocalBroadcastManager().sendBroadcast(errorIntent);
                    }

                    return exc.getError();
                }
            }

            if (ratingInfo == null) {
                return ErrorCode.ALREADY_SELECTED;
            }

            // Reached only after setPlaybackInfo returned without throwing.
            return ErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(ErrorCode result) {
            super.onPostExecute(result);
            // Removed under the same key the constructor used to add it.
            NowPlayingFragment.this.ratingTasks.remove(NowPlayingFragment.this.getRatingTaskLookupId(this.rating));

            // Every thumbs-up result refreshes all controls. A thumbs-down refreshes them only on
            // SKIP_LIMIT_REACHED or ALREADY_SELECTED, so a successful or otherwise failed
            // thumbs-down leaves the controls as onPreExecute set them.
            if ((rating == PlaybackControl.THUMBS_DOWN && (result == ErrorCode.SKIP_LIMIT_REACHED || result == ErrorCode.ALREADY_SELECTED)) ||
                rating == PlaybackControl.THUMBS_UP) {
                NowPlayingFragment.this.updateAllControls();
            }

            // Clearing the slot lets startRating accept the next tap.
            ratingTask = null;
        }

        @Override
        protected int getPriority() {
            return 5;
        }
    }

    private String getRatingTaskLookupId(final PlaybackControl rating) {
        // The key is a fixed prefix plus the control's string form. The constructor and
        // onPostExecute both use it, so adding and removing an entry always match.
        return "getRatingTaskLookupID-" + rating;
    }
}
