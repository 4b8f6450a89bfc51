/*
 * Base for speaker card modules: it builds a card view, wires a volume controller and a
 * now-playing controller to it, and animates a focus outline around it. A subclass supplies the
 * theme, name, session type and menu rules. createModule2, or recreateModule2 after a theme
 * change, must run first, because it creates both controllers that most other methods delegate to.
 * Card events come back through ModuleViewListener and CardStateListener into protected hooks,
 * most of which do nothing or return 0 or false until overridden. fadeIn, fadeOut and removeFocus
 * share the animator fields and focus flags, and each can interrupt the others.
 */
package com.solrovia.playfi.speaker;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.speaker.util.SpeakerHelper;
import com.solrovia.playfi.views.TouchableCardView;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.extra.Scale;

import java.util.ArrayList;

public abstract class AbstractModule {
    /**
     * Non-null only while its fade runs. It is cleared when the fade completes, when the opposite
     * fade takes over, or in removeFocus. fadeIn and fadeOut read these fields so they can start
     * from where an interrupted fade stopped.
     */
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;

    private ImageView dividerFooter;
    protected Context context;

    /**
     * While true, volume click, source click, context menu and footer click are blocked, and
     * enableVolumeControls is skipped.
     */
    protected boolean isBusy;
    /**
     * Resource id resolved from the theme's now_playing_art attribute; recreateModule2 resolves it
     * again when the theme changes.
     */
    private int nowPlayingArtId;
    /**
     * Parent that receives the card; recreateModule2 searches its children to put the card back in
     * the same place.
     */
    private final ViewGroup container;

    protected ConstraintLayout cardView;
    protected final SpeakerViewListener moduleHost;
    protected final AppSession settings = AppSession.getInstance();
    protected final ModuleRegistry moduleRegistry = ModuleRegistry.getInstance();

    /**
     * Both controllers are built anew on each inflateModuleViews call and stay null until then, so
     * any method delegating to them throws NullPointerException before createModule2 has run.
     */
    private MasterVolumeControls cardStateManager;
    private NowPlayingViewHolder nowPlayingController;

    /**
     * Holds a subclass-supplied overlay view; showPlaceholder fills it and clearForeground empties
     * it, and both leave it GONE.
     */
    private FrameLayout foregroundCustomView;
    private ImageView albumArtView;
    /**
     * Set on each update frame of a running fade and cleared when that fade finishes or is taken
     * over. Each fade's listener skips drawing the stroke while the other flag is set.
     */
    private boolean fadingOut;
    private boolean fadingIn;
    /**
     * True once a fade-in finishes and false once a fade-out finishes or removeFocus runs;
     * restoreState can also set it.
     */
    private boolean inFocus;

    private ConstraintLayout moduleContainer;

    /**
     * A single drawable reused for the focus outline, with a transparent fill; applyFocusStroke
     * rewrites its stroke color on every fade frame.
     */
    private final GradientDrawable focusStroke = new GradientDrawable();
    private int focusStrokeWidth;
    private int focusStrokeCornerRadius;

    /**
     * Controls that getVisibleControls can hand to the now-playing controller.
     */
    protected enum ControlType {
        SELECT_SOURCE,
        PLAY_STOP,
        FORWARD_TRACK,
        PREVIOUS_TRACK,
        NEXT_TRACK_PROGRESS
    }

    /**
     * Built once per module and passed to every controller created on re-inflation, so card events
     * keep reaching this instance.
     */
    private NowPlayingViewHolder.CardListener nowPlayingListener = new ModuleViewListener(this);
    private MasterVolumeControls.MasterVolumeCallbacks cardStateListener = new CardStateListener(this);

    public AbstractModule(Context context, ViewGroup viewContainer, SpeakerViewListener callbackHost) {
        // getThemeResId runs here, during construction and before any subclass field initializers,
        // so it should return a value that needs no subclass state.
        this.context = new ContextThemeWrapper(context, getThemeResId());
        //noinspection ConstantConditions
        container = viewContainer;
        moduleHost = callbackHost;

        TypedValue typedValue = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.now_playing_art, typedValue, true);
        nowPlayingArtId = typedValue.resourceId;

