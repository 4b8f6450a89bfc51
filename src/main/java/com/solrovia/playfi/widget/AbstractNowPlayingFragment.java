package com.solrovia.playfi.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.preset.util.PresetHelper;
import com.solrovia.playfi.ratings.RatingUtility;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.AlbumArtListener;
import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackProgressListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.support.TransferPlaybackFactory;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.sling.ui.SlingViewHelper;
import com.solrovia.playfi.sling.ui.ZoneClickListener;
import com.solrovia.playfi.sling.ui.ZoneLongClickListener;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.speaker.util.TakeoverListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *  The abstract class used to display details for the currently playing audio
 *  source. An instance of this class can be used to display series of track's audio files with
 *  playback and context related controls.
 * </p>
 */
public abstract class AbstractNowPlayingFragment extends Fragment implements EventListener, PlaybackProgressListener,
        PlaybackMetadataListener, AlbumArtListener, Toggleable {

    /**
     * Key passed with the commands dispatched to the player.
     */
    private static final String DISPATCH_KEY = "YOUR_PLAYER_DISPATCH_KEY";

    /**
     * Callback for long clicks on the album art, used to transfer playback to another zone.
     */
    private final ZoneLongClickListener.LongClickCallback playbackCallback = new SlingLongClickListener(this);

    /**
     * Zone click listener, called when a zone is selected to transfer playback.
     */
    private final ZoneClickListener.ZoneSelectionCallback slingListener = new SlingClickListener(this);

    /**
     * Holds data about the current playback transfer.
     */
    private SlingData slingData;

    /**
     * Tag used for logging
     */
    public final String tag = getClass().getSimpleName();

    /**
     * The {@link Context} used to inflate the layout with this fragment.
     */
    private Context themedContext;

    /**
     * Resource Id of the now playing artwork
     */
    private int artResourceId;

    /**
     * ApplicationSingleton instance used to retrieve information about the application
     */
    public AppSession playFiPreferences;

    /**
     * Default animation duration
     */
    private int animationDuration;

    /**
     * Whether the overlay is shown at start and should be hidden once playback has progressed.
     */
    private boolean showOverlayForStart;

    /**
     * Check if the overlay is showing or not.
     */
    private boolean overlayShowing;

    /**
     * Check if the overlay is animating.
     */
    boolean overlayAnimating;

    /**
     * Check if time display is paused.
     */
    boolean timeDisplayPaused;

    /**
     * Check that this fragment is currently resumed.
     */
    boolean resumed;

    /**
     * Check if latest track has started playing already.
     */
    private boolean playbackStarted;

    /**
     * {@link PresetRepository} used to store presets
     */
    private PresetRepository presetRepository;

    /**
     * The {@link PlayFiController} used to interact with the PlayFi system
     */
    protected PlayFiController zoneController;

    /**
     * The {@link PlayerFacade} used to interact with the PlayFi system
     */
    protected PlayerManager playerManager;

    /**
     * The {@link LocalBroadcastManager} to register/unregister to local broadcasts
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The {@link BroadcastReceiver} used to handle play info reconnect after rebooting speakers
     */
    private BroadcastReceiver reconnectReceiver;

    /**
     * The callback for when the soundbar becomes paired
     */
    private TakeoverListener speakerListener;

    /**
     * The ImageView containing the now playing album artwork. This View MUST be present/non-null
     * in all layouts.
     */
    private ImageView albumArtImageView;

    /**
     * The {@link FrameLayout} containing the sling indicator
     */
    private FrameLayout albumArtSlingIconHolder;

    /**
     * The {@link ImageView} containing the sling indicator
     */
    private ImageView albumArtSlingIconView;

    /**
     * The TextView containing the track title text. This View MAY be present/null
     * depending upon the currently inflated layout.
     * If this View is present then trackArtistText and trackAlbumText should also
     * likely non-null.
     */
    private TextView trackTitleText;

    /**
     * The TextView containing the track artist text. This View MAY be present
     * depending upon the currently inflated layout.
     */
    private TextView trackArtistText;

    /**
     * The TextView containing the track album text. This View MAY be present
     * depending upon the currently inflated layout.
     */
    private TextView trackAlbumText;

    /**
     * The View surrounding the track title, artist, album text views. This View MAY be present
     * depending upon the currently inflated layout.
     */
    private View albumArtOverlayHolderTop;

    /**
     * The TextView showing the description of the current playback. This View MAY be present
     * depending upon the currently inflated layout.
     */
    private TextView descriptionText;

    /**
     * The View surrounding the seek bar and time labels.
     */
    RelativeLayout albumArtOverlayHolder;

    /**
     * The TextView containing the text for the elapsed play time for the currently
     * playing track. This View MAY be present depending upon the currently inflated
     * layout.
     * If this View is present then totalTimeText must also be non-null.
     */
    private TextView timeElapsedText;

    /**
     * The TextView containing the total play time for the currently
     * playing track. This View MAY be present depending upon the currently inflated
     * layout.
     * If this View is present then timeElapsedText must also be non-null.
     */
    private TextView totalTimeText;

    /**
     * The SeekBar used to display playback progress and allow seeking through the
     * currently playing track. This View SHOULD be present depending upon the currently
     * inflated layout, but may or may not be enabled based upon {@link #hasSeekBar()}.
     */
    SeekBar progressSeekBar;

    /**
     * The ProgressBar used to display playback progress.
     * This View SHOULD be present depending upon the currently inflated layout.
     */
    ProgressBar progressBar;

    /**
     * The ImageButton used to control playback of the currently playing track. This View MAY be
     * present depending upon the currently inflated layout.
     */
    private ImageButton playPauseButton;

    /**
     * The ImageButton used to control playback of the currently playing track.
     * This View MAY be present depending upon the inflated layout.
     */
    private ImageButton playStopButton;

    /**
     * The ImageButton to skip to the next track of the currently playing list of tracks.
     * This View MAY be present depending upon the inflated layout.
     */
    private ImageButton nextTrackButton;

    /**
     * The ImageButton to scan through the current track.
     * This View MAY be present depending upon the inflated layout.
     */
    private ImageButton scanButton;


    /**
     * The ImageButton to go back to the previous track of the currently playing list of tracks.
     * This View MAY be present depending upon the inflated layout.
     */
    private ImageButton previousTrackButton;

    /**
     * The ImageButton used for toggling playback shuffle.
     * This View MAY be present depending upon the inflated layout.
     */
    private ImageButton shuffleButton;

    /**
     * The ImageButton used for toggling playback repeat.
     * This View MAY be present depending upon the inflated layout.
     */
    private ImageButton repeatButton;

    /**
     * The ImageButton used for giving the current track a thumbs up rating.
     * This View MAY be present depending upon the inflated layout.
     */
    private ImageButton thumbsUpButton;

    /**
     * The ImageButton used for giving the current track a thumbs down rating.
     * This View MAY be present depending upon the inflated layout.
     */
    private ImageButton thumbsDownButton;

    /**
     * The ImageButton used for marking the current track as a favorite.
     * This View MAY be present depending upon the inflated layout.
     */
    private ImageButton favoriteButton;

    /**
     * The Map that contains the pending {@link ControlUpdateTask}s. The key to the Map is
     * the lookup id returned by {@link #getControlLookupId(PlaybackControl)}.
     */
    private final Map<String, ControlUpdateTask> pendingControlUpdates = new LinkedHashMap<>();

    /**
     * Displays a progress indicator in the UI
     */
    private ProgressDialog progressDialog;

    /**
     * The AsyncTask used for asynchronous requests.
     */
    private PlaybackControlTask controlTask;

    /**
     * The {@link AlertDialog} used to display the preset save dialog.
     */
    private AlertDialog saveAsPresetDialog;

    /**
     * The {@link AlertDialog} used to display the confirmation dialog to end music transfer.
     */
    private AlertDialog slingTransferDialog;

    /**
     * The {@link ZoneId} used to display the confirmation dialog to end music transfer.
     */
    private ZoneId slingZone;

    /**
     * The {@link AlertDialog} to display when sling playback destination can't be started
     */
    private AlertDialog slingPrimaryUnsupportedDialog;

    /**
     * The {@link AlertDialog} to display when sling playback destination isn't supported
     */
    private AlertDialog slingNotYetSupportedDialog;

    /**
     * The {@link AlertDialog} to display when sling playback locally stored media isn't supported
     */
    private AlertDialog slingLocalMediaUnsupportedDialog;

    /**
     * The {@link AlertDialog} to display when sling playback can't be properly started
     */
    private AlertDialog slingTransferFailedDialog;

    /**
     * Called by the system to retrieve an {@link Integer} resource Id that will be used for the
     * drawable shown as a back navigation arrow in the content's Toolbar.
     *
     * @return The Integer resource Id to be used for the back navigation arrow.
     */
    protected int getBackArrowAttr() {
        return AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(tag, "onAttach [" + this + "]");
        super.onAttach(context);
        // The broadcast manager is taken from the application context, so the fragment holds no
        // activity reference through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());

        // Hosts that implement TakeoverListener receive the pairing callbacks from isToggled and
        // updateTimeDisplay.
        if(context instanceof TakeoverListener){
            speakerListener = (TakeoverListener) context;
        }
    }

    /**
     * Called by the system to create this fragment.
     * <p>
     * Subclasses MUST not use this method!
     * If you need to use {@code onCreate} logic for your Fragment use {@link #onFragmentCreated(Bundle)}.
     * </p>
     *
     * @param savedInstanceState The Bundle that was saved in a previous onSaveInstanceState call, or null if none found
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Controllers and the preference singleton are set before onFragmentCreated, so subclasses
        // can use them there.
        playFiPreferences = AppSession.getInstance();
        zoneController = PlayFiController.getInstance();
        playerManager = PlayerManager.getInstance();

        if (hasPresets()) {
            // presetRepository exists only when hasPresets() was true at creation. saveToPreset
            // relies on this, and the save menu is offered only in that case.
            presetRepository = new PresetRepository(getActivity().getApplication());
        }

        // Views are only assigned in onCreateView, which runs after onCreate. On first creation
        // the branch below finds them null. The matching hiding is repeated in hideTimeViews and
        // onCreateView.
        if (isOverlayEnabled()) {
            showOverlayForStart = true;
            overlayShowing = true;
        } else {
            if (albumArtOverlayHolder != null) {
                albumArtOverlayHolder.setVisibility(View.INVISIBLE);
            }
            if (totalTimeText != null && timeElapsedText != null) {
                timeElapsedText.setVisibility(View.INVISIBLE);
                totalTimeText.setVisibility(View.INVISIBLE);
            }
        }

        // Shared duration for all overlay and progress fades.
        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        //Initialize and or retrieve all fragment information here for subclasses
        onFragmentCreated(savedInstanceState);
    }

    /**
     * Format the time in seconds to a readable format.
     *
     * @param timeInSeconds The time in seconds to format.
     *
     * @return String Formatted time.
     */
    private static String formatTime(final long timeInSeconds) {
        String formattedTime;

        // Pads single digits to two characters. 7 becomes "07" and 42 stays "42". Larger values
        // are never truncated, so 125 minutes prints as "125".
        if (timeInSeconds >= 10) {
            formattedTime = String.valueOf(timeInSeconds);
        } else {
            formattedTime = "0" + String.valueOf(timeInSeconds);
        }

        return formattedTime;
    }

    /**
     * Called when the overlay containing the track information that is shown over the album
     * art should be toggled.
     *
     * @param v The {@link View} that was tapped to cause this method to be called.
     */
    protected void onOverlayToggled(final View v) {
        if (albumArtOverlayHolder != null) {
            // The first tap after start only cancels the automatic hide at two seconds and leaves
            // the overlay visible.
            if (showOverlayForStart) {
                showOverlayForStart = false;
            } else {

                // Taps while overlayAnimating is set are ignored, so a fade cannot be reversed
                // midway. overlayShowing flips before the animation starts.
                if (overlayShowing && !overlayAnimating) {
                    overlayShowing = false;
                    hideOverlay();
                } else if (!overlayAnimating) {
                    overlayShowing = true;
                    showOverlay();
                }
            }
        }
    }

    /**
     * Returns whether the progress is hidden for the current playback, asking the player
     * only while it is playing or paused.
     */
    private boolean isProgressHidden() {
        // The player is queried only when isPlaying or isPaused is true. Otherwise progress
        // counts as not hidden. A refused command (null) reads as false.
        return playerManager.isPlaying(getZone()) || playerManager.isPaused(getZone())
                ? Boolean.TRUE.equals(playerManager.dispatchCommand(391809, new Object[]{DISPATCH_KEY, getZone()}))
                : false;
    }

    /**
     * <p>Fades the overlay in.</p>
     */
    @SuppressLint("NewApi")
    private void showOverlay() {
        // showOverlay and hideOverlay both require the overlay holder and isOverlayEnabled.
        // Otherwise they leave every flag, including overlayAnimating, untouched.
        if (albumArtOverlayHolder != null && isOverlayEnabled()) {
            overlayAnimating = true;

            // Alpha is set to 0 before VISIBLE, so the view never appears at full opacity before
            // the fade starts.
            albumArtOverlayHolder.setAlpha(0.0f);
            albumArtOverlayHolder.setVisibility(View.VISIBLE);

            if (hasSeekBar() && !isProgressHidden()) {
                progressSeekBar.setAlpha(0.0f);
                progressSeekBar.setVisibility(View.VISIBLE);
            }

            if (shouldShowOverlay() && !isOverlayAlwaysVisible() && albumArtOverlayHolderTop != null) {
                albumArtOverlayHolderTop.setAlpha(0.0f);
                albumArtOverlayHolderTop.setVisibility(View.VISIBLE);
            }

            albumArtOverlayHolder.animate()
                    .alpha(1.0f)
                    .setDuration(animationDuration)
                    .setListener(new HideFlagAnimatorListener(this));

            // Seek bar and progress bar cross-fade. The seek bar fades in while the thin progress
            // bar fades out and is hidden by its listener.
            if (hasSeekBar() && !isProgressHidden()) {
                progressSeekBar.animate()
                        .alpha(1.0f)
                        .setDuration(animationDuration)
                        .setListener(null);
                progressBar.animate()
                        .alpha(0.0f)
                        .setDuration(animationDuration)
                        .setListener(new HideViewAnimatorListener(this));
            }

            if (shouldShowOverlay() && !isOverlayAlwaysVisible() && albumArtOverlayHolderTop != null) {
                albumArtOverlayHolderTop.animate()
                        .alpha(1.0f)
                        .setDuration(animationDuration)
                        .setListener(null);
            }
        }
    }

    /**
     * <p>Fades the overlay out.</p>
     */
    @SuppressLint("NewApi")
    private void hideOverlay() {
        if (albumArtOverlayHolder != null && isOverlayEnabled()) {
            overlayAnimating = true;

            // This mirrors showOverlay. The progress bar becomes visible at alpha 0 and fades in
            // while the seek bar fades out.
            if (hasSeekBar() && !isProgressHidden()) {
                progressBar.setAlpha(0.0f);
                progressBar.setVisibility(View.VISIBLE);
            }

            albumArtOverlayHolder.animate()
                    .alpha(0.0f)
                    .setDuration(animationDuration)
                    .setListener(new CollapseAnimatorListener(this));

            if (hasSeekBar() && !isProgressHidden()) {
                progressBar.animate()
                        .alpha(1.0f)
                        .setDuration(animationDuration)
                        .setListener(null);
                progressSeekBar.animate()
                        .alpha(0.0f)
                        .setDuration(animationDuration)
                        .setListener(new HideViewAnimatorListener2(this));
            }

            if (shouldShowOverlay() && !isOverlayAlwaysVisible() && albumArtOverlayHolderTop != null) {
                albumArtOverlayHolderTop.animate()
                        .alpha(0.0f)
                        .setDuration(animationDuration)
                        .setListener(null);
            }
        }
    }

    /**
     * Request/command failure handler
     */
    private void handlePreviousFailed() {
        Logger.error(tag, "onPreviousButtonClicked - failed");
        dismissProgressDialog();
        updateAllControls();
    }

    /**
     * Updates file format information to be shown in the media description
     */
    private void updateFileFormatInfo() {
        // Format info is written only for PlayFi zones, and only when the subclass does not own
        // the description.
        if (isPlayFiZone() && !isDescriptionClickable()) {
            SongMetadata tracksInfo = playerManager.getPlayableSong(getZone());

            if (tracksInfo != null) {
                String text = tracksInfo.getFileFormat();

                int bitDepth = tracksInfo.getBitDepth();
                // -1 marks an unknown field, which is left out. For example "FLAC", 24, 96000 and
                // 1411200 give "FLAC - 24 bits / 96000 Hz - 1411 kbps". The kbps value uses
                // integer division and is truncated.
                if (bitDepth != -1) {
                    text += " - " + bitDepth + " bits";
                }

                int sampleRate = tracksInfo.getSampleRate();
                if (sampleRate != -1) {
                    text += " / " + sampleRate + " Hz";
                }

                int bitRate = tracksInfo.getBitRate();
                if (bitRate != -1) {
                    text += " - " + (bitRate / 1000) + " kbps";
                }

                setDescriptionText(text);
            }
        }
    }

    /**
     * Saves the current playback as a preset.
     * <p>
     * {@link PresetDetails} are taken from the handler for the current audio source,
     * {@link PresetRepository} stores the resulting {@link PresetRecord} and
     * {@link #onPresetSaved()} notifies the UI
     * </p>
     */
    void saveToPreset() {
        PresetHandler presetHandler = PresetHelper.getPresetHandler(getAudioSource());

        // A missing handler or missing details are logged and recorded, and nothing is saved.
        if (presetHandler == null) {
            Logger.error(tag, "Save to preset called without a valid PresetSaveInterface");
            Logger.recordException2(new IllegalAccessException("Save to preset called without a valid PresetSaveInterface"));
            return;
        }

        PresetDetails presetDetails = presetHandler.getPresetDetails();
        if (presetDetails == null) {
            Logger.error(tag, "PresetSaveInterface return null PresetSaveData! " + getAudioSource());
            Logger.recordException2(new IllegalAccessException("PresetSaveInterface return null PresetSaveData! " + getAudioSource()));
            return;
        }

        ZoneId zone = getZone();

        // Devices come in CONNECTED_TO_ZONE order, so the saved id order follows the zone's
        // connection order.
        List<DeviceGroup> playFiDevices = zoneController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
        // A null device list saves nothing. The failure is logged and recorded below.
        if (playFiDevices != null) {
            List<String> deviceIds = new ArrayList<>();
            List<Integer> deviceVolumes = new ArrayList<>();
            List<Boolean> deviceVolumeOverrideEnabled = new ArrayList<>();

            // One volume and one override entry is added per device id, so the three lists stay
            // index-aligned. A group with two ids whose getDeviceIndex is 3 adds 3 and 3, with
            // false and false.
            for (DeviceGroup deviceGroup : playFiDevices) {
                List<String> currentDeviceIds = deviceGroup.getDeviceNames();

                deviceIds.addAll(currentDeviceIds);

                int addedVolume = zoneController.getDeviceVolume(deviceGroup);
                for (int i = 0; i < currentDeviceIds.size(); i++) {
                    deviceVolumes.add(addedVolume);
                    deviceVolumeOverrideEnabled.add(false);
                }
            }

            PresetRecord presetRecord = new PresetRecord(System.currentTimeMillis(),
                    presetDetails.getAudioContentSourceDescription(),
                    presetDetails.getPresetName(),
                    presetDetails.getPresetArtUrl(),
                    presetDetails.getPresetContainer(),
                    presetDetails.getPresetPath(),
                    presetDetails.getExtraData(),
                    presetDetails.getAudioQuality(),
                    presetDetails.getUsername(),
                    deviceIds,
                    deviceVolumes,
                    deviceVolumeOverrideEnabled,
                    TuneInContentType.isPlaying(zone),
                    presetDetails.isShuffleAvailable(),
                    presetDetails.isShuffleEnabled(),
                    presetDetails.isRepeatModeAvailable(),
                    presetDetails.getRepeatMode(),
                    0,
                    0,
                    presetDetails.isTransferToSpeakerEnabled());

            presetRepository.insertPreset(presetRecord);
            onPresetSaved();
            return;
        }

        Logger.error(tag, "No PlayFi device found to save the preset");
        Logger.recordException2(new IllegalAccessException("No PlayFi device found to save the preset"));
    }

    /**
     * This method checks if the current audio source can be used with Sling
     * and enables the fade out view with the sling icon
     */
    private void updateSlingIcon() {
        MediaSourceType sourceType = PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone());

        // Local media never gets the sling icon. Any source without a supporting adapter hides it
        // with GONE and clears the image.
        if (sourceType != null && sourceType != MediaSourceType.LOCAL_MEDIA) {
            TransferPlaybackFactory adapterFactory = SlingViewHelper.createMediaAdapter(sourceType);
            if (adapterFactory != null && adapterFactory.isSupported(sourceType)) {
                // These bindings use the app's current zone, which may differ from getZone().
                SlingViewHelper.bindLongClick(albumArtImageView, playFiPreferences.getCurrentZone(), playbackCallback);
                SlingViewHelper.bindClick(albumArtSlingIconHolder, playFiPreferences.getCurrentZone(), slingListener);

                setSlingIcon(View.VISIBLE, R.drawable.transfer_playback_icon_24);
                return;
            }
        }

        setSlingIcon(View.GONE, -1);
    }

    /**
     * Method used to determine if the top overlay should be shown.
     *
     * @return true the overlay should be shown if supported, false if it should NEVER be shown
     */
    private boolean shouldShowOverlay() {
        return isDescriptionClickable() || isPlayFiZone();
    }

    /**
     * This method displays the Modal Dialog notifying user that Music Sling isn't supported for locally stored media
     */
    final void showLocalMediaUnsupportedDialog() {
        slingLocalMediaUnsupportedDialog = SlingDialogHelper
                .createLocalStorageDialog(getActivity(), (dialogInterface, i) -> setPlayerBusy(false));

        slingLocalMediaUnsupportedDialog.show();
    }

    /**
     * This method displays the Modal Dialog notifying user that Music Sling isn't supported yet for the selected media Source
     */
    final void showNotYetSupportedDialog() {
        slingNotYetSupportedDialog = SlingDialogHelper
                .createTransferNotYetSupportedDialog(getActivity(), (dialogInterface, i) -> setPlayerBusy(false));

        slingNotYetSupportedDialog.show();
    }

    /**
     * This method displays the Modal Dialog notifying user that Music Sling isn't supported for the selected media Source
     */
    final void showPrimaryUnsupportedDialog() {
        slingPrimaryUnsupportedDialog = SlingDialogHelper
                .createTransferUnsupportedDialog(getActivity(), (dialogInterface, i) -> setPlayerBusy(false));

        slingPrimaryUnsupportedDialog.show();
    }

    /**
     * This method displays an AlertDialog to confirm saving the current playback as a preset
     */
    private void showSaveAsPresetDialog() {
        FragmentActivity parentActivity = getActivity();

        // The blur comes up with the preset dialog. The sling dialogs' buttons remove it with
        // setPlayerBusy(false), and onDestroy removes it as a last resort.
        setPlayerBusy(true);

        saveAsPresetDialog = PresetHelper.buildSaveSceneDialog(
                parentActivity,
                new ConfirmDialogClickListener(this),
                new DismissDialogClickListener(this));
        saveAsPresetDialog.show();
    }

    /**
     * This method notifies user that Music Sling didn't properly start
     */
    final void showTransferFailedDialog() {
        slingTransferFailedDialog = SlingDialogHelper
                .createTransferFailedNoListenerDialog(getActivity());

        slingTransferFailedDialog.show();
    }

    /**
     * Starts the blinking animation on the elapsed time view.
     */
    private void startElapsedBlink() {
        // The blink runs only when the overlay is enabled. Earlier animations are cleared first,
        // so repeated calls do not stack. It fades between 0.1 and full alpha in 50 ms steps,
        // first starting after 1000 ms.
        if(isOverlayEnabled()){
            timeElapsedText.clearAnimation();

            final Animation animation = new AlphaAnimation(0.1f, 1.0f);
            animation.setDuration(50);
            animation.setStartOffset(1000);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);

            timeElapsedText.startAnimation(animation);
        }
    }

    /**
     * Updates the favorite control state based upon whether or not the current track is already a favorite.
     *
     * @param refresh      If true, the control's alpha is left unchanged while the update is pending.
     */
    private void updateFavoriteControl(final boolean refresh) {
        if(favoriteButton != null){
            ControlUpdateTask task = new ControlUpdateTask(PlaybackControl.FAVORITE, refresh);

            pendingControlUpdates.put(getControlLookupId(PlaybackControl.FAVORITE), task);
            task.execute();
        }
    }

    /**
     * Initial method to start the sequential next track logic. The method initializes a
     * {@link #controlTask} that loads asynchronously. A call to this method when
     * {@link #controlTask} is active will have no effect.
     *
     * @return boolean - {@code true} if the NextTrackTask was kicked off, else {@code false}.
     */
    final boolean startNextTrackTask() {
        boolean started = false;

        // The same single-task rule applies as in startControlTask. This variant also marks the
        // task for repeat-one, which changes the request sent in doInBackground2. With the default
        // getRepeatMode, which returns null, the flag is never set.
        if (controlTask == null) {
            controlTask = new PlaybackControlTask(PlaybackControl.NEXT_TRACK);

            if(getRepeatMode() == RepeatMode.REPEAT_ONE){
                controlTask.setRepeatOne();
            }

            controlTask.execute();
            started = true;
        }

        return started;
    }

    /**
     * Called when a now playing fragment's view is created or destroyed
     * in order to consume/relinquish the master volume control.
     *
     * @param consumed the value passed on to the hosting activity's master volume
     */
    protected final void setMasterVolumeShown(boolean consumed) {
        // No effect for hosts without a master volume.
        FragmentActivity activity = getActivity();

        if (activity instanceof PlayFiAppCompatActivityWithMasterVolume) {
            ((PlayFiAppCompatActivityWithMasterVolume) activity).onVolumeChanged(consumed);
        }
    }

    /**
     * Stops the elapsed time View blinking animation.
     */
    private void stopElapsedBlink() {
        // No null or overlay check here. timeElapsedText must exist whenever this runs.
        timeElapsedText.clearAnimation();
    }

    /**
     * Updates the state of all controls present in the view.
     */
    private void updateControls(boolean refresh) {
        updateNextPrevious(refresh);
        updateThumbsUp(refresh);
        updateThumbsDown(refresh);
        updateFavoriteControl(refresh);

        // Only the queried controls above receive the refresh flag. These controls are set
        // synchronously from the player state.
        updatePlayPause();
        updateStop();
        updateShuffle();
        updateRepeat();
        updateScan();

        hideTimeViews();
        updateSlingIconVisibility();
    }

    /**
     * Hides the time views when the overlay is disabled.
     */
    private void hideTimeViews(){
        // Both time views are hidden only if both exist.
        if (!isOverlayEnabled() && totalTimeText != null && timeElapsedText != null) {
            timeElapsedText.setVisibility(View.INVISIBLE);
            totalTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the states of the next and previous controls based upon the playback status.
     */
    private void updateNextPrevious(boolean refresh) {
        // When the player is neither seekable nor repeating, both buttons are dimmed and disabled
        // right away, without a background query.
        if (!playerManager.isPaused(getZone()) && !playerManager.isPlaying(getZone())) {
            setControlState(nextTrackButton, true, false);
            setControlState(previousTrackButton, true, false);
        } else {
            if (nextTrackButton != null) {
                ControlUpdateTask task = new ControlUpdateTask(PlaybackControl.NEXT_TRACK, refresh);

                pendingControlUpdates.put(getControlLookupId(PlaybackControl.NEXT_TRACK), task);
                task.execute();
            }

            if (previousTrackButton != null) {
                ControlUpdateTask task = new ControlUpdateTask(PlaybackControl.PREVIOUS_TRACK, refresh);

                pendingControlUpdates.put(getControlLookupId(PlaybackControl.PREVIOUS_TRACK), task);
                task.execute();
            }
        }
    }

    /**
     * Updates the play pause button based upon the playback status.
     */
    private void updatePlayPause() {
        if (playPauseButton != null) {
            if (playerManager.isPlaying(getZone())) {
                playPauseButton.setSelected(true);
                playPauseButton.setContentDescription(getResourceText(R.string.Pause));
            } else if (playerManager.isPaused(getZone())) {
                playPauseButton.setSelected(false);
                playPauseButton.setContentDescription(getResourceText(R.string.Play));
            } else {
                playPauseButton.setSelected(false);
            }
        }
    }

    /**
     * Updates the state of the thumbs down control.
     */
    private void updateThumbsDown(boolean refresh) {
        if (thumbsDownButton != null) {
            if(isThumbsEnabled()) {
                ControlUpdateTask task = new ControlUpdateTask(PlaybackControl.THUMBS_DOWN, refresh);

                pendingControlUpdates.put(getControlLookupId(PlaybackControl.THUMBS_DOWN), task);
                task.execute();
            } else {
                // With thumbs disabled, the button is deselected, dimmed and disabled without a
                // query.
                thumbsDownButton.setSelected(false);
                setControlState(thumbsDownButton, !isThumbsEnabled(), isThumbsEnabled());
            }
        }
    }

    /**
     * Updates the stop button based upon the playback status.
     */
    private void updateStop() {
        if (playStopButton != null) {
            if (playerManager.isPlaying(getZone())) {
                playStopButton.setSelected(true);
                playStopButton.setContentDescription(getResourceText(R.string.Stop));
            } else if (playerManager.isPaused(getZone())) {
                playStopButton.setSelected(false);
                playStopButton.setContentDescription(getResourceText(R.string.Play));
            } else {
                playStopButton.setSelected(false);
            }
        }
    }

    /**
     * Updates the state of the thumbs up control.
     */
    private void updateThumbsUp(boolean refresh) {
        if (thumbsUpButton != null) {
            if(isThumbsEnabled()) {
                ControlUpdateTask task = new ControlUpdateTask(PlaybackControl.THUMBS_UP, refresh);

                pendingControlUpdates.put(getControlLookupId(PlaybackControl.THUMBS_UP), task);
                task.execute();
            } else {
                thumbsUpButton.setSelected(false);
                setControlState(thumbsUpButton, !isThumbsEnabled(), isThumbsEnabled());
            }
        }
    }

    /**
     * Updates the state of the repeat button based upon the {@link #getRepeatMode()} result.
     */
    private void updateRepeat() {
        if (repeatButton != null) {
            RepeatMode repeat = getRepeatMode();

            // The default getRepeatMode returns null. A subclass that adds a REPEAT button must
            // override it, or this throws on every update.
            if (repeat == null) {
                throw new IllegalStateException("repeatMode() returned null while button is enabled.");
            } else {
                switch (repeat) {
                    case REPEAT_OFF:
                        // Image levels: 0 for off, 1 for repeat one, 2 for any other mode. Off is
                        // dimmed but stays clickable.
                        repeatButton.setImageLevel(0);
                        repeatButton.setContentDescription(getResourceText(R.string.Repeat_Off));
                        setControlState(repeatButton, true, true);
                        break;
                    case REPEAT_ONE:
                        repeatButton.setImageLevel(1);
                        repeatButton.setContentDescription(getResourceText(R.string.Repeat_One));
                        setControlState(repeatButton, false, true);
                        break;
                    default:
                        repeatButton.setImageLevel(2);
                        repeatButton.setContentDescription(getResourceText(R.string.Repeat));
                        setControlState(repeatButton, false, true);
                        break;
                }
            }
        }
    }

    /**
     * Updates the state of the scan button based upon the {@link #isScanEnabled()} result.
     */
    private void updateScan() {
        if (scanButton != null) {
            setControlState(scanButton, !isScanEnabled(), isScanEnabled());
        }
    }

    /**
     * Updates the state of the shuffle button based upon the {@link #isShuffleOn()} and the
     * {@link #isShuffleAvailable()} results.
     */
    private void updateShuffle() {
        if (shuffleButton != null) {
            // Level 1 means shuffle is on. Off is dimmed but clickable. An unavailable shuffle is
            // dimmed and disabled.
            if (isShuffleAvailable()) {
                if (isShuffleOn()) {
                    shuffleButton.setImageLevel(1);
                    shuffleButton.setContentDescription(getResourceText(R.string.Shuffle_Enable));
                    setControlState(shuffleButton, false, true);
                } else {
                    shuffleButton.setImageLevel(0);
                    shuffleButton.setContentDescription(getResourceText(R.string.Shuffle_Disable));
                    setControlState(shuffleButton, true, true);
                }
            } else {
                setControlState(shuffleButton, true, false);
                shuffleButton.setContentDescription(getResourceText(R.string.Shuffle_Unavailable));
            }
        }
    }

    /**
     * <p>Called when a request to skip to the next track fails.</p>
     */
    protected void onNextReachedEnd() {
        // getActivity() is dereferenced without a check, so this must only run while attached.
        Logger.error(tag, "onNextButtonClicked - End of Playlist (2)");

        dismissProgressDialog();
        Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
        startElapsedBlink();
        updateAllControls();
    }

    /**
     * Dismiss any active progress dialog currently being presented to the user.
     */
    public final void dismissProgressDialog() {
        // Safe to call repeatedly. A second call finds the field null.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * <p>
     * Check if the zone provided is a PlayFi zone or not (Direct connect)
     * </p>
     *
     * @return true if PlayFi supported zone, false otherwise
     */
    protected boolean isPlayFiZone() {
        return TuneInContentType.isPlaying(getZone());
    }

    /**
     * Called by the system to destroy this fragment before it is detached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every dialog is dismissed and released, so none outlives the fragment's activity.
        if (saveAsPresetDialog != null) {
            saveAsPresetDialog.dismiss();
            saveAsPresetDialog = null;
        }

        if(slingTransferDialog != null){
            slingTransferDialog.dismiss();
            slingTransferDialog = null;
        }

        if(slingPrimaryUnsupportedDialog != null){
            slingPrimaryUnsupportedDialog.dismiss();
            slingPrimaryUnsupportedDialog =null;
        }

        if(slingNotYetSupportedDialog != null){
            slingNotYetSupportedDialog.dismiss();
            slingNotYetSupportedDialog = null;
        }

        if(slingLocalMediaUnsupportedDialog != null){
            slingLocalMediaUnsupportedDialog.dismiss();
            slingLocalMediaUnsupportedDialog = null;
        }

        if(slingTransferFailedDialog != null){
            slingTransferFailedDialog.dismiss();
            slingTransferFailedDialog = null;
        }

        // The blur is removed unconditionally, because the dismissed dialogs' buttons will no
        // longer do it.
        setPlayerBusy(false);
    }

    /**
     * Called by the system to let the fragment know that its container view is detached.
     * <p>
     * Subclasses can not override this method! Instead use {@link #onCleanup()}, which is
     * called at the end of this method.
     * </p>
     */
    @Override
    public final void onDestroyView() {
        // Everything changed in onCreateView is reversed here: action bar icon, status bar, action
        // bar background, footer tint and master volume.
        Logger.debug(tag, "onDestroyView [" + this + "]");

        super.onDestroyView();
        // This is the counterpart of onViewReady, which passes false.
        setMasterVolumeShown(true);

        Activity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(getNavigationIconAttr());
                // Window.setStatusBarColor exists only from API 21, so older versions keep their
                // status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(ContextCompat.getColor(getThemedContext(), getDefaultStatusBarColor()));
                }
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getThemedContext(), getDefaultActionBarColor())));
            }

            if (activity instanceof PlayFiAppCompatActivityWithMasterVolume) {
                PlayFiAppCompatActivityWithMasterVolume playFiActivity = (PlayFiAppCompatActivityWithMasterVolume) activity;

                int masterVolumeBackgroundColor = AppSession
                        .getThemeResourceId(getThemedContext(), R.attr.footer_master_volume_background_color);

                playFiActivity.applyFooterBackground(new ColorDrawable(ContextCompat
                        .getColor(getThemedContext(), masterVolumeBackgroundColor)), false);

                int speakerBarTextColor = AppSession
                        .getThemeResourceId(getThemedContext(), R.attr.footer_speaker_bar_text_color);

                playFiActivity.applyNowPlayingTint(ContextCompat
                        .getColor(getThemedContext(), speakerBarTextColor), false);
            }
        }

        // Same as dismissProgressDialog. The dialog must not outlive the view it covers.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        //Cleanup for the concrete subclass
        onCleanup();
    }

    @Override
    public void onDetach() {
        Logger.debug(tag, "onDetach [" + this + "]");
        super.onDetach();
    }

    /**
     * Called by the system to pause resources used by this fragment before it is rendered invisible.
     */
    @Override
    public void onPause() {
        Logger.debug(tag, "onPause [" + this + "]");
        super.onPause();

        // Pairs with the registration in onActivityCreated.
        localBroadcastManager.unregisterReceiver(reconnectReceiver);

        resumed = false;

        //Clear PlayFi callbacks - controller events, track info, progress and album art.
        zoneController.removeSubscriber(this);
        // The listeners are removed for getZone(). If the zone changed between resume and pause,
        // listeners for the old zone would stay registered.
        playerManager.removeStatusListener(this, getZone());
        playerManager.removeTrackListener(this, getZone());
        playerManager.removeQueueListener(this, getZone());

        // Cancelling the running task and all pending updates stops their results from touching
        // views after the pause. The map is cleared because cancelled tasks never reach the remove
        // in onPostExecute2.
        cancelControlTask();
        for (final ControlUpdateTask controlUpdateTask : pendingControlUpdates.values()) {
            controlUpdateTask.cancel(true);
        }
        pendingControlUpdates.clear();
    }

    /**
     * Called by the system to resume resources used by this fragment.
     */
    @Override
    public void onResume() {
        Logger.debug(tag, "onResume [" + this + "]");
        super.onResume();
        // Listeners are added after resumed is set, so callbacks arriving immediately already see
        // the fragment as resumed.
        resumed = true;

        // The stored flag decides whether updateTimeDisplay still has to fire the pairing
        // callbacks.
        playbackStarted = playFiPreferences.isToolTipShown(101);

        zoneController.setSubscriber(this);
        playerManager.addStatusListener(this, getZone());
        playerManager.addTrackListener(this, getZone());
        playerManager.addQueueListener(this, getZone());

        // Track info is shown as visible only while isPlaying or isPaused is true.
        if(playerManager.isPlaying(getZone()) ||  playerManager.isPaused(getZone())) {
            updateTrackInfo(albumArtImageView, trackTitleText, trackArtistText, trackAlbumText, true);
        } else {
            updateTrackInfo(albumArtImageView, trackTitleText, trackArtistText, trackAlbumText, false);
        }

        updateFileFormatInfo();

        if(shouldShowTimeProgress()) {
            updateTimeDisplay(
                    playerManager.getDuration(getZone()),
                    playerManager.getState(getZone()));
        }

        updateAllControls();
        updateSeekBarVisibility();

        // The blink is stopped only when isPaused is false and isPlaying is true. In every
        // other state it blinks.
        if(playerManager.isPaused(getZone())) {
            startElapsedBlink();
        } else if (playerManager.isPlaying(getZone())) {
            stopElapsedBlink();
        } else {
            startElapsedBlink();
        }

        // Refreshes the controls and views to the player's state, which may have changed while
        // paused.
        if (playerManager.isShuffling(getZone())) {
            dismissProgressDialog();
        }
        RatingUtility.showRatingPrompt(getActivity());
    }

    /**
     * Releases the album art drawable when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        // albumArtImageView is required in every layout, so no null check. Dropping the drawable
        // releases the bitmap while the fragment is not visible.
        albumArtImageView.setImageDrawable(null);
    }

    /**
     * Shows a progress indicator in the UI.
     */
    public final void showProgressDialog() {
        // Only one progress dialog exists at a time. A new request replaces the previous one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        FragmentActivity activity = getActivity();

        // A detached fragment shows nothing and leaves progressDialog null.
        if (activity != null) {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so it only goes away through dismissProgressDialog or onDestroyView.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogKeyListener(this));
            // The field is assigned before show(), so a dismiss triggered during show() finds it.
            this.progressDialog = progressDialog;
            progressDialog.show();
        }
    }

    /**
     * Updates the visibility of the view above the album art holding the track information.
     */
    protected void updateSlingIconVisibility() {
        // This toggles albumArtOverlayHolderTop, not the sling icon views.
        if (albumArtOverlayHolderTop != null) {
            if(shouldShowOverlay()) {
                albumArtOverlayHolderTop.setVisibility(View.VISIBLE);
            } else {
                albumArtOverlayHolderTop.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Updates the state of all controls.
     */
    public void updateAllControls() {
        updateControls(false);
    }

    /**
     * Updates the visibility of the track progress seek bar based upon the internal
     * state of this fragment. Call this method whenever that state changes so that the state
     * is reflected in the UI.
     */
    protected void updateSeekBarVisibility() {
        if (albumArtOverlayHolder != null) {
            // Exactly one of the two bars is visible. With an overlay holder, the seek bar shows
            // only while the overlay is showing. Without one, it depends only on hasSeekBar and
            // isProgressHidden.
            if (overlayShowing && hasSeekBar() && !isProgressHidden()) {
                progressSeekBar.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressSeekBar.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (hasSeekBar() && !isProgressHidden()) {
                progressSeekBar.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressSeekBar.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancels the active {@link #controlTask} if it currently exists.
     *
     * @return boolean - true if there was an existing controlTask that was cancelled, else false.
     */
    protected final boolean cancelControlTask() {
        boolean existingTaskCancelled = true;

        // Only a task that has not finished is cancelled and cleared. A finished task clears
        // controlTask itself in onPostExecute2. The method returns false when nothing was running.
        if (controlTask != null && controlTask.getStatus() != BackgroundTask.Status.FINISHED) {
            controlTask.cancel(true);
            controlTask = null;
        } else {
            existingTaskCancelled = false;
        }

        return existingTaskCancelled;
    }

    /**
     * <p>
     * Called from {@link #onCreate(Bundle)} so the extended fragments can get access to the arguments
     * that are likely set in their constructor.
     * </p>
     *
     * @param savedInstanceState The Bundle that was saved in a previous onSaveInstanceState call, or null if none found
     */
    protected void onFragmentCreated(Bundle savedInstanceState) {
        // Overridden to ensure implied extra's are set
    }

    /**
     * Called by the system to get the resource Id to be used as the navigation icon of the
     * toolbar once this fragment's view is destroyed.
     *
     * @return The Integer resource Id that refers to the themed drawable to use for the navigation icon of the toolbar.
     */
    protected int getNavigationIconAttr() {
        return AppSession
                .getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator);
    }

    /**
     * Returns the {@link Context} to use when inflating this fragment specified via {@link #getThemeResource()}.
     *
     * @return The {@link Context} to use when inflating this fragment.
     */
    public final Context getThemedContext() {
        return themedContext;
    }

    /**
     * The {@link #localBroadcastManager} to register/unregister to local broadcasts
     * @return {@link #localBroadcastManager}
     */
    public final LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }

    /**
     * Returns the resource Id for the now playing artwork. Call this method only after
     * the fragment's view has been created.
     *
     * @return The resource Id of the default now playing artwork.
     */
    protected int getArtResourceId() {
        return artResourceId;
    }

    /**
     * Notifies a pending pairing listener and lets the hosting activity handle the request.
     *
     * @return the hosting activity's result, true if there is none
     */
    @Override
    public boolean isToggled() {
        // The pairing listener is notified only on the first toggle after attach, then released.
        if(speakerListener != null){
            speakerListener.onPairingSuccess();
            speakerListener = null;
        }

        FragmentActivity hostActivity = getActivity();

        // Hosts other than PlayFiAppCompatActivityWithMasterVolume always report true.
        boolean toggled = true;

        if (hostActivity instanceof PlayFiAppCompatActivityWithMasterVolume) {
            PlayFiAppCompatActivityWithMasterVolume playFiActivity = (PlayFiAppCompatActivityWithMasterVolume) hostActivity;

            toggled = playFiActivity.closeOpenPanels();
        }

        return toggled;
    }

    /**
     * Blurs or unblurs the hosting activity's background while a dialog is shown.
     * @param isBusy TRUE to blur the background, FALSE to remove the blur
     */
    void setPlayerBusy(boolean isBusy) {
        FragmentActivity parentActivity = getActivity();

        // Other hosts get no blur. The dialogs still open.
        if (parentActivity instanceof PlayFiAppCompatActivityWithMasterVolume) {
            PlayFiAppCompatActivityWithMasterVolume playFiActivity = (PlayFiAppCompatActivityWithMasterVolume) parentActivity;

            if (isBusy) {
                playFiActivity.blurBackground();
            } else {
                playFiActivity.hideBlurView();
            }
        }
    }

    /**
     * Called when the user clicks the favorite button. Updates all controls.
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onFavoriteClicked(final View view) {
        Logger.verbose(tag, "onFavoriteButtonClicked " + view);
        updateAllControls();
    }

    /**
     * Called when the user clicks the next button. Starts a {@link PlaybackControlTask}
     * for {@link PlaybackControl#NEXT_TRACK}.
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onNextClicked(final View view) {
        Logger.verbose(tag, "onNextButtonClicked " + view);
        startControlTask(PlaybackControl.NEXT_TRACK);
    }

    /**
     * Called when the user clicks the play pause button.
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onPlayPauseClicked(final View view) {
        Logger.verbose(tag, "onPlayPauseButtonClicked " + view);

        //Kick-off a request to pause the media that is currently playing
        if (playerManager.isPlaying(getZone())) {
            Logger.verbose(tag, "onPlayPauseButtonClicked - currently playing so, sending pause...");
            boolean didPauseSend = playerManager.pauseIfPlaying(getZone());
            Logger.verbose(tag, "onPlayPauseButtonClicked - did pause send? " + didPauseSend );
        }
        //Kick-off a request to resume pause media that is paused
        else if (playerManager.isPaused(getZone())) {
            Logger.verbose(tag, "onPlayPauseButtonClicked - currently paused so, sending resume...");
            playerManager.resume(getZone());
        }
        else if (playerManager.isShuffling(getZone())) {
            new RestartQueueTask().execute();
        }
    }

    /**
     * Called when the user clicks the play stop button.
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onPlayStopClicked(final View view) {
        Logger.verbose(tag, "onPlayStopButtonClicked " + view);

        //Kick-off a request to stop the media that is currently playing
        if (playerManager.isPlaying(getZone())) {
            Logger.verbose(tag, "onPlayStopButtonClicked - currently playing so, sending pause...");
            playerManager.pauseIfPlaying(getZone());
            Logger.verbose(tag, "onPlayStopButtonClicked - did stop send? " );
        }
        //Kick-off a request to resume pause media that is stopped
        else if (playerManager.isPaused(getZone())) {
            Logger.verbose(tag, "onPlayStopButtonClicked - currently paused so, sending resume...");
            playerManager.resume(getZone());
        }
        else {
            new RestartQueueTask().execute();
        }
    }

    /**
     * Called when the user clicks the previous button. Starts a {@link PlaybackControlTask}
     * for {@link PlaybackControl#PREVIOUS_TRACK}.
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onPreviousClicked(final View view) {
        Logger.verbose(tag, "onPreviousButtonClicked " + view);
        startControlTask(PlaybackControl.PREVIOUS_TRACK);
    }

    /**
     * Called by the system when the user clicks the repeat button. Updates all controls.
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onRepeatClicked(final View view) {
        Logger.verbose(tag, "onRepeatButtonClicked " + view);
        updateAllControls();
    }

    /**
     * Called by the system when the user clicks the scan button
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onScanClicked(final View view) {
        Logger.verbose(tag, "onScanButtonClicked " + view);
    }

    /**
     * Called by the system when the user clicks the shuffle button. Updates all controls.
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onShuffleClicked(final View view) {
        Logger.verbose(tag, "onShuffleButtonClicked " + view);
        updateAllControls();
    }

    /**
     * Called by the system when the user clicks the thumbs down button. Updates all controls.
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onThumbsDownClicked(final View view) {
        Logger.verbose(tag, "onThumbsDownButtonClicked " + view);
        updateAllControls();
    }

    /**
     * Called by the system when the user clicks the thumbs up button. Updates all controls.
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onThumbsUpClicked(final View view) {
        Logger.verbose(tag, "onThumbsUpButtonClicked " + view);
        updateAllControls();
    }

    /**
     * Updates the album art and the track information for the Views associated. This method is
     * called by {@link #onArtworkLoaded(ZoneId, MediaSourceType, Bitmap, boolean)}.
     *
     * @param visible true if information is visible.
     */
    public void updateOverlayViews(final boolean visible) {
        updateTrackInfo(albumArtImageView, trackTitleText, trackArtistText, trackAlbumText, visible);
    }

    /**
     * Disable the seek bar.
     *
     * @param seekBar SeekBar to disable
     *
     * @return boolean - Always false.
     */
    protected boolean disableSeekBar(final SeekBar seekBar) {
        // Acts only on an enabled seek bar, so repeated calls do nothing. The return value is
        // false in every case.
        if(hasSeekBar() && seekBar.isEnabled()) {
            seekBar.setVisibility(View.INVISIBLE);
            seekBar.setEnabled(false);
            updateSeekBarVisibility();
        }

        return false;
    }

    /**
     * Called by the system when the user clicks the description text
     *
     * @param view The {@link View} that triggered the method call.
     */
    protected void onDescriptionClicked(final View view) {
        Logger.verbose(tag, "onDescriptionTextClicked " + view);
    }

    /**
     * Get resource text if the activity which is attached to the fragments is not null
     *
     * @param resourceId The resource id of the text
     *
     * @return The {@link CharSequence} if it can find the activity, the empty string otherwise
     */
    private CharSequence getResourceText(int resourceId) {
        CharSequence resourceText = "";

        // getString needs an attached fragment. A detached fragment gets an empty description
        // instead of an exception.
        if (getActivity() != null) {
            resourceText = getString(resourceId);
        }

        return resourceText;
    }

    /**
     * Registers the receiver that handles the reconnect of speakers.
     *
     * @param savedInstanceState The Bundle that was saved in a previous onSaveInstanceState call, or null if none found
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(tag, "onActivityCreated() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onActivityCreated(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.sdk.player.register_playback_callbacks_on_speaker_reconnect");
        reconnectReceiver = new PlaybackReconnectReceiver(this);
        localBroadcastManager.registerReceiver(reconnectReceiver, filter);
    }

    /**
     * Inflate a {@link View} to be used as the fragment's UI.
     *
     * @param inflater           The LayoutInflater used by the system to inflate a View from a layout resource
     * @param container          The parent layout that the created view will be added into upon return
     * @param savedInstanceState If not null, this fragment is being re-constructed from a previous saved state as given here
     *
     * @return The inflated View to be used as the fragment's UI.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.debug(tag, "onCreateFragmentView [" + this + "]");

        // Using the Theme Wrapper method to ensure that all of our new theme attributes will be available.
        themedContext = new ContextThemeWrapper(inflater.getContext(), getThemeResource());

        // getThemedContext() returns null until the wrapper above is created. getBackArrowAttr and
        // the colour lookups below depend on this order.
        final TypedValue typedValue = new TypedValue();
        final Activity activity = getActivity();

        // The resolved drawable id is kept for subclasses through getArtResourceId. It is 0 if the
        // theme lacks the attribute.
        themedContext.getTheme().resolveAttribute(R.attr.now_playing_art, typedValue, true);
        artResourceId = typedValue.resourceId;

        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(getTitleText());
                actionBar.setDisplayHomeAsUpEnabled(getDisplayHomeAsUp());
                actionBar.setHomeAsUpIndicator(AppSession
                        .combineImages(getResources(), getBackArrowAttr(), getActionBarColorAttr()));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(ContextCompat.getColor(getThemedContext(), getStatusBarColor()));
                }
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getThemedContext(), getActionBarBackgroundColor())));
            }

            if (activity instanceof PlayFiAppCompatActivityWithMasterVolume) {
                PlayFiAppCompatActivityWithMasterVolume playFiActivity = (PlayFiAppCompatActivityWithMasterVolume) activity;

                playFiActivity.applyFooterBackground(new ColorDrawable(ContextCompat
                        .getColor(getThemedContext(), getActionBarBackgroundColor())), true);

                int speakerBarTextColor = AppSession
                        .getThemeResourceId(getThemedContext(), R.attr.footer_master_volume_speaker_name_color);

                playFiActivity.applyNowPlayingTint(ContextCompat
                        .getColor(getThemedContext(), speakerBarTextColor), true);
                playFiActivity.setPlayPauseButtonColor(R.color.modular_now_playing_play_pause_tint_color);
            }
        }

        // Use the theme's layout inflater to inflate our View
        final LayoutInflater themedLayoutInflater = (LayoutInflater) themedContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the fragment manager adds the root to the container
        // itself.
        final View root = themedLayoutInflater.inflate(getLayoutResource(), container, false);

        // The theme chooses the album art holder layout. It is inflated into
        // albumArtImageViewHolder, and the album art view is found after that.
        themedContext.getTheme().resolveAttribute(R.attr.now_playing_art_holder, typedValue, true);
        final RelativeLayout albumArtImageViewHolder = (RelativeLayout) root
                .findViewById(R.id.albumArtImageViewHolder);

        themedLayoutInflater.inflate(typedValue.resourceId, albumArtImageViewHolder);
        albumArtImageView = (ImageView) root.findViewById(R.id.albumArtImageView);
        // The album art view is required. A layout without it fails here with a
        // NullPointerException.
        albumArtImageView.setOnClickListener(new ControlClickListener(this));

        albumArtSlingIconHolder = (FrameLayout) root.findViewById(R.id.album_art_sling_icon_holder);
        albumArtSlingIconView = (ImageView) root.findViewById(R.id.albumArtSlingIconView);

        // Needs the sling holder and icon views found just above. It must run after they are
        // assigned.
        updateSlingIcon();

        trackTitleText = (TextView) root.findViewById(R.id.trackTitleText);
        trackArtistText = (TextView) root.findViewById(R.id.trackArtistText);
        trackAlbumText = (TextView) root.findViewById(R.id.trackAlbumText);

        albumArtOverlayHolderTop = root.findViewById(R.id.albumArtOverlayHolderTop);
        descriptionText = (TextView) root.findViewById(R.id.descriptionTextView);

        if (albumArtOverlayHolderTop != null) {
            if(shouldShowOverlay()) {
                albumArtOverlayHolderTop.setVisibility(View.VISIBLE);
            } else {
                albumArtOverlayHolderTop.setVisibility(View.INVISIBLE);
            }
        }

        albumArtOverlayHolder = (RelativeLayout) root.findViewById(R.id.albumArtOverlayHolder);
        timeElapsedText = (TextView) root.findViewById(R.id.timeElapsedTextView);
        totalTimeText = (TextView) root.findViewById(R.id.totalTimeTextView);

        // The layout must contain a seek bar of type PlayFiSeekBar and a progress bar. The cast
        // below fails otherwise, and both are used without null checks.
        progressSeekBar = (SeekBar) root.findViewById(R.id.progressSeekBar);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        ((PlayFiSeekBar) progressSeekBar).lockTouch();

        // Without a seek bar, no change listener is attached and only the progress bar is shown.
        if(!hasSeekBar()){
            progressSeekBar.setVisibility(View.INVISIBLE);
            progressSeekBar.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
        }

        // overlayShowing still holds the value from onCreate here. The saved value is only read in
        // onViewCreated, which runs after this method.
        if (!overlayShowing && albumArtOverlayHolder != null) {
            albumArtOverlayHolder.setVisibility(View.INVISIBLE);

            if (hasSeekBar()) {
                progressSeekBar.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            if (shouldShowOverlay() && !isOverlayAlwaysVisible() && albumArtOverlayHolderTop != null) {
                albumArtOverlayHolderTop.setVisibility(View.INVISIBLE);
            }
        }

        if (albumArtOverlayHolder == null && albumArtOverlayHolderTop != null) {
            if(shouldShowOverlay()) {
                albumArtOverlayHolderTop.setVisibility(View.VISIBLE);
            } else {
                albumArtOverlayHolderTop.setVisibility(View.INVISIBLE);
            }
        }

        if (descriptionText != null && isDescriptionClickable()) {
            descriptionText.setOnClickListener(new ViewClickListener(this));
        }

        final LinearLayout controlsHolder = (LinearLayout) root.findViewById(R.id.now_playing_controls_holder);
        final ArrayList<PlaybackControl> playbackControls = getPlaybackControls();

        // These checks fail fast at view creation rather than later during playback. A live stream
        // must supply a total-time text because updateTimeDisplay uses it directly.
        if (playbackControls == null) {
            throw new IllegalStateException("getPlaybackControls() returned null for playback controls");
        } else if (controlsHolder == null) {
            throw new IllegalStateException("Missing LinearLayout R.id.now_playing_controls_holder");
        } else if (isLiveStream() && getTotalTimeTextResource() == -1) {
            throw new IllegalStateException("Missing text resource id required for Live playback total duration ");
        }

        // Controls are added in list order, each with weight 1, so they share the width equally. A
        // duplicate entry adds a second view, and only the last one stays reachable through its
        // field.
        for (final PlaybackControl control : playbackControls) {
            addPlaybackControl(themedLayoutInflater, controlsHolder, control);
        }

        // Invalidate so the added controls are laid out
        controlsHolder.invalidate();

        // Call the onViewReady abstraction before returning the inflated View to the system.
        onViewReady(themedContext, root, savedInstanceState);

        // onViewReady has already run, so the master volume is hidden before the view is returned.
        return root;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The overlay flags are always saved. Dialog flags are written only for dialogs that were
        // created, and a missing key reads back as false.
        outState.putBoolean("show_overlay_for_start", showOverlayForStart);
        outState.putBoolean("overlay_is_showing", overlayShowing);

        if (progressDialog != null) {
            outState.putBoolean("progress_dialog_is_showing", progressDialog.isShowing());
        }

        if (saveAsPresetDialog != null) {
            outState.putBoolean("save_as_preset_dialog", saveAsPresetDialog.isShowing());
        }

        // Written even when null. onViewCreated then restores null.
        outState.putSerializable("sling_data", slingData);

        if (slingTransferDialog != null) {
            outState.putBoolean("sling_transfer_dialog", slingTransferDialog.isShowing());
            // The zone is saved only together with the transfer dialog, because that dialog needs
            // it to be rebuilt.
            outState.putSerializable("sling_zone_enum", slingZone);
        }

        if (slingPrimaryUnsupportedDialog != null) {
            outState.putBoolean("sling_primary_unsupported_dialog", slingPrimaryUnsupportedDialog.isShowing());
        }

        if (slingNotYetSupportedDialog != null) {
            outState.putBoolean("sling_not_yet_supported_dialog", slingNotYetSupportedDialog.isShowing());
        }

        if (slingLocalMediaUnsupportedDialog!= null) {
            outState.putBoolean("sling_local_media_unsupported_dialog", slingLocalMediaUnsupportedDialog.isShowing());
        }

        if (slingTransferFailedDialog != null) {
            outState.putBoolean("sling_transfer_failed_dialog", slingTransferFailedDialog.isShowing());
        }

        // Subclass state is written after the base keys. Subclasses must not reuse those key
        // names.
        saveState(outState);
    }

    /**
     * Starts a {@link PlaybackControlTask} for the given control unless one is already running.
     *
     * @return boolean - {@code true} if the task was kicked off, else {@code false}.
     */
    protected final boolean startControlTask(final PlaybackControl playbackControl) {
        boolean triggeredTrackTask = false;

        // At most one PlaybackControlTask runs at a time. A click during a running request returns
        // false and sends nothing.
        if (controlTask == null) {
            controlTask = new PlaybackControlTask(playbackControl);
            controlTask.execute();
            triggeredTrackTask = true;
        }

        return triggeredTrackTask;
    }

    /**
     * Called by the system once {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has
     * inflated the View to be used as the UI for this fragment.
     *
     * @param context The themed Context which has been used to inflate the UI for this fragment
     * @param view    The inflated View for this fragment
     * @param state   If not null, this is being re-constructed from a previous saved state as given here
     */
    protected void onViewReady(final Context context, final View view, final Bundle state) {
        // Subclasses overriding this must call super, or the master volume stays visible over the
        // now playing view.
        setMasterVolumeShown(false);
    }

    /**
     * Passes the {@link View} for a control from {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}, as
     * the control is added to the root View.
     *
     * @param control The {@link PlaybackControl} being added.
     * @param view    The {@link View} representing the control.
     */
    protected void setCustomDrawableState(PlaybackControl control, View view) {
        Logger.verbose(tag, "setCustomDrawableState called " + control +" View = "+view);
    }

    /**
     * Adds the save to preset menu when presets are supported.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        if (hasPresets()) {
            menuInflater.inflate(R.menu.preset_save_to_preset_menu, menu);
        }
    }

    /**
     * Starts the {@link SlingActivity} for the given sling data and zone.
     *
     * @param slingData the data of the playback transfer
     * @param zone      the zone passed to the activity
     */
    void launchSlingActivity(SlingData slingData, ZoneId zone) {
        FragmentActivity parentActivity = getActivity();

        Bundle intentExtras = new Bundle();
        intentExtras.putSerializable("extra_sling_data", slingData);
        intentExtras.putSerializable("extra_zone", zone);

        // The sling data and zone travel as serializable extras under the keys above.
        TransitionUtils.startActivityWithTransition(parentActivity,
                SlingActivity.class,
                TransitionUtils.TransitionType.NO_ANIMATION,
                intentExtras);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The save item is inflated only when hasPresets() is true.
        if (itemId == R.id.action_save_to_preset) {
            showSaveAsPresetDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the visibility of the sling icon holder and the icon image, -1 clears the image.
     */
    private void setSlingIcon(int visibility, int resId) {
        albumArtSlingIconHolder.setVisibility(visibility);
        // -1 clears the image instead of loading a resource.
        if (resId == -1) {
            albumArtSlingIconView.setImageDrawable(null);
        } else {
            albumArtSlingIconView.setImageResource(resId);
        }
    }

    /**
     * Returns the key used for the control in {@link #pendingControlUpdates}.
     */
    private String getControlLookupId(PlaybackControl control) {
        // One key per control, for example "getControlUpdateTaskLookupID-NEXT_TRACK", because
        // PlaybackControl does not override toString. A new task for the same control replaces the
        // map entry for that key.
        return "getControlUpdateTaskLookupID-" + control;
    }

    /**
     * This method starts the transfer music sling dialog
     */
    void showSlingTransferDialog(ZoneId zone) {
        FragmentActivity parentActivity = getActivity();

        setPlayerBusy(true);

        // The zone is kept so onSaveInstanceState can store it and the dialog can be rebuilt.
        slingZone = zone;
        slingTransferDialog = SlingDialogHelper.createTransferPlaybackDialog(parentActivity,zone, new TransferClickListener(this));
        slingTransferDialog.show();
    }

    /**
     * Called by the system immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState != null){
            // If there's a previously saved state, use it to restore the previous state of the overlay.
            showOverlayForStart = savedInstanceState.getBoolean("show_overlay_for_start");
            overlayShowing = savedInstanceState.getBoolean("overlay_is_showing");

            final boolean saveAsPresetIsShowing = savedInstanceState.getBoolean("save_as_preset_dialog", false);
            final boolean slingTransferIsShowing = savedInstanceState.getBoolean("sling_transfer_dialog", false);
            slingData = (SlingData) savedInstanceState.getSerializable("sling_data");
            slingZone = (ZoneId) savedInstanceState.getSerializable("sling_zone_enum");
            final boolean slingPrimaryUnsupportedIsShowing = savedInstanceState.getBoolean("sling_primary_unsupported_dialog", false);
            final boolean slingNotYetSupportedIsShowing = savedInstanceState.getBoolean("sling_not_yet_supported_dialog", false);
            final boolean slingLocalMediaUnsupportedIsShowing = savedInstanceState.getBoolean("sling_local_media_unsupported_dialog", false);
            final boolean slingTransferFailedIsShowing = savedInstanceState.getBoolean("sling_transfer_failed_dialog", false);

            // This uses the restored overlayShowing, which onCreateView could not see yet.
            if (albumArtOverlayHolderTop != null) {
                if (shouldShowOverlay() && (overlayShowing || isOverlayAlwaysVisible())) {
                    albumArtOverlayHolderTop.setVisibility(View.VISIBLE);
                } else {
                    albumArtOverlayHolderTop.setVisibility(View.INVISIBLE);
                }
            }

            // At most one dialog is re-shown, in this priority: progress, preset, transfer,
            // unsupported variants, failure. The transfer dialog needs a restored zone.
            if (savedInstanceState.getBoolean("progress_dialog_is_showing")) {
                showProgressDialog();
            } else if (saveAsPresetIsShowing) {
                showSaveAsPresetDialog();
            } else if (slingTransferIsShowing && slingZone != null) {
                showSlingTransferDialog(slingZone);
            } else if (slingPrimaryUnsupportedIsShowing) {
                showPrimaryUnsupportedDialog();
            } else if (slingNotYetSupportedIsShowing) {
                showNotYetSupportedDialog();
            } else if (slingLocalMediaUnsupportedIsShowing) {
                showLocalMediaUnsupportedDialog();
            } else if (slingTransferFailedIsShowing) {
                showTransferFailedDialog();
            }

            // Subclass state is restored after the base state and dialogs.
            restoreState(savedInstanceState);
        }
    }

    /**
     * Adds the identified playback control to the root of the fragment view.
     *
     * @param themedLayoutInflater The themed LayoutInflater to use for inflating the View.
     * @param controlsHolder       The LinearLayout in the current view that is the parent
     *                             for all of the controls used by this fragment.
     * @param control              The PlaybackControl being added to the control's holder View.
     */
    @SuppressLint("InflateParams")
    private void addPlaybackControl(final LayoutInflater themedLayoutInflater, final LinearLayout controlsHolder, final PlaybackControl control) {
        Logger.verbose(tag, "addPlaybackControlToLinearLayout - " + control);
        // The buttons are inflated without a parent, so the layout params from their XML are
        // dropped and these are applied instead.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        lp.weight = 1.0f;

        switch (control) {
            case PLAY_PAUSE:
                playPauseButton = (ImageButton) themedLayoutInflater
                        .inflate(R.layout.generic_view_play_pause_button, null, false);
                playPauseButton.setLayoutParams(lp);
                playPauseButton.setOnClickListener(new PrimaryClickHandler(this));
                controlsHolder.addView(playPauseButton);
                break;
            case PLAY_STOP:
                playStopButton = (ImageButton) themedLayoutInflater.inflate(R.layout.generic_view_play_stop_button, null, false);
                playStopButton.setLayoutParams(lp);
                playStopButton.setOnClickListener(new SecondaryClickHandler(this));
                controlsHolder.addView(playStopButton);
                break;
            case NEXT_TRACK:
                nextTrackButton = (ImageButton) themedLayoutInflater.inflate(R.layout.generic_view_next_button, null, false);
                // Only the next button is passed to setCustomDrawableState.
                setCustomDrawableState(control, nextTrackButton);
                nextTrackButton.setLayoutParams(lp);
                nextTrackButton.setOnClickListener(new ViewEventForwarder(this));
                controlsHolder.addView(nextTrackButton);
                break;
            case SCAN:
                scanButton = (ImageButton) themedLayoutInflater.inflate(R.layout.generic_view_scan_button, null, false);
                scanButton.setLayoutParams(lp);
                scanButton.setOnClickListener(new ScanClickListener(this));
                controlsHolder.addView(scanButton);
                break;
            case PREVIOUS_TRACK:
                previousTrackButton = (ImageButton) themedLayoutInflater.inflate(R.layout.generic_view_previous_button, null, false);

                previousTrackButton.setLayoutParams(lp);
                previousTrackButton.setOnClickListener(new PreviousClickListener(this));
                controlsHolder.addView(previousTrackButton);
                break;
            case SHUFFLE:
                shuffleButton = (ImageButton) themedLayoutInflater.inflate(R.layout.generic_view_shuffle_button, null, false);
                shuffleButton.setLayoutParams(lp);
                shuffleButton.setOnClickListener(new ShuffleClickListener(this));
                controlsHolder.addView(shuffleButton);
                break;
            case REPEAT:
                repeatButton = (ImageButton) themedLayoutInflater.inflate(R.layout.generic_view_repeat_button, null, false);
                repeatButton.setLayoutParams(lp);
                repeatButton.setOnClickListener(new RepeatClickListener(this));
                controlsHolder.addView(repeatButton);
                break;
            case THUMBS_UP:
                thumbsUpButton = (ImageButton) themedLayoutInflater.inflate(R.layout.generic_view_thumbs_up_button, null, false);
                thumbsUpButton.setLayoutParams(lp);
                thumbsUpButton.setOnClickListener(new FirstClickListener(this));
                controlsHolder.addView(thumbsUpButton);
                break;
            case THUMBS_DOWN:
                thumbsDownButton = (ImageButton) themedLayoutInflater.inflate(R.layout.generic_view_thumbs_down_button, null, false);
                thumbsDownButton.setLayoutParams(lp);
                thumbsDownButton.setOnClickListener(new SecondClickListener(this));
                controlsHolder.addView(thumbsDownButton);
                break;
            case FAVORITE:
                favoriteButton = (ImageButton) themedLayoutInflater.inflate(R.layout.generic_view_favorite_button, null, false);
                favoriteButton.setLayoutParams(lp);
                favoriteButton.setOnClickListener(new ThirdClickListener(this));
                controlsHolder.addView(favoriteButton);
                break;
            // SEEK_BAR adds no view here. The seek bar always comes from the layout.
            default:
                break;
        }
    }

    /**
     * This method sets the description of the current playback screen.
     * Override this method if want to change the text description.
     *
     * @param description The description to show on the overlay
     */
    protected void setDescriptionText(CharSequence description) {
        // Text is set only when the top overlay can be shown and the layout has a description
        // view.
        if(shouldShowOverlay() && descriptionText != null) {
            descriptionText.setText(description);
        }
    }

    /**
     * This method verifies the seek bar state. If the player reports that seeking is not
     * possible the seek bar is hidden and disabled, otherwise a disabled seek bar is shown
     * and enabled again while playing or paused.
     *
     * @param seekBar The seek bar used for scanning through playback
     * @param progressBar The progress bar used to indicate progress through track
     * @param zone The zone the player is associated with
     * @param sourceType The media source type being played
     * @param position The current position in the playback
     * @param duration The duration of the track being played
     */
    protected void updateSeekBarState(SeekBar seekBar, ProgressBar progressBar, ZoneId zone, MediaSourceType sourceType, long position, long duration) {
        if(hasSeekBar()) {
            // seekBar.isEnabled acts as a latch. Visibility changes only on a transition, not on
            // every position tick. A refused command (null) reads as false.
            if(!Boolean.TRUE.equals(playerManager.dispatchCommand(391806, new Object[]{DISPATCH_KEY}))) {
                if(seekBar.isEnabled()){
                    seekBar.setVisibility(View.INVISIBLE);
                    seekBar.setEnabled(false);
                    updateSeekBarVisibility();
                }
            } else if (!seekBar.isEnabled()
                    && (playerManager.isPlaying(zone)
                    || playerManager.isPaused(zone))) {
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
                updateSeekBarVisibility();
            }
        }
    }

    /**
     * Called by the system when a new position in time of media playback is received.
     *
     * @param zone the connected device
     * @param audioSourceEnum the current audio source
     * @param position the position in the current track
     * @param duration the length of the current track
     */
    @Override
    public final void onPositionChanged(ZoneId zone, MediaSourceType audioSourceEnum, long position, long duration) {
        // Updates for another source, another zone or a fragment that is not resumed are dropped.
        // Zones are compared by reference.
        if (getAudioSource() == audioSourceEnum && getZone() == zone && isResumed()) {
            if(shouldShowTimeProgress()) {
                updateTimeDisplay(position, duration);
            }
            updateSeekBarState(progressSeekBar, progressBar, zone, audioSourceEnum, position, duration);
        }
    }

    /**
     * Update the time display.
     *
     * @param position The position in current track.
     * @param duration The duration of current track.
     */
    protected void updateTimeDisplay(final long position, final long duration) {
        // While the time display is paused, this returns before the text, progress, start
        // detection and overlay auto-hide are touched. All of these resume with the next position
        // update.
        if(timeDisplayPaused)
        {
            return ;
        }
        final CharSequence timeElapsed, totalTime;
        final int progress;

        // Position and duration are whole seconds. Values above 3600 use h:mm:ss, so 3725 becomes
        // "01:02:05". Exactly 3600 stays in m:ss and shows as "60:00", and 125 becomes "02:05".
        if (position > 3600) {
            timeElapsed = formatTime(position / 3600) + ":" + formatTime((position % 3600) / 60) + ":" + formatTime(position % 60);
        } else {
            timeElapsed = formatTime(position / 60) + ":" + formatTime(position % 60);
        }

        if (isLiveStream()) {
            totalTime = new StringBuilder(getResources().getString(getTotalTimeTextResource()));
        } else {
            if (duration > 3600) {
                totalTime = formatTime(duration / 3600) + ":" + formatTime((duration % 3600) / 60) + ":" + formatTime(duration % 60);
            } else {

                totalTime = formatTime(duration / 60) + ":" + formatTime(duration % 60);
            }
        }

        // timeElapsedText, totalTimeText, progressSeekBar and progressBar are dereferenced without
        // checks. Any layout that delivers position updates must provide all four.
        timeElapsedText.setText(timeElapsed);
        totalTimeText.setText(totalTime);
        // Integer percentage of the track, 0 to 100. For example, position 30 and duration 120
        // give 25. With duration 0 the float division gives NaN for position 0, which casts to 0,
        // and Infinity otherwise, which casts to Integer.MAX_VALUE. SeekBar and ProgressBar clamp
        // that value to their maximum.
        progress = (int) (((float) position / (float) duration) * 100.0);
        progressSeekBar.setProgress(progress);
        progressBar.setProgress(progress);

        // Any incoming position means playback is moving, so a blink started while paused is
        // cleared here.
        timeElapsedText.clearAnimation();

        //Always consider that in the case of a 0 duration that playback has started.
        if((duration == 0 || position >= 2) && !playbackStarted) {
            playbackStarted = true;

            if(speakerListener != null) {
                speakerListener.onPairingSuccess();
                speakerListener.onPairingTimeout();
            }
        }

        // An overlay shown at start hides on its own once playback reaches two seconds. Before
        // that, the first tap in onOverlayToggled only clears showOverlayForStart and leaves the
        // overlay up.
        if (showOverlayForStart && isOverlayEnabled() && position >= 2) {
            showOverlayForStart = false;
            overlayShowing = false;
            if (albumArtOverlayHolder != null) {
                hideOverlay();
            }
        }
    }

    /**
     * Called by the system when the playback state changes
     *
     * @param zone            The zone the state change belongs to
     * @param audioSourceEnum The audio source the state change belongs to
     * @param status          the playback status
     */
    @Override
    public final void onMetadataChanged(ZoneId zone, final MediaSourceType audioSourceEnum, PlayerEvent status) {
        // Events for other zones are dropped before anything else. The second zone check further
        // down is therefore always true.
        if (getZone() != zone) {
            return;
        }

        boolean needsControlUpdate = false;

        if (getAudioSource() == audioSourceEnum) {
            Logger.verbose(tag, "onSystemStateChanged - status: " + status + ", zoneEnum: " + zone + ", audioSourceEnum: " + audioSourceEnum);

            // Every event for this source triggers a refresh of all controls, except a buffer
            // underrun.
            needsControlUpdate = true;
            switch (status) {
                case EXTERNAL_NEXT_TRACK_REQUEST_START:
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_START:
                    showProgressDialog();
                    break;
                case PLAY_STARTED:
                    dismissProgressDialog();
                    stopElapsedBlink();
                    updateTrackInfo(albumArtImageView, trackTitleText, trackArtistText, trackAlbumText, true);
                    updateFileFormatInfo();
                    updateSeekBarVisibility();
                    break;
                case EXTERNAL_SHUFFLE_REQUEST_START:
                    onShuffleStarted();
                    break;
                case EXTERNAL_SHUFFLE_REQUEST_FINISH:
                    onShuffleFinished();
                    break;
                case EXTERNAL_NEXT_TRACK_REQUEST_FINISH_SUCCESS:
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_SUCCESS:
                    dismissProgressDialog();
                    break;
                case PAUSED:
                    startElapsedBlink();
                    break;
                case EXTERNAL_PAUSE:
                    startElapsedBlink();
                    break;
                case RESUMED:
                    stopElapsedBlink();
                    break;
                case END_OF_PLAY_QUEUE:
                    onEndOfPlayQueue(audioSourceEnum);
                    break;
                case EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_NEXT_TRACK:
                    onNextNotSkippable();
                    break;
                case EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_PREVIOUS_TRACK:
                    onPreviousNotSkippable();
                    break;
                case EXTERNAL_NEXT_TRACK_REQUEST_FINISH_FAIL:
                    onNextReachedEnd();
                    break;
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_FAIL:
                    handlePreviousFailed();
                    break;
                case PLAYER_BUFFER_UNDERRUN:
                    needsControlUpdate = false;
                    break;
                case END_OF_TRACK:
                    // END_OF_TRACK shows the dialog only while attached, because
                    // showProgressDialog needs an activity.
                    if (getActivity() != null) {
                        showProgressDialog();
                    }
                    break;
                default:
                    break;
            }

            if (needsControlUpdate) {
                updateControls(true);
            }
            // The subclass hook runs after the base handling and control refresh. It runs only for
            // the fragment's own source.
            onPlaybackStateChanged(zone, audioSourceEnum, status);
        } else if (audioSourceEnum == MediaSourceType.NO_MUSIC_SOURCE) {
            switch (status) {
                case EXTERNAL_NEXT_TRACK_REQUEST_FINISH_FAIL:
                    onNextReachedEnd();
                    break;
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_FAIL:
                    handlePreviousFailed();
                    break;
                case END_OF_PLAY_QUEUE:
                    Logger.verbose(tag, "onSystemStateChanged 1 - status: " + status + ", zoneEnum: " + zone + ", audioSourceEnum: " + audioSourceEnum);
                    if (getZone() == zone) {
                        onEndOfPlayQueue(audioSourceEnum);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called when the end of the play queue has been reached. Shows a toast unless the
     * source is Pandora.
     *
     * @param audioSourceEnum the audio source type.
     */
    private void onEndOfPlayQueue(MediaSourceType audioSourceEnum) {
        // Pandora sources end the queue without dismissing the dialog or showing a toast.
        if (audioSourceEnum != MediaSourceType.PANDORA_MEDIA) {

            dismissProgressDialog();

            Logger.error(tag, "onSystemStateChanged - END_OF_PLAY_QUEUE - End of Playlist (1)");

            final Activity activity = getActivity();

            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(),
                        R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Called by the system when the album artwork for the current track has been loaded by the system.
     *
     * @param zone            The {@link ZoneId} that the listener is being notified for.
     * @param audioSourceEnum The {@link MediaSourceType} for the audio being played.
     * @param bitmap The {@link Bitmap} artwork that was loaded.
     * @param loadedCorrectArt `true` if the artwork loaded was the correct artwork for the current track, `false` if the artwork is from a previous track.
     */
    @Override
    public final void onArtworkLoaded(ZoneId zone, MediaSourceType audioSourceEnum, Bitmap bitmap, boolean loadedCorrectArt) {
        // With the default shouldShowAlbumArt, which returns false, loaded artwork changes
        // nothing. loadedCorrectArt becomes the visible flag passed to updateTrackInfo.
        if (shouldShowAlbumArt()) {
            updateOverlayViews(loadedCorrectArt);

            if (shouldRefreshOnPlayback()) {
                updateAllControls();
            }
        }
    }

    @Override
    public void onEvent(ControllerEvent event, String serialNumber, ZoneId zoneId) {
        // A pairing for this zone re-registers the player listeners removed in onPause or lost on
        // reconnect. Other events are only logged.
        if(zoneId == getZone()) {
            switch(event){
                case RECONNECT_STARTED:
                    Logger.verbose(tag, "stateChanged - RECONNECT_STARTED");
                    break;
                case STATE_PAIRED:
                    Logger.verbose(tag, "stateChanged - STATE_PAIRED");
                    playerManager.addStatusListener(this, getZone());
                    playerManager.addTrackListener(this, getZone());
                    playerManager.addQueueListener(this, getZone());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns a view for the user requested control that exists in this particular fragment.
     * This view's state should only be affected by using the setControlState method, see below.
     *
     * @param control The control that the user wants access to
     *
     * @return The view for that control, null if that control doesn't exist for this fragment
     */
    public View getControlView(PlaybackControl control) {
        // Controls not in getPlaybackControls return null. SEEK_BAR returns the seek bar from the
        // layout.
        View toReturn = null;
        switch (control) {
            case PLAY_PAUSE:
                toReturn = playPauseButton;
                break;
            case PLAY_STOP:
                toReturn = playStopButton;
                break;
            case NEXT_TRACK:
                toReturn = nextTrackButton;
                break;
            case SCAN:
                toReturn = scanButton;
                break;
            case PREVIOUS_TRACK:
                toReturn = previousTrackButton;
                break;
            case SHUFFLE:
                toReturn = shuffleButton;
                break;
            case REPEAT:
                toReturn = repeatButton;
                break;
            case THUMBS_UP:
                toReturn = thumbsUpButton;
                break;
            case THUMBS_DOWN:
                toReturn = thumbsDownButton;
                break;
            case FAVORITE:
                toReturn = favoriteButton;
                break;
            case SEEK_BAR:
                toReturn = progressSeekBar;
                break;
        }
        return toReturn;
    }

    /**
     * Changes the look of the button to accurately convey state (ie if it's disabled, only visible
     * on hover, etc.) to the end user. There are no 'correct' values for this parameters, it's just what
     * fits best in the semantics of the control for your screen
     *
     * @param control Control to be changed
     * @param dimmed  Is the control to be set to a dimmed opacity?
     * @param enabled Is the control enabled and therefore accepting user input?
     */
    public void setControlState(View control, boolean dimmed, boolean enabled) {
        // Public entry point. It always applies the alpha, unlike the queued updates in
        // ControlUpdateTask.
        applyControlState(control, dimmed, enabled, true);
    }

    /**
     * Changes the look of the button to accurately convey state (ie if it's disabled, only visible
     * on hover, etc.) to the end user. There are no 'correct' values for this parameters, it's just what
     * fits best in the semantics of the control for your screen
     *
     * @param control   Control to be changed
     * @param dimmed    Is the control to be set to a dimmed opacity?
     * @param enabled   Is the control enabled and therefore accepting user input?
     * @param canAnimate Whether the opacity of the control is changed
     */
    private void applyControlState(View control, boolean dimmed, boolean enabled, boolean canAnimate) {
        // Null controls are ignored, so callers can pass fields for controls the layout lacks.
        // Dimmed means alpha 0.5. When canAnimate is false the alpha is left as is.
        if(control != null) {
            if (canAnimate) {
                control.setAlpha(dimmed ? 0.5f : 1.0f);
            }
            control.setEnabled(enabled);
        }
    }

    /**
     * Enum used to identify playback controls associated with this fragment.
     */
    public enum PlaybackControl {
        /** Toggles between play and pause. */
        PLAY_PAUSE,

        /** Toggles between play and stop. */
        PLAY_STOP,

        /** Skips to the next track. */
        NEXT_TRACK,

        /** Scans through the current track. */
        SCAN,

        /** Skips to the previous track. */
        PREVIOUS_TRACK,

        /** Toggles shuffle. */
        SHUFFLE,

        /** Changes the repeat mode. */
        REPEAT,

        /** Marks the current track as a liked item. */
        THUMBS_UP,

        /** Marks the current track as a disliked item. */
        THUMBS_DOWN,

        /** Marks the current track as a favorite item. */
        FAVORITE,

        /** Displays track progress and allows seeking. Uses {@link #hasSeekBar()}*/
        SEEK_BAR
    }

    /**
     * Render the ActionBar title for the particular ActionBar subclass implementation.
     *
     * @return {@link CharSequence}
     */
    protected abstract CharSequence getTitleText();

    /**
     * The color used to tint the back arrow of the ActionBar.
     *
     * @return {@link Integer}
     */
    protected abstract int getActionBarColorAttr();

    /**
     * Called by the system to get the style resource to use when inflating the {@link View} for this
     * fragment. It will be used to create a {@link ContextThemeWrapper} that will
     * have theme attributes which are then used to resolve the correct themed resources.
     *
     * @return The Id of the style that will be used for inflating the
     * View for this fragment's UI.
     */
    protected abstract int getThemeResource();

    /**
     * Called by the system to get the resource Id for the layout to be used when inflating this fragment.
     *
     * @return The Integer resource Id to use when inflating this fragment.
     */
    protected final int getLayoutResource() {
        // Final, so every subclass shares one layout. Subclasses differ only in controls and
        // theme.
        return R.layout.generic_fragment_abs_now_playing;
    }

    /**
     * Called by the system to get the color value of the default top status bar color when this view
     * is destroyed.
     *
     * @return The Integer color that will be used to set the top status bar when this Fragment is no longer being displayed.
     */
    protected abstract int getDefaultStatusBarColor();

    /**
     * Called by the system to get the color value of the ActionBar background when this view
     * is destroyed.
     *
     * @return The Integer color that will be used for the ActionBar when this Fragment is no longer being displayed.
     */
    protected abstract int getDefaultActionBarColor();

    /**
     * Called by the system to get the color value for the top status bar. This method is not called
     * unless the current Android API version is 21 or greater.
     *
     * @return The Integer color that will be used to set the top status bar.
     */
    protected abstract int getStatusBarColor();

    /**
     * Called by the system to get the color value for the background of the ActionBar.
     *
     * @return The Integer color that will be used to set the background of the ActionBar.
     */
    protected abstract int getActionBarBackgroundColor();

    /**
     * Called by the system to save the state of this fragment.
     *
     * @param savedInstanceState The Bundle which will contain the saved data of the fragment.
     */
    protected abstract void saveState(final Bundle savedInstanceState);

    /**
     * Called by the system when the fragment is restoring its state from a saved version of
     * the state for this fragment.
     *
     * @param savedInstanceState The Bundle containing the previous state for this fragment.
     */
    protected abstract void restoreState(final Bundle savedInstanceState);

    /**
     * The audio source used to identify the item being played.
     *
     * @return The audio source used to identify the item being played.
     */
    protected abstract MediaSourceType getAudioSource();

    /**
     * The zone used to identify the PlayFi device to use for playback control.
     *
     * @return The zone used to identify the PlayFi device to use for playback control.
     */
    protected abstract ZoneId getZone();

    /**
     * Used when creating the fragment view to obtain a list of the {@link PlaybackControl}
     * enum values to use for the playback controls presented by this Fragment's View.
     *
     * @return The ArrayList of the PlaybackControl enum values to be created.
     */
    protected abstract ArrayList<PlaybackControl> getPlaybackControls();

    /**
     * Returns the current {@link RepeatMode}. Must not return null while a repeat button is shown.
     *
     * @return the current {@link RepeatMode}
     */
    protected RepeatMode getRepeatMode(){
        return null;
    }

    /**
     * Called in the background to query whether the current track has a thumbs down rating.
     *
     * @return boolean - the selected state of the thumbs down button.
     */
    protected boolean isThumbsDownEnabled() {
        return false;
    }

    /**
     * Called in the background to query whether the current track has a thumbs up rating.
     *
     * @return boolean - the selected state of the thumbs up button.
     */
    protected boolean isThumbsUpEnabled() {
        return false;
    }

    /**
     * Used by {@link #updateShuffle()} to check whether shuffle can be used.
     *
     * @return <code>true</code> if the shuffle button can be used.
     */
    protected boolean isShuffleAvailable() {
        return true;
    }

    /**
     * Used by {@link #updateShuffle()} to check whether shuffle is turned on.
     *
     * @return <code>true</code> if shuffle is turned on, else <code>false</code>.
     */
    protected boolean isShuffleOn() {
        return false;
    }

    /**
     * Prevents the thumbs up/down requests from being created.
     * <p>
     * This method is called from the {@link #updateThumbsDown(boolean)} and
     * {@link #updateThumbsUp(boolean)} methods and if it returns false no request is run and
     * the buttons are dimmed and disabled.
     * </p>
     *
     * @return false if the thumbs buttons are not usable, else true.
     */
    protected boolean isThumbsEnabled(){
        return true;
    }

    /**
     * Used by {@link #updateScan()} to check whether the scan button can be used.
     *
     * @return <code>true</code> if scan button can be pressed now
     */
    protected boolean isScanEnabled() { return true; }

    /**
     * Called in the background by {@link #updateFavoriteControl(boolean)} to query whether the
     * current track is a favorite.
     *
     * @return the selected state of the favorite button.
     */
    protected boolean isFavoriteEnabled() {
        return false;
    }

    /**
     * Determines whether this fragment shows a seek bar.
     *
     * @return `true` if the seek bar should be visible and enabled,
     *         else `false` if it should not be there.
     */
    protected abstract boolean hasSeekBar();

    /**
     * Hook for the seek bar; the default implementation returns false.
     */
    protected boolean isSeekAllowed(SeekBar seekBar) {
        return false;
    }

    /**
     * Called by the system when a fragment is being destructed.
     * <p>
     * This method is useful for sub-classes to clean up any variables that may have used to be
     * used for instance state.
     * </p>
     */
    protected void onCleanup() {
        // Do nothing implementation
    }

    /**
     * Called by the system when the current track can't be skipped to the next track.
     */
    protected void onNextNotSkippable() {
        // Do nothing implementation
    }

    /**
     * Called by the system when the current track can't be skipped to the previous track.
     */
    protected void onPreviousNotSkippable() {
        // Do nothing implementation
    }

    /**
     * Called by the system when a shuffle is about to start
     */
    protected void onShuffleStarted() {
        // Do nothing implementation
    }

    /**
     * Called by the system when a shuffle is finished
     */
    protected void onShuffleFinished() {
        // Do nothing implementation
    }

    /**
     * Called by the system to indicate that the playback status has changed. When needed, this
     * allows the subclass to handle the specific status changes and to keep track of the status
     * internally for proper user interaction.
     *
     * @param zone            The {@link ZoneId} that the listener is being notified for.
     * @param audioSourceEnum The {@link MediaSourceType} for the audio being played.
     * @param status          The actual {@link PlayerEvent} set to the listener.
     */
    protected void onPlaybackStateChanged(ZoneId zone, final MediaSourceType audioSourceEnum, final PlayerEvent status) {
        // Do nothing implementation
    }

    /**
     * Called from onResume and on playback changes to render the album art and track information.
     *
     * @param albumArtImageView The {@link ImageView} to render the album art.
     * @param title        The {@link TextView} to render the track title.
     * @param artist       The {@link TextView} to render the artist.
     * @param album        The {@link TextView} to render the album.
     * @param loadedCorrectArt Whether the information is visible.
     */
    protected abstract void updateTrackInfo(final ImageView albumArtImageView, final TextView title, final TextView artist, final TextView album, final boolean loadedCorrectArt);

    /**
     * Hook for seek bar progress changes; the default implementation returns false.
     */
    protected boolean onSeekProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser){
        return false;
    }

    /**
     * Whether this fragment offers saving the playback as a preset.
     */
    protected boolean hasPresets() {
        return false;
    }

    /**
     * Called after a preset is saved.
     */
    protected void onPresetSaved() {
        // Do nothing implementation
    }

    /**
     * Whether the ActionBar shows the home-as-up navigation.
     *
     * @return Determines if Up navigation is allowed.
     */
    public boolean getDisplayHomeAsUp() {
        return true;
    }

    /**
     * Whether the controls are updated after the album art has been loaded.
     */
    protected boolean shouldRefreshOnPlayback() {
        return false;
    }

    /**
     * Whether the top overlay always stays visible.
     */
    protected boolean isOverlayAlwaysVisible() {
        return false;
    }

    /**
     * Whether the description text can be clicked and is provided by the subclass.
     */
    protected boolean isDescriptionClickable() {
        return false;
    }

    /**
     * Whether the elapsed and total time are shown.
     */
    protected boolean shouldShowTimeProgress() {
        return true;
    }

    /**
     * Whether the current playback is a live stream, which uses {@link #getTotalTimeTextResource()}
     * as total time text.
     */
    protected boolean isLiveStream() {
        return false;
    }

    /**
     * Whether loaded album art updates the overlay views.
     */
    protected boolean shouldShowAlbumArt() {
        return false;
    }

    /**
     * Whether the overlay above the album art can be shown.
     */
    protected boolean isOverlayEnabled() {
        return true;
    }

    /**
     * The string resource shown as total time for live streams, -1 if there is none.
     */
    protected int getTotalTimeTextResource() {
        return -1;
    }

    /**
     * All controls update methods should use this method to reduce the amount of duplicate resources used to
     * asynchronously query information from PlayFi.
     */
    private class ControlUpdateTask extends BackgroundTask<Void, Void, Boolean> {
        /** The {@link PlaybackControl} represented by this task */
        private final PlaybackControl control;

        /** Whether the control's alpha is left unchanged while the update is pending */
        private final boolean enabled;

        /**
         * Creates a new {@link ControlUpdateTask} for the specified {@link PlaybackControl}.
         *
         * @param control The {@link PlaybackControl} that this method should be executed for.
         * @param enabled Whether the control's alpha is left unchanged while the update is pending
         */
        ControlUpdateTask(final PlaybackControl control, final boolean enabled) {
            this.control = control;
            this.enabled = enabled;
        }

        @Override
        protected void onPreExecute() {
            // When enabled is true, meaning a refresh, canAnimate is false. The control is
            // disabled while the query runs but keeps its current alpha. When it is false, the
            // control is also dimmed to 0.5 until onPostExecute2 runs.
            final View currentControl = getControlView(control);
            //Dim and disable the control while its state is being queried.
            applyControlState(currentControl, true, false, !enabled);
        }

        /**
         * Queries the state of the control in the background.
         *
         * @param params Standard required Void parameters for all {@link BackgroundTask} implementations.
         *
         * @return Boolean result to be processed in {@link #onPostExecute2(Boolean)} method.
         */
        @Override
        protected Boolean doInBackground(final Void... params) {
            boolean enable = false;
            switch (control) {
                case NEXT_TRACK:
                    // A DefaultPlayer result maps to false. Any other result maps to true,
                    // including null, because instanceof is false for null. The boolean is applied
                    // as the selected and dimmed state in onPostExecute2.
                    enable = playerManager.dispatchCommand(391802,
                            new Object[]{DISPATCH_KEY, playFiPreferences.getCurrentZone(), true}) instanceof DefaultPlayer ? false : true;
                    break;

                case PREVIOUS_TRACK:
                    enable = playerManager.dispatchCommand(391803,
                            new Object[]{DISPATCH_KEY, playFiPreferences.getCurrentZone()}) instanceof DefaultPlayer ? false : true;
                    break;

                case THUMBS_UP:
                    enable = isThumbsUpEnabled();
                    break;

                case THUMBS_DOWN:
                    enable = isThumbsDownEnabled();
                    break;

                case FAVORITE:
                    enable = isFavoriteEnabled();
                    break;

                default:
                    break;
            }
            return enable;
        }

        /**
         * Applies the queried state to the control.
         *
         * @param result The Boolean returned from the doInBackground method defined above
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            // The entry is removed first, so onPause no longer cancels a task that has already
            // delivered its result.
            pendingControlUpdates.remove(getControlLookupId(control));

            boolean dim = false;
            boolean enable = true;
            View currentControl = null;
            switch (control) {
                case NEXT_TRACK:
                    currentControl = nextTrackButton;
                    // For next and previous, a true result dims the button. It stays enabled
                    // unless isControlEnabled returns false. A false result leaves the button at
                    // full opacity and enabled.
                    dim = result;
                    if (dim) {
                        enable = isControlEnabled(control);
                    }
                    break;

                case PREVIOUS_TRACK:
                    currentControl = previousTrackButton;
                    dim = result;
                    if (dim) {
                        enable = isControlEnabled(control);
                    }
                    break;

                case THUMBS_UP:
                    currentControl = thumbsUpButton;
                    enable = isControlEnabled(control);
                    // Thumbs buttons are dimmed unless the subclass enables the control and the
                    // query returned true. The selected state still follows the raw result.
                    if (!(enable && result)) {
                        dim = true;
                    }
                    break;

                case THUMBS_DOWN:
                    currentControl = thumbsDownButton;
                    enable = isControlEnabled(control);
                    if (!(enable && result)) {
                        dim = true;
                    }
                    break;

                case FAVORITE:
                    // Favorite is never dimmed or disabled here. Only its selected state reflects
                    // the query result.
                    currentControl = favoriteButton;
                    break;

                default:
                    break;
            }

            if(currentControl != null) {
                currentControl.setSelected(result);
            }

            // For an unknown control currentControl stays null, and setControlState ignores null
            // views.
            setControlState(currentControl, dim, enable);
        }

        /**
         * Sets the priority of this task.
         *
         * @return Returns the priority of this task.
         */
        @Override
        protected int getPriority() {
            // ControlUpdateTask uses priority 5, while PlaybackControlTask and RestartQueueTask
            // use 4.
            return 5;
        }
    }

    /**
     * Whether the control is enabled once its state has been queried.
     */
    protected boolean isControlEnabled(PlaybackControl playbackControl) {
        return true;
    }

    /**
     * Runs next and previous track requests in the background.
     */
    private class PlaybackControlTask extends BackgroundTask<Void, Void, Boolean> {
        /**
         * The control this task is run for.
         */
        private PlaybackControl control;

        PlaybackControlTask(PlaybackControl control) {
            this.control = control;
        }

        /**
         * Shows the progress dialog for next and previous track requests.
         */
        @Override
        protected void onPreExecute() {
            // The blocking dialog is shown only for track changes. Other controls run without it.
            super.onPreExecute();
            switch (control) {
                case NEXT_TRACK:
                case PREVIOUS_TRACK:
                    showProgressDialog();
                    break;

                default:
                    break;
            }
        }

        /**
         * Whether the next track request is sent while repeat one is active.
         */
        private boolean repeatOne;

        void setRepeatOne(){
            repeatOne = true;
        }

        /**
         * Sends the request for the control.
         *
         * @param params Automatically created params.
         *
         * @return result Which should be used by {@link #onPostExecute2(Boolean)}
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // Controls other than next and previous report success without sending anything.
            boolean enable = true;
            switch (control) {
                case NEXT_TRACK:
                    if (repeatOne) {
                        // A refused command (null) reads as false.
                        enable = Boolean.TRUE.equals(playerManager.dispatchCommand(391813,
                                new Object[]{DISPATCH_KEY, playFiPreferences.getCurrentZone()}));
                    }
                    else {
                        enable = playerManager.skipToNext(getZone());
                    }
                    break;

                case PREVIOUS_TRACK:
                    enable = playerManager.isStreaming(getZone());
                    break;

                default:
                    break;
            }
            return enable;
        }

        /**
         * Handles a failed request and clears {@link #controlTask}.
         *
         * @param result Whether the request succeeded.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // On success the progress dialog from onPreExecute2 stays up. It is dismissed by
            // onMetadataChanged on PLAY_STARTED or a FINISH_SUCCESS event. Only failures dismiss
            // it here, through the failure handlers.
            super.onPostExecute(result);
            switch (control) {
                case NEXT_TRACK:
                    if (!result) {
                        onNextReachedEnd();
                    }
                    break;

                case PREVIOUS_TRACK:
                    if (!result) {
                        handlePreviousFailed();
                    }
                    break;

                default:
                    break;
            }
            // Cleared on every outcome. startControlTask and startNextTrackTask refuse to start
            // while this field is non-null, so without this line every later next or previous
            // click would be ignored.
            controlTask = null;
        }

        /**
         * @return the priority of this task.
         */
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * Asynchronous task to restart the play queue.
     */
    private class RestartQueueTask extends BackgroundTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed in onPostExecute2 whatever the result.
            showProgressDialog();
        }

        /**
         * Restarts the play queue.
         *
         * @param params Standard required Void parameter.
         *
         * @return The boolean result of the restart playback call.
         */
        @Override
        protected Boolean doInBackground(final Void... params) {
            // A refused command (null) reads as false.
            return Boolean.TRUE.equals(playerManager.dispatchCommand(391810,
                    new Object[]{DISPATCH_KEY, getZone(), true}));
        }

        /**
         * Logs the results of the restart playback call.
         *
         * @param result The boolean result of the restart playback call.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // getTag() here is Fragment#getTag(), the fragment's transaction tag, not the tag
            // field.
            Logger.verbose(getTag(), "restartPlayQueue - restarted: " + result);
            if (result) {
                // After a successful restart, the player listeners are registered again for
                // getZone().
                playerManager.addStatusListener(AbstractNowPlayingFragment.this, getZone());
                playerManager.addTrackListener(AbstractNowPlayingFragment.this, getZone());
                playerManager.addQueueListener(AbstractNowPlayingFragment.this, getZone());
            } else {
                Logger.error(getTag(), "restartPlayQueue - FAILED!");
                // The themed context is used for the failure toast. It is non-null once
                // onCreateView has run.
                Toast.makeText(getThemedContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * @return the priority of this task.
         */
        @Override
        protected int getPriority() {
            return 4;
        }
    }

}
