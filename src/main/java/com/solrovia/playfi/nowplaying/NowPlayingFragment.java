package com.solrovia.playfi.nowplaying;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;

/**
 * Now-playing screen for Dropbox content. A PollingThread with a 1000 ms period drives
 * refreshPlayback between onResume and onPause. When there is no current content, the fragment
 * broadcasts a request to pop itself.
 */
public class NowPlayingFragment extends Fragment {

    /**
     * The Logging Tag.
     */
    private final String logTag = "com.solrovia.playfi";

    /**
     * Log Prefix.
     */
    private final String logPrefix = "NowPlayingFragment - ";

    // Basic References ////////////////////////////////////////////////////////////////////////////

    /**
     * The {@link ContextThemeWrapper} for this Fragment!
     */
    private ContextThemeWrapper themedContext;
    /**
     * The {@link LocalBroadcastManager} for sending Intents.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * The instance of {@link PlayFiController} used for settings/device lists.
     */
    private PlayFiController pairingManager;
    /**
     * The instance of {@link PlayerManager} used for playback controls.
     */
    PlayerManager playbackController;
    /**
     * The instance of {@link DropboxManager} used for song lists.
     */
    DropboxManager dropboxManager;
    /**
     * The instance of {@link AppSession} used for the current zone.
     */
    AppSession zoneManager;

    // Initialization Objects //////////////////////////////////////////////////////////////////////

    /**
     * Default Album Art resource id.
     */
    private int defaultArtResId;
    /**
     * Used to keep the UI updating.
     */
    private PollingThread progressTimer;
    /**
     * {@link PlaybackUpdateHandler} intended to update the UI every second.
     */
    private PlaybackUpdateHandler updateHandler;

    // Runtime Objects /////////////////////////////////////////////////////////////////////////////

    /**
     * Current Track (if not null).
     */
    private Content currentTrack;

    //     The current art.
    private Bitmap currentArt;
    //     A toggle as to whether or not we need to refresh artwork or not.
    private boolean artNeedsRefresh;

    // Visuals /////////////////////////////////////////////////////////////////////////////////////

    /**
     * The fade in Animation for the overlay.
     */
    private Animation fadeInAnimation;
    /**
     * The fade out Animation for the overlay.
     */
    private Animation fadeOutAnimation;

    /**
     * The {@link ImageView} used to display the Art.
     */
    private ImageView albumArtView;
    /**
     * The {@link ImageButton} used to handle Play/Pausing this song.
     */
    private ImageButton playPauseButton;
    /**
     * The {@link TextView} used to display the Title of the song.
     */
    private TextView trackTitleView;
    /**
     * The {@link TextView} used to display the Artist of the song.
     */
    private TextView trackArtistView;
    /**
     * The {@link TextView} used to display the Album of the song.
     */
    private TextView trackAlbumView;
    /**
     * The {@link ImageButton} for Going Forward in a queue.
     */
    private ImageButton forwardButton;
    /**
     * The {@link ImageButton} for Going Backward in a queue.
     */
    private ImageButton previousButton;
    /**
     * The {@link ImageButton} for the Shuffle button (Linear or Shuffle).
     */
    private ImageButton shuffleButton;
    /**
     * The {@link ImageButton} for the Repeat button (off, repeat, repeat one).
     */
    private ImageButton repeatButton;

    /**
     * The overlay of the album art.
     */
    RelativeLayout albumArtOverlay;
    /**
     * Whether or not the overlay is showing.
     */
    boolean overlayShowing;
    /**
     * Whether or not the overlay is waiting to be displayed.
     */
    boolean overlayShowPending;

    /**
     * Time elapsed.
     */
    private TextView timeElapsedView;
    /**
     * Total time.
     */
    private TextView totalTimeView;
    /**
     * Progress bar overall.
     */
    private SeekBar progressSeekBar;
    /**
     * Loading bar overall.
     */
    private ProgressBar loadingBar;
    /**
     * Progress while playing.
     */
    ProgressDialog progressDialog = null;

    /**
     * Elapsed Time Text.
     */
    private StringBuilder elapsedText = new StringBuilder("0:00");
    /**
     * Total Time Text.
     */
    private StringBuilder totalTimeText = new StringBuilder("0:00");

    /**
     * Whether or not the user is seeking; while set, the time display is not updated.
     */
    private boolean userSeeking = false;

    /**
     * The {@link DismissDialogHandler} in charge of dismissing the progress dialog.
     */
    private DismissDialogHandler dismissDialogHandler = new DismissDialogHandler(this);

