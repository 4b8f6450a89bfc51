/*
 * Shows and controls the Google Play Music track on the current zone, reading playback state from
 * PlayerManager and AppSession and track data from GooglePlayMusicManager. While the activity is
 * resumed, refreshRunnable calls updateView once per second on the main-looper updateHandler. The
 * same handler receives message 0 when a background playlist task ends, which hides the progress
 * dialog and redraws at once. Tapping the art fades the controls out or in over 300 ms, and the
 * art stays disabled meanwhile so taps cannot overlap an animation. A session-lost result from the
 * queue screen is passed back to this activity's caller.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicThumbFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.Locale;

/**********************************************************
 * <br><br>Class: GooglePlayMusicNowPlayingActivity <br><br>
 * The Google Play Music track playing on the current zone: art, titles, position with seeking,
 * play/pause, next, shuffle, repeat and the play queue. Tapping the art hides or shows the
 * controls. The screen is redrawn every second while it is shown.
 * <br><br>
 *
 **********************************************************/
public class GooglePlayMusicNowPlayingActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private final String logTag = "GooglePlayMusicNowPlayingActivity - ";
    /**
     * Delay between redraws while resumed; the time labels show whole seconds.
     */
    private static final long REFRESH_INTERVAL_MS = 1000L;

    PlayerManager player;
    AppSession session;
    GooglePlayMusicManager manager;
    private GooglePlayMusicThumbFetcher thumbFetcher;

    ImageView albumArtView;
    // The art is disabled while the controls animate; the controls fade in and out.
    View animatedControl;
    View animatedView;
    View controlsView;
    private TextView titleView;
    private TextView artistView;
    private TextView albumView;
    private TextView elapsedView;
    private TextView totalView;
    private SeekBar seekBar;
    private ImageButton playPauseButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;

    boolean controlsVisible = true;
    boolean suppressClick = false;
    /**
     * While set, updateView leaves the seek bar where the user put it instead of overwriting it
     * with the playback position.
     */
    boolean isSeeking = false;
    int seekProgress;
    Dialog dialog;

    /**
     * Message 0: a background action ended; the progress goes and the screen is redrawn.
     */
    final Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any message, whatever its what value, dismisses the progress dialog before
            // redrawing.
            dismissProgress();
            updateView();
        }
    };

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateView();
            // Reposts itself on the same handler. onPause's removeCallbacks stops the loop, and
            // onResume's post starts it again without stacking a second loop.
            updateHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = PlayerManager.getInstance();
        session = AppSession.getInstance();
        manager = GooglePlayMusicManager.getInstance();
        thumbFetcher = new GooglePlayMusicThumbFetcher(getApplicationContext());

        setContentView(R.layout.googleplaymusic_now_playing_activity);
        setupToolbar();
        getSupportActionBar().setTitle(getResources().getString(R.string.Now_Playing));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        albumArtView = (ImageView) findViewById(R.id.album_art);
        titleView = (TextView) findViewById(R.id.text1);
        artistView = (TextView) findViewById(R.id.text2);
        albumView = (TextView) findViewById(R.id.text3);
        controlsView = findViewById(R.id.googlePlayNowPlayingControls);
        // The fade targets the controls panel and the enabled lock targets the art, so
        // showControls and hideControls touch only those two views.
        animatedView = controlsView;
        animatedControl = albumArtView;
        elapsedView = (TextView) findViewById(R.id.googlePlayElapsedTime);
        totalView = (TextView) findViewById(R.id.googlePlayTotalTime);
        seekBar = (SeekBar) findViewById(R.id.googlePlaySeekBar);
        playPauseButton = (ImageButton) findViewById(R.id.googlePlayPlayPauseButton);
        shuffleButton = (ImageButton) findViewById(R.id.googlePlayShuffleButton);
        repeatButton = (ImageButton) findViewById(R.id.googlePlayRepeatButton);

        albumArtView.setOnClickListener(new AlbumArtClickListener(this));
        seekBar.setOnSeekBarChangeListener(new NowPlayingSeekBarListener(this));
        playPauseButton.setOnClickListener(new NowPlayingPlayPauseListener(this));
        findViewById(R.id.googlePlayNextButton).setOnClickListener(new PlaylistEndClickListener(this));
        shuffleButton.setOnClickListener(new NowPlayingToggleClickListener(this));
        repeatButton.setOnClickListener(new NowPlayingClickListener(this));
        findViewById(R.id.googlePlayQueueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult does not check request code 0; only the result code matters.
                startActivityForResult(new Intent(GooglePlayMusicNowPlayingActivity.this, GooglePlayMusicNowPlayingQueueFragmentActivity.class), 0);
            }
        });

        // The spinner cannot be cancelled by back or an outside touch. It is built once and reused
        // by showProgress and dismissProgress.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new NowPlayingDialogKeyListener(this));
        dialog = progressDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws at once, then every REFRESH_INTERVAL_MS until onPause.
        updateHandler.post(refreshRunnable);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause, so no redraw runs while the screen is not in front.
        updateHandler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the session-lost code to this activity's caller and closes, so it travels back
        // until the sign-in screen's onActivityResult shows the form again.
        if (resultCode == GooglePlayLoginFragmentActivity.RESULT_SESSION_LOST) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Shows the progress dialog; safe from any thread.
     */
    void showProgress() {
        runOnUiThread(new NowPlayingShowRunnable(this));
    }

    private void dismissProgress() {
        // The isShowing check makes a second dismissal, or one before the dialog was ever shown,
        // do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    void onPlaylistTaskStarted() {
        showProgress();
    }

    void onPlaylistTaskFinished() {
        // sendEmptyMessage may be called from any thread; the handler on the main looper does the
        // UI work.
        updateHandler.sendEmptyMessage(0);
    }

    void showControls() {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        fadeIn.setAnimationListener(new AlbumArtAnimationListener(this));
        // Locks the art during the 300 ms fade-in; the delayed runnable enables it again once the
        // fade has had time to end.
        animatedControl.setEnabled(false);
        controlsView.startAnimation(fadeIn);
        albumArtView.postDelayed(new Runnable() {
            @Override
            public void run() {
                albumArtView.setEnabled(true);
            }
        }, 300);
    }

    void hideControls() {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new NowPlayingHideListener(this));
        // A fade from 1 to 1 leaves the art fully visible and only provides a 300 ms animation on
        // the art, timed to the controls' fade-out, whose end reaches AnimationEnableListener.
        Animation artLock = new AlphaAnimation(1f, 1f);
        artLock.setDuration(300);
        artLock.setAnimationListener(new AnimationEnableListener(this));
        animatedControl.setEnabled(false);
        controlsView.startAnimation(fadeOut);
        albumArtView.startAnimation(artLock);
    }

    private boolean isGooglePlayZone() {
        return player.getSourceKind(session.getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA;
    }

    void updatePlayPauseButton() {
        boolean playing = isGooglePlayZone() && player.isPlaying(session.getCurrentZone());
        playPauseButton.setImageResource(playing ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play);
        shuffleButton.setSelected(manager.isShuffleEnabled());
        // Any repeat mode other than REPEAT_OFF lights the button; null counts as off.
        repeatButton.setSelected(manager.getRepeatMode() != null && manager.getRepeatMode() != RepeatMode.REPEAT_OFF);
    }

    private static String formatTime(int seconds) {
        // Minutes are unpadded and seconds have two digits, so 125 gives "2:05"; Locale.US keeps
        // the digits ASCII.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Redraws the track, its art, the position and the buttons. Without a Google Play Music track
     * on the zone the texts are cleared.
     */
    void updateView() {
        GooglePlayTrack track = manager.getCurrentTrack();
        // While another source plays on the zone, the screen stays blank even if the manager still
        // holds a track.
        if (track == null || !isGooglePlayZone()) {
            titleView.setText("");
            artistView.setText("");
            albumView.setText("");
            albumArtView.setImageResource(R.drawable.google_music_album_small);
            seekBar.setProgress(0);
            elapsedView.setText(formatTime(0));
            totalView.setText(formatTime(0));
        } else {
            titleView.setText(track.getTrackName());
            artistView.setText(track.getArtistNameForCurrentTrack());
            albumView.setText(track.getAlbumNameForCurrentTrack());
            // A cached thumbnail is drawn at once. Otherwise the placeholder shows, and the fetch
            // callback calls updateView again to pick up the cached result.
            Drawable art = thumbFetcher.getCachedThumbnail(track);
            if (art != null) {
                albumArtView.setImageDrawable(art);
            } else {
                albumArtView.setImageResource(R.drawable.google_music_album_small);
                thumbFetcher.fetchThumbnail(track, new ThumbFetcherListener() {
                    @Override
                    public void onThumbnailFetched(AlbumArtResult albumArtResult) {
                        updateView();
                    }
                });
            }
            // Progress is position as a percentage of duration, capped at 100. Position 60 with
            // duration 240 gives 60*100/240 = 25, and a duration of 0 or less gives 0.
            int duration = player.getState(session.getCurrentZone());
            int position = player.getDuration(session.getCurrentZone());
            if (!isSeeking) {
                seekBar.setProgress(duration > 0 ? Math.min(100, position * 100 / duration) : 0);
            }
            // The time labels keep updating while seeking; only the bar is held.
            elapsedView.setText(formatTime(position));
            totalView.setText(formatTime(duration));
        }
        updatePlayPauseButton();
    }
}