        //Load dimensions of focus stroke from resources
        focusStrokeWidth =  (int) context.getResources().getDimension(R.dimen.modular_focus_stroke_width);
        focusStrokeCornerRadius = (int) context.getResources().getDimension(R.dimen.modular_focus_stroke_corner_radius);

        focusStroke.setShape(GradientDrawable.RECTANGLE);
        focusStroke.setColor(ContextCompat.getColor(context, android.R.color.transparent));
        isBusy = false;
    }

    protected void invalidateSpeakerName() {
        cardStateManager.invalidateSpeakerName();
    }

    public abstract String getModuleName();

    protected abstract int getThemeResId();

    protected void enableVolumeControls() {
        cardStateManager.enableControls();
    }

    protected final void refreshMuteState() {
        cardStateManager.refreshMuteState();
    }

    protected final void updateMusicServiceSelectionView2() {
        Logger.debug("ModularUI - AbsModule", getModuleName() + " updateMusicServiceSelectionView() - entered");
    }

    protected final void updateNowPlaying() {
        nowPlayingController.refreshControls();
    }

    /**
     * Same check as getCardView, without returning the view.
     */
    protected void requireCardView() {
        if (cardView == null)
            throw new IllegalStateException("mCardView was null. Create() not called");
    }

    public abstract void onRefresh();

    /**
     * Wraps the new context in the module's theme and rebuilds the controllers. Because cardView
     * is already set, inflateModuleViews reuses it instead of inflating a new layout, so
     * moduleView is normally the same object as oldView.
     */
    public ViewGroup recreateModule2(Context context) {
        Logger.debug("ModularUI - AbsModule", getModuleName() + " - recreateModule() called");
        this.context = new ContextThemeWrapper(context, getThemeResId());
        LayoutInflater layoutInflator = LayoutInflater.from(this.context);

        TypedValue typedValue = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.now_playing_art, typedValue, true);
        nowPlayingArtId = typedValue.resourceId;

        ConstraintLayout oldView = cardView;
        ViewGroup moduleView = inflateModuleViews(layoutInflator);

        int position = -1;
        // Finds the card's index by equality. position stays -1 when the card is not a child of
        // container, for example before it was ever added.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).equals(oldView)) {
                position = i;
                break;
            }
        }
        Logger.debug("ModularUI - AbsModule", getModuleName() + " - recreateModule() - position " + position + ", " +
                "oldView: " + oldView + ", moduleView: " + moduleView);
        // The view is removed before it is added, because a view that already has a parent cannot
        // be added again. For a card at index 2, removeViewAt(2) then addView(card, 2) keeps its
        // place among its siblings. When the card is not found, the container is left untouched
        // and the caller gets the view to place.
        if (position != -1) {
            container.removeViewAt(position);
            container.addView(moduleView, position);
        }
        return moduleView;
    }

    void setFooterTextColor(int textColor) {
        nowPlayingController.setFooterTextColor(textColor);
    }

    void fadeIn() {
        // Starts only when no fade-in is running and the card is either out of focus or fading
        // out, so repeated calls while focused do nothing.
        if ((fadeInAnimator == null) && (!inFocus || fadingOut)) {
            int animationDuration = 250;
            float startAlpha = 1.0F;

            // Reverses an interrupted fade-out: its animated fraction becomes the alpha scale and
            // also shortens the duration. For example, fraction 0.4 gives startAlpha 0.4 and 250 *
            // 0.4 = 100 ms. The fade-out is then cancelled and its state cleared by hand.
            if (fadeOutAnimator != null) {
                startAlpha = fadeOutAnimator.getAnimatedFraction();
                animationDuration = (int) (animationDuration * startAlpha);

                fadeOutAnimator.cancel();
                fadeOutAnimator = null;
                fadingOut = false;
            }
            // The animated values are never read; only getAnimatedFraction drives alpha, so the
            // 0-to-0 range does not matter.
            fadeInAnimator = ValueAnimator.ofFloat(0, 0);
            fadeInAnimator.setDuration(animationDuration);

            final float constant = startAlpha;
            fadeInAnimator.addUpdateListener(valueAnimator -> {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                // alpha = startAlpha * 255 * fraction; with startAlpha 1 at halfway this is 127.5,
                // which the cast turns into 127.
                float alpha = constant * 255.0F * animatedFraction;
                fadingIn = true;
                if (!fadingOut) applyFocusStroke((int) alpha);
                // Completion is detected by the fraction reaching exactly 1.0 in an update. A
                // cancelled animator never delivers that frame, which is why the code that
                // interrupts it resets the state itself.
                if (animatedFraction == 1.0) {
                    fadingIn = false;
                    fadeInAnimator = null;
                    inFocus = true;
                    nowPlayingController.setTitleSelected(true);
                }
            });

            fadeInAnimator.start();
            // The registry is marked when the fade starts, not when the animation ends.
            moduleRegistry.setInitialized(true, getModuleName());
        }
    }

    void fadeOut() {
        // Mirror of fadeIn: runs only when no fade-out is running and the card is focused or in
        // the middle of a fade-in.
        if ((fadeOutAnimator == null) && (inFocus || fadingIn)) {
            int animationDuration = 250;
            float startAlpha = 1.0F;

            // For example, a fade-in interrupted at fraction 0.6 gives startAlpha 0.6 and a 150 ms
            // fade-out.
            if (fadeInAnimator != null) {
                startAlpha = fadeInAnimator.getAnimatedFraction();
                animationDuration = (int) (animationDuration * startAlpha);

                fadeInAnimator.cancel();
                fadeInAnimator = null;
                fadingIn = false;
            }
            fadeOutAnimator = ValueAnimator.ofFloat(0, 0);
            fadeOutAnimator.setDuration(animationDuration);

            final float constant = startAlpha;
            fadeOutAnimator.addUpdateListener(valueAnimator -> {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                // alpha falls from startAlpha * 255 to 0; at fraction 0.25 with startAlpha 1 it is
                // 191.25, which the cast turns into 191.
                float alpha = constant * 255.0F * (1 - animatedFraction);
                fadingOut = true;
                if (!fadingIn) applyFocusStroke((int) alpha);
                if (animatedFraction == 1.0) {
                    fadingOut = false;
                    fadeOutAnimator = null;
                    inFocus = false;
                    nowPlayingController.setTitleSelected(false);
                }
            });

            fadeOutAnimator.start();
            // The registry flag is cleared as soon as the fade-out starts.
            moduleRegistry.setInitialized(false, getModuleName());
        }
    }

    protected void disableVolumeControls() {
        cardStateManager.disableControls();
    }

    protected void hideCard() {
        nowPlayingController.hideCard();
    }

    public abstract void onFocusLost();

    protected final void clearForeground() {
        foregroundCustomView.removeAllViews();
        foregroundCustomView.setVisibility(View.GONE);
    }

    /**
     * Inflates with the theme-wrapped context from the constructor and returns the card without
     * attaching it to container.
     */
    public ViewGroup createModule2() {
        Logger.debug("ModularUI - AbsModule", getModuleName() + " - createModule() called");
        return inflateModuleViews(LayoutInflater.from(context));
    }

    protected boolean isVolumeLocked() {
        return cardStateManager.isActive();
    }

    protected final ViewGroup getForegroundCustomView() {
        return foregroundCustomView;
    }

    public ViewGroup getCardView() {
        // Throws instead of returning null, so a missing createModule2 call fails at this point.
        if (cardView == null)
            throw new IllegalStateException("mCardView was null. Create() not called");

        return cardView;
    }

    protected View getAlbumArtHolder() {
        return nowPlayingController.getView(NowPlayingViewHolder.CardViewId.NOW_PLAYING_ALBUM_ART_HOLDER);
    }

    protected final void initCardState() {
        cardStateManager.initializeMasterVolumeControls2();
    }

    protected abstract boolean isSourceSelected();

    protected int getMasterVolume() {
        return 0;
    }

    boolean isInFocus() {
        return inFocus;
    }

    protected void onMasterVolumeChanged(int volume) {}

    protected int getSavedVolume() {
        return 0;
    }

    protected void restoreMasterVolume() {}

    final void setNowPlayingActive(boolean displayed) {
        nowPlayingController.setFooterIcon(displayed);
    }

    protected final void bindNowPlaying(NonMetadataSession data) {
        nowPlayingController.showCardState(data);
    }

    protected boolean isProgressUpdateEnabled() {
        return false;
    }

    protected boolean isPreviousHighlighted() {
        return false;
    }

    protected void setPlaybackControlsEnabled(boolean enabled) {
        nowPlayingController.setControlsEnabled(enabled);
    }

    public abstract void onModuleCreated();

    protected abstract boolean isDeviceAvailable();

    /**
     * Draws the outline in white at the given alpha, which ranges from 0 to 255.
     */
    private void applyFocusStroke(int alpha) {
        int transparentRadioGreen = android.R.color.white;
        //noinspection deprecation
        int color = androidx.core.graphics.ColorUtils.setAlphaComponent(context.getResources().getColor(transparentRadioGreen),
                alpha);

        //noinspection ConstantConditions
        focusStroke.setStroke(focusStrokeWidth, color);
        focusStroke.setCornerRadius(focusStrokeCornerRadius);

        // From API 23 the stroke is a foreground overlay drawn over the children, so no padding is
        // needed. Earlier releases put it in the background and pad each side by the stroke width
        // so the children do not cover it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            moduleContainer.setForeground(focusStroke);
            moduleContainer.setPadding(0, 0, 0, 0);
        }
        else {
            moduleContainer.setBackground(focusStroke);
            moduleContainer.setPadding(focusStrokeWidth, focusStrokeWidth, focusStrokeWidth, focusStrokeWidth);
        }

    }

    private ViewGroup inflateModuleViews(LayoutInflater layoutInflater) {
        Logger.verbose(getModuleName(), "inflateModuleViews called");
        //Inflate the layout if we're not modifying an existing view.
        if (cardView == null) {
            // attachToRoot is false: container only supplies the layout params, and the caller or
            // recreateModule2 adds the view.
            cardView = (ConstraintLayout) layoutInflater.inflate(R.layout.modular_speaker_cardview, container, false);
            moduleContainer = cardView.findViewById(R.id.module_container);

            TouchableCardView cardTouch = cardView.findViewById(R.id.zone_card_view);
            cardTouch.setOnTouchInterceptListener((v, ev) -> {
                // When remote-session notifications are on and the device is available, the host
                // receives onGroupChanged first; onSessionStopped is sent on every intercepted
                // touch.
                if (settings.isRemoteSessionsNotificationEnabled()) {
                    if (isDeviceAvailable()) moduleHost.onGroupChanged(getModuleName());
                }
                moduleHost.onSessionStopped(getModuleName());
            });
        }

        // Cached lookups: each view is found only the first time through.
        if (dividerFooter == null) dividerFooter = cardView.findViewById(R.id.divider_footer);
        if (foregroundCustomView == null) foregroundCustomView = cardView.findViewById(R.id.foreground_custom_view);

        // Order matters here: initCardState uses cardStateManager, so it runs right after that
        // controller is built, and the now-playing controller is created after it.
        cardStateManager = new MasterVolumeControls(context, cardView, cardStateListener);
        initCardState();
        nowPlayingController = new NowPlayingViewHolder(context, cardView, nowPlayingListener);
        if (albumArtView == null) albumArtView = cardView.findViewById(R.id.album_art);

        Logger.verbose(getModuleName(), "inflateModuleViews completed");
        return cardView;
    }

    /**
     * Cancels any running fade outright, drops focus at once and then asks the host to redraw.
     */
    public void removeFocus(boolean animate) {
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        inFocus = false;
        moduleHost.refreshView();
    }

    protected void onVolumeRefreshed() {

    }

    /**
     * This method is for restoring module state.
     */
    public void restoreState(Bundle savedInstanceState) {
        // A missing key defaults to false, which leaves the card unfocused.
        inFocus = savedInstanceState.getBoolean("abs_module_in_focus", false);
    }

    protected void onPlayPauseClick() {

    }

    protected void onCardClick(View view) {

    }

    protected boolean isForwardHighlighted() {
        return false;
    }

    /**
     * This method is for saving module state
     */
    public void saveState(Bundle outState) {

    }

    /**
     * beginDelayedTransition animates only the layout changes made to sceneRoot after this call,
     * before the next frame, so callers change their views right after calling it.
     */
    protected final void animateTransition(ViewGroup sceneRoot, Transition.TransitionListener listener) {
        Transition transition = new Scale();
        if (listener != null) {
            transition.addListener(listener);
        }
        TransitionManager.beginDelayedTransition(sceneRoot, transition);
    }

    @SuppressLint("RestrictedApi")
    protected void showContextMenu(View anchor) {
        // PopupMenu is used to inflate the menu resource; MenuPopupHelper then shows the same
        // MenuBuilder, which lets it force icons and use END gravity.
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.inflate(getContextMenuId());

        MenuPopupHelper popup =
                new MenuPopupHelper(context, (MenuBuilder) menu.getMenu(), anchor);
        popup.setForceShowIcon(true);
        popup.setGravity(Gravity.END);
        popup.show();

        // Runs after show. It changes item visibility on the shared menu, and clicks on the shown
        // menu reach the listener it sets through the PopupMenu's callback on that MenuBuilder.
        configureMenu(menu);
    }

    protected void onVolumeClick(View view) {
    }

    protected boolean isForwardEnabled() {
        return false;
    }

    protected void onNextClick(View view) {

    }

    protected void onPreviousClick(View view) {

    }

    protected void onSourceClick(View view) {

    }

    abstract SessionType getSessionType();

    protected int getContextMenuId() {
        return R.menu.module_context_menu;
    }

    /**
     * Each item is null-checked because a subclass's getContextMenuId may point to a menu without
     * it. Save-preset and transfer follow the subclass predicates, while close-zone is shown
     * whenever it is present.
     */
    private void configureMenu(PopupMenu menu) {
        MenuItem savePresetMenuItem = menu.getMenu().findItem(R.id.save_as_preset_menu);
        MenuItem closeZoneMenuItem = menu.getMenu().findItem(R.id.close_zone_menu);
        MenuItem transferPlaybackMenuItem = menu.getMenu().findItem(R.id.transfer_playback_menu);

        if (savePresetMenuItem != null) {
            savePresetMenuItem.setVisible(isSavePresetAllowed());
        }

        if (transferPlaybackMenuItem != null) {
            transferPlaybackMenuItem.setVisible(isTransferMenuVisible());
        }

        if (closeZoneMenuItem != null) {
            closeZoneMenuItem.setVisible(true);
        }
        menu.setOnMenuItemClickListener(item -> {
            onMenuItemSelected(item.getItemId());
            // Returning true marks the selection as handled.
            return true;
        });
    }

    abstract boolean isSavePresetAllowed();

    abstract boolean isTransferMenuVisible();

    abstract void onMenuItemSelected(int itemId);

    protected void showDrawableWithFlag(Drawable drawable, boolean showPause, String description) {
        showDrawable(drawable, description);
    }

    protected void showDrawable(Drawable drawable, String description) {
        nowPlayingController.updateSource(drawable, description, getSessionType());
    }

    protected void showNowPlayingText(String source, int contentId, String tooltip, boolean playable) {
        nowPlayingController.updateSourceLogo(source, contentId, tooltip, playable, getSessionType());
    }

    final void setTitle(String title) {
        nowPlayingController.setFooterText(title);
    }

    final void showSongInfo(String title, ZoneId controller) {
        // The footer icon reflects critical listening on the given zone, and the text color mode
        // is reset before the title is shown.
        nowPlayingController.setFooterIcon(SpeakerHelper.isCriticalListening(controller));
        nowPlayingController.setFooterTextColorMode(false);
        nowPlayingController.setFooterText(title);
    }

    /**
     * Width only; height is passed as -1. enableVolumeControls is skipped while busy.
     */
    protected final void showArt(SongMetadata song, Bitmap albumArt, int width, boolean requestArtUrl) {
        nowPlayingController.showTrackInfo(song, albumArt, width, -1, requestArtUrl);
        if (!isBusy) enableVolumeControls();
    }

    protected final void showArtUrl(SongMetadata song, String defaultArt, int width, int height,
                                    boolean showCardDetails) {
        nowPlayingController.loadTrackArt(song, defaultArt, width, height, showCardDetails);
    }

    protected final void showDetails(NonMetadataSession cardData) {
        nowPlayingController.showCard(cardData);
    }

    protected boolean isPlaying() {
        return false;
    }

    protected void onPlayerStateChanged(PlayerEvent event) {

    }

    protected void onFooterClick() {
    }

    protected final void updateConnectionState(SpeakerPanelState state, int control, MenuEntry menuEntry) {
        // Controls are applied before the connection state. The state then picks how control is
        // shown: as a title resource while connecting, as a status message with no source, or as a
        // source item with menuEntry when there is no content. Any other state gets no extra call.
        nowPlayingController.applyControls(getVisibleControls(state));
        nowPlayingController.applyConnectionState(state);

        switch (state) {
            case CONNECTING_STATE:
                nowPlayingController.showTitleResource(control);
                break;
            case CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE:
                nowPlayingController.showStatusMessage(control);
                break;
            case CONNECTED_SELECT_MUSIC_WITH_NO_CONTENT:
                nowPlayingController.showSourceItem(control, menuEntry);
                break;
        }
    }

    protected final void setNowPlayingControls(boolean play, boolean next, boolean previous, int rewindPressed,
                                               int rewindReleased, int forward) {
        nowPlayingController.setControlVisibility(play, next, previous, rewindPressed, rewindReleased, forward);
    }

    protected void onItemClicked(MenuEntry item, boolean expandable) {
        Logger.debug("ModularUI - AbsModule", getModuleName() + " clicked on " + item.getName() + ", ableToProceedToMusicService(): " + isMusicServiceReady());
        // Expandable entries reach the host only when isMusicServiceReady is true, and the base
        // version returns false, so without an override they are dropped. Other entries ask the
        // host to focus this module.
        if (expandable) {
            if (isMusicServiceReady()) moduleHost.onMusicServiceClicked(item, getModuleName());
        }
        else {
            moduleHost.onFocusModule(getModuleName());
        }
    }

    protected boolean isMusicServiceReady() {
        return false;
    }

    protected final void showPlaceholder(View quickView, String description, String title, String artUrl, int width,
                                         int height) {
        // Only description and artUrl are filled; the other metadata fields are empty strings.
        SongMetadata song = new SongMetadata("", description, "", "", artUrl);
        nowPlayingController.loadTrackArtWithDefault(song, artUrl, width, height);
        nowPlayingController.setFooterText(title);
        foregroundCustomView.removeAllViews();
        // quickView must have no parent, or addView throws; it is added but kept GONE.
        foregroundCustomView.addView(quickView);
        foregroundCustomView.setVisibility(View.GONE);
        // Volume controls are disabled only when busy; when not busy they are left as they were.
        if (isBusy) {
            disableVolumeControls();
        }
    }

    /**
     * SELECT_SOURCE is always included, and NEXT_TRACK_PROGRESS is added only in
     * CONNECTED_SELECT_MUSIC_WITH_STARTING. For example, CONNECTING_STATE yields [SELECT_SOURCE].
     */
    private ArrayList<ControlType> getVisibleControls(SpeakerPanelState state) {
        ArrayList<ControlType> controlList = new ArrayList<>();
        controlList.add(ControlType.SELECT_SOURCE);
        if (state == SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_STARTING) {
            controlList.add(ControlType.NEXT_TRACK_PROGRESS);
        }
        return controlList;
    }
}