    // Methods /////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the last part of a {@link String} split by /.
     *
     * @param text The {@link String} to parse.
     * @return The last part of the {@link String} split by /.
     */
    private String lastPathSegment(String text) {
        // Example: "/Music/Album/song.mp3" gives "song.mp3". Trailing empty strings are dropped by
        // split, so "a/b/" gives "b", and "/" alone gives an empty array, which returns the input
        // unchanged.
        String[] s = text.split("/");
        return s.length > 0 ? s[s.length - 1].toString() : text;
    }

    /**
     * Handles Show overlay.
     */
    final void showOverlay() {
        // A new listener is attached on each call. It makes the overlay VISIBLE only when the
        // fade-in ends.
        fadeInAnimation
                .setAnimationListener(new ShowOverlayAnimationListener(this));
        albumArtOverlay.startAnimation(fadeInAnimation);
    }

    /**
     * Hides the overlay.
     */
    final void hideOverlay() {
        fadeOutAnimation
                .setAnimationListener(new HideOverlayAnimationListener(this));
        albumArtOverlay.startAnimation(fadeOutAnimation);
    }

    /**
     * Initializes the Views.
     */
    private void initViews() {
        // Called from onActivityCreated, after onCreateView has set albumArtView, which
        // setAlbumArtClickListener needs.
        albumArtOverlay = getView().findViewById(R.id.albumArtOverlayHolder);
        timeElapsedView = getView().findViewById(R.id.timeElapsedTextView);
        totalTimeView = getView().findViewById(R.id.totalTimeTextView);

        // Without an overlay there is nothing to toggle, so no tap handler is installed on the
        // art.
        if (albumArtOverlay != null) {
            setAlbumArtClickListener();
        }

        progressSeekBar = getView().findViewById(R.id.progressSeekBar);
        loadingBar = getView().findViewById(R.id.progressBar);

        ((PlayFiSeekBar) progressSeekBar).lockTouch();

        // The seek bar starts hidden and disabled, with the loading bar shown in its place.
        progressSeekBar.setVisibility(View.INVISIBLE);
        progressSeekBar.setEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the progress.
     */
    private void updateProgress() {
        // Position and duration are formatted as whole seconds. Example: 3725 gives 01:02:05 and
        // 125 gives 02:05. Exactly 3600 is not above the threshold, so it shows as 60:00.
        int trackCurrentPosition = this.playbackController.getDuration(this.zoneManager.getCurrentZone());
        int trackDuration = this.playbackController.getState(this.zoneManager.getCurrentZone());

        if (trackCurrentPosition > 3600) {
            this.elapsedText = (new StringBuilder())
                    .append(formatTimeUnit(trackCurrentPosition / 3600)).append(":")
                    .append(formatTimeUnit(trackCurrentPosition % 3600 / 60))
                    .append(":")
                    .append(formatTimeUnit(trackCurrentPosition % 60));
        } else {
            this.elapsedText = (new StringBuilder())
                    .append(formatTimeUnit(trackCurrentPosition / 60))
                    .append(":").append(formatTimeUnit(trackCurrentPosition % 60));
        }

        if (trackDuration > 3600) {
            this.totalTimeText = (new StringBuilder())
                    .append(formatTimeUnit(trackDuration / 3600)).append(":")
                    .append(formatTimeUnit(trackDuration % 3600 / 60))
                    .append(":")
                    .append(formatTimeUnit(trackDuration % 60));
        } else {
            this.totalTimeText = (new StringBuilder())
                    .append(formatTimeUnit(trackDuration / 60))
                    .append(":")
                    .append(formatTimeUnit(trackDuration % 60));
        }

        this.timeElapsedView.setText(this.elapsedText);
        this.totalTimeView.setText(this.totalTimeText);

        // Float division: 45 of 180 gives 0.25, so the percent is 25. A zero duration gives NaN or
        // Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        float trackProgress = (float) trackCurrentPosition / trackDuration;
        int progressPercent = (int) (trackProgress * 100.0);

        this.progressSeekBar.setProgress(progressPercent);
        this.loadingBar.setProgress(progressPercent);

    }

    /**
     * Sets the album art's click listener.
     */
    private void setAlbumArtClickListener() {
        // albumArtView comes from onCreateView. The check covers an art holder layout that has no
        // such image.
        if (this.albumArtView != null) {
            this.albumArtView.setOnClickListener(new AlbumArtClickListener(this));
        }
    }

    /**
     * Shows the progress dialog if/when song is loading.
     */
    final void showProgressDialog() {
        // The dialog is built once and reused until onDismissMessage clears the field. The next
        // call after that builds a new one.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(getActivity());
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setMessage(getString(R.string.Please_Wait));
            // Not cancelable, so back does not close it. It is closed through onDismissMessage.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setOnKeyListener(new SearchKeyBlockListener(this)); // Prevent the search from doing anything
        }

        // The dialog is built on the calling thread, and only show() is posted to the UI thread.
        // Any exception from posting is swallowed, so the call then does nothing.
        try { // Runnable for UI Thread iff it's possible
            getActivity().runOnUiThread(new ShowProgressDialogRunnable(this));
        } catch (Exception ignored) {
        }
    }

