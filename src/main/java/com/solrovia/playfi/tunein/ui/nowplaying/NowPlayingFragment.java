/*
 * Abstract base for the TuneIn now playing screen. Subclasses report the content type (podcast or
 * station) through isProgressHidden and a tooltip id through showOverlay, and most of the screen's
 * logic branches on these. Track text comes from TuneInManager's now playing data sets. Touching
 * the overlay toggles an info section: showing it shrinks the album art into the info slot through
 * a posted AlbumArtAnimationRunnable, and hiding it grows the art back to fill its holder.
 * Favorite, preset and scene actions come from the options menu, and dialogs are requested by
 * local broadcast, while a NowPlayingReceiver registered in onActivityCreated handles favorite and
 * Next button updates.
 */
package com.solrovia.playfi.tunein.ui.nowplaying;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.util.PresetListManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.NowPlayingDataSet;
import com.solrovia.playfi.sdk.tunein.TuneInManager;
import com.solrovia.playfi.tunein.support.favorites.TuneInFavoriteMenuController;
import com.solrovia.playfi.tunein.ui.AlertDialogFragment;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.TooltipController;

import java.util.List;

/**
 * Fragment to display the now playing screen for a TuneIn Media Source
 */
public abstract class NowPlayingFragment extends AbstractNowPlayingFragment {


    /**
     * Sets the current album art (or the default art) into the album art image view and
     * shows or hides the info section depending on the saved state.
     *
     * @param albumArtView The ImageView that album art will be set into
     */
    private void loadAlbumArt(ImageView albumArtView) {
        // The bitmap is used only once the player manager has it ready for the current zone; until
        // then the subclass's default art resource is shown.
        Bitmap bitmap = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
        if (bitmap != null) {
            albumArtView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            albumArtView.setBackgroundColor(ContextCompat.getColor(getThemedContext(), R.color.pandora_now_playing_info_header_background_color));
            albumArtView.setImageBitmap(bitmap);
        } else {
            albumArtView.setImageResource(getArtResourceId());
        }
        // The saved info state is applied again on every track update; the album art only animates
        // when albumArtState actually changes, so repeated calls do not restart the animation.
        if (infoShowing) {
            showInfo(albumArtView);
        } else {
            hideInfo(albumArtView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tooltip helper is told the player is not busy while paused; TooltipClickListener
        // sets it back to busy when the tooltip is hidden.
        setPlayerBusy(false);
    }

    /**
     * Created in onActivityCreated and unregistered in onCleanup.
     */
    private BroadcastReceiver updateReceiver;

    protected TuneInManager tuneInManager;


    @Override
    protected void onCleanup() {
        super.onCleanup();
        // unregister broadcast receivers
        getLocalBroadcastManager().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the tooltip can appear whenever the screen becomes visible
        // again.
        handlePreviousFailed();
    }

    /**
     * Overridden method from AbstractNowPlayingFragment.
     *
     * @return The RepeatMode that this screen should have, REPEAT_OFF.
     */
    @Override
    protected RepeatMode getRepeatMode() {
        return RepeatMode.REPEAT_OFF;
    }

    /**
     * @return True if the player for the current audio source is a DefaultPlayer
     */
    protected boolean hideOverlay() {
        // NowPlayingReceiver calls this on update_next_button broadcasts to choose the podcast
        // Next control's state; the command is dispatched for the current zone, and only the type
        // of the result is tested.
        return playerManager.dispatchCommand(391802, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", playFiPreferences.getCurrentZone(), Boolean.valueOf(true)}) instanceof DefaultPlayer;
    }

    /**
     * Shows the now playing tooltip if it has not been shown yet
     */
    public void handlePreviousFailed() {
        // The subclass's tooltip id is used both to test the shown flag here and, through
        // TooltipClickListener, to mark it shown once hidden.
        int overlayToolTip = showOverlay();
        FragmentActivity activity = getActivity();
        // If we don't have a valid FragmentActivity, then do not attempt to check the toolTipShown flag or show the tooltip
        if (activity != null) {
            // The tooltip appears only after tooltip 101 has been shown and this screen's tooltip
            // has not; the message text names a podcast or a radio station depending on
            // isProgressHidden.
            if (playFiPreferences.isToolTipShown(101) && !playFiPreferences.isToolTipShown(overlayToolTip)) {
                tooltipHelper.show(activity, albumArtView, overlayToolTip, String.format(getString(R.string.Now_Playing_Tooltip_Message), isProgressHidden() == ContentType.PODCAST ? getString(R.string.Podcast) : getString(R.string.Radio_Station)), new TooltipClickListener(this, overlayToolTip));
            }
        }
    }

    /**
     * Broadcasts a request to show the saved preset dialog for the current child
     */
    @Override
    protected void onPresetSaved() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tunein.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        // TuneInManager's current child is expected to be non-null here, since both the image and
        // the title are read from it.
        intent.putExtra("album_art_url_string", TuneInManager.getInstance().getCurrentChild().getImage());
        intent.putExtra("service_icon_drawable_res", R.drawable.tunein_list_icon);
        intent.putExtra("title_text_string", TuneInManager.getInstance().getCurrentChild().getTitle());
        List<DeviceGroup> groups = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);

        StringBuilder subText = new StringBuilder();
        // The sub text is the first group's label plus a count of the others: groups labelled
        // Kitchen, Den and Office give "Kitchen (+2)", and a null or empty list gives an empty
        // string.
        if (groups != null && groups.size() > 0) {
            subText.append(groups.get(0).getGroupLabel());
            if (groups.size() > 1) {
                subText.append(" (+").append(groups.size() - 1).append(")");
            }
        }
        intent.putExtra("sub_text_string", subText.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Title text is "Now Playing"
     *
     * @return The Title Text for the ActionBar
     */
    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Now_Playing);
    }

    /**
     * Initializes that this fragment should preserve state.
     *
     * @param savedInstanceState The Bundle storing the state info to persist
     */
    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Restores whether the info section is showing.
     *
     * @param savedInstanceState The saved instance state of the fragment.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // The key must match the one in saveState; if it is missing, getBoolean returns false and
        // the info section starts hidden.
        infoShowing = savedInstanceState.getBoolean("info_is_showing");
    }

