/*
 * Drives a footer view made of a mode bar (left button, center image or text, right button,
 * divider) and a now-playing card (album art, title, artist, play/pause, and a forward button
 * paired with a progress bar). The caller constructs it and then must call bindViews before any
 * setter, because every view field is filled there. FooterDataSource supplies the mode-bar
 * drawables, the screen type and the handlers for mode-bar clicks. FooterActionListener is wired
 * to the card buttons only when it is non-null. The update methods choose icons and visibility
 * from MediaSourceType or SessionType, and setCriticalListeningMode swaps colors, restoring the
 * remembered background and divider color when it is turned off.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sling.ui.SlingViewHelper;
import com.solrovia.playfi.sling.ui.ZoneLongClickListener;

public class NowPlayingFooter {

    //region class variables

    /**
     * Context in which this NowPlayingFooter is displayed
     */
    private Context context;

    /**
     * Outer footer container; setBackground, setBackgroundOnly and critical listening mode all
     * paint its background.
     */
    private View footerContainer;

    /**
     * Root of the now-playing card; setNowPlayingFooterVisible shows or hides it, and it gets the
     * same background as footerContainer.
     */
    private View nowPlayingHolder;

    /**
     * Public so other code can reach the metadata layout; it stays null until bindViews runs.
     */
    public ConstraintLayout metadataHolder;

    /**
     * For getting image data for the left, center, and right buttons.
     */
    private FooterDataSource dataSource;

    /**
     * Receives clicks on the album art, play/pause and forward buttons.
     */
    FooterActionListener listener;

    /**
     * The footer's parent view.
     */
    private View footerView;

    /**
     * These variables point to the UI elements that they have the same name as.
     */
    private View footerDivider;
    private ImageView footerLeftButton;
    private ImageView footerCenterImage;
    private ImageButton footerRightButton;
    private TextView footerCenterText;
    private TextView iconNumber;

    private ImageView albumArt;
    private TextView trackTitle;
    private TextView trackArtist;
    private ImageButton playPauseButton;
    /**
     * Frame that holds both forwardButton and forwardProgress; while it is GONE neither child
     * shows, whatever their own visibility.
     */
    private FrameLayout forwardButtonWithProgress;
    private ImageButton forwardButton;
    private ProgressBar forwardProgress;

    /**
     * Becomes true on the first setBackground call; only after that does
     * setCriticalListeningMode(false) re-apply the saved background.
     */
    private boolean backgroundSet;

    /**
     * Last drawable given to setBackground, re-applied when critical listening mode is turned off.
     */
    private Drawable currentBackgroundDrawable;

    /**
     * Last dim flag given to setBackground; when re-applied it decides whether the divider is
     * visible.
     */
    private boolean backgroundDimmed;

    /**
     * Divider color found at bind time, restored when critical listening mode is disabled.
     */
    private Integer dividerDefaultColor;

    //endregion

    /**
     * Constructor without a listener; callbacks will be unhandled.
     *
     * @param context    The context to be used when loading a view.
     * @param footerView The footer's parent view.
     * @param dataSource The DataSource.
     */
    @SuppressWarnings("unused")
    public NowPlayingFooter(Context context, View footerView, FooterDataSource dataSource) {
        // Passes a null listener, so bindViews attaches no handlers to the album art, play/pause
        // or forward buttons.
        this(context, footerView, dataSource, null);
    }

    /**
     * Create an instance of the NowPlayingFooter. Views are bound in {@link #bindViews()}.
     *
     * @param context    The context to be used when loading a view.
     * @param footerView The footer's parent view.
     * @param dataSource The DataSource for the footer.
     * @param listener   The callbacks from the footer to the container.
     */
    public NowPlayingFooter(Context context, View footerView, FooterDataSource dataSource, FooterActionListener listener) {
        // Only stores references and looks up no views, so calling a setter before bindViews finds
        // every view field still null.
        this.context = context;
        this.dataSource = dataSource;
        this.footerView = footerView;
        this.listener = listener;
        // Starting false keeps setCriticalListeningMode(false) from calling setBackground before
        // any drawable has been saved.
        backgroundSet = false;
    }

    /**
     * A null drawable from the data source keeps the current center image instead of clearing it.
     */
    private void setFooterCenterImage(Drawable footerCenterImageDrawable) {
        if (footerCenterImageDrawable != null) {
            footerCenterImage.setImageDrawable(footerCenterImageDrawable);
        }
    }

    /**
     * Handles binding the View object it was constructed with to the class' members.
     */
    public void bindViews() {
        footerContainer = footerView.findViewById(R.id.modularFooterContainer);
        footerDivider = footerView.findViewById(R.id.modularFooterDivider);
        // Only a plain ColorDrawable background yields a color to remember; otherwise
        // dividerDefaultColor stays null and turning critical listening off leaves the divider
        // color as it is.
        if (footerDivider.getBackground() instanceof ColorDrawable) {
            dividerDefaultColor = ((ColorDrawable) footerDivider.getBackground()).getColor();
        }
        footerLeftButton = (ImageView) footerView.findViewById(R.id.masterFooterLeftButton);
        footerRightButton = (ImageButton) footerView.findViewById(R.id.masterFooterRightButton);
        footerCenterText = (TextView) footerView.findViewById(R.id.masterFooterCenterTextView);
        footerCenterImage = (ImageView) footerView.findViewById(R.id.masterFooterCenterImageView);
        nowPlayingHolder = footerView.findViewById(R.id.nowPlayingFooter);
        iconNumber = (TextView) footerView.findViewById(R.id.icon_number);

        metadataHolder = (ConstraintLayout) footerView.findViewById(R.id.metadata_holder);
        albumArt = (ImageView) footerView.findViewById(R.id.album_art);
        trackTitle = (TextView) footerView.findViewById(R.id.track_title);
        trackArtist = (TextView) footerView.findViewById(R.id.track_artist);

        playPauseButton = (ImageButton) footerView.findViewById(R.id.play_pause_button);
        forwardButtonWithProgress = (FrameLayout) footerView.findViewById(R.id.foward_button_container);
        forwardButton = (ImageButton) footerView.findViewById(R.id.forward_button);
        forwardProgress = (ProgressBar) footerView.findViewById(R.id.next_track_progress);

        // When context is null, the data-source styling and screen-type visibility are skipped,
        // but the click listeners below are still attached.
        if (context != null) {
            applyBackground();
            applyRightButtonIcon();

            updateScreenVisibility(dataSource.getScreenType());
            setFooterCenterImage(dataSource.getCenterImage());
        }

        // Mode-bar clicks go to the data source rather than to the listener, and the dataSource
        // field is read at click time.
        footerLeftButton.setOnClickListener(view -> dataSource.onLeftButtonClick());
        footerRightButton.setOnClickListener(view -> dataSource.onRightButtonClick());
        footerCenterText.setOnClickListener(view -> dataSource.onCenterTextClick());

        // Card handlers are attached only when a listener exists, and each handler is given this
        // footer.
        if (listener != null) {
            albumArt.setOnClickListener(new CardClickHandler(this));
            playPauseButton.setOnClickListener(new CardTouchHandler(this));
            forwardButton.setOnClickListener(new CardPrimaryClickHandler(this));
        }
    }

    public void setForwardContainerVisible(boolean visible) {
        forwardButtonWithProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNextTrackProgressVisible(boolean visible) {
        forwardProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears the context, data source, listener and parent view references when the object is
        // finalized.
        release();
        super.finalize();
    }

    public void setNowPlayingFooterVisible(boolean visible) {
        nowPlayingHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCriticalListeningIcon(boolean criticalListeningEnabled) {
        // An icon is built only when the mode is enabled and the center text differs from the
        // localized Connecting string; in every other case the compound drawables are cleared.
        final String modeType = footerCenterText.getText().toString();
        final Drawable criticalListeningDrawable = ContextCompat.getDrawable(context, R.drawable.critical_listening_mode_full_color);
        if (criticalListeningEnabled && !modeType.equals(context.getString(R.string.Connecting))) {
            footerCenterText.setCompoundDrawablesRelativeWithIntrinsicBounds(criticalListeningDrawable, null, null, null);
        } else {
            // Resource id 0 means no drawable at each of the four positions.
            footerCenterText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setPlayPauseVisible(boolean visible) {
        playPauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void release() {
        // Clears only the four constructor references; the bound view fields keep their views.
        context = null;
        dataSource = null;
        listener = null;
        footerView = null;
    }

    public void setDividerColor(int color) {
        footerDivider.setBackgroundColor(color);
    }

    protected void applyRightButtonIcon() {
        // A null icon leaves the current right-button image in place.
        Drawable rightButtonIcon = dataSource.getRightButtonIcon();

        if (rightButtonIcon != null) {
            setRightButtonImage(rightButtonIcon);
        }
    }

    public void setDividerVisible(boolean visible) {
        footerDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void applyBackground() {
        // The data source's background drawable is shown as the left button's image, not as any
        // view background; null leaves the current image.
        Drawable background = dataSource.getBackgroundDrawable();
        if (background != null) {
            // -1 is the data source's "no level" value; any other value, such as 2, is applied
            // with setImageLevel so a level-aware drawable can pick its state.
            int level = dataSource.getBackgroundLevel();

            // If there is no level, just add it like normal.
            if (level != -1) {
                setLeftButtonImageWithLevel(background, level);
            } else {
                setLeftButtonImage(background);
            }
        }
    }

    public void setTextColors(int textColor) {
        trackArtist.setTextColor(textColor);
        trackTitle.setTextColor(textColor);
    }

    public void setForwardButtonVisible(boolean visible) {
        forwardButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackground(Drawable drawablebg, boolean bgdim) {
        // Saves the drawable and dim flag so setCriticalListeningMode(false) can re-apply them,
        // then paints both containers and shows the divider only when bgdim is true.
        currentBackgroundDrawable = drawablebg;
        backgroundDimmed = bgdim;
        backgroundSet = true;

        footerContainer.setBackground(drawablebg);
        nowPlayingHolder.setBackground(drawablebg);

        setDividerVisible(bgdim);

        // Re-reads the left button image from the data source after the background change.
        applyBackground();
    }

    /**
     * Sets the drawable to be used as the image for footerLeftButton.
     *
     * @param drawable The drawable to set.
     */
    public void setLeftButtonImage(Drawable drawable) {
        footerLeftButton.setImageDrawable(drawable);
        footerLeftButton.invalidate();

    }

    /**
     * Update Forward icon/progress visibility
     *
     * @param sourceType current source type playing
     * @param uiForward  whether the forward button is shown instead of the progress
     */
    private void updateForwardIcon(MediaSourceType sourceType, boolean uiForward, boolean hasTrackOptions) {
        // getForwardIconResource also sets the visibility of the forward button and the progress
        // bar; it returns -1 when uiForward is false, so the > 0 check keeps the current icon in
        // that case.
        int resourceId = getForwardIconResource(sourceType,uiForward, hasTrackOptions);
        if (resourceId > 0) {
            forwardButton.setImageResource(resourceId);
        }
    }

    /**
     * The four station and radio types listed get the play/stop icon; every other type gets
     * play/pause, including the SiriusXM types that isRadioSource treats as radio.
     */
    private int getPlayPauseIconResource(MediaSourceType sourceType) {
        int resourceId;
        switch (sourceType) {
            case TUNEIN_STATION:
            case VTUNER_RADIO:
            case RADIODOTCOM_STATION:
            case IHEARTRADIO_LIVE_RADIO:
                resourceId = R.drawable.modular_ic_now_playing_play_stop;
                break;

            default:
                resourceId = R.drawable.modular_ic_now_playing_play_pause;
                break;

        }
        return resourceId;
    }

    public void loadAlbumArt(ZoneLongClickListener.LongClickCallback longClickCallback, ZoneId zoneId) {

        // Sets up only the long-click binding on the album art; the update methods set the image
        // itself.
        SlingViewHelper.bindLongClick(albumArt, zoneId, longClickCallback);
    }

    /**
     * Set the Left button image, and also its image level.
     *
     * @param drawable The drawable to set
     * @param level    The image level to set
     */

    public void setLeftButtonImageWithLevel(Drawable drawable, int level) {
        setLeftButtonImage(drawable);
        // The level is set after the drawable so it lands on the newly set image.
        footerLeftButton.setImageLevel(level);

    }

    public void setCenterText(String text) {
        footerCenterText.setText(text);
    }

    /**
     * Unlike setBackground, this saves no state, so setCriticalListeningMode does not restore it;
     * nowPlayingHolder is null-checked, but footerContainer must already be bound.
     */
    public void setBackgroundOnly(Drawable drawable) {

        footerContainer.setBackground(drawable);
        View holder = nowPlayingHolder;
        if (holder != null) {
            holder.setBackground(drawable);
        }

    }

    /**
     * Colors the center text and, through setTextColors, the title and artist.
     */
    public void setTextColorAll(int textColor) {
        footerCenterText.setTextColor(textColor);
        setTextColors(textColor);

    }

    /**
     * @param screenType The new screen type to be used for adjusting visibility of UI.
     */
    private void updateScreenVisibility(ScreenType screenType) {
        // MODULE and START_PANEL screens show the center image, SOURCE_BROWSER shows the center
        // text, and any other screen type leaves both unchanged; a null screenType throws
        // NullPointerException at the enum switch.
        switch (screenType) {
            case MODULE_SCREEN:
            case START_PANEL_SCREEN: {
                footerCenterImage.setVisibility(View.VISIBLE);
                footerCenterText.setVisibility(View.GONE);
            }
            break;

            case SOURCE_BROWSER_SCREEN: {
                footerCenterImage.setVisibility(View.GONE);
                footerCenterText.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    /**
     * A null metadata leaves the whole card unchanged. prev and next are passed on as uiForward
     * and hasTrackOptions, so prev chooses between the forward icon and the progress bar, and next
     * matters only for ordinal 19.
     */
    public void updateNowPlaying(SongMetadata metadata, Bitmap albumArtBitmap, boolean isPlaying, MediaSourceType sourceType, boolean prev, boolean next) {
        if (metadata != null) {
            trackTitle.setText(metadata.getSongName());
            trackArtist.setText(metadata.getArtistName());

            // The bitmap is wrapped in a rounded drawable, and the int cast truncates the corner
            // radius dimension to whole pixels.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), albumArtBitmap);
            drawable.setCornerRadius((int) context.getResources().getDimension(R.dimen.modular_album_art_tile_corner_radius));
            albumArt.setImageDrawable(drawable);

            playPauseButton.setSelected(isPlaying);

            int resourceId = getPlayPauseIconResource(sourceType);
            playPauseButton.setImageResource(resourceId);

            // Source visibility runs before the forward icon; for a radio source,
            // updateForwardIcon may then make the button or progress visible again, but the
            // container stays GONE, so neither shows.
            updateControlsForSource(sourceType);
            updateForwardIcon(sourceType, prev, next);
        }
    }

    /**
     * @param visible Whether or not the button should be visible.
     */
    public void setRightButtonVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the button keeps its space in the layout.
        footerRightButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setRightButtonImage(Drawable drawable) {
        footerRightButton.setImageDrawable(drawable);
    }

    /**
     * Sets the tint of the play/pause button, the forward button and the next track progress.
     *
     * @param color The color to set
     */
    public void setTintColor(int color) {
        // One ColorStateList is shared by all three tints, so every state uses the same color.
        ColorStateList tint = ColorStateList.valueOf(color);
        playPauseButton.setImageTintList(tint);
        forwardButton.setImageTintList(tint);
        forwardProgress.setProgressTintList(tint);
    }

    /**
     * Checks if the forward controls are hidden for a source
     *
     * @param sourceType source type
     * @return true if the source has no forward controls
     */
    private boolean isRadioSource(MediaSourceType sourceType) {
        // Five source types count as radio here; IHEARTRADIO_LIVE_RADIO is not one of them, so it
        // keeps its forward controls while still getting the play/stop icon.
        switch (sourceType) {
            case TUNEIN_STATION:
            case VTUNER_RADIO:
            case RADIODOTCOM_STATION:
            case SIRIUSXM_EPISODE:
            case SIRIUSXM_RADIO:
                return true;

            default:
                return false;
        }
    }

    private void updateControlsForSource(MediaSourceType sourceType) {
        if (isRadioSource(sourceType)) {
            // Disable Next/Prev entirely
            setForwardButtonVisible(false);
            setNextTrackProgressVisible(false);
            setForwardContainerVisible(false);
        } else {
            // Only the container is shown; the forward button and the progress bar keep whatever
            // visibility they already had.
            setForwardContainerVisible(true);
        }
    }

    private int getForwardIconResource(MediaSourceType sourceType,boolean uiForward, boolean hasTrackOptions) {

        // Side effect: shows the forward button and hides the progress bar, or the reverse when
        // uiForward is false.
        if (uiForward) {
            setForwardButtonVisible(true);
            setNextTrackProgressVisible(false);
            // Cases are ordinals of MediaSourceType
            switch (sourceType.ordinal()) {
                // The cases depend on the declaration order of MediaSourceType. Ordinal 19 uses
                // the scan-up icon when hasTrackOptions is true and the disabled scan icon
                // otherwise.
                case 19:
                    if (hasTrackOptions) {
                        return R.drawable.modular_ic_now_playing_scan_up;
                    }
                    return R.drawable.iheartradio_now_playing_scan_disabled;

                // Ordinals 30, 5, 20 and 42 share the skip-forward-30 icon, and any other ordinal
                // gets the plain forward icon.
                case 30:
                case 5:
                case 20:
                case 42:
                    return R.drawable.modular_ic_now_playing_skip_forward_30;

                default:
                    return R.drawable.modular_ic_now_playing_forward_up;

            }

        } else {
            setForwardButtonVisible(false);
            setNextTrackProgressVisible(true);
        }
        // -1 tells updateForwardIcon to keep the current image.
        return -1;
    }

    /**
     * Unlike updateNowPlaying, this does not null-check its inputs and takes visibility from the
     * session type rather than the source type.
     */
    public void updateMetadata(SessionType sessionType, String title, String artist, Bitmap albumArtBitmap) {
        trackTitle.setText(title);
        trackArtist.setText(artist);

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), albumArtBitmap);
        drawable.setCornerRadius((int) context.getResources().getDimension(R.dimen.modular_album_art_tile_corner_radius));
        albumArt.setImageDrawable(drawable);

        updateForSessionType(sessionType);
    }

    /**
     * Sets only the title; the artist keeps its old text, and updateForSessionType then shows it
     * again unless the session type hides it.
     */
    public void updateMetadataWithArt(SessionType sessionType, String title, Bitmap albumArtBitmap) {
        trackTitle.setText(title);

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), albumArtBitmap);
        drawable.setCornerRadius((int) context.getResources().getDimension(R.dimen.modular_album_art_tile_corner_radius));
        albumArt.setImageDrawable(drawable);

        updateForSessionType(sessionType);
    }

    /**
     * Same as updateMetadataWithArt, plus the selected state of the play/pause button.
     */
    public void updateMetadataWithSelection(SessionType sessionType, String title, Bitmap albumArtBitmap, boolean isPlaying) {
        trackTitle.setText(title);

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), albumArtBitmap);
        drawable.setCornerRadius((int) context.getResources().getDimension(R.dimen.modular_album_art_tile_corner_radius));
        albumArt.setImageDrawable(drawable);

        playPauseButton.setSelected(isPlaying);

        updateForSessionType(sessionType);
    }

    /**
     * metadata must be non-null, since it is read without a check.
     */
    public void updateFromTrack(SessionType sessionType, SongMetadata metadata, Bitmap albumArtBitmap, boolean isPlaying, MediaSourceType sourceType, boolean prev) {
        trackTitle.setText(metadata.getSongName());
        trackArtist.setText(metadata.getArtistName());

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), albumArtBitmap);
        drawable.setCornerRadius((int) context.getResources().getDimension(R.dimen.modular_album_art_tile_corner_radius));
        albumArt.setImageDrawable(drawable);

        // The icon is reset first, so a null sourceType still leaves the default play/pause icon.
        playPauseButton.setImageResource(R.drawable.modular_ic_now_playing_play_pause);
        playPauseButton.setSelected(isPlaying);

        // Session-type visibility runs before the source-type checks, so for a non-null source the
        // rules below win wherever they overlap.
        updateForSessionType(sessionType);

        if (sourceType != null) {
            int resourceId = getPlayPauseIconResource(sourceType);
            playPauseButton.setImageResource(resourceId);

            if (isRadioSource(sourceType)) {
                // Disable Next/Prev entirely
                setForwardButtonVisible(false);
                setNextTrackProgressVisible(false);
                setForwardContainerVisible(false);
            } else {
                setForwardContainerVisible(true);
                // prev is passed as both uiForward and hasTrackOptions, so for ordinal 19 the
                // scan-up icon shows exactly when the forward button does; when prev is false, the
                // progress bar is shown instead.
                boolean forward = prev;
                updateForwardIcon(sourceType, forward, prev);//find correct icon
            }

        }
    }

    /**
     * The artist text and play/pause button are shown first; cases then only hide or show what
     * they name, and the default leaves everything else as it is.
     */
    public void updateForSessionType(SessionType sessionType) {
        trackArtist.setVisibility(View.VISIBLE);
        setPlayPauseVisible(true);
        switch (sessionType) {
            // Spotify hides the whole forward area: the container, the progress bar and the
            // button.
            case PLAYFI_SPOTIFY_SESSION:
                setForwardContainerVisible(false);
                setNextTrackProgressVisible(false);
                setForwardButtonVisible(false);
                break;

            // These session types leave the progress bar's visibility untouched, so it keeps its
            // previous state.
            case PLAYFI_REMOTE_VOLUME_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
            case PLAYFI_AIRPLAY2_SESSION:
                setForwardContainerVisible(true);
                setForwardButtonVisible(true);
                break;

            // Direct stream hides the artist line, the forward controls and play/pause, leaving
            // only the title and album art.
            case PLAYFI_DIRECT_STREAM_SESSION:
                trackArtist.setVisibility(View.GONE);
                setForwardContainerVisible(false);
                setForwardButtonVisible(false);
                setPlayPauseVisible(false);

                break;

            // These session types show the forward button but hide the artist line; play/pause
            // stays visible as set above.
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_DMR_SESSION:
                setForwardContainerVisible(true);
                setForwardButtonVisible(true);
                playPauseButton.setVisibility(View.VISIBLE);
                trackArtist.setVisibility(View.GONE);
                break;

            // Hides play/pause, undoing the setPlayPauseVisible(true) above, along with all
            // forward controls.
            case PLAYFI_WINDOWS_VIDEO_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
                // No play/pause and no forward controls
                playPauseButton.setVisibility(View.GONE);
                setForwardButtonVisible(false);
                setNextTrackProgressVisible(false);
                setForwardContainerVisible(false);
                break;

            default:

                break;
        }
    }

    public void setCriticalListeningMode(boolean enabled) {

        // Enabling forces white text and tints and fixed critical-listening colors for the
        // background and divider; because it uses setBackgroundOnly, the state saved by
        // setBackground stays intact for disabling.
        if (enabled) {

            setTextColorAll(Color.WHITE);
            setTintColor(Color.WHITE);
            // The left and right button images are re-read from the data source before the
            // backgrounds are painted.
            applyBackground();
            applyRightButtonIcon();
            setBackgroundOnly(new ColorDrawable(ContextCompat.getColor(context, R.color.generic_footer_critical_listening_mode_background_color)));
            footerContainer.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.generic_footer_critical_listening_mode_background_color)));
            setDividerColor(ContextCompat.getColor(context, R.color.critical_listening_footer_separator_color));

        } else {

            // Theme attributes are resolved through AppSession.getThemeResourceId to color
            // resource ids, and then to colors.
            int backgroundColorId = AppSession.getThemeResourceId(context, R.attr.footer_master_volume_background_color);
            Drawable backgroundColor = new ColorDrawable(ContextCompat.getColor(context, backgroundColorId));
            setBackgroundOnly(backgroundColor);
            int textColorId = AppSession.getThemeResourceId(context, R.attr.footer_speaker_bar_text_color);
            setTextColorAll(ContextCompat.getColor(context, textColorId));

            //solid button tint
            int tintColorId = AppSession.getThemeResourceId(context, R.attr.footer_master_volume_play_pause_tint_color);
            setTintColor(ContextCompat.getColor(context, tintColorId));

            // Null when the divider had no ColorDrawable at bind time; the critical color set on
            // enabling then stays.
            if (dividerDefaultColor != null) {
                setDividerColor(dividerDefaultColor);
            }

            applyBackground();
            applyRightButtonIcon();

            // Re-applying the saved setBackground overrides the theme background painted above and
            // resets the divider's visibility to the saved dim flag.
            if (backgroundSet) {
                setBackground(currentBackgroundDrawable, backgroundDimmed);
            }
        }

        //Set center image from the data source
        setFooterCenterImage(dataSource.getCenterImage());

        // The critical listening icon shouldn't show if they're on the Connecting screen, so we have to double-check that.

        setCriticalListeningIcon(enabled);

    }


    /**
     * Receives the card button events; bindViews wires it only when it is non-null at bind time.
     */
    public interface FooterActionListener {

        void onAlbumArtClicked();

        void onPlayPauseClicked();

        void onForwardClicked();
    }

    /**
     * Its getters are read in bindViews and again whenever applyBackground, applyRightButtonIcon
     * or setCriticalListeningMode runs.
     */
    public interface FooterDataSource {
        void onLeftButtonClick();

        void onRightButtonClick();

        ScreenType getScreenType();

        void onCenterTextClick();

        Drawable getCenterImage();

        Drawable getRightButtonIcon();

        /**
         * @return Image level for the left button, or -1 for none.
         */
        int getBackgroundLevel();

        /**
         * Null keeps the current left button image.
         */
        Drawable getBackgroundDrawable();
    }
}
