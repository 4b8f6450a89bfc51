package com.solrovia.playfi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.philips.playfi.R;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.linein.ui.LineInActivity;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.OperationState;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.StateCallback;
import com.solrovia.playfi.sdk.controller.ZoneEntry;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.sling.ui.SlingViewHelper;
import com.solrovia.playfi.sling.ui.ZoneLongClickListener;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.speaker.AddRemoveSwitchSpeakersPanel;
import com.solrovia.playfi.speaker.DrawableHelper;
import com.solrovia.playfi.speaker.ModuleRegistry;
import com.solrovia.playfi.speaker.TintUtils;
import com.solrovia.playfi.speaker.NowPlayingFooter;
import com.solrovia.playfi.speaker.PanelListeners;
import com.solrovia.playfi.speaker.ScreenType;
import com.solrovia.playfi.speaker.SpeakerPanelState;
import com.solrovia.playfi.speaker.ZoneModule;
import com.solrovia.playfi.speaker.ZonePanelController;
import com.solrovia.playfi.speaker.util.PlaybackControls;
import com.solrovia.playfi.speaker.util.SpeakerHelper;
import com.solrovia.playfi.speaker.util.TakeoverListener;
import com.solrovia.playfi.widget.ImageManager;
import com.solrovia.playfi.widget.TooltipController;
import com.solrovia.playfi.widget.VolumeListener;

import eightbitlab.com.blurview.BlurView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity base class that manages the modular now playing footer, the speaker panels, the blur overlay and the
 * speaker search dialogs.
 */
