package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.widget.ImageAlphaHelper;
import com.solrovia.playfi.widget.ImageManager;
import com.solrovia.playfi.widget.RoundedOutlineProvider;

import java.util.ArrayList;

/**
 * Holder for View components that make up the graphic layout of a Now Playing Card.
 */

class NowPlayingViewHolder {

    final CardListener listener;
    private final Context context;

    private View trackMetadataView;
    private View albumArtHolder;
    ImageButton sourceSwitchButton;
    private ImageButton sourceProtocolButton;
    private ImageButton sourceServiceButton;
    private ImageButton contextMenuButton;
    private SessionType sessionType;
    private View.OnClickListener serviceClickListener;

    private View modularFooter;
    private TextView speakerNameTitle;
    private ImageButton footerSpeakerVolume;
    private ImageView remoteSourceArt;

    private ConstraintLayout moduleContainer;
    private ImageView moduleContainerBlurredBackground;

    private LinearLayout sourceAndContextHolder;
    private LinearLayout speakerAndProgressHolder;

    private ImageView albumArt;
    private View albumArtSlingBackground;
    private ImageView albumArtSlingIcon;
    ImageButton playPauseButton;
    ImageButton previousButton;
    ImageButton forwardButton;
    private ProgressBar nextTrackProgress;

    private TextView titleText;
    private TextView artistText;
    private TextView containerText;

    private View baseCardLayout;

    private LinearLayout metadataTextHolder;
    private FrameLayout forwardButtonContainer;

    private String lastSourceUrl;

    private LinearLayout scrimHolder;

    /**
     * Constructor that maps the layout elements to the Card element variables
     *
     * @param context
     * @param layoutView
     */
    NowPlayingViewHolder(Context context, ViewGroup layoutView, final CardListener listener) {
        this.context = context;
        this.listener = listener;

        if (trackMetadataView == null) {
            trackMetadataView = layoutView.findViewById(R.id.track_metadata);
            trackMetadataView.setVisibility(View.INVISIBLE);
        }

        if (albumArtHolder == null) {
            albumArtHolder = layoutView.findViewById(R.id.album_art_holder);
            albumArtHolder.setOnClickListener(new SpeakerBackClickListener(this));
        }

        if (sourceAndContextHolder == null) {
            sourceAndContextHolder = layoutView.findViewById(R.id.source_and_context_holder);
            sourceSwitchButton = sourceAndContextHolder.findViewById(R.id.source_switch_button);
            sourceSwitchButton.setContentDescription(context.getString(R.string.Source_Browser));
            sourceSwitchButton.setOnClickListener(new SpeakerClickListener(this));

            sourceProtocolButton = sourceAndContextHolder.findViewById(R.id.source_protocol_button);
            sourceProtocolButton.setOnClickListener(new SpeakerSecondClickListener(this));
        }

        if (contextMenuButton == null) {
            contextMenuButton = layoutView.findViewById(R.id.context_menu_button);
            contextMenuButton.setOnClickListener(listener::showContextMenu);
        }

        if (speakerAndProgressHolder == null) {
            speakerAndProgressHolder = layoutView.findViewById(R.id.speaker_and_progress_holder);
        }

        if (albumArt == null) {
            albumArt = layoutView.findViewById(R.id.album_art);
        }

        if (baseCardLayout == null) {
            baseCardLayout = layoutView.findViewById(R.id.base_card_layout);
        }

        if (remoteSourceArt == null) {
            remoteSourceArt = layoutView.findViewById(R.id.remote_source_art);
        }

        if (moduleContainer == null) {
            moduleContainer = layoutView.findViewById(R.id.module_container);
        }

        if (moduleContainerBlurredBackground == null) {
            moduleContainerBlurredBackground = layoutView.findViewById(R.id.module_container_blurred_background);
        }

        if (scrimHolder == null) {
            scrimHolder = layoutView.findViewById(R.id.scrim_holder);
            int color = context.getResources().getColor(android.R.color.transparent);
            scrimHolder.setBackgroundColor(color);
        }

        if (modularFooter == null) {
            modularFooter = layoutView.findViewById(R.id.modular_footer);
        }

        if (speakerNameTitle == null) {
            ViewGroup modularFooter = ((ViewGroup)this.modularFooter.findViewById(R.id.modular_footer));
            modularFooter.setOnClickListener(v -> {
                if (sessionType == SessionType.PLAYFI_REDISTRIBUTION_SESSION || sessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION || sessionType == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION) {
                    sourceServiceButton.performClick();
                } else {
                    listener.onFooterClick();
                }
            });
            speakerNameTitle = this.modularFooter.findViewById(R.id.speaker_name_title);
        }

        if (footerSpeakerVolume == null) {
            footerSpeakerVolume = modularFooter.findViewById(R.id.footer_speaker_volume);
            footerSpeakerVolume.setOnClickListener(new PlayerControlClickListener(this));
        }

        if (albumArtSlingBackground == null) {
            albumArtSlingBackground = albumArtHolder.findViewById(R.id.album_art_sling_background);
        }

        if (albumArtSlingIcon == null) {
            albumArtSlingIcon = albumArtHolder.findViewById(R.id.album_art_sling_icon);
        }

        if (titleText == null) {
            titleText = trackMetadataView.findViewById(R.id.text1);
        }

        if (artistText == null) {
            artistText = trackMetadataView.findViewById(butterknife.R.id.text2);
        }

        if (containerText == null) {
            containerText = trackMetadataView.findViewById(R.id.text3);
        }

        if (metadataTextHolder == null) {
            metadataTextHolder = trackMetadataView.findViewById(R.id.metadata_text_holder);
        }

        if (previousButton == null) {
            previousButton = trackMetadataView.findViewById(R.id.previous_button);
            previousButton.setContentDescription(context.getString(R.string.Previous));
            previousButton.setOnClickListener(new PlayerPrevClickListener(this));
        }

        if (playPauseButton == null) {
            playPauseButton = trackMetadataView.findViewById(R.id.play_pause_button);
            playPauseButton.setOnClickListener(new PlayerPlayClickListener(this));
        }

        if (forwardButtonContainer == null) {
            forwardButtonContainer = trackMetadataView.findViewById(R.id.forward_button_container);
        }

        if (forwardButton == null) {
            forwardButton = trackMetadataView.findViewById(R.id.forward_button);
            forwardButton.setContentDescription(context.getString(R.string.Next));
            forwardButton.setOnClickListener(new PlayerNextClickListener(this));
        }

        if (sourceServiceButton == null) {
            sourceServiceButton = trackMetadataView.findViewById(R.id.source_service_button);
            serviceClickListener = v -> {
                PlayerManager playerFacade = PlayerManager.getInstance();
                ZoneId zoneId = AppSession.getInstance().getCurrentZone();

                if (sessionType == SessionType.PLAYFI_REDISTRIBUTION_SESSION || sessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION || sessionType == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION) {
                    MenuEntry serviceMenuEntry =
                            AppSession.getInstance().getServiceInfo(AppSession.MusicService.STREAM_FROM, true);
                    listener.onItemClicked(serviceMenuEntry, true);
                } else {
                    MediaSourceType mediaSourceType;
                    if (playerFacade.isPlaying(zoneId) || playerFacade.isPaused(zoneId)) {
                        mediaSourceType = playerFacade.getSourceKind(zoneId);

                    } else {
                        mediaSourceType = playerFacade.getSourceType(zoneId);
                        if (mediaSourceType == null || mediaSourceType == MediaSourceType.NO_MUSIC_SOURCE) {
                            mediaSourceType = null;
                        }
                    }

                    if (mediaSourceType == null) {
                        return;
                    }

                    AppSession.MusicService mediaSourceService = AppSession.getServiceForContent(mediaSourceType);

                    if (mediaSourceService != null) {
                        MenuEntry serviceMenuEntry = AppSession.getInstance().getServiceInfo(mediaSourceService);
                        listener.onItemClicked(serviceMenuEntry, true);
                    }
                }
            };
            sourceServiceButton.setOnClickListener(serviceClickListener);
        }

        if (nextTrackProgress == null) {
            nextTrackProgress = trackMetadataView.findViewById(R.id.next_track_progress);
        }
    }