    /**
     * Simply updates the Shuffle button with the correct icon based on the Shuffle rules in the DropboxManager.
     */
    final void updateShuffleButton() {
        // Level 1 marks shuffle on and level 0 marks it off. onCreateView applies the same
        // mapping, so change the two together.
        if (this.dropboxManager.isShuffle()) {
            this.shuffleButton.setImageLevel(1);
        } else {
            this.shuffleButton.setImageLevel(0);
        }
        // Repeat is refreshed as well, so callers that change either setting need only this one
        // call.
        this.updateRepeatButton();
    }

    /**
     * Updates just the album art if it happens to be newly available.
     */
    private void updateAlbumArt() {
        if (DropboxManager.getInstance().getCurrentContent() != null) {
            Bitmap newArt =
                    this.playbackController.getBitmapIfReady(
                            false, zoneManager.getCurrentZone());
            // Compared by reference, so a different Bitmap object counts as new art even if its
            // pixels match. A null result always forces a refresh, so the default image is applied
            // again.
            if (newArt != this.currentArt) {
                this.artNeedsRefresh = true;
                this.currentArt = newArt;
            } else if (newArt == null) {
                this.artNeedsRefresh = true;
            }

            // Once set, the flag is never cleared in this method. Only refreshPlayback resets it.
            if (this.artNeedsRefresh) {
                if (this.currentArt != null) {
                    // A NullPointerException while setting the bitmap falls back to the theme's
                    // default art instead of propagating.
                    try { // Set Album Art
                        this.albumArtView.setImageBitmap(newArt);
                    } catch (NullPointerException npe) {
                        Logger.error(this.logTag, this.logPrefix + "NullPointerException when dealing "
                                        + "with Album Art (Possible Corruption!) - Using Default Album Art!",
                                npe);
                        this.albumArtView.setImageResource(this.defaultArtResId);
                    }
                } else {
                    this.albumArtView.setImageResource(this.defaultArtResId); // Current art was set to null so set to default...
                }
            }
        }
    }

    /**
     * Simply updates the Repeat button with the correct icon based on the Repeat rules in the DropboxManager.
     */
    private void updateRepeatButton() {
        // Levels 0, 1 and 2 stand for off, repeat one, and every other mode.
        switch (this.dropboxManager.getRepeatMode()) {
            case REPEAT_OFF:
                this.repeatButton.setImageLevel(0);
                break;
            case REPEAT_ONE:
                this.repeatButton.setImageLevel(1);
                break;
            default:
                this.repeatButton.setImageLevel(2);
                break;
        }
    }

