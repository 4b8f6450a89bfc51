/*
 * Drives the now-playing screen for podcast episodes on the current zone through the hooks of
 * AbstractNowPlayingFragment. onAttach caches the AppSession, the current episode, the animation
 * time and the toast strings. onViewReady finds the views and registers a local receiver, which
 * onCleanup unregisters. Each track update fills in the episode title, station name and album art,
 * then re-applies the info overlay. showInfo and hideInfo shrink or restore the art, and the
 * albumArtState guard stops repeated calls from animating again. Next and previous seek within the
 * episode where they can, and the favorite control runs a background task that broadcasts a
 * favorite update and shows a toast.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.Episode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.TooltipController;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for now playing screen for playing iHeartRadio Podcasts
 */
public class PodcastNowPlayingFragment extends AbstractNowPlayingFragment {

    /*
    Constants
     */
    private static final int TOOLTIP_ID = 110;

    /*
    View Objects
     */
    private TextView titleTextView;
    private TextView infoTextView;
    private ImageView albumArtImageView2;

    /*
    Animation Related Variables
     */
    private AlbumArtState albumArtState = AlbumArtState.MAXIMIZED;
    /**
     * Duration in milliseconds for the album art resize animations, read from resources in
     * onAttach.
     */
    int animTime;
    View infoAlbumArtView;
    RelativeLayout albumArtHolder;

    /*
    Class variables
     */
    private AppSession manager;
    private Episode currentEpisode;
    private TooltipController tooltipHelper;
    /**
     * Whether the episode info overlay is showing. It is saved and restored under
     * "info_is_showing" and re-applied on every track update.
     */
    private boolean infoShowing;

    private BroadcastReceiver favoriteUpdateReceiver;
    /**
     * Raised in onFavoriteClicked before a FollowPodcastTask starts and lowered inside its
     * doInBackground, so favorite clicks are ignored while a task is in flight.
     */
    private boolean followTaskRunning;

    private String followText;
    private String unfollowText;
    private String followFailedText;