    private boolean isRedistributionSession(){
        return sessionType != null && (
                sessionType == SessionType.PLAYFI_REDISTRIBUTION_SESSION ||
                sessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION ||
                sessionType == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION ||
                sessionType == SessionType.PLAYFI_DIRECT_STREAM_SESSION);
    }
    /**
     * Allows us to enable and disable the buttons that execute playback commands on the selected speaker.
     * @param enabled Boolean - True if the buttons should be enabled.
     */
    protected void setControlsEnabled(boolean enabled) {
        playPauseButton.setEnabled(enabled);
        previousButton.setEnabled(enabled);
        forwardButton.setEnabled(enabled);
    }

    /**
     * Sets the data in the source card. Usually it would be a call to show the music source logo
     * @param musicSourceIcon
     * @param titleText
     */
    void updateSource(Drawable musicSourceIcon, String titleText, SessionType sessionType) {
        sourceProtocolButton.setVisibility(View.GONE);

        if (musicSourceIcon == null) {
            sourceServiceButton.setImageDrawable(null);
            sourceServiceButton.setVisibility(View.GONE);
        } else {
            this.sessionType = sessionType;

            // Change the remote and sending service icons depending on its session type
            int visibility = View.VISIBLE;

            switch (this.sessionType) {
                case PLAYFI_SPOTIFY_SESSION:
                    showSpotifyState(musicSourceIcon);
                    break;
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    showAlexaSource(musicSourceIcon);
                    visibility = View.GONE;
                    break;
                case PLAYFI_LOCAL_SESSION:
                    /* Overlay in-stacked View for stacked control holder */
                    Drawable controlDrawable = ContextCompat.getDrawable(context, R.drawable.modular_source_local);
                    this.sourceSwitchButton.setImageDrawable(controlDrawable);
                    int width = (int) dpToPixelsFloat(44);
                    int margin = (int) dpToPixelsFloat(19);
                    ViewGroup.LayoutParams params1 = new FrameLayout.LayoutParams(width, width);
                    ((FrameLayout.LayoutParams)params1).setMargins(margin, margin, 0, 0);
                    this.sourceSwitchButton.setLayoutParams(params1);
                    remoteSourceArt.setVisibility(View.GONE);
                    sourceServiceButton.setImageDrawable(musicSourceIcon);
                    break;
                default:
                    if(isNonStreamingSession()){
                        remoteSourceArt.setVisibility(View.GONE);
                    } else {
                        /* Set remote source art for now panel tile */
                        setRemoteSourceArt(musicSourceIcon);

                        /* Overlay in-stacked View for stacked control holder */
                        musicSourceIcon = ContextCompat.getDrawable(context, R.drawable.modular_source_remote);
                    }

                    this.sourceSwitchButton.setImageDrawable(musicSourceIcon);

                    visibility = View.GONE;
                    break;
            }

            sourceServiceButton.setVisibility(visibility);
        }

        /* Update footer speaker label */
        speakerNameTitle.setText(titleText);
    }