    /**
     * Updates the song's information.
     */
    private void updateTrackInfo() {
        this.currentTrack = DropboxManager.getInstance().getCurrentContent();
        if (this.currentTrack != null) {
            // The title is the file name taken from the path. Artist and album are always cleared.
            this.trackTitleView.setText(lastPathSegment(this.currentTrack.getPath())); // For now the "title" shall be the file name...
            if (this.trackAlbumView == null) {
                this.trackArtistView.setText("");
                this.trackArtistView.setSelected(true);
            } else {
                this.trackArtistView.setText("");
                this.trackAlbumView.setText("");
            }
        } else if (!getActivity().isFinishing()) {
            // No current track, so close the now playing screen
            Logger.error("temp4", "End of Playlist (3)");
            // With no current track, the host is asked to pop this screen, unless the activity is
            // already finishing.
            Intent intent = new Intent();
            intent.putExtra("error_code", R.string.Reached_the_end_of_the_playlist);
            intent.setAction("com.solrovia.playfi.dropbox.pop_now_playing_fragment");
            this.localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Updates the fragment based on new information from the {@link PlayerManager}.
     */
    private void refreshPlayback() {
        // The checks run in order, and each early return skips all the UI updates below it.
        if (this.playbackController == null && !getActivity().isFinishing()) {
            Intent intent = new Intent();
            // This broadcast carries no error_code extra, unlike the end-of-playlist ones.
            intent.setAction("com.solrovia.playfi.dropbox.pop_now_playing_fragment");
            this.localBroadcastManager.sendBroadcast(intent);

            return;
        }

        if (this.dropboxManager.getCurrentContent() == null && !getActivity().isFinishing()) {
            Logger.error("temp4", "End of Playlist (1)");
            Intent intent = new Intent();
            intent.putExtra("error_code", R.string.Reached_the_end_of_the_playlist);
            intent.setAction("com.solrovia.playfi.dropbox.pop_now_playing_fragment");
            this.localBroadcastManager.sendBroadcast(intent);

            return;
        }

        if (this.dropboxManager.getCurrentContent() == null && !getActivity().isFinishing()) {
            Logger.error("temp4", "End of Playlist (2). Are we paired? " + this.pairingManager.isZonePaired(AppSession.getInstance().getCurrentZone()));

            if (this.pairingManager.isZonePaired(AppSession.getInstance().getCurrentZone())) {
                Intent intent = new Intent();
                intent.putExtra("error_code", R.string.Reached_the_end_of_the_playlist);
                intent.setAction("com.solrovia.playfi.dropbox.pop_now_playing_fragment");
                this.localBroadcastManager.sendBroadcast(intent);
            }

            return;
        }

        // While playback is inactive, the method stops here, leaving track, art and progress as
        // they were.
        if (!this.dropboxManager.isLoggedIn() || !this.playbackController.isShuffling(this.zoneManager.getCurrentZone())) {
            if (this.progressDialog != null) {
                this.progressDialog.isShowing();
            }
            return;
        }

        // Sending the message queues it, so the dialog is dismissed later on the handler's looper,
        // not inside this call.
        if (this.dropboxManager != null && this.dropboxManager.isLoggedIn()
                && this.playbackController.getPlayableSong(this.zoneManager.getCurrentZone()) != null
                && this.playbackController.isShuffling(this.zoneManager.getCurrentZone())) {
            this.artNeedsRefresh = false;
            this.dismissDialogHandler.sendEmptyMessage(0); // Message for handler to flip connecting dialog off
        }
        // A null current track or path raises a NullPointerException, which is only logged. That
        // tick then skips the track and art updates.
        try {
            // Tracks are compared by path, ignoring case, so only a change of path reloads the
            // track info.
            if (!this.currentTrack.getPath().equalsIgnoreCase(
                    this.dropboxManager.getCurrentContent().getPath())) {
                this.currentTrack = this.dropboxManager.getCurrentContent();
                updateTrackInfo();
            }

            updateAlbumArt();
        } catch (NullPointerException npe) {
            Logger.error(this.logTag, this.logPrefix + "caught a NullPointerException when "
                    + "checking current metadata");
        }

        // Same mapping as in onCreateView. When neither state applies, the selection keeps
        // whatever it was last set to.
        if (this.playbackController.isPlaying(this.zoneManager
                .getCurrentZone())) {
            this.playPauseButton.setSelected(true);
        } else if (this.playbackController.isPaused(this.zoneManager
                .getCurrentZone())) {
            this.playPauseButton.setSelected(false);
        }

        // Current Position
        if (!this.userSeeking) {
            updateProgress();
        }
    }

    @Override
    public void onStop() {
        // The timer is cancelled in both onPause and onStop. The null check and reset make the
        // second call harmless and let onResume start a fresh timer.
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroyView() {
        Logger.debug(this.logTag, "onDestroyView this [" + this + "]");
        super.onDestroyView();
        // Closes any progress dialog as the view goes away. The handler holds only a weak
        // reference, so the message is dropped if the fragment has been collected.
        this.dismissDialogHandler.sendEmptyMessage(0);
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(activity, R.attr.homeAsUpIndicator));
            // setStatusBarColor exists only from Lollipop (API 21), hence the version check and
            // the NewApi suppression.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(getResources().getColor(R.color.rhapsody_material_colorPrimaryDark));
            }
            // Restores the regular primary colors in place of the now-playing ones set in
            // onCreateView.
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rhapsody_material_colorPrimary)));

            if (activity instanceof PlayFiAppCompatActivityWithMasterVolume) {
                ((PlayFiAppCompatActivityWithMasterVolume) activity).setAccentEnabled(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the cached art makes the next updateAlbumArt treat any bitmap as new.
        this.currentArt = null;
        // The null check prevents a second polling thread if onResume runs again without an
        // onPause in between.
        if (this.progressTimer == null) {
            this.progressTimer =
                    new PollingThread(this.updateHandler, 1000L,
                            "DropboxTrackNowPlayingFragmentThread");
            this.progressTimer.start();
        }
    }

    /**
     * Formats the time unit up.
     *
     * @param unit The {@link Integer} value of a unit of time.
     * @return The formatted unit (8 will show 08 while 10 will show 10).
     */
    private static String formatTimeUnit(int unit) {
        // Pads single digits: 8 gives "08" and 10 gives "10".
        if (unit >= 10) {
            return String.valueOf(unit);
        } else {
            return "0" + String.valueOf(unit);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Track info and art use only views set in onCreateView, so they can run before initViews.
        updateTrackInfo();
        updateAlbumArt();
        // Get our initial update done first
        initViews();
        // This must follow initViews, which finds the time views it writes to.
        updateProgress();

        // Created here, before onResume starts the polling thread that posts to it.
        this.updateHandler = new PlaybackUpdateHandler(this);

        this.fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_out);

        // The overlay starts shown and pending. onPlaybackUpdate hides it once the position
        // exceeds 1, and a tap before that only clears the pending flag.
        this.overlayShowing = true;
        this.overlayShowPending = true;

        // The dialog stays up until refreshPlayback sees active playback with track info and
        // dismisses it.
        if (!this.dropboxManager.isLoggedIn() || !PlayerManager.getInstance().isShuffling(this.zoneManager.getCurrentZone())) {
            showProgressDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // since we want to handle the options menu...
        // The singletons are fetched here, so they are set before onCreateView and every later
        // callback uses them.
        this.dropboxManager = DropboxManager.getInstance();
        this.pairingManager = PlayFiController.getInstance();
        this.playbackController = PlayerManager.getInstance();
        this.zoneManager = AppSession.getInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // These key names must match the ones read in onViewStateRestored.
        bundle.putBoolean("mbOverlayIsShowing", this.overlayShowing);
        bundle.putBoolean("mbShowOverlayForStart",
                this.overlayShowPending);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            this.overlayShowing = savedInstanceState
                    .getBoolean("mbOverlayIsShowing");
            this.overlayShowPending = savedInstanceState
                    .getBoolean("mbShowOverlayForStart");
            // Only a hidden overlay needs restoring. A showing overlay is left as inflated.
            if (!this.overlayShowing) {
                if (this.albumArtOverlay != null) {
                    this.albumArtOverlay.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The Dropbox theme applies only to this inflater, so the layout uses it without changing
        // the activity's theme.
        this.themedContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Dropbox);
        LayoutInflater themedInflater = (LayoutInflater) this.themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = themedInflater.inflate(R.layout.generic_fragment_now_playing, container, false);

        TypedValue artResource = new TypedValue();
        Activity activity = getActivity();
        // The default art is a theme attribute of the activity. Passing true resolves references,
        // so resourceId is the final drawable id.
        activity.getTheme().resolveAttribute(R.attr.now_playing_art, artResource, true);
        this.defaultArtResId = artResource.resourceId;

        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setTitle(getResources().getString(R.string.Dropbox_Music_Player));
            actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(getResources().getColor(R.color.rhapsody_material_now_playing_colorPrimaryDark));
            }
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rhapsody_material_now_playing_colorPrimary)));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (activity instanceof PlayFiAppCompatActivityWithMasterVolume) {
                ((PlayFiAppCompatActivityWithMasterVolume) activity).setAccentEnabled(true);
            }
        }

        //inflate the layout display version dependent
        TypedValue artLayoutResource = new TypedValue();
        // The art holder layout is chosen by a theme attribute and inflated into the holder, so
        // albumArtImageView must be looked up after this inflate.
        activity.getTheme().resolveAttribute(R.attr.now_playing_art_holder, artLayoutResource, true);
        RelativeLayout frameLayout = (RelativeLayout) rootView.findViewById(R.id.albumArtImageViewHolder);
        themedInflater.inflate(artLayoutResource.resourceId, frameLayout);

        this.albumArtView = (ImageView) rootView.findViewById(R.id.albumArtImageView);
        this.trackTitleView = (TextView) rootView.findViewById(R.id.trackTitleText);
        this.trackArtistView = (TextView) rootView.findViewById(R.id.trackArtistText);
        this.trackAlbumView = (TextView) rootView.findViewById(R.id.trackAlbumText);
        this.playPauseButton = (ImageButton) rootView.findViewById(R.id.playPauseImageButton);
        this.forwardButton = (ImageButton) rootView.findViewById(R.id.forwardImageButton);
        this.previousButton = (ImageButton) rootView.findViewById(R.id.previousImageButton);
        this.shuffleButton = (ImageButton) rootView.findViewById(R.id.shuffleImageButton);
        this.repeatButton = (ImageButton) rootView.findViewById(R.id.repeatImageButton);

        if (this.playbackController.isPlaying(this.zoneManager.getCurrentZone())) {
            this.playPauseButton.setSelected(true);
        } else if (this.playbackController.isPaused(this.zoneManager.getCurrentZone())) {
            this.playPauseButton.setSelected(false);
        }

        this.playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
        this.forwardButton.setOnClickListener(new ForwardClickListener(this));
        this.previousButton.setOnClickListener(new PreviousClickListener(this));
        this.shuffleButton.setOnClickListener(new ShuffleClickListener(this));

        // Same level mapping as updateShuffleButton, set directly here.
        if (this.dropboxManager.isShuffle()) {
            this.shuffleButton.setImageLevel(1);
        } else {
            this.shuffleButton.setImageLevel(0);
        }

        this.repeatButton.setOnClickListener(new RepeatClickListener(this));
        updateRepeatButton();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("========================" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    // Handlers ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Called when the PlaybackUpdateHandler sends a new message.
     *
     * @param msg The message to analyze.
     */
    private void onPlaybackUpdate(Message msg) {
        // The initial overlay stays until the position exceeds 1, then hides once. Clearing the
        // pending flag stops this from repeating.
        if (this.overlayShowPending
                && this.playbackController.getDuration(this.zoneManager.getCurrentZone()) > 1) {
            this.overlayShowPending = false;
            this.overlayShowing = false;
            // The flags change even when there is no overlay view, so a later tap starts from the
            // hidden state.
            if (this.albumArtOverlay != null) {
                hideOverlay();
            }
        }
        refreshPlayback();
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        // Set on attach, before the lifecycle callbacks that broadcast through it.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(ac);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(this.logTag, "onCreateOptionsMenu [" + this + "]");
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * hide, cancel and dismiss run in turn. An IllegalArgumentException, as thrown for a window no
     * longer attached, is ignored. The field is then cleared, so showProgressDialog builds a new
     * dialog.
     */
    private void onDismissMessage(Message msg) {
        if (this.progressDialog != null) {
            try {
                this.progressDialog.hide();
                this.progressDialog.cancel();
                this.progressDialog.dismiss();
            } catch (IllegalArgumentException ae) {

            }
            this.progressDialog = null;
        }
    }

    /**
     * Handler that dismisses the progress dialog.
     */
    static class DismissDialogHandler extends Handler {

        /**
         * {@link WeakReference} of the {@link NowPlayingFragment}.
         */
        private final WeakReference<NowPlayingFragment> fragmentRef;

        /**
         * Constructor.
         *
         * @param fragment The {@link NowPlayingFragment} to reference.
         */
        DismissDialogHandler(NowPlayingFragment fragment) {
            // A weak reference, so a pending message does not keep a destroyed fragment alive.
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override

        public void handleMessage(Message msg) {
            NowPlayingFragment fragment = this.fragmentRef.get();

            // Messages that arrive after the fragment has been collected are dropped.
            if (fragment != null) {
                fragment.onDismissMessage(msg);
            }
        }
    }

    /**
     * Class containing all instructions to updating the {@link NowPlayingFragment}.
     */
    private static class PlaybackUpdateHandler extends Handler {

        /**
         * {@link WeakReference} of the {@link NowPlayingFragment}.
         */
        private final WeakReference<NowPlayingFragment> fragmentRef;

        /**
         * Constructor.
         *
         * @param fragment The {@link NowPlayingFragment} to reference.
         */
        private PlaybackUpdateHandler(NowPlayingFragment fragment) {
            // A weak reference, so the polling thread's messages do not keep a destroyed fragment
            // alive.
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NowPlayingFragment fragment = this.fragmentRef.get();
            // Updates stop once the fragment has been collected, even if polling continues.
            if (fragment != null) {
                fragment.onPlaybackUpdate(msg);
            }
        }
    }
}