    /**
     * albumArtState starts as MAXIMIZED, so a hideInfo call before any showInfo does not animate.
     */
    enum AlbumArtState {MAXIMIZED, MINIMIZED}

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any visible tooltip when the screen leaves the foreground. tooltipHelper must
        // already exist, since it is only created in onFragmentCreated.
        setPlayerBusy(false);
    }

    @Override
    public void onCleanup() {
        // Undoes the registration made in onViewReady, so the receiver stops getting favorite
        // updates after cleanup.
        getLocalBroadcastManager().unregisterReceiver(favoriteUpdateReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the tooltip a chance to appear each time the screen returns. showTooltip decides
        // from preferences whether it actually does.
        showTooltip(getActivity());
    }

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

    @Override
    protected boolean hasPresets() {
        return true;
    }

    @Override
    protected MediaSourceType getAudioSource() {
        return MediaSourceType.IHEARTRADIO_CUSTOM_TALK;
    }

    @Override
    protected void onPresetSaved() {
        //Send preset saved intent
        Intent localIntent = new Intent();
        // The preset dialog is shown by whoever listens for this local broadcast, and it reads its
        // title, art and zone text from these extras.
        localIntent.setAction("com.solrovia.playfi.iheartradio.show_saved_preset_dialog");
        localIntent.putExtra("audio_content_source_enum", getAudioSource());
        // The art URL is built from the talk station's seed show, so manager.getTalkStation() must
        // be non-null here, as it must be for the title on the next lines.
        localIntent.putExtra("album_art_url_string", ImageUtils.getScaledImageUrl(String.valueOf(manager.getTalkStation().getSeedShow()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_LARGE));
        localIntent.putExtra("service_icon_drawable_res", R.drawable.iheartradio_list_icon);
        localIntent.putExtra("title_text_string", manager.getTalkStation().getName());

        // The sub text names the first connected group and counts the rest. For example, three
        // groups with the first labelled "Kitchen" give "Kitchen (+2)", one group gives just its
        // label, and a null or empty list gives an empty string.
        List<DeviceGroup> deviceGroups = PlayFiController.getInstance().getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder subTextBuilder = new StringBuilder();

        if (deviceGroups != null && deviceGroups.size() > 0) {
            subTextBuilder.append(deviceGroups.get(0).getGroupLabel());
            if (deviceGroups.size() > 1) {
                subTextBuilder.append(" (+");
                subTextBuilder.append(deviceGroups.size() - 1);
                subTextBuilder.append(")");
            }
        }
        localIntent.putExtra("sub_text_string", subTextBuilder.toString());

        getLocalBroadcastManager().sendBroadcast(localIntent);
    }

    @Override
    protected boolean isFavoriteEnabled() {

        // The result is true only when a talk station exists and manager.isRegistered() returns
        // true. If that check throws an IHeartRadioException, the result falls back to false.
        boolean favoriteExists = false;
        //Check to see if the current podcast is a saved type

        if (manager.getTalkStation() != null) {
            try {
                if(manager.isRegistered()){
                    favoriteExists = true;
                }
            } catch (IHeartRadioException e) {
                e.printStackTrace();
            }
        }

        return favoriteExists;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // The key must match the one written in saveState, or the overlay state would be lost on
        // recreation.
        infoShowing = savedInstanceState.getBoolean("info_is_showing");
    }

    public void setPlayerBusy(boolean busy) {
        // Forwards the busy flag to the tooltip controller's dismiss call.
        tooltipHelper.dismiss(busy);
    }

    @Override
    protected ZoneId getZone() {
        return playFiPreferences.getCurrentZone();
    }

    @Override
    protected ArrayList<PlaybackControl> getPlaybackControls() {

        // The list order is previous, play/pause, next, then favorite.
        ArrayList<PlaybackControl> controls = new ArrayList<>();
        controls.add(PlaybackControl.PREVIOUS_TRACK);
        controls.add(PlaybackControl.PLAY_PAUSE);
        controls.add(PlaybackControl.NEXT_TRACK);
        controls.add(PlaybackControl.FAVORITE);

        return controls;

    }

    private void minimizeAlbumArt(ImageView artView) {
        // The guard makes repeated calls, such as those from updateTrackInfo, do nothing once the
        // art is already minimized.
        if (albumArtState != AlbumArtState.MINIMIZED) {
            albumArtState = AlbumArtState.MINIMIZED;
            // Posting defers the resize to a later message on the view's thread instead of running
            // it inline.
            artView.post(new ResizeAnimationRunnable(this, artView));
        }
    }

    private void maximizeAlbumArt(ImageView artView) {

        if (albumArtState != AlbumArtState.MAXIMIZED) {
            // The state flips before the animation starts, so a second call made during the
            // animation is ignored.
            albumArtState = AlbumArtState.MAXIMIZED;

            AnimatorSet animatorSet = new AnimatorSet();

            //Pivot around the right edge of the view
            artView.setPivotX(artView.getLeft() + artView.getWidth());

            // The info view's current margins and size are captured as finals for the listener,
            // which animates the art from the holder's size toward these values.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoAlbumArtView.getLayoutParams();
            final int initialBottomMargin = params.bottomMargin;
            final int initialTopMargin = params.topMargin;
            final int initialLeftMargin = params.leftMargin;
            final int initialRightMargin = params.rightMargin;

            final int finalHeight = infoAlbumArtView.getHeight();
            final int finalWidth = infoAlbumArtView.getWidth();

            final int startingHeight = albumArtHolder.getHeight();
            final int startingWidth = albumArtHolder.getWidth();

            // The animator only supplies timed update callbacks over animTime, and the
            // ReverseResizeListener does the resizing work.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 0);
            animator.setDuration(animTime);

            animator.addUpdateListener(new ReverseResizeListener(this,
                    finalWidth,
                    startingWidth,
                    finalHeight,
                    startingHeight,
                    initialBottomMargin,
                    initialTopMargin,
                    initialLeftMargin,
                    initialRightMargin,
                    artView));
            animatorSet.play(animator);
            animatorSet.start();

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the session and episode references are cached here. updateTrackInfo and showInfo
        // re-read the episode from the session each time.
        manager = AppSession.getInstance();
        currentEpisode = manager.getEpisode();
        Resources res = getResources();
        animTime = res.getInteger(R.integer.config_mediumAnimTime);

        followText = res.getString(R.string.IHeartRadio_Follow_Podcast);
        unfollowText = res.getString(R.string.IHeartRadio_Unfollow_Podcast);
        followFailedText = res.getString(R.string.IHeartRadio_Podcast_Follow_Failed);
    }

    @Override
    protected void onNextClicked(View v) {

        // audioLength comes from getState and currentProgress from getDuration, and the target
        // lies 30 seconds past currentProgress.
        int audioLength = PlayerManager.getInstance().getState(getZone());
        int currentProgress = PlayerManager.getInstance().getDuration(getZone());
        int newProgress = currentProgress + 30;

        // Seek forward only when the target stays before audioLength. For example, with
        // currentProgress 100 and audioLength 200 it seeks to 130, but with audioLength 120 the
        // target 130 falls through to the base class handler.
        if (newProgress < audioLength) {
            SeekBar seekBar = (SeekBar) getControlView(PlaybackControl.SEEK_BAR);
            // The seek bar is hidden and disabled while the seek runs, and updateSeekBarState
            // enables it again once playback resumes.
            if (seekBar != null && seekBar.isEnabled()) {
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setEnabled(false);
                updateSeekBarVisibility();
            }
            // Sets next and previous to the opposite state from the one updateSeekBarState applies
            // when it re-enables the seek bar.
            setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
            setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), true, false);
            PlayerManager.getInstance().seekToSeconds(newProgress, getZone());

        } else {
            super.onNextClicked(v);
        }
    }

    @Override
    protected void onPreviousClicked(View v) {

        int currentProgress = PlayerManager.getInstance().getDuration(getZone());
        // The target is 10 seconds before the value from getDuration, clamped at zero below.
        int newProgress = currentProgress - 10;

        SeekBar seekBar = (SeekBar) getControlView(PlaybackControl.SEEK_BAR);
        if (seekBar != null && seekBar.isEnabled()) {
            seekBar.setVisibility(View.INVISIBLE);
            seekBar.setEnabled(false);
            updateSeekBarVisibility();
        }
        setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
        setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), true, false);

        // For example, currentProgress 45 seeks to 35, while currentProgress 7 gives -3 and seeks
        // to 0. A target of exactly 0 also takes the else branch and seeks to 0.
        if (newProgress > 0) {
            PlayerManager.getInstance().seekToSeconds(newProgress, getZone());
        } else {
            PlayerManager.getInstance().seekToSeconds(0, getZone());
        }


    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putBoolean("info_is_showing", infoShowing);
    }

    @Override
    protected void onViewReady(Context context, View rootView, Bundle savedInstanceState) {
        infoAlbumArtView = rootView.findViewById(R.id.infoAlbumArtImageView);
        albumArtHolder = (RelativeLayout) rootView.findViewById(R.id.albumArtImageViewHolder);
        titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        infoTextView = (TextView) rootView.findViewById(R.id.infoTextView);
        albumArtImageView2 = (ImageView) rootView.findViewById(R.id.albumArtImageView);

        IntentFilter favoriteFilter = new IntentFilter();
        // FollowPodcastTask broadcasts this same action on success, so this fragment's own
        // receiver also sees its updates.
        favoriteFilter.addAction("com.solrovia.playfi.iheart.station_favorite_update");

        favoriteUpdateReceiver = new FavoriteUpdateReceiver(this);
        getLocalBroadcastManager().registerReceiver(favoriteUpdateReceiver, favoriteFilter);
    }

    @Override
    protected void onFavoriteClicked(View view) {
        // Drops the click if a task is already running. The flag is raised here on the main thread
        // so that a second click cannot start a duplicate task.
        if(!followTaskRunning){
            followTaskRunning = true;
            new FollowPodcastTask().execute();
        }
    }

    @Override
    protected void onOverlayToggled(View view) {
        super.onOverlayToggled(view);

        // Marks this screen's tooltip as seen, so showTooltip will not show it again after the
        // user has used the overlay.
        playFiPreferences.setToolTipShown(getTooltipId());

        // A cast is needed because the toggled view is assumed to be the album art ImageView that
        // the resize animations act on.
        if (infoShowing) {
            hideInfo((ImageView) view);
        } else {
            showInfo((ImageView) view);
        }
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setMasterVolumeShown(true);
        // setPlayerBusy and showTooltip rely on this instance, so both are only usable after the
        // fragment is created.
        tooltipHelper = new TooltipController();
    }

    private class FollowPodcastTask extends PriorityTask<Void, Void, IHeartRadioError> {

        /**
         * Written in doInBackground and read in onPostExecute to choose which toast to show.
         */
        private boolean favorite;
        public FollowPodcastTask(){
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError result = IHeartRadioError.SUCCESS;
            try{
                // followTaskRunning is already raised in onFavoriteClicked before the task starts,
                // so a click arriving before this line is ignored.
                followTaskRunning = true;
                // favorite holds the result of isFavoriteEnabled, taken before the session check,
                // and onPostExecute uses it to choose between the unfollow and follow toasts.
                favorite = isFavoriteEnabled();
                manager.isSessionValid();
                followTaskRunning = false;
            } catch (IHeartRadioException e) {
                e.printStackTrace();
                // On failure the task returns the exception's error enum, which routes
                // onPostExecute to the failure toast. favorite is reset to false, and the flag is
                // lowered as it is on success.
                result = e.getIHeartRadioErrorEnum();
                followTaskRunning = false;
                favorite = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioError iHeartRadioError) {
            super.onPostExecute(iHeartRadioError);
            // Only a SUCCESS result broadcasts the update and refreshes the stations entry. Any
            // other result only shows the failure toast.
            if(iHeartRadioError == IHeartRadioError.SUCCESS){
                //Tell other parts of the system that the list has changed
                Intent favoriteIntent = new Intent();
                favoriteIntent.setAction("com.solrovia.playfi.iheart.station_favorite_update");
                getLocalBroadcastManager().sendBroadcast(favoriteIntent);

                // When favorite is true the unfollow text is shown, and otherwise the follow text.
                if(favorite){
                    Toast.makeText(getThemedContext(), unfollowText, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getThemedContext(), followText, Toast.LENGTH_SHORT).show();
                }

                //The my stations list may be visible, update it to match reality
                IHeartRadioManager.getInstance().getSessionManager().add("MyStationsFragment", null);
            } else {
                Toast.makeText(getThemedContext(), followFailedText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void hideInfo(ImageView view) {
        infoShowing = false;
        maximizeAlbumArt(view);
    }

    private void showInfo(ImageView view) {
        infoShowing = true;
        //set the text objects with data from podcast
        Episode ep = manager.getEpisode();
        // With no episode, the text views keep whatever they last showed, but the art is still
        // minimized below.
        if (ep != null) {

            // An empty title or description hides its view entirely instead of leaving a blank
            // line.
            if (StringUtils.isEmpty(ep.getTitle())) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(ep.getTitle());
            }

            if (StringUtils.isEmpty(ep.getDescription())) {
                infoTextView.setVisibility(View.GONE);
            } else {
                infoTextView.setVisibility(View.VISIBLE);
                // The description is parsed as HTML so that its markup renders instead of showing
                // as raw tags.
                infoTextView.setText(Html.fromHtml(ep.getDescription()));
            }

        }
        // This runs whether or not an episode exists, so the overlay state and the art always
        // agree.
        minimizeAlbumArt(view);
    }

    @Override
    protected void updateTrackInfo(ImageView albumArt, TextView primaryTextView, TextView secondaryTextView, TextView tertiaryTextView, boolean isPlayPause) {

        //Get the metadata and set the text views with it
        currentEpisode = manager.getEpisode();
        // Without an episode, nothing is updated and only an error is logged.
        if (currentEpisode != null) {
            //Set the podcast name
            String podcastText = "";
            // The secondary text stays empty when there is no talk station or its name is empty.
            if (manager.getTalkStation() != null && StringUtils.isNotEmpty(manager.getTalkStation().getName())) {
                podcastText = manager.getTalkStation().getName();
            }

            //Set the text views
            //Currently there are only two text views used.
            primaryTextView.setText(currentEpisode.getTitle());
            secondaryTextView.setText(podcastText);
            secondaryTextView.setSelected(true);

            //Set the album art
            Bitmap albumArtBitmap = PlayerManager.getInstance().getBitmapIfReady(false, getZone());
            // Falls back to the default art resource while the player's bitmap is not yet ready.
            if (albumArtBitmap != null) {
                albumArt.setImageBitmap(albumArtBitmap);
            } else {
                albumArt.setImageResource(getArtResourceId());
            }

            //Keep the info overlay in its current state
            if (infoShowing) {
                // showInfo also reloads the title and description for the new episode. Because of
                // the albumArtState guard, the art only animates if its state actually changes.
                showInfo(albumArt);
            } else {
                hideInfo(albumArt);
            }
        } else {
            Logger.error(tag, "onTrackStarted - metadata was null");
        }
    }


    @Override
    protected boolean disableSeekBar(SeekBar seekBar) {
        super.disableSeekBar(seekBar);
        int audioLength = PlayerManager.getInstance().getState(getZone());
        // seekBar.getProgress() is treated as a percentage of audioLength. For example, progress
        // 96 with audioLength 200 gives 192, which is past 190, so the method returns true, while
        // progress 95 gives 190 and returns false.
        double percentage = 0.01 * seekBar.getProgress() * audioLength;
        if ((int) percentage > audioLength - 10) {
            return true;
        } else {
            // Next and previous are only switched when the seek bar is still enabled.
            if (seekBar.isEnabled()) {
                setControlState(getControlView(PlaybackControl.NEXT_TRACK), true, false);
                setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), true, false);
            }
            return false;
        }

    }

    @Override
    protected void updateSeekBarState(SeekBar seekBar, ProgressBar seekBarProgress, ZoneId zoneID, MediaSourceType audioSource, long soughtPosition, long soughtRange) {

        // The boolean result of this player command decides whether seeking is offered. A false
        // result hides and disables the seek bar.
        if (!(Boolean) PlayerManager.getInstance().dispatchCommand(391806, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64"})) {
            if (seekBar.isEnabled()) {
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setEnabled(false);
                updateSeekBarVisibility();
            }
        } else {
            // The seek bar is re-enabled only while the zone is playing or buffering, and next and
            // previous then get the opposite state to the one set while seeking.
            if (!seekBar.isEnabled() && (PlayerManager.getInstance().isPlaying(zoneID) || PlayerManager.getInstance().isBuffering(zoneID))) {
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
                updateSeekBarVisibility();
                setControlState(getControlView(PlaybackControl.NEXT_TRACK), false, true);
                setControlState(getControlView(PlaybackControl.PREVIOUS_TRACK), false, true);
            }
        }

    }

    private int getTooltipId() {
        return TOOLTIP_ID;
    }

    public void showTooltip(Activity activity) {

        int tooltipId = getTooltipId();
        // This tooltip appears only after tooltip 101 has been shown and before this screen's own
        // tooltip has been marked as shown.
        if (playFiPreferences.isToolTipShown(101) && !playFiPreferences.isToolTipShown(tooltipId)) {
            String message = String.format(getString(R.string.Now_Playing_Tooltip_Message), getString(R.string.Podcast));

            tooltipHelper.show(activity,
                    albumArtImageView2,
                    tooltipId,
                    message,
                    new ItemClickListener(this, tooltipId));
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.iheartradio_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.iheartradio_material_colorPrimaryDark;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.iheartradio_material_now_playing_colorPrimary;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.iheartradio_material_colorPrimary;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.iheartradio_ab_main_icon;
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_IHeartRadio_NowPlaying_CustomTalk;
    }

}