    /**
     * Switches the footer text between the highlight color and the secondary text color.
     * @param applyHighlightColor If true, the footer text uses the highlight color.
     */
    void setFooterTextColorMode(boolean applyHighlightColor) {
        if (applyHighlightColor) {
            speakerNameTitle.setTextColor(ContextCompat.getColor(context, R.color.clm_remote_zone_footer_text_color));
        } else {
            speakerNameTitle.setTextColor(ContextCompat.getColor(context, R.color.modular_textview_secondary_color));
        }
    }

    /**
     * Shows the given title over the blurred default background.
     * @param iconResource The resource string to display
     */
    final void showTitleResource(@StringRes int iconResource) {
        Bitmap defaultBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.modular_background_default_album_art);
        setBlurredBackground(defaultBackground);

        moduleContainer.setVisibility(View.VISIBLE);

        titleText.setText(iconResource);

        sourceAndContextHolder.setVisibility(View.VISIBLE);

        sourceServiceButton.setVisibility(View.INVISIBLE);
        sourceProtocolButton.setVisibility(View.GONE);

        modularFooter.setVisibility(View.VISIBLE);
        albumArt.setVisibility(View.INVISIBLE);
        speakerAndProgressHolder.setVisibility(View.INVISIBLE);

        baseCardLayout.setVisibility(View.VISIBLE);