    /**
     * Saves whether the info section is showing.
     *
     * @param savedInstanceState The save instance state that should be written to.
     */
    @Override
    protected void saveState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("info_is_showing", infoShowing);
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_TuneIn;
    }

    /**
     * Returns the current zone from the AppSession.
     *
     * @return The current zone.
     */
    @Override
    protected ZoneId getZone() {
        return AppSession.getInstance().getCurrentZone();
    }

    @Override
    protected boolean hasSeekBar() {
        return false;
    }

    @Override
    protected boolean isShuffleAvailable() {
        return false;
    }

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.tunein_material_colorPrimary;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.tunein_material_now_playing_colorPrimary;
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.tunein_material_colorPrimaryDark;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.tunein_material_now_playing_colorPrimaryDark;
    }

    /**
     * Return the default icon to be displayed in the ActionBar
     *
     * @return The default ActionBar Title Icon
     */
    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.tunein_ab_icon;
    }

    @Override
    protected boolean hasPresets() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These are set on attach so that the manager, the animation length and the favorite
        // controller are ready before the views and menus use them.
        tuneInManager = TuneInManager.getInstance();
        animDuration = getResources().getInteger(R.integer.config_mediumAnimTime);
        // The favorite menu controller comes from the ui-package TuneInManager's cache for this
        // context, not from the SDK TuneInManager above.
        favoriteManager = com.solrovia.playfi.tunein.ui.TuneInManager.getInstance().getCache(context);
    }

    /**
     * Tells the tooltip helper whether the player is busy
     */
    public void setPlayerBusy(boolean isBusy) {
        tooltipHelper.dismiss(isBusy);
    }

    private TextView titleTextView;
    private TextView infoTextView;
    /**
     * Its size and margins are the minimized target of the album art animations.
     */
    View infoAlbumArtView;
    private TuneInFavoriteMenuController favoriteManager;

    private ImageView albumArtView;
    /**
     * Its size is the maximized target of the album art animations.
     */
    RelativeLayout albumArtViewHolder;

    /**
     * Whether the info section is visible; it is saved and restored with instance state and
     * flipped by onOverlayToggled.
     */
    private boolean infoShowing;
    /**
     * Animation length in milliseconds, read from config_mediumAnimTime; both the grow animation
     * and AlbumArtAnimationRunnable use it.
     */
    int animDuration;

    private TooltipController tooltipHelper;

    @Override
    protected void onViewReady(Context context, View view, Bundle savedInstanceState) {
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        infoTextView = (TextView) view.findViewById(R.id.infoTextView);
        infoAlbumArtView = view.findViewById(R.id.infoAlbumArtImageView);

        albumArtViewHolder = (RelativeLayout) view.findViewById(R.id.albumArtImageViewHolder);
        albumArtView = (ImageView) view.findViewById(R.id.albumArtImageView);
    }

    enum AlbumArtState {
        MAXIMIZED, MINIMIZED
    }

    /**
     * The state starts maximized, so the first showInfo animates while a first hideInfo does
     * nothing.
     */
    private AlbumArtState albumArtState = AlbumArtState.MAXIMIZED;

    /**
     * When the overlay is toggled, the tooltip is marked and the Now Playing Info Section is shown or hidden
     *
     * @param overlay The overlay being touched
     */

    @Override
    protected void onOverlayToggled(View overlay) {
        super.onOverlayToggled(overlay);
        // Touching the overlay marks this screen's tooltip as shown, so handlePreviousFailed will
        // not offer it again.
        playFiPreferences.setToolTipShown(showOverlay());
        // The overlay is cast to ImageView, so the overlay passed in must be the album art image
        // view.
        if (infoShowing) {
            hideInfo((ImageView) overlay);
        } else {
            showInfo((ImageView) overlay);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Create broadcast receiver
        IntentFilter filter = new IntentFilter();

        // These are the two actions that NowPlayingReceiver handles.
        filter.addAction("com.solrovia.playfi.tunein.favorite_task_success");
        filter.addAction("com.solrovia.playfi.tunein.update_next_button");

        // Create the receiver
        updateReceiver = new NowPlayingReceiver(this);

        // register broadcast receivers and filters
        getLocalBroadcastManager().registerReceiver(updateReceiver, filter);
        // The controller is created here, so it exists before onResume and onPause call into it.
        tooltipHelper = new TooltipController();
    }

    private void maximizeAlbumArt(final ImageView albumArtView) {
        // The state flips before the animation starts, so a second call while already maximized is
        // a no-op.
        if (albumArtState != AlbumArtState.MAXIMIZED) {
            albumArtState = AlbumArtState.MAXIMIZED;
            AnimatorSet set = new AnimatorSet();
            albumArtView.setPivotX(albumArtView.getLeft() + albumArtView.getWidth());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoAlbumArtView.getLayoutParams();

            int bottomMargin = params.bottomMargin;
            int topMargin = params.topMargin;
            int leftMargin = params.leftMargin;
            int rightMargin = params.rightMargin;

            // The start is the info view's current size and the end is the holder's size; both are
            // read immediately, so they are zero if layout has not happened yet.
            int startHeight = infoAlbumArtView.getHeight();
            int startWidth = infoAlbumArtView.getWidth();

            int endHeight = albumArtViewHolder.getHeight();
            int endWidth = albumArtViewHolder.getWidth();
            // Animate width AND height

            ValueAnimator animateGrow = ValueAnimator.ofFloat(0, 0);
            // The listener reads only the animator's animated fraction, and it is called on each
            // frame for animDuration milliseconds.
            animateGrow.setDuration(animDuration);
            animateGrow.addUpdateListener(new AlbumArtGrowListener(this, startWidth, endWidth, startHeight, endHeight, bottomMargin, topMargin, leftMargin, rightMargin, albumArtView));
            set.play(animateGrow);

            set.start();
        }
    }

    private void showInfo(ImageView albumArtView) {
        // Show Info Section and Animate Album Art Width and Height
        infoShowing = true;
        // In this case, we are trying to display the Current Child's Title so use the Child object
        if (isProgressHidden() == ContentType.PODCAST || isProgressHidden() == ContentType.STATION) {
            Child nowPlayingChild = tuneInManager.getCurrentChild();
            if (nowPlayingChild != null) {
                // Set Child's title and description
                if (org.apache.commons.lang3.StringUtils.isEmpty(nowPlayingChild.getTitle())) {
                    titleTextView.setVisibility(View.GONE);
                } else {
                    titleTextView.setText(nowPlayingChild.getTitle());
                    titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    titleTextView.setVisibility(View.VISIBLE);
                }
                if (org.apache.commons.lang3.StringUtils.isEmpty(nowPlayingChild.getDescription())) {
                    infoTextView.setVisibility(View.GONE);
                } else {
                    infoTextView.setText(nowPlayingChild.getDescription());
                    infoTextView.setVisibility(View.VISIBLE);
                }
            }
        }
        // This runs even when there is no child, so the album art still shrinks.
        minimizeAlbumArt(albumArtView);
    }

    /**
     * Sets the song metadata from the NowPlayingDataSet into the text views
     */

    @Override
    protected void updateTrackInfo(ImageView albumArtView, TextView albumTitleEligible,
                   TextView songTitle, TextView artistTitle, boolean errorMessageShowing) {

        String title = "";
        String subTitle = "";


        // Determine where we are retrieving song metadata from

        // Podcast
        if (isProgressHidden() == ContentType.PODCAST) {
            // Podcasts swap the header fields, using the subtitle as the title line, while
            // stations read getNowPlayingDetails and use the fields as they are.
            NowPlayingDataSet nowPlaying = tuneInManager.getNowPlaying();
            if (nowPlaying != null) {
                title = nowPlaying.getHeaderSubtitle();
                subTitle = nowPlaying.getHeaderTitle();
            } else {
                Logger.error(tag, "onTrackStarted - metadata was null");
            }
        }

        // Station
        else if (isProgressHidden() == ContentType.STATION) {
            NowPlayingDataSet nowPlaying = tuneInManager.getNowPlayingDetails();
            if (nowPlaying != null) {
                title = nowPlaying.getHeaderTitle();
                subTitle = nowPlaying.getHeaderSubtitle();
            } else {
                Logger.error(tag, "onTrackStarted - metadata was null");
            }
        }

        // When there is no data set, both views are set to empty strings instead of keeping stale
        // text.
        albumTitleEligible.setText(title);
        songTitle.setText(subTitle);

        // Selecting the view lets the song title scroll if it uses marquee ellipsizing.
        songTitle.setSelected(true);
        // Loading the art last also re-applies the info state, which may start an album art
        // animation.
        loadAlbumArt(albumArtView);
    }

    private void minimizeAlbumArt(final ImageView albumArtView) {
        if (albumArtState != AlbumArtState.MINIMIZED) {
            albumArtState = AlbumArtState.MINIMIZED;
            // The animation is posted to the view's queue instead of running now, so the runnable
            // reads view sizes at a later point.
            albumArtView.post(new AlbumArtAnimationRunnable(this, albumArtView));
        }
    }

    private void hideInfo(ImageView albumArtView) {
        maximizeAlbumArt(albumArtView);

        // Update State
        infoShowing = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(tag, " onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.vtuner_now_playing_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The icon shows whether the current content's id is saved: podcasts use the now playing
        // secondary id and stations the details' primary id; with neither available,
        // isStationSaved receives null.
        MenuItem item = menu.findItem(R.id.addToFavorite);

        if (item != null) {
            String guideID = null;
            if (isProgressHidden() == ContentType.PODCAST && tuneInManager.getNowPlaying() != null) {
                guideID = tuneInManager.getNowPlaying().getSecondaryId();
            } else if (isProgressHidden() == ContentType.STATION && tuneInManager.getNowPlayingDetails() != null) {
                guideID = tuneInManager.getNowPlayingDetails().getPrimaryId();
            }
            if (tuneInManager.isStationSaved(guideID)) {
                item.setIcon(R.drawable.tunein_action_bar_favorite_on);
            } else {
                item.setIcon(R.drawable.tunein_action_bar_favorite_off);
            }
        }
    }

    private void confirmUnfavorite(final Child favoriteChild) {

        Intent intent = new Intent();
        // The dialog is not shown here; a launch_alert_dialog broadcast carries the texts, the
        // REMOVE_FAVORITE task and the child for a receiver of that action to show.
        intent.putExtra("alert_dialog_title", String.format(getString(R.string.Unfavorite), favoriteChild.getTitle()));
        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Remove).toUpperCase());
        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        intent.putExtra("alert_dialog_taskenum", AlertDialogFragment.DialogType.REMOVE_FAVORITE);
        intent.putExtra("alert_dialog_object", favoriteChild);
        intent.setAction("com.solrovia.playfi.tunein.launch_alert_dialog");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToFavorite:
                Child nowPlayingChild = tuneInManager.getCurrentChild();
                // The favorite action takes effect only when the now playing id equals the current
                // child's guide id; saved items go through the unfavorite confirmation, while
                // unsaved ones are toggled directly.
                if (isProgressHidden() == ContentType.PODCAST && tuneInManager.getNowPlaying() != null && nowPlayingChild != null) {
                    if (tuneInManager.isStationSaved(tuneInManager.getNowPlaying().getSecondaryId())) {
                        if (tuneInManager.getNowPlaying().getSecondaryId().equals(nowPlayingChild.getGuideId())) {
                            confirmUnfavorite(nowPlayingChild);
                        }
                    } else if (tuneInManager.getNowPlaying().getSecondaryId().equals(nowPlayingChild.getGuideId())) {
                        favoriteManager.toggleFavorite(item, nowPlayingChild, false, getThemedContext());
                    }
                } else if (isProgressHidden() == ContentType.STATION && tuneInManager.getNowPlayingDetails() != null && nowPlayingChild != null) {
                    if (tuneInManager.isStationSaved(tuneInManager.getNowPlayingDetails().getPrimaryId())) {
                        if (tuneInManager.getNowPlayingDetails().getPrimaryId().equals(nowPlayingChild.getGuideId())) {
                            confirmUnfavorite(nowPlayingChild);
                        }
                    } else if (tuneInManager.getNowPlayingDetails().getPrimaryId().equals(nowPlayingChild.getGuideId())) {
                        favoriteManager.toggleFavorite(item, nowPlayingChild, false, getThemedContext());
                    }
                }
                // This case falls through to super.onOptionsItemSelected, unlike the preset and
                // scene cases, which return true.
                break;
            case R.id.action_sling_preset: {
                String itemToken = null;
                String presetTitle = null;
                String imageTemplate = null;

                // The preset is built from the playable song's container id, name and art URI;
                // without a container id nothing is built, but the item still counts as handled.
                SongMetadata metadata = playerManager.getPlayableSong(getZone());
                if (metadata != null) {
                    itemToken = metadata.getContainerId();
                    presetTitle = metadata.getSongName();
                    imageTemplate = metadata.getAlbumArtURI();
                }
                if (itemToken != null) {
                    PresetListManager.getInstance().buildPreset(getZone(), getAudioSource().getLabel(), itemToken, presetTitle, imageTemplate, null, null, presetTitle);
                }
            }
            return true;
            case R.id.action_add_scene: {
                String itemToken = null;
                String presetTitle = null;
                String imageTemplate = null;
                SongMetadata metadata = playerManager.getPlayableSong(getZone());
                if (metadata != null) {
                    itemToken = metadata.getContainerId();
                    presetTitle = metadata.getSongName();
                    imageTemplate = metadata.getAlbumArtURI();
                }
                if (itemToken != null) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The scene needs an attached activity for the application context and the
                        // toast; when the fragment is detached, the scene is skipped silently.
                        PresetListManager.getInstance().addPreset(getZone(), getAudioSource().getLabel(), itemToken, presetTitle, imageTemplate, null, null, presetTitle, activity.getApplicationContext());
                        Toast.makeText(activity.getApplicationContext(), R.string.Scene_Added, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses report whether they play a podcast or a station; most branches here and in
     * NowPlayingReceiver depend on it.
     */
    protected abstract ContentType isProgressHidden();

    /**
     * Subclasses supply the tooltip id used for this screen's now playing tooltip.
     */
    protected abstract int showOverlay();

    protected enum ContentType {
        PODCAST, STATION
    }
}
