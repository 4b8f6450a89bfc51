/*
 * Builds the shared now-playing screen for internet radio stations and podcasts, with subclasses
 * choosing the content type through updateFileFormatInfo and supplying overlay text and a tooltip
 * key. Setup is spread over the fragment lifecycle: onAttach loads the favorites helper and
 * strings, onActivityCreated fetches the VTunerFacade, registers the favorites receiver and
 * creates the tooltip controller, and onViewReady binds the info panel views. updateTrackInfo
 * fills the title, subtitle and album art, and onOverlayToggled flips infoShowing between an info
 * panel beside shrunken art and full-size art restored by an animation. The options menu toggles
 * favorites through a confirm broadcast or the helper, saves a scene, or plays a preset through a
 * loader, and infoShowing, loaderInitialized and the preset survive saved state.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.preset.util.PresetListManager;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.vtuner.Podcast2;
import com.solrovia.playfi.sdk.vtuner.VtunerEpisode;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.vtuner.ui.AlertDialogFragment;
import com.solrovia.playfi.vtuner.ui.VtunerManager;
import com.solrovia.playfi.vtuner.ui.favorites.FavoritesMenuHelper;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.TooltipController;

import java.io.Serializable;
import java.util.List;

/**
 * @file VtunerNowPlayingFragment.java
 * @brief This is an abstract class that represents the base implementation of a NowPlayingFragment for V-Tuner content.
 * This class handles common UI elements such as the controls and album art. This can be subclassed to provide
 * implementations of content specific data handling such as providing the metadata.
 */
public abstract class VtunerNowPlayingFragment extends AbstractNowPlayingFragment {

    //==========================================================================================
    // Enumerations
    //==========================================================================================
    enum AlbumArtState {
        MAXIMIZED,
        MINIMIZED
    }
    
    /**
     * Selects which source each method reads: the current podcast and episode, or the current
     * station and its details.
     */
    protected enum ContentType2 {
        PODCAST,
        RADIO
    }

    /**
     * Runtime simple name of the concrete subclass, so the album art debug logs show which screen
     * wrote them.
     */
    final String logTag = this.getClass().getSimpleName();

    /**
     * Created in onActivityCreated; saveToPreset and setPlayerBusy use it, so they cannot run
     * before that.
     */
    private TooltipController tooltipManager;
    
    /**
     * Guards minimizeAlbumArt and maximizeAlbumArt so an animation starts only on an actual change
     * of state.
     */
    private AlbumArtState albumArtState = AlbumArtState.MAXIMIZED; /**</ Used to keep track of the MAXIMIZED or MINIMIZED state of the Album Art */
    String addedToFavoriteMessage;        /**</ String that is displayed when added to favorites */
    String removedFromFavoriteMessage;    /**</ String that is displayed when removed from favorites */
    int animationDuration3;            /**</ Duration of certain animations in this Fragment */
    protected VTunerFacade vtunerManager; /**</ Facade that handles interactions with VTuner content */
    protected FavoritesMenuHelper favoriteController;
    View infoAlbumArtView;                /**</ Container View that holds the album art image */
    RelativeLayout albumArtHolder;        /**</ Holds the image of the album art */
    /**
     * Last favorites menu item pressed, recorded in onOptionsItemSelected.
     */
    MenuItem favoriteMenuItem;
    /**
     * Set by loadPreset and saved with the state, so restoreState knows to restart the preset
     * loader.
     */
    boolean loaderInitialized;
    private BroadcastReceiver favoriteReceiver;
    private PlayFiPreset playPreset;        /**</ Resulting PlayFiPreset for the PresetLoader */
    private TextView titleTextView;        /**</ Primary TextView used to display information about the Now Playing media */
    private TextView infoTextView;
    private ImageView albumArtImageView3;
    private TextView titleTextView2;
    private TextView infoTextView2;
    /**
     * True while the info panel is shown beside the small art; saved and restored so
     * updateTrackInfo reapplies the same layout.
     */
    private boolean infoShowing;

    protected abstract String showOverlay();