@SuppressLint("Registered")
public class PlayFiAppCompatActivityWithMasterVolume extends PlayFiAppCompatActivityWithOptions implements TakeoverListener, VolumeListener, NowPlayingFooter.FooterDataSource,
    NowPlayingFooter.FooterActionListener, ZonePanelController.PanelListener, AddRemoveSwitchSpeakersPanel.PanelStateListener, EventListener, PlaybackMetadataListener, PlayFiSessionListener, StateCallback {


    /**
     * The main {@link NowPlayingFooter}, used to render metadata, controls, and maintain state around the current
     * audio being played by the application.
     */
    NowPlayingFooter modularFooter;

    /**
     * Bottom sheet panel used for displaying the speaker volumes of the zone or session.
     */
    private ZonePanelController speakerVolumePanel;

    /**
     * Bottom sheet panel used for allowing the user to add/remove/switch speakers.
     */
    private AddRemoveSwitchSpeakersPanel addRemovePanel;

    /**
     * A blurred customized {@link ViewGroup} used for picking up the background of the current activity and presenting
     * it with a blur effect.
     */
    private BlurView blurView;

    /**
     * The application singleton, used for the current zone and the services.
     */
    AppSession zoneManager;

    /**
     * The module registry, managing all the persistence and collection of module views
     */
    ModuleRegistry moduleRegistry;

    /**
     * Whether the now playing tint has been applied to the footer.
     */
    private boolean nowPlayingActive;

    /**
     * Whether the play/pause button uses the themed tint color.
     */
    private boolean accentEnabled;

    /**
     * If the WiFi dialog is showing, this represents the current instance of that dialog.
     */
    protected AlertDialog wifiDialog;

    /**
     * If the "no speakers" dialog is showing, this represents the current instance of the dialog.
     */
    private AlertDialog noSpeakersDialog;

    /**
     * Represents a flag that determines whether or not the "no speakers" dialog is showing.
     */
    private boolean noSpeakersDialogShowing;

    /**
     * If the "searching for speakers" dialog is showing, this represents the current instance of the dialog.
     */
    private ProgressDialog searchingDialog;

    /**
     * A counter used to keep track of how many polls the "searching for speakers" dialog has been on the screen.
     */
    private int searchingDialogCounter;

    /**
     * The set of speakers currently in a session, available so that we can show the LineInActivity if we need to.
     */
    private List<DeviceGroup> sessionDevices = null;

    /**
     * The currentSession primary device
     */
    private DeviceGroup primaryDevice;

    /**
     * The polling handler that checks the state of the speaker dialogs.
     */
    private SpeakerPollingHandler pollingHandler;

    /**
     * The polling thread that sends polling messages to the {@link SpeakerPollingHandler}.
     */
    private PollingThread speakerPollingThread;

    /**
     * A flag for whether or not the footer is showing.
     */
    private boolean showModularNowPlayingFooter;

    /**
     * Null unless getViewModelClass returns a class.
     */
    public ViewModel viewModel;

    /**
     * The current remote session that's active. Can be {@code null} if there is no active remote session.
     */
    public PlayFiSession remoteSession;

    /**
     * TAG for logging
     */
    private final String logTag = "com.solrovia.playfi";

    private final String logPrefix2 = "PlayFiAppCompatActivityWithMasterVolume - ";

    /**
     * A flag for whether or not the remote volume is active for the session's primary device.
     */
    public boolean remoteVolumeActive;

    /**
     * Id of remoteSession, used to pick it out of the lists given to onSessionsUpdated. Cleared
     * when the session stops.
     */
    private String remoteSessionId;

    /**
     * The sling data saved and restored with the instance state.
     */
    private SlingData slingData;

    /**
     * A flag indicating if the footer color is being overridden
     */
    private boolean footerColorOverride;

    /**
     * The int representing the color that is overriding the footer color
     */
    private int footerColor;

    /**
     * Overlay representing that a transfer is in progress.
     */
    private AlertDialog slingTransferDialog;

    /**
     * Flag used to indicate when the footer has been tinted.
     */
    private boolean footerTinted;

    /**
     * Dialog that explains that primary zone is not supported.
     */
    private AlertDialog primaryUnsupportedDialog;

    /**
     * Dialog that explains that feature is not supported.
     */
    private AlertDialog notYetSupportedDialog;

    /**
     * Dialog that explains that local storage is not supported.
     */
    private AlertDialog localMediaUnsupportedDialog;

    /**
     * Dialog shown when a transfer failed. Its showing state is saved and restored with the other
     * sling dialogs.
     */
    private AlertDialog transferFailedDialog;

    /**
     * Represents the zone id of which zone the sling transfer dialog is shown for
     */
    private ZoneId slingZone;
    private ZoneId listenerZone;

    /**
     * Controller of the tooltip shown over the footer.
     */
    private TooltipController viewHelper;

    /**
     * The main implementation of the {@link ZoneLongClickListener.LongClickCallback}, showing the transfer dialog
     * for the long clicked zone.
     */
    private final ZoneLongClickListener.LongClickCallback slingLongClickListener = (zoneId) -> {
        Logger.debug(logTag, String.format("SlingLongClickInterface - showTransferDialog - %s", zoneId));
        // Make sure we don't have a remote session active
        if (!hasRemoteSession()) {
            // A transfer is offered only while no remote session is active.
            showSlingTransferDialog(zoneId);
        } else {
            // Tell the user why we can't do a transfer, a session is active
            SlingDialogHelper.createTransferUnavailableDirectDialog(this).show();
        }
    };

    /**
     * The description of the state of the add/remove switch speakers panel.
     */
    private int addRemovePanelState = 0;

    /**
     * Devices that were linking when the state was saved. updateAddRemovePanel drops those already
     * in the session or zone, hands the rest to the panel and clears the list.
     */
    private List<DeviceGroup> linkingDevices = new ArrayList<>();

    /**
     * Devices that were unlinking when the state was saved, handled the same way as
     * linkingDevices.
     */
    private List<DeviceGroup> unlinkingDevices = new ArrayList<>();

    /**
     * An object describing the countdown timer started on resume
     */
    private CountDownTimer pollTimer;

    /**
     * The device pending a CLM switch on the Add/Remove panel, restored from the saved state.
     */
    private DeviceGroup pendingDevice;

    /**
     * Handles the polling messages for the dialogs, like {@code "Searching for speakers..."}, {@code "No PlayFi devices found"}, etc.
     */
    private static class SpeakerPollingHandler extends Handler {

        /**
         * Weak reference to the main activity used by the UI
         */
        private final WeakReference<PlayFiAppCompatActivityWithMasterVolume> activityRef;

        /**
         * Constructor for the inner class
         *
         * @param activity The activity passed in
         */
        private SpeakerPollingHandler(PlayFiAppCompatActivityWithMasterVolume activity) {
            // Set the weak ref
            activityRef = new WeakReference<>(activity);
        }

        /**
         * In response to each message, the {@link PlayFiAppCompatActivityWithMasterVolume#pollSpeakerDialogs} method
         * should be invoked on the activity, to check the status of the dialogs.
         *
         * @param msg A new message to handle.
         */
        @Override
        public void handleMessage(Message msg) {
            // Grab the activity
            PlayFiAppCompatActivityWithMasterVolume activity = activityRef.get();
            // Ensure we have it
            if (activity != null) {
                // Check the current status of the dialogs
                activity.pollSpeakerDialogs();
            }
        }
    }

    /**
     * Called for each polling message. Shows the "no speakers" dialog once the searching dialog has been showing for
     * too long, and moves on to the primary selection once speakers have been found.
     */
    private void pollSpeakerDialogs() {
        // Increment the counter while the searching dialog is showing
        if (searchingDialog != null) {
            // The count only grows while the searching dialog is on screen, and a hidden dialog
            // resets it to 0, so only consecutive polls add up. The count has to pass 13, so the
            // no speakers dialog replaces the searching dialog on the 14th such poll.
            if (searchingDialog.isShowing()) {
                searchingDialogCounter += 1;
            } else {
                searchingDialogCounter = 0;
            }
        }

        // If the "searchingDialogCounter" has gone on too long, show the "no speakers were found" dialog
        if (searchingDialogCounter > 13) {
            // Show the one time "no speakers found" dialog
            searchingDialogCounter = 0;
            // Polling is cancelled and the searching dialog dismissed so the two dialogs never
            // show together. The counter was reset just above, so a later Search Again starts
            // counting from zero.
            if (searchingDialog != null) {
                speakerPollingThread.cancel();
                searchingDialog.dismiss();
            }
            showNoSpeakersDialog();
        }

        // If the "no speakers" dialog has been dismissed, we can clear out the running flag
        if ((noSpeakersDialog != null) && (!noSpeakersDialog.isShowing())) {
            // showNoSpeakersDialog does nothing while this flag is set, so it has to be cleared
            // once the dialog is gone, however it was closed.
            noSpeakersDialogShowing = false;
        }

        // If the "searching" dialog is running and speakers have been found, then clear out the "searching" dialog,
        // cancel the polling, and transition over to the primary selection
        if ((searchingDialog != null) && (searchingDialog.isShowing())) {
            List<DeviceGroup> devices = controllerSdk.getMainZoneDevices();
            // A null or empty device list keeps the search going until the next poll.
            if ((devices != null) && (devices.size() > 0)) {
                // Stop polling and dismiss
                speakerPollingThread.cancel();
                searchingDialog.dismiss();

                // Transition to the primary selection activity
                transitionToPrimarySelection();
            }
        }
    }

    private void showUnableToConnect() {
        Toast.makeText(this, R.string.Unable_to_connect, Toast.LENGTH_SHORT).show();
        if (getApplicationContext() != null) {
            TransitionUtils.startActivityWithTransition(this, MainActivity.class, TransitionUtils.TransitionType.SLIDE_LEFT);
        }
    }

    @Override
    public void onPairingTimeout() {
        Logger.debug(logTag, logPrefix2 + "showTooltip()");
    }

    /**
     * Invoked when the hide button of a panel has been pressed.
     */
    @Override
    public void onHidden() {
        // Unblur the background
        hideBlurView();
    }

    /**
     * Turn off the updateFooter area that now plays music.
     */
    protected void hideNowPlayingFooter() {
        showModularNowPlayingFooter = false;
        updateFooter();
    }

    public void showLinkingState() {
        updateFooter();
    }

    /**
     * Turn on the updateFooter area that now plays music.
     */
    public void showNowPlayingFooter() {
        showModularNowPlayingFooter = true;
        updateFooter();
        updateFooterButtons();
    }


    /**
     * Method that is able to hide the current blur view, presented with a blurry, modal effect
     * across the UI.
     */
    public void hideBlurView() {
        // Reset blurView
        blurView = findViewById(R.id.blurView);

        // Check the visibility first
        if ((blurView != null) && (blurView.getVisibility() == View.VISIBLE)) {
            // Slowly fade out the blur effect
            blurView.animate().alpha(0.0f).setDuration(350).withEndAction(() -> blurView.setVisibility(View.GONE));
        }
    }

    /**
     * Subclasses read their launch extras here; it runs at the end of every onResume.
     */
    protected void handleLaunchIntent() {
    }

    /**
     * The base class returns false. Subclasses that can restart a play queue override it together
     * with restartServiceExistingPlayQueue.
     */
    protected boolean isStreamingCapable() {
        return false;
    }

    /**
     * True only when the current zone is neither playing nor paused and the activity is streaming
     * capable.
     */
    private boolean canRestartQueue() {
        return (!playerFacade.isPlaying(zoneManager.getCurrentZone())) && (!playerFacade.isPaused(zoneManager.getCurrentZone())) &&
            isStreamingCapable();
    }

    /**
     * Attaches the sling long click listener to the footer if the current media source supports a transfer.
     */
    private void checkSlingTransfer() {
        // Determine if this speaker supports Sling Transfer
        TransferPlaybackFactory adapter = SlingViewHelper.createMediaAdapter(playerFacade.getSourceKind(zoneManager.getCurrentZone()));

        // Make sure the adapter is supported
        if ((adapter != null) && (adapter.isSupported(playerFacade.getSourceKind(zoneManager.getCurrentZone())))) {
            // The callback is attached only when an adapter exists for the media source and
            // supports its type. This method never detaches it.
            modularFooter.loadAlbumArt(slingLongClickListener, zoneManager.getCurrentZone());
        }
    }

    /**
     * Updates the footer based on the current {@link PlayFiAppCompatActivityWithMasterVolume#remoteSession}, or on the
     * local playback of the current zone.
     */
    private void updateFooterForSession() {

        SongMetadata songMetadata;
        MediaSourceType mediaSourceType;

        // Local playback in the current zone takes precedence. Remote session metadata is only
        // shown while the zone is neither playing nor paused.
        if (!playerFacade.isPlaying(zoneManager.getCurrentZone()) && !playerFacade.isPaused(zoneManager.getCurrentZone())) {
            if (remoteSession == null) {
                // With neither local playback nor a session, the footer is hidden whatever
                // showModularNowPlayingFooter says.
                modularFooter.setNowPlayingFooterVisible(false);
            } else {
                if (modularFooter == null) {
                    updateFooter();
                }
                String songTitle;
                String artistName;
                String albumName;
                String albumArt;
                Bitmap backgroundImage;
                // The default case throws, so every SessionType needs its own case here, even one
                // that shows nothing.
                switch (remoteSession.getSessionType()) {
                    case PLAYFI_SPOTIFY_SESSION:
                        backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.spotify_list_icon);
                        albumName = remoteSession.getAlbumName();
                        artistName = remoteSession.getArtistName();
                        songTitle = remoteSession.getTitle();
                        albumArt = remoteSession.getAlbumArtUrl();
                        songMetadata = new SongMetadata("", songTitle, artistName, albumName, albumArt);
                        if (modularFooter != null) {
                            modularFooter.updateFromTrack(
                                remoteSession.getSessionType(),
                                songMetadata,
                                backgroundImage,
                                remoteSession.getPlaybackState().equals(PlayFiSession.PlaybackState.PLAYING),
                                null,
                                canShowPlaybackControls()
                            );
                        }
                        break;
                    case PLAYFI_ALEXA_AVS_SESSION:
                    case PLAYFI_ALEXA_3PDA_SESSION:
                        backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.modular_background_amazon_alexa);
                        if (modularFooter != null) {
                            modularFooter.updateMetadataWithSelection(
                                remoteSession.getSessionType(),
                                getString(R.string.Amazon_Alexa),
                                backgroundImage,
                                remoteSession.getPlaybackState().equals(PlayFiSession.PlaybackState.PLAYING)
                            );
                        }
                        break;
                    case PLAYFI_WINDOWS_VIDEO_SESSION:
                    case PLAYFI_REDISTRIBUTION_SESSION:
                    case PLAYFI_TV_MULTIROOM_SESSION:
                        ModuleRegistry.getInstance().getServiceInfo(ModuleRegistry.describeZone(zoneManager.getCurrentZone()));
                        backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.stream_from_ab_icon);
                        if (modularFooter != null) {
                            modularFooter.updateMetadata(
                                remoteSession.getSessionType(),
                                getString(R.string.LineIn_From),
                                remoteSession.getMaster().getGroupLabel(),
                                backgroundImage
                            );
                        }
                        break;
                    case PLAYFI_DIRECT_STREAM_SESSION:
                        backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.modular_icon_pc_video_multiroom);
                        if (modularFooter != null) {
                            modularFooter.updateMetadataWithArt(
                                remoteSession.getSessionType(),
                                getString(R.string.PC),
                                backgroundImage
                            );
                        }
                        break;
                    case PLAYFI_REMOTE_VOLUME_SESSION:
                        albumName = remoteSession.getAlbumName();
                        artistName = remoteSession.getArtistName();
                        songTitle = remoteSession.getTitle();
                        String artUrl = remoteSession.getAlbumArtUrl();
                        songMetadata = new SongMetadata("", songTitle, artistName, albumName, artUrl);
                        mediaSourceType = MediaSourceType.fromLabel(remoteSession.getSessionName());

                        // For this type the footer is not updated directly. AlbumArtCallback is
                        // given the metadata and the source type along with the art request.
                        ImageManager.getInstance().loadBitmapAsync(artUrl, new AlbumArtCallback(this, songMetadata, mediaSourceType));
                        break;
                    case PLAYFI_QPLAY_DMR_SESSION:
                        backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.modular_background_qplay);
                        if (modularFooter != null) {
                            modularFooter.updateMetadataWithSelection(
                                remoteSession.getSessionType(),
                                remoteSession.getSessionName(),
                                backgroundImage,
                                remoteSession.getPlaybackState().equals(PlayFiSession.PlaybackState.PLAYING)
                            );
                        }
                        break;
                    case PLAYFI_DMR_SESSION:
                        backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.modular_background_media_server_dmr);
                        if (modularFooter != null) {
                            modularFooter.updateMetadataWithSelection(
                                remoteSession.getSessionType(),
                                remoteSession.getSessionName(),
                                backgroundImage,
                                remoteSession.getPlaybackState().equals(PlayFiSession.PlaybackState.PLAYING)
                            );
                        }
                        break;
                    case PLAYFI_AIRPLAY2_SESSION:
                        backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.modular_background_airplay);
                        albumName = remoteSession.getAlbumName();
                        artistName = remoteSession.getArtistName();
                        songTitle = remoteSession.getTitle();
                        albumArt = remoteSession.getAlbumArtUrl();
                        songMetadata = new SongMetadata("", songTitle, artistName, albumName, albumArt);
                        if (modularFooter != null) {
                            modularFooter.updateFromTrack(
                                remoteSession.getSessionType(),
                                songMetadata,
                                backgroundImage,
                                remoteSession.getPlaybackState().equals(PlayFiSession.PlaybackState.PLAYING),
                                null,
                                canShowPlaybackControls()
                            );
                        }
                        break;
                    case PLAYFI_GOOGLE_CAST_SESSION:
                        backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.modular_background_google_cast);
                        albumName = remoteSession.getAlbumName();
                        artistName = remoteSession.getArtistName();
                        songTitle = remoteSession.getTitle();
                        albumArt = remoteSession.getAlbumArtUrl();
                        songMetadata = new SongMetadata("", songTitle, artistName, albumName, albumArt);
                        if (modularFooter != null) {
                            modularFooter.updateFromTrack(
                                remoteSession.getSessionType(),
                                songMetadata,
                                backgroundImage,
                                remoteSession.getPlaybackState().equals(PlayFiSession.PlaybackState.PLAYING),
                                null,
                                canShowPlaybackControls()
                            );
                        }
                        break;
                    // External source sessions leave the footer content unchanged; only its
                    // visibility is set below.
                    case PLAYFI_EXTERNAL_SOURCE_SESSION:
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + remoteSession.getSessionType());
                }
                modularFooter.setNowPlayingFooterVisible(showModularNowPlayingFooter);
            }
        } else {
            songMetadata = playerFacade.getPlayableSong(zoneManager.getCurrentZone());
            Bitmap art = playerFacade.getBitmapIfReady(false, zoneManager.getCurrentZone());
            // Without album art the generic default image is used, so the footer always gets a
            // bitmap.
            if (art == null) {
                art = BitmapFactory.decodeResource(getResources(), R.drawable.default_art_generic);
            }
            mediaSourceType = playerFacade.getSourceKind(zoneManager.getCurrentZone());

            modularFooter.setNowPlayingFooterVisible(showModularNowPlayingFooter);

            boolean isKaraokeSettingEnabled = !playerFacade.isBuffering(zoneManager.getCurrentZone());
            // Only the class of the dispatched result matters here. A DefaultPlayer gives true,
            // and anything else, null included, gives false.
            boolean isDefaultPlayer = (PlayerBase) playerFacade.dispatchCommand(391802,
                new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zoneManager.getCurrentZone(), Boolean.valueOf(true)}) instanceof DefaultPlayer;
            modularFooter.updateNowPlaying(songMetadata, art, playerFacade.isPlaying(zoneManager.getCurrentZone()), mediaSourceType,
                isKaraokeSettingEnabled, isDefaultPlayer);
        }
    }

    /**
     * Use this method to update the updateFooter.  Prior to being called, members of this class should be
     * updated that dictate what values the updateFooter should use.
     */
    public void updateFooter() {
        // Set the modular now playing updateFooter layer
        LinearLayout nowPlayingFooterContainer = findViewById(R.id.modularFooterContainer);
        // The container is made visible on every call. Showing or hiding the footer itself goes
        // through setNowPlayingFooterVisible and showModularNowPlayingFooter.
        nowPlayingFooterContainer.setVisibility(View.VISIBLE);

        // Ensure the modular footer isn't null
        if (modularFooter == null) {
            // Create a modular updateFooter with a frame layout
            modularFooter = new NowPlayingFooter(this, nowPlayingFooterContainer, this, this);

            // Register all the listeners for the updateFooter
            modularFooter.bindViews();

            // Check if we have an active session and show its metadata
            if (remoteSession != null) {
                // A session known when the footer is created gets its metadata right away. The
                // full refresh below runs it again.
                updateFooterForSession();
            }

            // Do this to initialize the footer tint
            updateFooterButtons();
        }

        // Check if the updateFooter volume panel is initialized
        updateSpeakerConfigPanel();

        // check if the updateFooter draggable BSV is initialized
        updateAddRemovePanel();

        // Check if sling transfer is supported
        checkSlingTransfer();

        // Check the departing speaker name
        updateFooterTitle();

        // Check if this is a session, display the album art/song info/footer accordingly
        updateFooterForSession();

        // Trigger the listener again
        this.onControllerUpdated();
    }

    /**
     * Handles updating the current updateFooter to reflect the current background color
     */
    public void updateFooterButtons() {
        if (modularFooter == null) {
            // updateFooter assigns modularFooter before it calls updateFooterButtons, so this call
            // goes at most one level deep instead of looping.
            updateFooter();
        }

        // Critical listening and active remote volume share one look. Without the now playing
        // tint, the footer switches to critical listening mode. With the tint, a fade is shown
        // instead, but not for remote volume.
        if (SpeakerHelper.isCriticalListening(AppSession.getInstance().getCurrentZone()) || remoteVolumeActive) {
            if (!nowPlayingActive) {
                modularFooter.setCriticalListeningMode(true);
                updateFooterTitle();
            } else if (!remoteVolumeActive) {
                // Add the fade to the updateFooter
                modularFooter.setNowPlayingFooterVisible(true);
            }
        } else {
            modularFooter.setNowPlayingFooterVisible(false);

            // Without a manual color override, critical listening mode is turned off unless a tint
            // has been applied. With an override, the stored footer color is applied as the
            // background.
            if (!footerColorOverride) {
                if (!footerTinted) {
                    modularFooter.setCriticalListeningMode(false);
                    updateFooterTitle();
                }
            }
            else {
                modularFooter.setNowPlayingFooterVisible(false);

                // footerColor holds a color resource id, as given to applyFooterColors. The value
                // 0 applies no background.
                if (footerColor > 0) {
                    final Drawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, footerColor));
                    setFooterBackground(colorDrawable);
                }
            }
        }
    }

    /**
     * Shows the "no speakers found" dialog for the current WiFi network, unless it is already showing.
     */
    protected void showNoSpeakersDialog() {
        // Only show alert if not already showing
        if (!noSpeakersDialogShowing) {
            // Create a wrapping alert dialog builder
            String labelAlert1 = getString(R.string.No_PlayFi_Devices_Verbose);
            String labelAlert2 = getString(R.string.No_PlayFi_Devices_Verbose2);

            WifiManager nsWifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo nsWifiInfo = nsWifiManager.getConnectionInfo();

            // Quotes are stripped from the SSID and it is HTML-escaped before it goes into the
            // markup, so a network name with < or & shows as text. The message is rebuilt on every
            // call, so it names the current network.
            Spanned message = Html.fromHtml(labelAlert1
                + " <font color=\"" + ContextCompat.getColor(this, R.color.generic_highlight_text_color) + "\">" +
                TextUtils.htmlEncode(String.valueOf(zoneManager.stripQuotes(nsWifiInfo.getSSID()))) + "</font>. " +
                labelAlert2);

            // Create the dialog once
            if (noSpeakersDialog == null) {
                // The dialog is built once. Later calls only replace its message.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.warning_icon_yellow);
                builder.setTitle(R.string.No_PlayFi_Devices);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.Search_Again, (dialog, which) -> {
                    // Invoke discovery once
                    zoneManager.reinitializeSDK(controllerSdk, playerFacade, UpdateManager.getInstance(), SetupFacade.getInstance(), PlayFiAppCompatActivityWithMasterVolume.this, false);

                    // Restart the discovery
                    startSpeakerPolling();

                    // Clearing the flag lets showNoSpeakersDialog run again if the new search also
                    // finds nothing.
                    noSpeakersDialogShowing = false;
                });
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> noSpeakersDialogShowing = false);
                noSpeakersDialog = builder.create();


            } else {
                // Update the text
                noSpeakersDialog.setMessage(message);
            }

            // Show the dialog
            noSpeakersDialog.show();

            // Set after showing, so later polls do not show the dialog again while it is up.
            noSpeakersDialogShowing = true;
        }
    }

    /**
     * Shows an {@link AlertDialog} requesting the user to join their phone to a WiFi network.
     */
    protected void showWifiDialog() {
        // Create the dialog once
        if (this.wifiDialog == null) {
            // The WiFi dialog is built once and reused on later calls.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.warning_icon_yellow);
            builder.setTitle(R.string.Connect_Wifi);
            builder.setMessage(R.string.WiFi_must_be_enabled_and_connected_to_use);
            builder.setCancelable(false);
            // The key listener returns true only for a search key event that is not a repeat.
            builder.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
            builder.setPositiveButton(R.string.WiFi_Settings, (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // When controllerSdk.useWirelessSettings() is true, the general wireless settings
                // open instead of the WiFi settings.
                if (controllerSdk.useWirelessSettings()) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                }
                startActivityForResult(intent, 0);
            });
            builder.setNegativeButton(android.R.string.cancel, null);


            this.wifiDialog = builder.create();
        }

        // Show the dialog
        this.wifiDialog.show();
    }

    public boolean closeOpenPanels() {
        // Returns false when a panel was expanded. In that case both panels are collapsed, even if
        // only one was open.
        boolean closeApp = true;

        // 3 is the expanded state of the panels
        if (this.addRemovePanel.getPanelState() == 3 || this.speakerVolumePanel.getSheetState() == 3) {
            this.addRemovePanel.hidePanel();
            this.speakerVolumePanel.hidePanel();
            closeApp = false;
        }
        return closeApp;
    }

    /**
     * Method that tracks the hardware volume keys, so that the volume of the current session is adjusted when a key
     * is released.
     *
     * @param event The {@code KeyEvent} object that describes whether the key was pressed or released.
     * @return {@code true} for the Volume Up and Volume Down keys, otherwise the result of the super class.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys are consumed on both press and release, so they never reach
        // super.dispatchKeyEvent. The session volume changes once per press, on release.
        // remoteSession is passed as it is and can be null.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    controllerSdk.increaseVolume(zoneManager.getCurrentZone(), remoteSession);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    controllerSdk.decreaseVolume(zoneManager.getCurrentZone(), remoteSession);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the blur is visible, an event that either panel handles is not passed on to super,
        // so the views under the blur do not get it. With the blur gone every touch goes through
        // normally.
        if ((blurView != null) && (blurView.getVisibility()) == View.VISIBLE) {
            // Exclude only the slideable views so that we can interact with the open drawers
            if ((speakerVolumePanel.handleTouchOutside(event)) || (addRemovePanel.onTouchOutside(event))) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Refreshes the footer title, metadata and buttons.
     */
    @Override
    public void onControllerUpdated() {
        // Set the title for the modular updateFooter
        if (modularFooter != null) {
            // Set updateFooter departing text
            updateFooterTitle();

            // Update the metadata of the session
            updateFooterForSession();

            // Sync updateFooter with current background
            updateFooterButtons();
        }
    }

    /**
     * Invoked when the speaker module was touched. Used to show the {@link ZonePanelController}.
     */
    @Override
    public void onLeftButtonClick() {
        // Do we already have a panel that is in the process of connecting?
        ModuleRegistry registry = ModuleRegistry.getInstance();
        // Taps while the zone is connecting are ignored, and the background is not blurred.
        if (registry.getModuleState(ModuleRegistry.describeZone(controllerSdk.getCurrentZone())) == SpeakerPanelState.CONNECTING_STATE) {
            // Swallow and don't expand
            return;
        }

        // Blur the background
        blurBackground();

        // Determine if we have speakers or not
        boolean willHaveSpeakers = registry.countZoneModules() != 0;
        String connecting = getString(R.string.Connecting);
        String displayName = SpeakerHelper.resolveDisplayName(zoneManager.getCurrentZone(), connecting);

        if (remoteSession == null) {
            // The zone filter is used only when modules exist and the name has resolved. While the
            // name is still the Connecting placeholder, all speakers are shown.
            if ((willHaveSpeakers) && (!displayName.equals(connecting))) {
                // Show only the current zone
                speakerVolumePanel.showZone(zoneManager.getCurrentZone(), ZonePanelController.FilterMode.ZONE);
            } else {
                // Otherwise show all speakers
                speakerVolumePanel.showZoneAndFilter(zoneManager.getCurrentZone(), ZonePanelController.FilterMode.ALL, false);
            }
        } else {
            // If we have a remote session, then we should focus on all the speakers involved in the current session
            speakerVolumePanel.showSession(sessionDevices, remoteSession, ZonePanelController.FilterMode.SESSION_ZONE, true);
        }
    }


    @Override
    public ScreenType getScreenType() {
        return ScreenType.SOURCE_BROWSER_SCREEN;
    }

    @Override
    public void onAlbumArtClicked() {
        // Go back to the main activity
        Context appContext = getApplicationContext();
        if (appContext != null) {
            TransitionUtils.startActivityWithTransition(this, MainActivity.class, TransitionUtils.TransitionType.SLIDE_LEFT);
        }
    }

    @Override
    public void onBackPressed() {
        // 3 is the expanded state of the panels
        if (this.addRemovePanel.getPanelState() == 3 || this.speakerVolumePanel.getSheetState() == 3) {
            // As in closeOpenPanels, back collapses both panels first and only leaves the activity
            // when neither is expanded.
            this.addRemovePanel.hidePanel();
            this.speakerVolumePanel.hidePanel();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(logTag, logPrefix2 + "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        onControllerUpdated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Grab an instance of the main singleton
        zoneManager = AppSession.getInstance();
        moduleRegistry = ModuleRegistry.getInstance();

        // Load the blurred view
        blurView = findViewById(R.id.blurView);

        // Check if we should initialize the view model
        Class<? extends ViewModel> viewModelClass = getViewModelClass();

        // Check the class
        if (viewModelClass != null) {
            // Create the view model
            viewModel = ViewModelProviders.of(this).get(viewModelClass);
        }

        // Keep track of what screen is being viewed
        Logger.warn("MultiZone", logPrefix2 + getLocalClassName() + " onCreate - About to setCurrentlyViewedZone to " + zoneManager.getCurrentZone());
        setCurrentlyViewedZone(zoneManager.getCurrentZone());

        // Load the modular updateFooter
        showModularNowPlayingFooter = true;

        footerTinted = false;
        accentEnabled = true;

        // Define the progress dialog
        searchingDialog = new ProgressDialog(this);
        searchingDialog.setMessage(getString(R.string.Searching_ellipsis));
        searchingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Create the handlers
        pollingHandler = new SpeakerPollingHandler(this);
        // The thread is created here but not started. startSpeakerPolling cancels any running
        // thread and creates a fresh one for each search.
        speakerPollingThread = new PollingThread(pollingHandler, 2000L, "SpeakerPollingThread");

        // Create the helper
        viewHelper = new TooltipController();
        moduleRegistry = ModuleRegistry.getInstance();
    }

    @Override
    public void onDestroy() {
        // Every dialog is dismissed and its field cleared. Panels and the footer are destroyed
        // before their fields are set to null.
        super.onDestroy();

        // Destroy the wifi dialog if it's instantiated
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }

        // Destroy the no speakers dialog if it's instantiated
        if (noSpeakersDialog != null) {
            noSpeakersDialog.dismiss();
            noSpeakersDialog = null;
        }

        // Destroy the searching dialog if it is instantiated
        if (searchingDialog != null) {
            searchingDialog.dismiss();
            searchingDialog = null;
        }

        // Stop the polling thread
        if (speakerPollingThread != null) {
            speakerPollingThread.cancel();
            speakerPollingThread = null;
        }

        // Sling transfer dialog
        if (slingTransferDialog != null) {
            slingTransferDialog.dismiss();
            slingTransferDialog = null;
        }

        if (primaryUnsupportedDialog != null) {
            primaryUnsupportedDialog.dismiss();
            primaryUnsupportedDialog = null;
        }

        if (notYetSupportedDialog != null) {
            notYetSupportedDialog.dismiss();
            notYetSupportedDialog = null;
        }

        if (localMediaUnsupportedDialog != null) {
            localMediaUnsupportedDialog.dismiss();
            localMediaUnsupportedDialog = null;
        }

        if (transferFailedDialog != null) {
            transferFailedDialog.dismiss();
            transferFailedDialog = null;
        }

        // Clean up panel
        if (speakerVolumePanel != null) {
            speakerVolumePanel.release();
            speakerVolumePanel = null;
        }
        //Clean up add/remove panel
        if (addRemovePanel != null) {
            addRemovePanel.release();
            addRemovePanel = null;
        }

        //Clean up modular footer
        if (modularFooter != null) {
            modularFooter.release();
            modularFooter = null;
        }

        //Clean up blur
        hideBlurView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, which onResume and onSessionsStopped read
        // later.
        setIntent(intent);

        if (intent != null) {

            @SuppressWarnings("unchecked")
            ArrayList<DeviceGroup> sessionSpeakers = (ArrayList<DeviceGroup>)
                intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
            DeviceGroup primaryDevice = (DeviceGroup) getIntent()
                .getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
            // Unlike onResume, a missing session extra here clears remoteSession.
            remoteSession = (PlayFiSession) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession");
            if (remoteSession != null) {
                remoteSessionId = remoteSession.getSessionId();
                remoteVolumeActive = remoteSession.getSessionType() == SessionType.PLAYFI_REMOTE_VOLUME_SESSION;
            } else {
                remoteVolumeActive = false;
            }
            if (sessionSpeakers != null && primaryDevice != null) {
                sessionDevices = sessionSpeakers;
                this.primaryDevice = primaryDevice;
                showSessionDevicesPanel(sessionDevices);
            }
            updateFooterButtons();
            // hide blur, and reset the speaker panel
            hideBlurView();
            speakerVolumePanel.hidePanel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the registrations made in onResume, in the same set of listeners.
        playerFacade.removeStatusListener(this, listenerZone);

        // Remove the listeners of this activity
        PlayFiController.getInstance().removeSessionListener(this);

        controllerSdk.removeStateCallback(this);
        controllerSdk.removeEventListener(this);

        // Cancel any countdown timers
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    /**
     * The keys read here must match those written in onSaveInstanceState. A dialog flag that was
     * never written, because its dialog did not exist, reads as false.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Retrieve Extras
        boolean bEnableWlanWifiDialogShowing = savedInstanceState.getBoolean("isEnableBaseWifiDialogShowing");
        searchingDialogCounter = savedInstanceState.getInt("mSearchingForSpeakersDialogCounter");
        noSpeakersDialogShowing = savedInstanceState.getBoolean("mbNoSpeakersFoundDialogIsShowing");
        boolean mSearchingForSpeakersDialog = savedInstanceState.getBoolean("mSearchingForSpeakersDialog");
        showModularNowPlayingFooter = savedInstanceState.getBoolean("mbShowModularNowPlayingFooter");

        // Restore the session speakers and the session
        List<DeviceGroup> savedSessionDevices = (List<DeviceGroup>) savedInstanceState.getSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        if (savedSessionDevices != null) {
            sessionDevices = savedSessionDevices;
        }
        PlayFiSession savedSession = (PlayFiSession) savedInstanceState.getSerializable("com.solrovia.playfi.speaker.extra.remote_zone_playfisession");
        if (savedSession != null) {
            remoteSession = savedSession;
            remoteSessionId = savedSession.getSessionId();
            remoteVolumeActive = savedSession.getSessionType() == SessionType.PLAYFI_REMOTE_VOLUME_SESSION;
        }

        ZonePanelController.FilterMode filterMode = (ZonePanelController.FilterMode) savedInstanceState.getSerializable("zone_volume_panel_speaker_list_state");
        // When the panel does not exist yet, updateFooterButtons reaches updateFooter, which
        // builds the footer and both panels if the footer is missing. Only then can the filter
        // mode below be applied.
        if (speakerVolumePanel == null) {
            updateFooterButtons();
        }
        if (speakerVolumePanel != null && filterMode != null) {
            speakerVolumePanel.setFilterMode(filterMode);
        }

        boolean slingTransferDialogShowing = savedInstanceState.getBoolean("sling_transfer_dialog", false);
        slingData = (SlingData) savedInstanceState.getSerializable("sling_data");
        slingZone = (ZoneId) savedInstanceState.getSerializable("sling_zone_enum");
        boolean primaryUnsupportedDialogShowing = savedInstanceState.getBoolean("sling_primary_unsupported_dialog", false);
        boolean notYetSupportedDialogShowing = savedInstanceState.getBoolean("sling_not_yet_supported_dialog", false);
        boolean localMediaUnsupportedDialogShowing = savedInstanceState.getBoolean("sling_local_media_unsupported_dialog", false);
        boolean transferFailedDialogShowing = savedInstanceState.getBoolean("sling_transfer_failed_dialog", false);

        // Only one dialog is shown again after a restore, in this order of precedence: WiFi, no
        // speakers, searching, sling transfer, then the four sling notice dialogs.
        if (bEnableWlanWifiDialogShowing) {
            showWifiDialog();
        } else if (noSpeakersDialogShowing) {
            // Initiate dialog trigger
            noSpeakersDialogShowing = false;
            // The flag was restored as true, and showNoSpeakersDialog skips while it is true, so
            // it is cleared first.
            showNoSpeakersDialog();
        } else if (mSearchingForSpeakersDialog) {
            // Initiate dialog restart
            startSpeakerPolling();
        } else if (slingTransferDialogShowing && slingZone != null) {
            // The transfer dialog needs its zone, so it is only shown again when slingZone was
            // saved too.
            showSlingTransferDialog(slingZone);
        } else if (primaryUnsupportedDialogShowing) {
            showPrimaryUnsupportedDialog();
        } else if (notYetSupportedDialogShowing) {
            showNotYetSupportedDialog();
        } else if (localMediaUnsupportedDialogShowing) {
            showLocalMediaUnsupportedDialog();
        } else if (transferFailedDialogShowing) {
            showTransferFailedDialog();
        }

        // These values are picked up by updateAddRemovePanel during the next updateFooter, which
        // runs in onResume.
        addRemovePanelState = savedInstanceState.getInt("com.solrovia.playfi.add_remove_panel_state");
        pendingDevice = (DeviceGroup) savedInstanceState.getSerializable("com.solrovia.playfi.add_remove_panel_clm_switch_device");
        linkingDevices = (List<DeviceGroup>) savedInstanceState.getSerializable("com.solrovia.playfi.add_remove_panel_linking_progress_device");
        unlinkingDevices = (List<DeviceGroup>) savedInstanceState.getSerializable("com.solrovia.playfi.add_remove_panel_unlinking_progress_device");
        updateFooterButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keep track of what screen is being viewed
        Logger.warn("MultiZone", logPrefix2 + getLocalClassName() + " onResume - About to setCurrentlyViewedZone to " + zoneManager.getCurrentZone());
        setCurrentlyViewedZone(zoneManager.getCurrentZone());

        // Read the session extras of the intent
        DeviceGroup primaryDevice;

        // Intent extras are read only while the controller has no zone device for the current
        // zone. A session extra replaces remoteSession, but a missing one only clears
        // remoteVolumeActive and keeps whatever remoteSession already holds.
        if ((getIntent() != null) && (PlayFiController.getInstance().getZoneDevice(zoneManager.getCurrentZone()) == null)) {

            @SuppressWarnings("unchecked")
            ArrayList<DeviceGroup> sessionSpeakers = (ArrayList<DeviceGroup>)
                getIntent().getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
            primaryDevice = (DeviceGroup) getIntent().
                getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
            PlayFiSession session = (PlayFiSession) getIntent().getSerializableExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession");
            if (session != null) {
                remoteSession = session;
                remoteSessionId = remoteSession.getSessionId();
                remoteVolumeActive = remoteSession.getSessionType() == SessionType.PLAYFI_REMOTE_VOLUME_SESSION;
            } else {
                remoteVolumeActive = false;
            }
            if (sessionSpeakers != null && primaryDevice != null) {
                sessionDevices = sessionSpeakers;
                this.primaryDevice = primaryDevice;
                showSessionDevicesPanel(sessionDevices);
            }
        }

        // A new timer starts on every resume, and the previous one is cancelled in onPause, so
        // only one runs at a time. Subclasses change its first argument through
        // getSessionPollInterval.
        pollTimer = new StopZoneCountdownTimer(this, getSessionPollInterval(), 1000L).start();

        // Create the modular updateFooter (if it doesn't already exist)
        updateFooter();

        // These registrations are undone in onPause, so player, session, state and event callbacks
        // arrive only between resume and pause.
        listenerZone = zoneManager.getCurrentZone();
        playerFacade.addStatusListener(this, listenerZone);

        // Register the listeners of this activity
        PlayFiController.getInstance().addSessionListener(this);

        controllerSdk.addStateCallback(this);
        controllerSdk.addEventListener(this);
        updateFooterButtons();

        // Subclasses act on the extras of the intent they were started or brought back with.
        handleLaunchIntent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save whether the WLAN wifi dialog is showing
        if (wifiDialog != null) {
            // These dialog flags are written only when the dialog object exists.
            // onRestoreInstanceState reads a missing flag as false.
            outState.putBoolean("isEnableBaseWifiDialogShowing", wifiDialog.isShowing());
        }

        // Save whether the no speakers dialog is showing
        outState.putBoolean("mbNoSpeakersFoundDialogIsShowing", noSpeakersDialogShowing);

        // Save the current state of the search for speakers dialog
        outState.putInt("mSearchingForSpeakersDialogCounter", searchingDialogCounter);

        // Save whether the searching for speakers dialog is showing
        if (searchingDialog != null) {
            outState.putBoolean("mSearchingForSpeakersDialog", searchingDialog.isShowing());
        }

        // Save whether or not the modular updateFooter is showing
        outState.putBoolean("mbShowModularNowPlayingFooter", showModularNowPlayingFooter);

        // Save the session speakers and the session
        outState.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list", (Serializable) sessionDevices);
        outState.putSerializable("com.solrovia.playfi.speaker.extra.remote_zone_playfisession", remoteSession);

        if (addRemovePanel != null) {
            outState.putInt("com.solrovia.playfi.add_remove_panel_state", addRemovePanel.getPanelState());
            outState.putSerializable("com.solrovia.playfi.add_remove_panel_clm_switch_device", addRemovePanel.getCandidateDevice());
            outState.putSerializable("com.solrovia.playfi.add_remove_panel_linking_progress_device", (Serializable) addRemovePanel.getLinkedDevices());
            outState.putSerializable("com.solrovia.playfi.add_remove_panel_unlinking_progress_device", (Serializable) addRemovePanel.getPendingRemoteUnlinks());
        }

        outState.putSerializable("sling_data", slingData);

        if (slingTransferDialog != null) {
            outState.putBoolean("sling_transfer_dialog", slingTransferDialog.isShowing());
            // slingZone is saved together with the transfer dialog flag because the dialog cannot
            // be rebuilt without its zone.
            outState.putSerializable("sling_zone_enum", slingZone);
        }

        if (primaryUnsupportedDialog != null) {
            outState.putBoolean("sling_primary_unsupported_dialog", primaryUnsupportedDialog.isShowing());
        }

        if (notYetSupportedDialog != null) {
            outState.putBoolean("sling_not_yet_supported_dialog", notYetSupportedDialog.isShowing());
        }

        if (localMediaUnsupportedDialog != null) {
            outState.putBoolean("sling_local_media_unsupported_dialog", localMediaUnsupportedDialog.isShowing());
        }

        if (transferFailedDialog != null) {
            outState.putBoolean("sling_transfer_failed_dialog", transferFailedDialog.isShowing());
        }

        if (speakerVolumePanel != null) {
            outState.putSerializable("zone_volume_panel_speaker_list_state", speakerVolumePanel.getFilterMode());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * startColor and tintColor are color resource ids, resolved here with ContextCompat.getColor.
     * The fields are set before updateFooterButtons, which reads footerColorOverride and
     * footerColor.
     */
    public void applyFooterColors(int startColor, int tintColor, boolean manual) {

        footerColorOverride = manual;
        footerColor = startColor;

        final Drawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, startColor));
        setFooterBackground(colorDrawable);
        setFooterTint(ContextCompat.getColor(this, tintColor), manual);

        updateFooterButtons();
    }

    public void setAccentEnabled(boolean accentEnabled) {
        this.accentEnabled = accentEnabled;
        updateFooterButtons();
    }

    /**
     * Unlike applyFooterColors, tint is an already resolved color int and goes straight to the
     * text colors. nowPlayingActive is set before updateFooterButtons, which reads it.
     */
    public void applyNowPlayingTint(int tint, boolean start) {
        setFooterTint(tint, start);
        nowPlayingActive = start;
        final Drawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.generic_material_now_playing_colorPrimary));
        setFooterBackground(colorDrawable);
        updateFooterButtons();
    }

    /**
     * Adds a module for the zone to the registry if there is none yet.
     *
     * @param zoneId The zone to register
     * @return The zone if it had no module yet, otherwise {@code null}
     */
    public ZoneId registerZoneModule(ZoneId zoneId) {
        // Returns zoneId only when a module was added, and null when one already existed for the
        // zone's description.
        if (!moduleRegistry.hasModuleData(ModuleRegistry.describeZone(zoneId))) {
            String description = ModuleRegistry.describeZone(zoneId);
            if (!moduleRegistry.hasModuleData(description)) {
                moduleRegistry.addModuleData(description);
            }
            return zoneId;
        }
        return null;
    }

    @Override
    public void onVolumeChanged(boolean passed) {
    }

    @Override
    public int getBackgroundLevel() {
        return 2;
    }

    @Override
    public void onExpanded() {
        PanelListeners.onPanelExpanded(this);
    }

    @Override
    public void onError(String speakerName) {
    }

    @Override
    public void onPairingSuccess() {
    }

    @Override
    public void onCenterTextClick() {
    }

    @Override
    public Drawable getRightButtonIcon() {
        return ContextCompat.getDrawable(this, R.drawable.footer_zones);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        Drawable playPauseButton = ContextCompat.getDrawable(this, R.drawable.modular_master_bottom_bar_left_button);
        if (playPauseButton != null) {
            // Outside critical listening and remote volume, the button takes the theme tint, or
            // the module background color when accent is off. Otherwise it takes the critical
            // listening tint.
            if (!SpeakerHelper.isCriticalListening(AppSession.getInstance().getCurrentZone()) && !remoteVolumeActive) {
                int tintColor = AppSession.getThemeResourceId(this, R.attr.footer_master_volume_play_pause_tint_color);
                DrawableCompat.setTint(playPauseButton, ContextCompat.getColor(this, (accentEnabled) ? tintColor : R.color.module_background_color));
            } else {
                DrawableCompat.setTint(playPauseButton, ContextCompat.getColor(this, R.color.critical_listening_tint));
            }
        }
        return playPauseButton;
    }

    @Override
    public Drawable getCenterImage() {
        return DrawableHelper.getDrawable(this);
    }

    /**
     * Invoked when the zone module was touched. Opens the Line-In screen when the zone streams from a Line-In
     * without content, otherwise the add/switch speakers panel.
     */
    @Override
    public void onRightButtonClick() {
        // Do we already have a panel that is in the process of connecting?
        ModuleRegistry registry = ModuleRegistry.getInstance();
        if (registry.getModuleState(ModuleRegistry.describeZone(controllerSdk.getCurrentZone())) == SpeakerPanelState.CONNECTING_STATE) {
            // Swallow and don't expand
            return;
        }
        // We must be in Line-In with no content, open the Line In activity
        ZoneId mainZoneId = controllerSdk.getCurrentZone();
        if ((mainZoneId != null) && (registry.getServiceInfo(ModuleRegistry.describeZone(mainZoneId)) != null)) {
            if ((registry.getServiceInfo(ModuleRegistry.describeZone(mainZoneId)).getService() == AppSession.MusicService.STREAM_FROM) &&
                (registry.getModuleState(ModuleRegistry.describeZone(mainZoneId)) == SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_CONTENT)) {
                hideBlurView();
                DeviceGroup primary = controllerSdk.getMainZoneDevice();
                List<DeviceGroup> connectedTo = controllerSdk.getZoneDevicesSorted(mainZoneId, SortOrder.CONNECTED_TO_ZONE);
                if ((connectedTo != null) && (connectedTo.size() > 0) && (connectedTo.contains(primary))) {
                    // The primary is removed so the list passed on holds only the other connected
                    // devices.
                    connectedTo.remove(primary);
                }
                showLineInFromDevices(primary, (ArrayList<DeviceGroup>) connectedTo);
                return;
            }
        }

        // Line-In, TV multiroom and video sessions always open the Line-In screen
        boolean hasMultiRoomInAnyForm = false;

        if (remoteSession != null) {
            if ((remoteSession.getSessionType() != null)) {
                SessionType type = remoteSession.getSessionType();
                if (type.equals(SessionType.PLAYFI_REDISTRIBUTION_SESSION) || type.equals(SessionType.PLAYFI_TV_MULTIROOM_SESSION)
                    || type.equals(SessionType.PLAYFI_WINDOWS_VIDEO_SESSION)) {
                    hasMultiRoomInAnyForm = true;
                }
            }
        }
        String currentDescription = ModuleRegistry.describeZone(zoneManager.getCurrentZone());
        // The add/switch panel opens unless a Line-In, TV multiroom or video session is active, or
        // the zone is streaming from Line-In with no content. Those cases open the Line-In screen
        // instead.
        if ((!hasMultiRoomInAnyForm) &&
            ((registry.getServiceInfo(currentDescription) == null) ||
                (registry.getServiceInfo(currentDescription).getService() != AppSession.MusicService.STREAM_FROM) ||
                (registry.getModuleState(currentDescription) != SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_CONTENT))
        ) {
            // Open the add/switch speaker panel
            blurBackground();
            // The session panel needs both the session and its devices; otherwise the zone panel
            // is shown.
            if (remoteSession != null && sessionDevices != null) {
                addRemovePanel.enterRedistributionZone(remoteSession, sessionDevices, primaryDevice, remoteVolumeActive);
            } else {
                addRemovePanel.showForZone(zoneManager.getCurrentZone());
            }
        } else {
            openLineInActivity(remoteSession);
        }
    }

    /**
     * Null means onCreate creates no view model, so viewModel stays null.
     */
    protected Class<? extends ViewModel> getViewModelClass() {
        return null;
    }


    /**
     * The default interval for the countdown started in onResume. Subclasses override it.
     */
    protected int getSessionPollInterval() {
        return 5000;
    }

    protected boolean canShowPlaybackControls() {
        // Requires a non-null remoteSession. It is only called from the session branches of
        // updateFooterForSession.
        String serviceLabel = remoteSession.getSessionName();
        MediaSourceType serviceType = MediaSourceType.fromLabel(serviceLabel);
        // A label that maps to no MediaSourceType falls back to EXTERNAL_STREAMING_MEDIA, so
        // buildNowPlayingInfo always gets a type.
        if (serviceType == null) {
            serviceType = MediaSourceType.EXTERNAL_STREAMING_MEDIA;
        }
        SessionType sessionType = remoteSession.getSessionType();
        PlaybackControls controls = zoneManager.getNowPlayingInfo(serviceType, true, sessionType);
        return (canControlSession(remoteSession, controls));
    }


    public void blurBackground() {
        //Setting up Blur
        final View decorView = getWindow().getDecorView();
        //Activity's root View
        final ViewGroup rootView = decorView.findViewById(android.R.id.content);
        //Set drawable to draw in the beginning of each blurred frame.
        final Drawable windowBackground = decorView.getBackground();

        // Requires R.id.blurView in the current layout; the view is looked up again on every call.
        blurView = findViewById(R.id.blurView);
        blurView.setupWith(rootView)
            .setFrameClearDrawable(windowBackground)
            .setBlurAlgorithm(new eightbitlab.com.blurview.RenderScriptBlur(this))
            .setBlurRadius(10f)
            .setBlurAutoUpdate(false)
            .setHasFixedTransformationMatrix(false);

        // Fade in the blur effect
        blurView.setVisibility(View.VISIBLE);
        // Uses the same 350 ms as the fade out in hideBlurView, which sets the view to GONE only
        // once its fade has finished.
        blurView.animate().alpha(1.0f).setDuration(350);
    }

    public void refreshFooter() {
        updateFooter();
    }

    /**
     * slingZone is kept so onSaveInstanceState can save it and the dialog can be rebuilt after a
     * restore.
     */
    private void showSlingTransferDialog(final ZoneId zoneId) {
        // Store zone id for reference
        slingZone = zoneId;

        // Show explanation overlay
        slingTransferDialog = SlingDialogHelper.createTransferPlaybackDialog(this, zoneId, new TransferClickListener(this));
        slingTransferDialog.show();
    }

    /**
     * Turns on the critical listening mode of the footer if the zone is a critical listening zone.
     *
     * @param mainZone The main zone of the group / speaker
     */
    public void updateCriticalListeningState(ZoneId mainZone) {
        // Ensure modular footer isn't null
        if (modularFooter == null) {
            updateFooter();
        }

        if (ModuleRegistry.getInstance().getZoneType(ModuleRegistry.describeZone(mainZone)) == ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE) {
            modularFooter.setCriticalListeningMode(true);
        }
    }

    public void setFooterIconTint(int tintColor) {
        modularFooter.setTintColor(tintColor);
    }

    /**
     * colorResource is a color resource id. The drawable is tinted and handed to the footer before
     * updateFooterButtons runs.
     */
    public void setPlayPauseButtonColor(int colorResource) {
        Drawable playPauseButton = ContextCompat.getDrawable(this, R.drawable.modular_master_bottom_bar_left_button);
        if (playPauseButton != null) {
            DrawableCompat.setTint(playPauseButton, ContextCompat.getColor(this, colorResource));
            modularFooter.setLeftButtonImage(playPauseButton);
        }

        updateFooterButtons();
    }

    @Override
    public void onPlayPauseClicked() {
        Logger.verbose(logTag, logPrefix2 + "onPlayPauseButtonClicked!");

        ZoneId zone = zoneManager.getCurrentZone();
        if (remoteSession == null) {
            // Restarting the queue needs the zone to be neither playing nor paused, and
            // isStreamingCapable to return true. This class returns false there and its
            // restartServiceExistingPlayQueue does nothing, so only subclasses that override both
            // take this path.
            if (canRestartQueue()) {
                Logger.debug(logTag, logPrefix2 + "restartServiceExistingPlayQueue()");

                // Immediately disable play pause
                modularFooter.setPlayPauseVisible(false);

                // Immediately disable next/skip temporarily
                modularFooter.setForwardButtonVisible(false);

                // Play/pause and next are disabled and shown in progress before the restart is
                // requested.
                modularFooter.setNextTrackProgressVisible(true);
                modularFooter.setForwardContainerVisible(true);

                // Call the method
                restartServiceExistingPlayQueue();

                return;
            } else if (playerFacade.isPlaying(zone)) {
                Logger.debug(logTag, logPrefix2 + "sending pause since we are playing");
                playerFacade.pause(zone);
                return;
            } else if (playerFacade.isPaused(zone)) {
                Logger.debug(logTag, logPrefix2 + "sending resume since we are paused");
                playerFacade.resume(zone);
                return;
            }
        } else {
            if (isSessionPlayable()) {
                // NOT_PLAYING and PAUSED both send play. Commands go to the primaryDevice field,
                // which is set from the intent or from session updates, not to
                // remoteSession.getMaster().
                switch (remoteSession.getPlaybackState()) {
                    case NOT_PLAYING:
                    case PAUSED:
                        controllerSdk.sendPlay(primaryDevice);
                        sendRemoteSessionAnalytic("play");
                        break;
                    case PLAYING:
                        controllerSdk.sendPause(primaryDevice);
                        sendRemoteSessionAnalytic("pause");
                        break;
                    default:
                        Toast.makeText(this, "Play state not known", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onForwardClicked() {
        ZoneId zone = zoneManager.getCurrentZone();
        MediaSourceType mediaSourceType = playerFacade.getSourceKind(zone);
        PlayerBase player = (PlayerBase) playerFacade.dispatchCommand(391802,
            new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone, Boolean.valueOf(true)});
        // The DefaultPlayer check comes before the remote session check, so a remote session only
        // receives sendNext when the zone's player is not a DefaultPlayer.
        if (player instanceof DefaultPlayer) {
            // playerSdk.next runs on its own thread so the call stays off the UI thread. The next
            // button is disabled and marked in progress right away, without waiting for that
            // thread.
            new Thread(() -> playerFacade.skipToNext(zone)).start();
            modularFooter.setForwardButtonVisible(false);
            modularFooter.setNextTrackProgressVisible(true);
        } else if (remoteSession != null) {
            if (isSessionPlayable()) {
                try {
                    controllerSdk.sendNext(primaryDevice);
                } catch (DeviceGroup.GroupException e) {
                    Logger.error("ModularUI", "next not supported: " + e.getMessage());
                }
                sendRemoteSessionAnalytic("next");
            }
        } else if (mediaSourceType != null) {
            TintUtils.showSkipLimitToast(this, player);
        }
    }

    /**
     * Requires a non-null remoteSession. While the session's control is locked, play, pause and
     * next from the footer are ignored.
     */
    private boolean isSessionPlayable() {
        return remoteSession.isControllable();
    }

    @Override
    public void onPanelShown() {
        // Invoked when the tooltip 'X' is selected, dismiss and do nothing else
        viewHelper.dismiss(false);
    }

    @Override
    public void onPanelHidden() {
        hideBlurView();
    }

    /**
     * @param skip whether to hide the now playing footer before setting the background.
     */
    public void applyFooterBackground(final Drawable background, boolean skip) {
        // With skip the footer is hidden first and the background applied with false. Otherwise
        // the background is applied with true and the footer shown afterwards.
        if (skip) {
            hideNowPlayingFooter();
            modularFooter.setBackground(background, false);
        } else {
            modularFooter.setBackground(background, true);
            showNowPlayingFooter();
        }
        updateFooterButtons();
    }

    /**
     * contains relies on PlayFiSession equality with the stored session. A stopped list without
     * our session leaves all session state as it is.
     */
    @Override
    public void onSessionsRemoved(List<PlayFiSession> sessionList, String action) {
        // Check whether our session is one of them
        if ((sessionList != null) && (sessionList.contains(remoteSession))) {
            // The session is gone
            remoteSession = null;
            sessionDevices = null;
            remoteSessionId = null;
            remoteVolumeActive = false;
            primaryDevice = null;
            // Clear out the intent extras so we don't rebuild it
            Intent intent = getIntent();
            // onResume rebuilds the session from these intent extras, so they are removed here;
            // otherwise the stopped session would be restored on the next resume.
            intent.removeExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
            intent.removeExtra("com.solrovia.playfi.speaker.extra.remote_zone_playfisession");
            intent.removeExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        }
    }

    private void sendRemoteSessionAnalytic(String action) {
        // Called only after isSessionPlayable, so remoteSession is set. Remote volume sessions use
        // the display name of the service that matches their media source label. If there is no
        // match they keep "Unknown", as do unlisted types.
        int numDevices = remoteSession.getSortedDevices().size();
        String sessionType = "Unknown";

        switch (remoteSession.getSessionType()) {
            case PLAYFI_SPOTIFY_SESSION: {
                sessionType = "Spotify Connect";
                break;
            }
            case PLAYFI_ALEXA_AVS_SESSION: {
                sessionType = "Alexa Avs";
                break;
            }
            case PLAYFI_ALEXA_3PDA_SESSION: {
                sessionType = "Alexa 3pda";
                break;
            }
            case PLAYFI_DIRECT_STREAM_SESSION: {
                sessionType = "Direct Stream";
                break;
            }
            case PLAYFI_REMOTE_VOLUME_SESSION: {
                MediaSourceType mediaType = MediaSourceType.fromLabel(remoteSession.getSessionName());
                if (mediaType != null) {
                    AppSession.MusicService service = AppSession.getServiceForContent(mediaType);
                    if (service != null) {
                        sessionType = zoneManager.getServiceInfo(service).getName();
                    }
                }

                break;
            }
            case PLAYFI_EXTERNAL_SOURCE_SESSION: {
                sessionType = "External Source";
                break;
            }
            case PLAYFI_REDISTRIBUTION_SESSION: {
                sessionType = "Line In";
                break;
            }
            case PLAYFI_WINDOWS_VIDEO_SESSION: {
                sessionType = "Video";
                break;
            }
            case PLAYFI_QPLAY_DMR_SESSION: {
                sessionType = "QPLAY-DMR";
                break;
            }
            case PLAYFI_DMR_SESSION: {
                sessionType = "DMR";
                break;
            }
            case PLAYFI_AIRPLAY2_SESSION: {
                sessionType = "AirPlay2";
                break;
            }
            case PLAYFI_GOOGLE_CAST_SESSION: {
                sessionType = "GooegleCast";
                break;
            }
            case PLAYFI_TV_MULTIROOM_SESSION:
                sessionType = "TV Multiroom";
                break;
            default:
                break;
        }

        Logger.verbose(logTag, remoteSessionId + " sendRemoteSessionAnalytic for " + action + " and " + sessionType + " with " + numDevices + " devices.");
        controllerSdk.setTriple("remote-session", action, sessionType, numDevices);

    }

    /**
     * Set footer tint
     *
     * @param tint    text tint
     * @param enabled whether the footer is tinted
     */
    private void setFooterTint(final int tint, final boolean enabled) {
        if (modularFooter == null) {
            updateFooter();
        }

        // Recorded even in critical listening, where the text is forced to white and the given
        // tint is ignored.
        footerTinted = enabled;

        if (SpeakerHelper.isCriticalListening(AppSession.getInstance().getCurrentZone())) {
            modularFooter.setTextColors(Color.WHITE);
            modularFooter.setTextColorAll(Color.WHITE);
        } else {
            modularFooter.setTextColors(tint);
            modularFooter.setTextColorAll(tint);
        }
    }

    private void setFooterBackground(Drawable drawable) {
        if (modularFooter == null) {
            updateFooter();
        }
        modularFooter.setBackgroundOnly(drawable);
    }

    /**
     * Decides by the ordinal of the session type whether the session can be controlled from the footer.
     */
    private boolean canControlSession(PlayFiSession curSession, PlaybackControls controls) {
        SessionType type = curSession.getSessionType();
        int ordinal = type.ordinal();
        boolean canHandle = false;

        // The cases key on SessionType.ordinal(), so they follow the declaration order of that
        // enum. Reordering or inserting constants there changes which session types land in each
        // case. Ordinals 0, 3, 4 and 8 never allow control, and 9 to 12 always do. Ordinals 6 and
        // 7 depend on their tracks, and every other ordinal falls back to
        // controls.isControllable().
        switch (ordinal) {
            case 0:
            case 4:
                return canHandle;
            case 6:
            case 7:
                // && binds tighter than ||, so this returns controls.isControllable() when the
                // type is none of the three named types, or when the session has no tracks. Only
                // one of the named types that has tracks goes on to the track scan below.
                if (type != SessionType.PLAYFI_ALEXA_AVS_SESSION && type != SessionType.PLAYFI_ALEXA_3PDA_SESSION
                    && type != SessionType.PLAYFI_SPOTIFY_SESSION || !curSession.hasTracks()) {
                    return controls.isControllable();
                }
                for (ZoneEntry track : curSession.getTracks()) {
                    // A track named "next" in any letter case, such as "Next" or "NEXT", is enough
                    // to allow control. With no such track the result stays false.
                    if ("next".equalsIgnoreCase(track.getName())) {
                        return true;
                    }
                }
                return canHandle;
            case 3:
            case 8:
                return canHandle;
            case 9:
            case 10:
            case 11:
            case 12:
                return true;
            default:
                return controls.isControllable();
        }
    }

    final void showPrimaryUnsupportedDialog() {
        // Show the dialog
        primaryUnsupportedDialog = SlingDialogHelper.createTransferUnsupportedDialog(this, (DialogInterface dialog, int which) -> hideBlurView());
        primaryUnsupportedDialog.show();
    }

    final void showNotYetSupportedDialog() {
        // Show the dialog
        notYetSupportedDialog = SlingDialogHelper.createTransferNotYetSupportedDialog(this, (DialogInterface dialog, int which) -> hideBlurView());
        notYetSupportedDialog.show();
    }

    final void showLocalMediaUnsupportedDialog() {
        // Show the dialog
        localMediaUnsupportedDialog = SlingDialogHelper.createLocalStorageDialog(this, (DialogInterface dialog, int which) -> hideBlurView());
        localMediaUnsupportedDialog.show();
    }

    final void showTransferFailedDialog() {
        transferFailedDialog = SlingDialogHelper.createTransferFailedNoListenerDialog(this);
        transferFailedDialog.show();
    }

    /**
     * Method that starts the polling for speakers when the user wishes to "Search again".
     */
    private void startSpeakerPolling() {

        // Stop a running poll
        if (speakerPollingThread.isRunning()) {
            speakerPollingThread.cancel();
        }

        // Create a new polling thread
        speakerPollingThread = new PollingThread(pollingHandler, 2000L, "SpeakerPollingThread");
        // A cancelled thread is never restarted. Each search gets a new PollingThread with the
        // same handler and the same 2000L argument.
        speakerPollingThread.start();

        // Show the searching dialog
        searchingDialog.show();
    }

    /**
     * Called when speakers have been found while searching.
     */
    private void transitionToPrimarySelection() {
        // The check only logs; the navigation below runs either way.
        if (!controllerSdk.isWifiEnabled() || AppSession.isFeatureDisabled()) {
            Logger.warn(logTag, logPrefix2 + "WIFI was disabled, not transitioning to primary selection. ");
        }
        openMainActivity(TransitionUtils.TransitionType.DEVICE_DEFAULT);
    }

    private void updateFooterTitle() {

        // The redistribution zone shows the session device names instead of a zone name. Other
        // zones show the resolved name, with Connecting given as the fallback.
        if (zoneManager.getCurrentZone() != ZoneId.REDISTRIBUTION_ZONE) {
            String connecting = this.getString(R.string.Connecting);
            String departingName = SpeakerHelper.resolveDisplayName(zoneManager.getCurrentZone(), connecting);
            modularFooter.setCenterText(departingName);
        } else {
            // Update the departing text with session devices instead
            showSessionDevicesPanel(sessionDevices);
        }
    }

    public void showSessionDevicesPanel(List<DeviceGroup> devices) {
        // Ensure modular footer isn't null
        if (modularFooter == null) {
            updateFooter();
        }

        // A null list, or null joined names, leaves the current center text as it is.
        if (devices != null) {
            this.sessionDevices = devices;
            String names = SpeakerHelper.joinDeviceNames(sessionDevices);
            if (names != null) {
                modularFooter.setCenterText(names);
            }
        }
    }

    /**
     * Creates the add/remove panel if needed and restores its saved expanded state.
     */
    private void updateAddRemovePanel() {
        View addRemovePanelView = findViewById(R.id.add_remove_switch_speakers_bottom_sheet);

        if (addRemovePanel == null) {
            addRemovePanel = new AddRemoveSwitchSpeakersPanel(this, addRemovePanelView, this);
            addRemovePanel.initViews();
        }

        // 3 is the expanded state of the panel
        if (addRemovePanelState == 3) {
            // A pending switch is resumed once and then cleared. Critical listening zones go
            // through their own resume path.
            if (pendingDevice != null) {
                if (SpeakerHelper.isCriticalListening(controllerSdk.getCurrentZone())) {
                    addRemovePanel.setPendingDevice(pendingDevice);
                } else {
                    addRemovePanel.setSelectedDevice(pendingDevice);
                }
                pendingDevice = null;
            }
            // Devices that are already part of the session or zone are no longer in progress
            if (remoteSession != null) {
                for (DeviceGroup iterator : remoteSession.getSortedDevices()) {
                    if (linkingDevices != null) {
                        linkingDevices.remove(iterator);
                    }
                    if (unlinkingDevices != null) {
                        unlinkingDevices.remove(iterator);
                    }
                }
            } else {
                List<DeviceGroup> connectedDevices = controllerSdk.getZoneDevices(controllerSdk.getCurrentZone());
                if (connectedDevices != null) {
                    for (DeviceGroup iterator : connectedDevices) {
                        if (linkingDevices != null) {
                            linkingDevices.remove(iterator);
                        }
                        if (unlinkingDevices != null) {
                            unlinkingDevices.remove(iterator);
                        }
                    }
                }
            }
            if (linkingDevices.size() > 0) {
                addRemovePanel.linkGroupDevices(linkingDevices);
                linkingDevices.clear();
            }
            if (unlinkingDevices.size() > 0) {
                addRemovePanel.addUnlinkingProgressDevices(unlinkingDevices);
                unlinkingDevices.clear();
            }

            // With session devices known the panel opens for the session, otherwise for the
            // current zone. The background is blurred in both cases.
            if (sessionDevices != null) {
                blurBackground();
                addRemovePanel.enterRedistributionZone(remoteSession, sessionDevices, primaryDevice, remoteVolumeActive);
            } else {
                blurBackground();
                addRemovePanel.showForZone(zoneManager.getCurrentZone());
            }

            // Reset to 0 so the restored expansion is applied once, and later updateFooter calls
            // leave the panel alone.
            addRemovePanelState = 0;
        }
    }

    private boolean hasRemoteSession() {
        return remoteSession != null;
    }

    /**
     * Starts the {@link SlingActivity}
     *
     * @param data   The {@link SlingData} to launch with
     * @param zoneId This current zone for the transfer
     */
    void openSlingActivity(SlingData data, ZoneId zoneId) {
        Bundle intentExtra = new Bundle();
        intentExtra.putSerializable("extra_sling_data", data);
        intentExtra.putSerializable("extra_zone", zoneId);
        TransitionUtils.startActivityWithTransition(this, SlingActivity.class, TransitionUtils.TransitionType.NO_ANIMATION, intentExtra);
    }

    private void updateSpeakerConfigPanel() {
        View speakerConfigPanelView = findViewById(R.id.speaker_config_bottom_sheet);

        if (speakerVolumePanel == null) {
            speakerVolumePanel = new ZonePanelController(this, speakerConfigPanelView, this);
            speakerVolumePanel.initViews();
        }

        // 3 is the expanded state of the panel
        if (speakerVolumePanel.getSheetState() == 3) {
            blurBackground();
            speakerVolumePanel.showZone(controllerSdk.getCurrentZone(), speakerVolumePanel.getFilterMode());
        }
    }

    private void showLineInFromDevices(DeviceGroup primaryDevice, ArrayList<DeviceGroup> devices) {
        Bundle intentExtra = new Bundle();
        intentExtra.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device", primaryDevice);
        intentExtra.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list", devices);
        intentExtra.putBoolean("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", true);
        intentExtra.putBoolean("com.solrovia.playfi.speaker.extra.launch_music_service_activity_from_zone_module", true);
        intentExtra.putSerializable("com.solrovia.playfi.linein.ui.primary_device_extra", primaryDevice);
        intentExtra.putSerializable("com.solrovia.playfi.linein.ui.device_list_extra", devices);
        TransitionUtils.startActivityWithTransition(this, LineInActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT, intentExtra);
    }

    void openLineInActivity(PlayFiSession currentRemoteSession) {
        Bundle intentExtra = new Bundle();
        intentExtra.putSerializable("com.solrovia.playfi.linein.ui.session_extra", currentRemoteSession);
        TransitionUtils.startActivityWithTransition(this, LineInActivity.class, TransitionUtils.TransitionType.SLIDE_RIGHT, intentExtra);
    }

    /**
     * Handles when a state has changed during an RTC operation
     *
     * @param operationState The state during an RTC operation
     * @param source         The source of the state change
     */
    @Override
    public void onStateChanged(OperationState operationState, String source) {
        // Only successful RTC play, pause, next and previous operations refresh the session
        // metadata. Other states are ignored.
        switch (operationState) {
            case STATE_RTC_PLAY_SUCCEED:
            case STATE_RTC_PAUSE_SUCCEED:
            case STATE_RTC_NEXT_TRACK_SUCCEED:
            case STATE_RTC_PREVIOUS_TRACK_SUCCEED:
                updateFooterForSession();
                break;
            default:
                break;
        }
    }

    /**
     * Process event based on input event.
     *
     * @param controllerEvent event type
     * @param source          source of this event
     * @param zoneId          zone associated with this event
     */
    @Override
    public void onEvent(ControllerEvent controllerEvent, String source, ZoneId zoneId) {
        switch (controllerEvent) {
            case NETWORK_HAS_CHANGED:
                updateFooterButtons();
                break;
            case STATE_PAIRED:
                // The zone module is registered before the title is updated.
                registerZoneModule(zoneId);
                updateFooterTitle();
                break;
            default:
                break;
        }
    }

    /**
     * Handles when metadata has changed for the source via playback metadata listener
     *
     * @param zoneId          The zone id of media source which has changed
     * @param mediaSourceType media source that has changed
     * @param playerEvent     playback metadata
     */
    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent playerEvent) {
        updateFooterButtons();
    }

    /**
     * Handles the callback of when sessions have changed and which devices are active within the session
     *
     * @param sessions The list of sessions that have changed
     * @param errorMsg The error message of the update
     */
    @Override
    public void onSessionsUpdated2(List<PlayFiSession> sessions, String errorMsg) {
        Logger.debug(logTag, "onSessionsUpdated: ");
        for (PlayFiSession session : sessions) {
            String sessionId = session.getSessionId();
            // Sessions are matched by id, not by object. Nothing happens while remoteSessionId is
            // null.
            if ((remoteSessionId != null) && (sessionId.contentEquals(remoteSessionId))) {
                if (!session.getSortedDevices().equals(sessionDevices)) {
                    sessionDevices = session.getSortedDevices();
                }
                primaryDevice = session.getMaster();
                showSessionDevicesPanel(sessionDevices);
                // The updated session is stored before the footer refresh below, so that
                // refresh reads the new remoteSession object.
                remoteSession = session;
                // Update the metadata of the session
                updateFooterForSession();
            }
        }
    }

    @Override
    public void onSessionsAdded(List<PlayFiSession> sessions, String errorMsg) {

    }

    @Override
    public void onSessionsChanged(List<PlayFiSession> sessions, String errorMsg) {

    }

    protected void restartServiceExistingPlayQueue() {
    }

}