        int width = (int) dpToPixelsFloat(44);
        int margin = (int) dpToPixelsFloat(19);
        ViewGroup.LayoutParams params1 = new FrameLayout.LayoutParams(width, width);
        ((FrameLayout.LayoutParams)params1).setMargins(margin, margin, 0, 0);
        this.sourceSwitchButton.setLayoutParams(params1);
    }

    /**
     * Sets the spotify source button
     * @param musicSourceIcon
     */
    private void showSpotifyState(Drawable musicSourceIcon) {
        this.sourceSwitchButton.setImageDrawable(musicSourceIcon);
        Bitmap spotifyModularRemoteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.modular_remote_zone_info);
        this.sourceServiceButton.setImageBitmap(spotifyModularRemoteIcon);

        this.sourceServiceButton.setOnClickListener(v -> {
            if (sessionType != SessionType.PLAYFI_SPOTIFY_SESSION) {
                serviceClickListener.onClick(v);
                return;
            }
            LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(context);
            Intent featureIntent = new Intent();
            featureIntent.setAction("com.solrovia.playfi.speaker.spotify_activity");
            featureIntent.putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", false);
            localBroadcaster.sendBroadcast(featureIntent);
        });
    }

    /**
     * Converts from dp to pixels
     * @param dp
     * @return
     */
    private int dpToPixels(float dp) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Use this call for now playing cards that want to show a floating art perspective.
     * This set up the background of a card
     */
    final void showCardState(NonMetadataSession cardData) {
        Bitmap floatingArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.modular_background_default_album_art);
        setBlurredBackground(floatingArt);
        setAlbumArt(floatingArt);

        moduleContainer.setVisibility(View.VISIBLE);

        sourceAndContextHolder.setVisibility(View.VISIBLE);

        sourceServiceButton.setVisibility(View.INVISIBLE);
        sourceProtocolButton.setVisibility(View.GONE);

        albumArt.setVisibility(View.INVISIBLE);
        speakerAndProgressHolder.setVisibility(View.VISIBLE);

        albumArt.setVisibility(View.VISIBLE);

        modularFooter.setVisibility(View.VISIBLE);
        baseCardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true for sessions that do not show the remote source art.
     * @return
     */
    private boolean isNonStreamingSession(){
        return sessionType == null ||
                sessionType == SessionType.PLAYFI_LOCAL_SESSION ||
                sessionType == SessionType.PLAYFI_REDISTRIBUTION_SESSION ||
                sessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION ||
                sessionType == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION ||
                sessionType == SessionType.PLAYFI_DIRECT_STREAM_SESSION ||
                sessionType == SessionType.PLAYFI_AIRPLAY2_SESSION ||
                sessionType == SessionType.PLAYFI_SPOTIFY_SESSION ||
                sessionType == SessionType.PLAYFI_QPLAY_DMR_SESSION ||
                sessionType == SessionType.PLAYFI_DMR_SESSION ||
                sessionType == SessionType.PLAYFI_GOOGLE_CAST_SESSION;
    }

    /**
     * Blurs an image and sets it as the module background.
     * @param backgroundImage
     */
    private void setBlurredBackground(Bitmap backgroundImage) {
        Bitmap scaledBackgroundImage = ImageManager.getInstance().processBitmap(backgroundImage, 1.20f);
        Bitmap blurred = ImageManager.getInstance().blur(context, scaledBackgroundImage);
        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), blurred);

        moduleContainerBlurredBackground.setImageDrawable(circularBitmapDrawable);
        scrimHolder.setBackground(context.getResources().getDrawable(R.drawable.generic_rounded_rectangle_small_drawable_light));
    }

    /**
     * Method that shows the Alexa source. Uses the Alexa remote drawable for the switch button.
     * @param musicSourceIcon
     */
    private void showAlexaSource(Drawable musicSourceIcon) {
        setRemoteSourceArt(musicSourceIcon);

        /* Overlay in-stacked View for stacked control holder */
        musicSourceIcon = ContextCompat.getDrawable(context, R.drawable.modular_source_remote_alexa);

        this.sourceSwitchButton.setImageDrawable(musicSourceIcon);
    }

    private float dpToPixelsFloat(float dp) {
        return (float) (dp * ((float)('\u0001') * (float)context.getResources().getDisplayMetrics().densityDpi / 160.0F));
    }

    /**
     * Takes in a drawable and converts it to rounded art that is shown as the remote source art
     * @param remoteSourceArtBitmap
     */
    private void setRemoteSourceArt(Drawable remoteSourceArtBitmap) {
        Bitmap roundedDrawable = ((BitmapDrawable) remoteSourceArtBitmap).getBitmap();

        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), roundedDrawable);
        int cornerRadiusTile = (int) (context.getResources().getDimension(R.dimen.modular_remote_source_tile_corner_radius));
        circularBitmapDrawable.setCornerRadius(cornerRadiusTile);
        this.remoteSourceArt.setImageDrawable(circularBitmapDrawable);
    }

    /**
     * Use this call for now playing cards that want to communicate a state.
     * It blurs down the default background image and shows the given message.
     * @param titleString The string resource to display
     */
    final void showStatusMessage(@StringRes int titleString) {
        Bitmap defaultBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.modular_background_default_album_art);
        setBlurredBackground(defaultBackground);
        setAlbumArt(defaultBackground);

        moduleContainer.setVisibility(View.VISIBLE);
        titleText.setText(titleString);

        sourceAndContextHolder.setVisibility(View.VISIBLE);

        sourceServiceButton.setVisibility(View.INVISIBLE);
        sourceProtocolButton.setVisibility(View.GONE);

        albumArt.setVisibility(View.INVISIBLE);
        speakerAndProgressHolder.setVisibility(View.VISIBLE);
        modularFooter.setVisibility(View.VISIBLE);
        baseCardLayout.setVisibility(View.VISIBLE);

        int width = (int) dpToPixelsFloat(44);
        int margin = (int) dpToPixelsFloat(19);
        ViewGroup.LayoutParams params1 = new FrameLayout.LayoutParams(width, width);
        ((FrameLayout.LayoutParams)params1).setMargins(margin, margin, 0, 0);
        this.sourceSwitchButton.setLayoutParams(params1);
    }

    /**
     * Sets the footer text. Usually this is the speaker name of the current zone
     * @param text
     */
    void setFooterText(String text) {
        speakerNameTitle.setText(text);
    }

    /**
     * Shows the critical listening mode icon on the footer, or clears the footer drawable.
     */
    void setFooterIcon(boolean showGolden) {
        if(showGolden) {
            Drawable cldrawable = ContextCompat.getDrawable(context, R.drawable.critical_listening_mode_full_color);
            speakerNameTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(cldrawable, null, null, null);
        } else {
            speakerNameTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Sets the text color for the Footer of the now playing card
     * @param textColor color to set to
     */
    void setFooterTextColor(int textColor) {
        speakerNameTitle.setTextColor(textColor);
    }

    /**
     * Updates the source logo
     * @param logoUrl
     * @param fallbackImage
     * @param footerText
     * @param overriddenByRedistribution
     * @param sessionType
     */
    void updateSourceLogo(String logoUrl, int fallbackImage, String footerText, boolean overriddenByRedistribution, final SessionType sessionType) {
        this.sessionType = sessionType;

        boolean isValidUrl = !TextUtils.isEmpty(logoUrl) && URLUtil.isValidUrl(logoUrl);
        if (!isValidUrl) {
            sourceProtocolButton.setVisibility(View.GONE);

            if (isRedistributionSession()){
                if (sessionType != SessionType.PLAYFI_WINDOWS_VIDEO_SESSION && sessionType != SessionType.PLAYFI_DIRECT_STREAM_SESSION) {
                    sourceServiceButton.setImageResource(fallbackImage);
                    sourceServiceButton.setVisibility(View.VISIBLE);
                }

                fallbackImage = R.drawable.modular_source_remote;

            } else {
                sourceServiceButton.setVisibility(View.GONE);
            }

            Drawable controlDrawable = ContextCompat.getDrawable(context, fallbackImage);
            this.sourceSwitchButton.setImageDrawable(controlDrawable);

        } else if (overriddenByRedistribution || !logoUrl.equals(lastSourceUrl)) {
            lastSourceUrl = logoUrl;

            switch (sessionType) {
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                    Drawable controlDrawable = ContextCompat.getDrawable(context, fallbackImage);
                    this.sourceSwitchButton.setImageDrawable(controlDrawable);
                    break;
                default:
                    // Use the remote icon on the switch button
                    controlDrawable = ContextCompat.getDrawable(context, R.drawable.modular_source_remote);
                    this.sourceSwitchButton.setImageDrawable(controlDrawable);

                    // Load the source logo into the protocol button
                    sourceProtocolButton.setVisibility(View.VISIBLE);
                    ImageManager.getInstance().loadWithGlide(logoUrl, sourceProtocolButton, fallbackImage);
                    break;
            }
        }

        speakerNameTitle.setText(footerText);
    }

    /**
     * This method allows us to make the title text scroll.
     * @param isSelected
     */
    public void setTitleSelected(boolean isSelected) {
        titleText.setSelected(isSelected);
        artistText.setSelected(isSelected);
    }

    /**
     * Sets the album art tile from the given bitmap
     * @param imageResource
     */
    private void setAlbumArt(Bitmap imageResource) {

        albumArt.setBackgroundColor(ImageManager.getInstance().getBitmapByteCount(imageResource));

        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageResource);
        int cornerRadiusTile = (int) (context.getResources().getDimension(R.dimen.modular_album_art_tile_corner_radius));
        circularBitmapDrawable.setCornerRadius(cornerRadiusTile);
        this.albumArt.setImageDrawable(circularBitmapDrawable);

        int shadowRadiusTile = (int) (context.getResources().getDimension(R.dimen.modular_album_art_tile_shadow_radius));
        albumArt.setOutlineProvider(new RoundedOutlineProvider(shadowRadiusTile));
        albumArt.setClipToOutline(true);

        albumArt.setOnClickListener(new PlayerRepeatClickListener(this));
    }

    /**
     * Shows the track info with the default art, then again once the art from the url is loaded
     * @param song                  SongMetadata object to get the song name, album and artist names.
     * @param artUrl                String containing the url of the image to load. If this is null, nothing is shown.
     * @param defaultArt            Number representing the DrawableID of default image.
     * @param textColor             Footer text color. If -1 the current color is kept.
     * @param showContainerName     Boolean to determine whether to show container name.
     *
     */
    final void loadTrackArt(final SongMetadata song, String artUrl, final int defaultArt, final int textColor, final boolean showContainerName) {

        if (artUrl != null) {

            ImageManager imageManager = ImageManager.getInstance();

            // Temporarily show the default art until the art from the url is loaded
            Bitmap defaultArtBitmap = BitmapFactory.decodeResource(context.getResources(), defaultArt);
            showTrackInfo(song, defaultArtBitmap, defaultArt, textColor, showContainerName);

            imageManager.loadBitmapAsync(artUrl, bitmap -> showTrackInfo(song, bitmap, defaultArt, textColor, showContainerName));
        }
    }

    /**
     * Refreshes the play/pause, forward and previous controls from the listener state
     */
    final void refreshControls() {
        if (playPauseButton.getVisibility() == View.VISIBLE) {
            if (listener.isPlaying()) {
                playPauseButton.setContentDescription(context.getString(R.string.Pause));
                playPauseButton.setSelected(true);
            } else {
                playPauseButton.setContentDescription(context.getString(R.string.Play));
                playPauseButton.setSelected(false);
            }
        }

        if (forwardButton.getVisibility() == View.VISIBLE || nextTrackProgress.getVisibility() == View.VISIBLE) {
            boolean isForwardEnabled = listener.isForwardEnabled();
            int forwardAlpha = 127;

            if (isForwardEnabled) {
                if (listener.isForwardHighlighted()) {
                    forwardAlpha = 255;
                }
                ImageAlphaHelper.setAlpha(forwardButton, forwardAlpha);
            }

            forwardButton.setVisibility(isForwardEnabled ?  View.VISIBLE : View.INVISIBLE);
            nextTrackProgress.setVisibility(isForwardEnabled ? View.INVISIBLE : View.VISIBLE);
        }

        if (previousButton.getVisibility() == View.VISIBLE) {

            if (listener.isForwardEnabled()) {

                int previousAlpha = 127;

                if(listener.isPreviousHighlighted()) {
                    previousAlpha = 255;
                }
                ImageAlphaHelper.setAlpha(previousButton,previousAlpha);
            }
        }
    }

    /**
     * Loads the art from the url and shows the track info with the next track progress
     * @param song                  SongMetadata object to get the song name, album and artist names.
     * @param artUrl                String containing the url of the image to load. If this is null,
     *                                  nothing is shown.
     * @param defaultArt            The resource of a default image.
     * @param textColor             Footer text color. If -1 the current color is kept.
     */
    final void loadTrackArtWithDefault(final SongMetadata song, String artUrl, final int defaultArt, final int textColor) {

        if (artUrl != null) {

            ImageManager imageManager = ImageManager.getInstance();
            imageManager.loadBitmapAsync(artUrl, bitmap -> showTrackInfoWithProgress(song, bitmap, defaultArt, textColor));
        }
    }

    /**
     * Sets up the view for a new state that shows the new album art, text 2 and text 3
     */
    final void showCard(NonMetadataSession cardData) {
        Bitmap activeAlbumArt = BitmapFactory.decodeResource(context.getResources(), cardData.getFloatingArtDrawable());
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), cardData.getBackgroundDrawable());
        setBlurredBackground(background);
        setAlbumArtForSession(activeAlbumArt, cardData.getSessionType());

        titleText.setText(cardData.getTitleText());
        containerText.setText(cardData.getSubTitle2Text());

        // Prevent showing an empty artistText on the UI
        artistText.setVisibility(View.GONE);

        // Show the subtitle in parentheses for redistribution sessions
        if ((cardData.getSessionType() == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION || cardData.getSessionType() == SessionType.PLAYFI_REDISTRIBUTION_SESSION || cardData.getSessionType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION) && !cardData.getSubTitleText().isEmpty()) {
            artistText.setVisibility(View.VISIBLE);
            artistText.setText("(" + cardData.getSubTitleText() + ")");
        }

        if (cardData.getSessionType() == SessionType.PLAYFI_DIRECT_STREAM_SESSION) {
            titleText.setText(context.getString(R.string.PC));
        }

        int speakerGroupTextColor = cardData.getSourceIndex();
        if (speakerGroupTextColor != -1) {
            speakerNameTitle.setTextColor(speakerGroupTextColor);
        }

        Bitmap sourceArt = BitmapFactory.decodeResource(context.getResources(), cardData.getSelectedSourceArtDrawable());
        sourceServiceButton.setImageBitmap(sourceArt);

        albumArt.setVisibility(View.VISIBLE);
        sourceAndContextHolder.setVisibility(View.VISIBLE);
        speakerAndProgressHolder.setVisibility(View.VISIBLE);
        trackMetadataView.setVisibility(View.VISIBLE);
        modularFooter.setVisibility(View.VISIBLE);
        moduleContainer.setVisibility(View.VISIBLE);

        baseCardLayout.setVisibility(View.VISIBLE);

        if (cardData.getSessionType() == SessionType.PLAYFI_DIRECT_STREAM_SESSION){
            sourceServiceButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared method to show track's song text, album art and text2.
     * @param song                  SongMetadata object to get the song name, album and artist names.
     * @param albumArt              Bitmap object to specify the album art to display. If null, the default album art is shown and defaultArt is used for the background.
     * @param textColor             Footer text color. If -1 the current color is kept.
     */
    final void showTrackInfo(final SongMetadata song, @Nullable Bitmap albumArt, final int defaultArt, final int textColor, boolean showContainerName) {
        if (albumArt == null) {
            Bitmap defaultAlbum = BitmapFactory.decodeResource(context.getResources(), defaultArt);
            setBlurredBackground(defaultAlbum);
            setAlbumArt(BitmapFactory.decodeResource(context.getResources(),R.drawable.modular_background_default_album_art));
        } else {
            setAlbumArt(albumArt);
            setBlurredBackground(albumArt);
        }

        String artistName = song.getArtistName();
        artistName = artistName == null ? "" : artistName; // If artist name is unknown the string may be null.
        String albumDetails = song.getAlbumName();
        String text2 = "";

        if (albumDetails != null && !albumDetails.isEmpty()) {
                text2 = artistName.isEmpty() ? albumDetails : artistName + " - " + albumDetails;
        } else {
            text2 = artistName;
        }

        if (!titleText.getText().toString().equals(song.getSongName())) {
            titleText.setText(song.getSongName());
        }

        titleText.setVisibility(View.VISIBLE);

        if (!artistText.getText().toString().equals(text2)) {
            artistText.setText(text2);
        }

        artistText.setVisibility(View.VISIBLE);

        if (showContainerName && !TextUtils.isEmpty(song.getContainerName())) {
            containerText.setText(song.getContainerName());
            containerText.setVisibility(View.VISIBLE);

            int textPaddingLarge = dpToPixels(8);
            metadataTextHolder.setPadding(textPaddingLarge, textPaddingLarge, textPaddingLarge, textPaddingLarge);
        } else {
            containerText.setVisibility(View.GONE);
        }

        if(isNonStreamingSession()){
            remoteSourceArt.setVisibility(View.GONE);
        } else {
            /* Show remote source art for now panel tile */
            remoteSourceArt.setVisibility(View.VISIBLE);
        }

        if(textColor != -1) {
            speakerNameTitle.setTextColor(textColor);
        }

        this.albumArt.setVisibility(View.VISIBLE);
        trackMetadataView.setVisibility(View.VISIBLE);
        sourceAndContextHolder.setVisibility(View.VISIBLE);
        speakerAndProgressHolder.setVisibility(View.VISIBLE);
        modularFooter.setVisibility(View.VISIBLE);
        moduleContainer.setVisibility(View.VISIBLE);
        baseCardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shared method to show track's song text together with the next track progress.
     * @param song                  SongMetadata object to get the song name, album and artist names.
     * @param albumArt              Bitmap object to specify the album art to display. If null, the default album art is shown.
     * @param textColor             Footer text color. If -1 the current color is kept.
     */
    final void showTrackInfoWithProgress(final SongMetadata song, @Nullable Bitmap albumArt, final int defaultArt, final int textColor) {
        if (albumArt == null) {
            setAlbumArt(BitmapFactory.decodeResource(context.getResources(),R.drawable.modular_background_default_album_art));
        } else {
            setAlbumArt(albumArt);
        }
        Bitmap defaultAlbum = BitmapFactory.decodeResource(context.getResources(), defaultArt);
        setBlurredBackground(defaultAlbum);

        String artistName = song.getArtistName();
        artistName = artistName == null ? "" : artistName; // If artist name is unknown the string may be null.
        String albumDetails = song.getAlbumName();
        String text2 = "";

        if (albumDetails != null && !albumDetails.isEmpty()) {
            text2 = artistName.isEmpty() ? albumDetails : artistName + " - " + albumDetails;
        } else {
            text2 = artistName;
        }

        titleText.setText(song.getSongName());
        titleText.setVisibility(View.VISIBLE);

        // Prevent showing an empty artistText on the UI
        artistText.setText(text2);
        artistText.setVisibility(View.GONE);
        containerText.setVisibility(View.GONE);

        remoteSourceArt.setVisibility(View.GONE);
        speakerNameTitle.setVisibility(View.VISIBLE);

        if(textColor != -1) {
            speakerNameTitle.setTextColor(textColor);
        }

        previousButton.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.GONE);

        forwardButtonContainer.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.GONE);
        nextTrackProgress.setVisibility(View.VISIBLE);

        Drawable nextTrackDrawable = context.getResources().getDrawable(R.drawable.recent_scenes_progress_drawable);
        nextTrackProgress.setProgressDrawable(nextTrackDrawable);

        sourceServiceButton.setVisibility(View.GONE);

        this.albumArt.setVisibility(View.VISIBLE);
        trackMetadataView.setVisibility(View.VISIBLE);
        sourceAndContextHolder.setVisibility(View.VISIBLE);
        speakerAndProgressHolder.setVisibility(View.VISIBLE);
        modularFooter.setVisibility(View.VISIBLE);
        moduleContainer.setVisibility(View.VISIBLE);
        baseCardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shared method to update the now playing tile to indicate the overriding source
     * @param musicSourceText
     */
    final void showSourceItem(@StringRes int musicSourceText, MenuEntry serviceInfo) {
        if (serviceInfo != null) {
            Bitmap defaultAlbum = BitmapFactory.decodeResource(context.getResources(), serviceInfo.getBackgroundRes());
            setBlurredBackground(defaultAlbum);
            sourceServiceButton.setImageDrawable(ContextCompat.getDrawable(context, serviceInfo.getListIconRes()));
            sourceServiceButton.setVisibility(View.VISIBLE);
            sourceServiceButton.setOnClickListener(v -> {
                MediaSourceType mediaSourceType = PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone());

                AppSession.MusicService mediaSourceService = AppSession.getServiceForContent(mediaSourceType);

                if (mediaSourceService != null) {
                    MenuEntry serviceMenuEntry = AppSession.getInstance().getServiceInfo(mediaSourceService);
                    listener.onItemClicked(serviceMenuEntry, true);
                } else {
                    listener.onItemClicked(serviceInfo, true);
                }
            });

            int width = (int) dpToPixelsFloat(44);
            int margin = (int) dpToPixelsFloat(19);
            ViewGroup.LayoutParams params1 = new FrameLayout.LayoutParams(width, width);
            ((FrameLayout.LayoutParams)params1).setMargins(margin, margin, 0, 0);
            this.sourceSwitchButton.setLayoutParams(params1);
        }

        setAlbumArt(BitmapFactory.decodeResource(context.getResources(),R.drawable.modular_background_default_album_art));

        moduleContainer.setVisibility(View.VISIBLE);

        titleText.setText(musicSourceText);
        albumArt.setVisibility(View.VISIBLE);
        sourceProtocolButton.setVisibility(View.GONE);

        sourceAndContextHolder.setVisibility(View.VISIBLE);
        speakerAndProgressHolder.setVisibility(View.VISIBLE);
        modularFooter.setVisibility(View.VISIBLE);

        baseCardLayout.setVisibility(View.VISIBLE);
    }

    public void hideCard() {
        moduleContainer.setBackground(context.getResources().getDrawable(android.R.color.transparent));
        scrimHolder.setBackground(context.getResources().getDrawable(android.R.color.transparent));
        remoteSourceArt.setVisibility(View.GONE);
        albumArt.setVisibility(View.GONE);
        trackMetadataView.setVisibility(View.GONE);
        sourceAndContextHolder.setVisibility(View.GONE);
        speakerAndProgressHolder.setVisibility(View.GONE);
        modularFooter.setVisibility(View.GONE);
    }

    /**
     * Sets the album art tile depending on the session type
     * @param album
     * @param sessionType
     */
    private void setAlbumArtForSession(Bitmap album, SessionType sessionType) {
        RoundedBitmapDrawable defaultTileDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), album);
        int cornerRadiusTile = (int) (context.getResources().getDimension(R.dimen.modular_album_art_tile_corner_radius));
        defaultTileDrawable.setCornerRadius(cornerRadiusTile);

        int shadowRadiusTile = (int) (context.getResources().getDimension(R.dimen.modular_album_art_tile_shadow_radius));
        Drawable shadowActionDrawable = context.getResources().getDrawable(R.drawable.generic_rounded_rectangle_small_drawable_dark);

        switch (sessionType) {
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
                LayerDrawable defaultLayeredDrawable = createDualLayerArt(album);
                albumArt.setImageDrawable(defaultLayeredDrawable);
                shadowActionDrawable.setLevel(1);
                shadowRadiusTile = (int) (context.getResources().getDimension(R.dimen.modular_album_art_tile_shadow_radius_oval));
                break;
            default:
                albumArt.setImageDrawable(defaultTileDrawable);
                shadowActionDrawable.setLevel(2);
        }

        albumArt.setOutlineProvider(new RoundedOutlineProvider(shadowRadiusTile));
        albumArt.setClipToOutline(true);
        albumArt.setOnClickListener(new PlayerShuffleClickListener(this));
    }

    /**
     * Builds a two tone image tile with color filters from the given art
     * @param album - The art to build the layers from
     * @return LayerDrawable with the two tinted layers
     */
    private LayerDrawable createDualLayerArt(Bitmap album){
        // Two tone layers
        BitmapDrawable backgroundBackgroundDrawable = new BitmapDrawable(context.getResources(), album);
        backgroundBackgroundDrawable.setColorFilter(context.getResources().getColor(R.color.modular_stream_from_album_art), PorterDuff.Mode.SRC_OVER);

        BitmapDrawable backgroundDrawable = new BitmapDrawable(context.getResources(), album);
        backgroundDrawable.setTint(context.getResources().getColor(R.color.linein_material_button_bg_color));

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundBackgroundDrawable;
        layers[1] = backgroundDrawable;

        return new LayerDrawable(layers);
    }

    /**
     * Allows us to show and hide the control buttons. For cards that don't allow certain actions such as skip we can hide the button
     * @param showSkipPrevious
     * @param showPlayStop
     * @param showSkipForward
     * @param skipPreviousResource
     * @param playPauseResource
     * @param skipForwardResource
     */
    final void setControlVisibility(final boolean showSkipPrevious,
                                    final boolean showPlayStop,
                                    final boolean showSkipForward,
                                    @DrawableRes final int skipPreviousResource,
                                    @DrawableRes final int playPauseResource,
                                    @DrawableRes final int skipForwardResource) {

        if (showSkipPrevious) {
            previousButton.setImageResource(skipPreviousResource);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.GONE);
        }

        if (showPlayStop) {
            playPauseButton.setImageResource(playPauseResource);
            playPauseButton.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.GONE);
        }

        if (showSkipForward) {
            forwardButtonContainer.setVisibility(View.VISIBLE);
            forwardButton.setImageResource(skipForwardResource);
            forwardButton.setVisibility(View.VISIBLE);

            nextTrackProgress.setVisibility(View.VISIBLE);

        } else {
            forwardButtonContainer.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);

            nextTrackProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Use this call for now playing cards to specify which controls it wants to show
     * @param controlList List of control enums to specify which controls to show
     */
    final void applyControls(final ArrayList<AbstractModule.ControlType> controlList) {

        if (controlList.contains(AbstractModule.ControlType.PREVIOUS_TRACK)) {
            previousButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.GONE);
        }

        if (controlList.contains(AbstractModule.ControlType.PLAY_STOP)) {
            playPauseButton.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.GONE);
        }

        if (controlList.contains(AbstractModule.ControlType.FORWARD_TRACK)) {
            forwardButtonContainer.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            nextTrackProgress.setVisibility(View.GONE);
        } else {
            forwardButtonContainer.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
        }

        if (controlList.contains(AbstractModule.ControlType.NEXT_TRACK_PROGRESS)) {
            forwardButtonContainer.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.GONE);
            nextTrackProgress.setVisibility(View.VISIBLE);
        } else {
            nextTrackProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Use this method to apply the connection state of the speaker
     * @param connectionState the current connection state
     */
    final void applyConnectionState(final SpeakerPanelState connectionState) {
        titleText.setVisibility(View.GONE);
        containerText.setVisibility(View.GONE);
        artistText.setVisibility(View.GONE);
        trackMetadataView.setVisibility(View.GONE);

        switch (connectionState) {
            case CONNECTING_STATE:
            case CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE:
            case CONNECTED_SELECT_MUSIC_WITH_NO_CONTENT:
            case CONNECTED_SELECT_MUSIC_WITH_STARTING:
                trackMetadataView.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Get the view referenced by the id that is passed to a method
     * param id of the view you want to retrieve
     * return result
     */
    @Nullable
    protected View getView(CardViewId id) {

        View result = null;

        switch (id) {
            case NOW_PLAYING_ALBUM_ART:
                result = albumArt;
                break;
            case NOW_PLAYING_ALBUM_ART_HOLDER:
                result = albumArtHolder;
                break;
        }

        return result;
    }

    /**
     * Enumeration of view that are passed back to the card view holder
     */
    protected enum CardViewId {
        NOW_PLAYING_ALBUM_ART,
        NOW_PLAYING_ALBUM_ART_HOLDER
    }

    // Interface used to communicate state changes between a Now Playing card and Now Playing Card view
    interface CardListener {
        void showContextMenu(View view);

        void onFooterClick();

        void onItemClicked(MenuEntry menuEntry, boolean fromCard);

        boolean isPlaying();

        boolean isForwardHighlighted();

        boolean isForwardEnabled();

        boolean isPreviousHighlighted();

        void onPlayPauseClick();

        void onCardClick(View view);

        void onVolumeClick(View view);

        void onNextClick(View view);

        void onPreviousClick(View view);

        void onSourceClick(View view);
    }

}