    protected abstract String hideOverlay();

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any open tooltip when the screen pauses, passing false to the tooltip
        // controller.
        setPlayerBusy(false);
    }

    @Override
    protected void onCleanup() {
        // favoriteReceiver is registered in onActivityCreated, so this relies on that having run.
        getLocalBroadcastManager().unregisterReceiver(favoriteReceiver);
        super.onCleanup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tooltip is offered on every resume; tooltipManager exists by then because
        // onActivityCreated runs before onResume.
        saveToPreset();
    }

    protected abstract  int handlePreviousFailed();

    public void saveToPreset() {
        int point = handlePreviousFailed();
        final FragmentActivity activity = getActivity();
        // Shows only when the tooltip with key 101 has been seen and this screen's own key has
        // not; onOverlayToggled marks that key as seen, which keeps it from coming back.
        if (activity != null && playFiPreferences.isToolTipShown(101) && !playFiPreferences.isToolTipShown(point)) {
            String mediaType;
            if (updateFileFormatInfo() == ContentType2.PODCAST) {
                mediaType = getString(R.string.Podcast);
            } else {
                mediaType = getString(R.string.Radio_Station);
            }
            // The localized template takes the media type, the Podcast string for podcasts and the
            // Radio_Station string otherwise.
            String message = String.format(getString(R.string.Now_Playing_Tooltip_Message), mediaType);
            // Anchored on the main album art view bound in onViewReady; the click listener is
            // given the same key.
            tooltipManager.show(activity, albumArtImageView3, point, message, new PositionClickListener(this, point));
        }
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return RepeatMode.REPEAT_OFF;
    }

    @Override
    protected ZoneId getZone() {
        // Read from preferences on every call, so a change of current zone applies at the next
        // call.
        return playFiPreferences.getCurrentZone();
    }

    /**
     * Used to display the minimized album art that will be side by side with the media information
     *
     * @param albumArtImageView
     */
    private void minimizeAlbumArt(ImageView albumArtImageView) {
        Logger.debug(logTag, " minimizeAlbumArtDisplay() called with: albumArtImageView = [" + albumArtImageView + "]");

        // The guard keeps repeated showInfoPanel calls, such as the one from each updateTrackInfo,
        // from restarting the shrink animation.
        if (albumArtState != AlbumArtState.MINIMIZED) {
            albumArtState = AlbumArtState.MINIMIZED;

            // Posted to the view's queue, so ImageAnimationStarter runs on the UI thread after
            // this call returns.
            albumArtImageView.post(new ImageAnimationStarter(this, albumArtImageView));
        }
    }

    @Override
    protected void onOverlayToggled(View view) {
        super.onOverlayToggled(view);
        // Any toggle marks this screen's tooltip as seen, so saveToPreset will not show it again.
        int point = handlePreviousFailed();
        playFiPreferences.setToolTipShown(point);
        if (infoShowing) {
            // The toggled view must be an ImageView, or the cast throws.
            hideInfoPanel((ImageView) view);
        } else {
            showInfoPanel((ImageView) view);
        }
    }
    
    @Override
    protected void onPresetSaved() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.vtuner.show_saved_preset_dialog");
        // The subclass supplies the art URL through showOverlay and the title through hideOverlay.
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", showOverlay());
        intent.putExtra("service_icon_drawable_res", R.drawable.internet_radio_list_icon);
        intent.putExtra("title_text_string", hideOverlay());

        List<DeviceGroup> zones = zoneController.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder sb = new StringBuilder();
        // Sub text is the first group label plus a count of the rest: with three groups labelled
        // Den, Hall and Porch it becomes "Den (+2)"; a null or empty list leaves it empty.
        if (zones != null && zones.size() > 0) {
            sb.append(zones.get(0).getGroupLabel());

            if (zones.size() > 1) {
                sb.append(" (+");
                sb.append(zones.size() - 1);
                sb.append(")");
            }
        }
        intent.putExtra("sub_text_string", sb.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.Now_Playing);
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called; subclasses reach
        // this through super.
        setHasOptionsMenu(true);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Keys match saveState; a missing key yields false, or null for the preset.
        infoShowing = savedInstanceState.getBoolean("info_is_showing");
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");

        playPreset = (PlayFiPreset)savedInstanceState.getSerializable("play_preset");

        // The loader is restarted only if one had been started and a preset came back with the
        // state.
        if (loaderInitialized && playPreset != null) {
            loadPreset(playPreset);
        }
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putBoolean("info_is_showing", infoShowing);
        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putSerializable("play_preset", playPreset);
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The favorites helper comes from VtunerManager.getImageLoader; onOptionsItemSelected uses
        // it to start a favorite update.
        favoriteController = VtunerManager.getInstance().getImageLoader(activity);

        final Resources res = activity.getResources();
        addedToFavoriteMessage = res.getString(R.string.Tidal_String_Added_To_Favorite);
        removedFromFavoriteMessage = res.getString(R.string.Tidal_String_Removed_From_Favorite);

        // Used as the length of the album art maximize animation.
        animationDuration3 = res.getInteger(R.integer.config_mediumAnimTime);
    }

    /**
     * Binds the now playing info to the UI elements and stuff.
     */
    @Override
    protected void updateTrackInfo(ImageView mutableAlbumArtImage, TextView titleText,
                                      TextView infoText1, TextView infoText2, boolean pandoraUpdated) {
        /**</ Set the title and default subtitle */
        String title = null;
        String subTitle = null;
        // Title and subtitle come from the podcast and episode, or from the station and its
        // details; if the needed object is null both stay null.
        if (updateFileFormatInfo() == ContentType2.PODCAST && vtunerManager.getCurrentPodcast() != null) {
            title = vtunerManager.getCurrentPodcast().getName();

            if (vtunerManager.getCurrentEpisode() != null) {
                subTitle = vtunerManager.getCurrentEpisode().getTitle();
            }

        } else if (updateFileFormatInfo() == ContentType2.RADIO && vtunerManager.getCurrentStation() != null) {
            title = vtunerManager.getCurrentStation().getName();

            if (vtunerManager.getCurrentStationDetails() != null) {
                subTitle = vtunerManager.getCurrentStationDetails().getArtist();
            }
            
        }
        titleText.setText(title);


        // When the subtitle and infoText2 are both null, infoText1 is filled later by a layout
        // listener once the title has been laid out, and only if the tree observer is alive.
        if (subTitle != null || infoText2 != null) {
            infoText1.setText(subTitle);
        } else {
            /**</ Wait till the title is laid out */
            ViewTreeObserver observer = titleText.getViewTreeObserver();
            if(observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new MetadataLayoutListener(this, titleText, infoText1));
            }

        }

        // Uses the player's bitmap for the current zone when ready, centred on the header colour;
        // otherwise the subclass's default art resource.
        Bitmap nullableBitMap = playerManager.getBitmapIfReady(false, playFiPreferences.getCurrentZone());
        if (nullableBitMap != null) {
            mutableAlbumArtImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mutableAlbumArtImage.setBackgroundColor(ContextCompat.getColor(getThemedContext(), R.color.pandora_now_playing_info_header_background_color));
            mutableAlbumArtImage.setImageBitmap(nullableBitMap);
        } else {
            mutableAlbumArtImage.setImageResource(getArtResourceId());
        }

        // Reapplies the panel state so new metadata reaches the info views; the album art state
        // guards keep this from replaying an animation.
        if (infoShowing) {
            showInfoPanel(mutableAlbumArtImage);
        } else {
            hideInfoPanel(mutableAlbumArtImage);
        }
    }

    @Override
    protected boolean isShuffleAvailable() {
        return false;
    }

    @Override
    protected boolean hasPresets() {
        return true;
    }

    protected int isProgressHidden() {
        // onCreateOptionsMenu inflates whatever id this returns when it is zero or more.
        return R.menu.vtuner_now_playing_menu;
    }

    public void setPlayerBusy(boolean mBusy) {
        tooltipManager.dismiss(mBusy);
    }

    /**
     * Used to show the album art side by side with the media information
     *
     * @param albumArtImageView
     */
    private void showInfoPanel(ImageView albumArtImageView) {
        infoShowing = true;
        String songTitle = null;
        String songSubTitle = null;
        String artistName = null;
        String albumName = null;


        // Podcast fields are set only when both podcast and episode exist: episode title and
        // description fill the first pair of views, the podcast name and episode details the
        // second pair.
        if (updateFileFormatInfo() == ContentType2.PODCAST && vtunerManager.getCurrentPodcast() != null) {
            Podcast2 podcast = vtunerManager.getCurrentPodcast();
            VtunerEpisode episode = vtunerManager.getCurrentEpisode();

            if (podcast != null && episode != null) {
                artistName = episode.getTitle();
                albumName = episode.getDescription();
                songTitle = podcast.getName();
                songSubTitle = episode.getDetails();
            }

        } else if (updateFileFormatInfo() == ContentType2.RADIO && vtunerManager.getCurrentStation() != null) {

            VtunerStation mStation = vtunerManager.getCurrentStation();
            // For radio, artist and the joined album and track line appear only when all three
            // values are present; the station name and description are always used.
            if (vtunerManager.getCurrentStationDetails() != null) {
                if (vtunerManager.getCurrentStationDetails().getArtist() != null && vtunerManager.getCurrentStationDetails().getAlbum() != null && vtunerManager.getCurrentStationDetails().getTrack() != null) {
                    artistName = vtunerManager.getCurrentStationDetails().getArtist();
                    albumName = vtunerManager.getCurrentStationDetails().getAlbum() + " - " + vtunerManager.getCurrentStationDetails().getTrack();
                }
            }
            songTitle = mStation.getName();
            songSubTitle = mStation.getDescription();
        }

        // Each view is shown only for non-empty text and set to GONE otherwise, so it takes no
        // space.
        if (!TextUtils.isEmpty(artistName)) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(artistName);
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(albumName)) {
            infoTextView.setVisibility(View.VISIBLE);
            infoTextView.setText(albumName);
        } else {
            infoTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(songTitle)) {
            titleTextView2.setVisibility(View.VISIBLE);
            titleTextView2.setTypeface(Typeface.DEFAULT_BOLD);
            titleTextView2.setText(songTitle);
        } else {
            titleTextView2.setVisibility(View.GONE);
        }

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(songSubTitle)) {
            infoTextView2.setVisibility(View.VISIBLE);
            infoTextView2.setText(songSubTitle);
        } else {
            infoTextView2.setVisibility(View.GONE);
        }

        // The art shrinks only after all four texts are set.
        minimizeAlbumArt(albumArtImageView);
    }

    /**
     * Used to animate the album art back to maximized
     *
     * @param albumArtImageView
     */
    private void maximizeAlbumArt(ImageView albumArtImageView) {
        Logger.debug(logTag, " maximizeAlbumArtDisplay() called with: albumArtImageView = [" + albumArtImageView + "]");

        // The guard keeps updateTrackInfo's hideInfoPanel call from replaying the animation when
        // the art is already full size.
        if (albumArtState != AlbumArtState.MAXIMIZED) {
            albumArtState = AlbumArtState.MAXIMIZED;

            AnimatorSet mAnimatorSet = new AnimatorSet();
            ValueAnimator mValueAnimator;

            // Pivot on the right edge, left plus width.
            albumArtImageView.setPivotX(albumArtImageView.getLeft() + albumArtImageView.getWidth());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoAlbumArtView.getLayoutParams();
            // Margins and size of the small art view and the size of the full holder are captured
            // now and handed to ImageMarginAnimator, which receives each frame update over
            // animationDuration3.
            int startingMarginBottom = params.bottomMargin;
            int startingMarginTop = params.topMargin;
            int startingMarginLeft = params.leftMargin;
            int startingMarginRight = params.rightMargin;

            int startDimension = infoAlbumArtView.getHeight();
            int startDimensionWidth = infoAlbumArtView.getWidth();
            int endDimension = albumArtHolder.getHeight();
            int endDimensionWidth = albumArtHolder.getWidth();

            mValueAnimator = ValueAnimator.ofFloat(0, 0);
            mValueAnimator.setDuration(animationDuration3);
            mValueAnimator.addUpdateListener(new ImageMarginAnimator(this, startDimensionWidth, endDimensionWidth, startDimension,
                    endDimension, startingMarginBottom, startingMarginTop, startingMarginLeft, startingMarginRight, albumArtImageView));

            mAnimatorSet.play(mValueAnimator);
            mAnimatorSet.start();

        }
    }

    /**
     * Used to hide the media information and maximize the album art
     *
     * @param albumArtImageView
     */
    private void hideInfoPanel(ImageView albumArtImageView) {
        // infoShowing is cleared only after the animation has been started.
        maximizeAlbumArt(albumArtImageView);
        infoShowing = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // vtunerManager is assigned here, so updateTrackInfo, showInfoPanel and the menu callbacks
        // need this to have run first.
        vtunerManager = VTunerFacade.getInstance();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.vtuner.launch_remove_favorite_task");
        filter.addAction("com.solrovia.playfi.vtuner.favorite_task_success");
        // Listens for the remove-favorite launch and favorite-success actions; onCleanup
        // unregisters it.
        favoriteReceiver = new FavoriteChangeReceiver(this);
        getLocalBroadcastManager().registerReceiver(favoriteReceiver, filter);

        tooltipManager = new TooltipController();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final int menuResourceId = isProgressHidden();
        // A negative id from isProgressHidden skips inflation.
        if (menuResourceId >= 0) {
            inflater.inflate(menuResourceId, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected abstract ContentType2 updateFileFormatInfo();

    @Override
    protected int getDefaultActionBarColor() {
        return R.color.internet_radio_material_colorPrimary;
    }

    @Override
    protected int getActionBarColorAttr() {
        return R.drawable.internet_radio_list_icon;
    }
    
    @Override
    protected int getDefaultStatusBarColor() {
        return R.color.internet_radio_material_colorPrimaryDark;
    }

    @Override
    protected int getActionBarBackgroundColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }
    
    @Override
    protected int getStatusBarColor() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @SuppressLint("PrivateResource")
    @Override
    protected void onViewReady(Context context, View view, Bundle savedInstanceState) {
        // These views back showInfoPanel and the tooltip anchor, so this must run before either.
        infoTextView = (TextView)view.findViewById(com.philips.playfi.R.id.infoTextView);
        infoTextView2 = (TextView)view.findViewById(R.id.infoTextView1);
        titleTextView = (TextView)view.findViewById(com.philips.playfi.R.id.titleTextView);
        titleTextView2 = (TextView)view.findViewById(R.id.titleTextView1);
        infoAlbumArtView = view.findViewById(com.philips.playfi.R.id.infoAlbumArtImageView);
        albumArtHolder = (RelativeLayout)view.findViewById(com.philips.playfi.R.id.albumArtImageViewHolder);
        albumArtImageView3 = (ImageView)view.findViewById(com.philips.playfi.R.id.albumArtImageView);
    }

    private void showRemoveFavoriteDialog(final Object generalObject) {

        String generalObjectName = null;
        // The name comes from a podcast or station; any other object leaves it null in the
        // message.
        if (generalObject instanceof Podcast2) {
            generalObjectName = ((Podcast2)generalObject).getName();
        } else if (generalObject instanceof VtunerStation){
            generalObjectName = ((VtunerStation)generalObject).getName();
        }

        Intent intent = new Intent("com.solrovia.playfi.vtuner.launch_alert_dialog");
        intent.putExtra("alert_dialog_title", getString(R.string.Remove_Favorite));
        intent.putExtra("alert_dialog_message", String.format(getString(R.string.Remove_Favorite_Message), generalObjectName));
        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Yes).toUpperCase());
        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.No));
        intent.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertTask.REMOVE_FAVORITE);
        // The object rides in the intent as a Serializable, so it must implement it or the cast
        // throws.
        intent.putExtra("com.solrovia.playfi.vtuner.extras.general_object", (Serializable)generalObject);

        intent.setAction("com.solrovia.playfi.vtuner.launch_alert_dialog");
        getLocalBroadcastManager().sendBroadcast(intent);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.addToFavorite);
        if (item != null) {
            if (updateFileFormatInfo() == ContentType2.PODCAST) {
                // The icon reflects the favorite status of the current podcast or station each
                // time the menu is prepared.
                if (vtunerManager.isPodcastFavorite(vtunerManager.getCurrentPodcast())) {
                    item.setIcon(R.drawable.internet_radio_favorite_on);
                } else {
                    item.setIcon(R.drawable.internet_radio_favorite_off);
                }
            } else if (updateFileFormatInfo() == ContentType2.RADIO) {
                if (vtunerManager.isStationFavorite(vtunerManager.getCurrentStation())) {
                    item.setIcon(R.drawable.internet_radio_favorite_on);
                } else {
                    item.setIcon(R.drawable.internet_radio_favorite_off);
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Activity activity;
        switch (item.getItemId()) {
            /*
             * Add the current content to the favorites, or offer to remove it if it already is one
             */
            case R.id.addToFavorite:
                favoriteMenuItem = item;

                if (updateFileFormatInfo() == ContentType2.PODCAST && vtunerManager.getCurrentPodcast() != null) {
                    // Already a favorite: a confirm dialog is requested by broadcast; otherwise
                    // the helper adds it, using the pressed item.
                    if (vtunerManager.isPodcastFavorite(vtunerManager.getCurrentPodcast())) {
                        showRemoveFavoriteDialog(vtunerManager.getCurrentPodcast());
                    } else {
                        favoriteController.startFavoriteUpdate(item, vtunerManager.getCurrentPodcast(), getThemedContext());
                    }
                } else if (updateFileFormatInfo() == ContentType2.RADIO && vtunerManager.getCurrentStation() != null) {
                    if (vtunerManager.isStationFavorite(vtunerManager.getCurrentStation())) {
                        showRemoveFavoriteDialog(vtunerManager.getCurrentStation());
                    } else {
                        favoriteController.startFavoriteUpdate(item, vtunerManager.getCurrentStation(), getThemedContext());
                    }
                }

                break;

            case R.id.action_add_scene:
                String containerId = null;
                String title = null;
                String albumArtUrl = null;
                // A scene uses the zone's playable song; without a container id nothing is added
                // and no toast appears.
                SongMetadata mSongMetadata = playerManager.getPlayableSong(getZone());
                if (mSongMetadata != null) {
                    containerId = mSongMetadata.getContainerId();
                    title = mSongMetadata.getSongName();
                    albumArtUrl = mSongMetadata.getAlbumArtURI();
                }
                if (containerId != null) {
                    activity = getActivity();
                    if (activity != null) {
                        PresetListManager.getInstance().addPreset(getZone(), getAudioSource().getLabel(), containerId,
                                title, albumArtUrl, null, null, title, activity.getApplicationContext());
                        Toast.makeText(activity.getApplicationContext(), R.string.Scene_Added, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.action_sling_preset:
                String containerId2 = null;
                String title2 = null;
                String albumArtUrl2 = null;
                SongMetadata mSongMetadata2 = playerManager.getPlayableSong(getZone());
                if (mSongMetadata2 != null) {
                    containerId2 = mSongMetadata2.getContainerId();
                    title2 = mSongMetadata2.getSongName();
                    albumArtUrl2 = mSongMetadata2.getAlbumArtURI();
                }
                if (containerId2 != null) {
                    // The same metadata builds a preset that is played through the loader instead
                    // of stored; a null preset is ignored.
                    PlayFiPreset preset = PresetListManager.getInstance().buildPreset(getZone(), getAudioSource().getLabel(), containerId2, title2,
                            albumArtUrl2, null, null, title2);
                    if (preset != null) {
                        loadPreset(preset);
                    }
                }

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Items handled above return true; any other went to super.
        return true;
    }

    private void loadPreset(final PlayFiPreset preset) {
        // Recorded first so saveState can persist them and restoreState can restart this loader.
        loaderInitialized = true;
        playPreset = preset;
        // 6000 is the id of the preset loader
        getLoaderManager().initLoader(6000, null, new PresetLoaderCallbacks(this, preset));
    }
}
