/*
 * Connects the music service to the preset system. It captures what is playing now as
 * PresetDetails, checks and starts sign-in, replays a stored PresetRecord on a zone, and decides
 * whether two preset records match. getPresetDetails and playPreset form a round trip: the current
 * Playable is saved as Gson JSON in the preset's extra data and read back through
 * AmazonPlaybackManager at play time. Playback and session state are read from the AmazonManager
 * singleton; this class holds no fields besides its eagerly created INSTANCE.
 */
package com.solrovia.playfi.amazon.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ConditionVariable;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.ItemDescription;
import com.solrovia.playfi.sdk.amazon.Playable;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is a Singleton class that will be used to play music.
 */
public class AmazonPresetSingleton implements PresetPlaybackCallback, PresetHandler {

    private final static String TAG = "AmazonPresetSingleton";

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final AmazonPresetSingleton INSTANCE = new AmazonPresetSingleton();

    /**
     * Private constructor to enforce Singleton pattern
     */
    private AmazonPresetSingleton() {
    }

    /**
     * Getter for the only instance of this class
     *
     * @return the only instance of this class
     */
    public static AmazonPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public int getVersion() {
        return -1;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean canPlay(Context context, DeviceGroup speaker, PresetRecord presetRecord) {

        // canPlay ignores the speaker and the preset. It only reports whether the manager
        // initializes with this context; an AmazonException means false.
        AmazonManager amazonManager = AmazonManager.getInstance();
        try {
            amazonManager.initialize(context);
            return true;
        } catch (AmazonException e) {
            return false;

        }
    }

    @Override
    public PresetDetails getPresetDetails() {

        PresetDetails presetDetails = null;
        AmazonManager amazonManager = AmazonManager.getInstance();
        MediaSourceType mediaSourcekind = amazonManager.getSourceType();
        ContainerInfo2 containerInfo = amazonManager.getContainerInfo();

        String presetName = "";
        String presetArtUrl = null;
        String presetContainer = null;
        String presetPath = "";
        String contentSourceLabel = null;
        String sessionToken = null;
        boolean hasTrackProgress = false;
        boolean isShuffleEnabled = false;
        boolean isPlayable = false;
        RepeatMode repeatMode = RepeatMode.REPEAT_OFF;

        // Without both a source type and a container, nothing is captured and the method returns
        // null.
        if (mediaSourcekind != null && containerInfo != null) {

            // Get other data.
            if (mediaSourcekind == MediaSourceType.AMAZON_TRACK) {
                presetName = containerInfo.getLabel();
                presetName = presetName == null ? "" : presetName;
                presetPath = containerInfo.getId();
                presetPath = presetPath == null ? "" : presetPath;
                hasTrackProgress = true;
                isShuffleEnabled = amazonManager.isShuffleActive();
                isPlayable = true;
                repeatMode = amazonManager.getRepeatMode();
            }

            // Common data retrieval.
            contentSourceLabel = mediaSourcekind.getLabel();
            presetContainer = containerInfo.getName();
            presetContainer = presetContainer == null ? null : presetContainer;
            // A missing image URL becomes an empty string. A missing container name stays null
            // instead, which makes the method return null below.
            presetArtUrl = containerInfo.getImageUrl() == null ? "" : containerInfo.getImageUrl();

            Playable curPlayable = amazonManager.getCurrentPlayable();
            // The last played item is stored as JSON so playPreset can rebuild it; with nothing
            // current, the extra data is an empty string.
            String extraDataLastTrackId = curPlayable == null ? "" : AmazonPlaybackManager.getInstance().serializePlayable(curPlayable);
            if (extraDataLastTrackId == null) {
                extraDataLastTrackId = "";
            }
            sessionToken = amazonManager.getUserName();
            // A preset needs both a container name and a signed-in user name; if either is
            // missing, the whole capture fails with null.
            if (presetContainer == null || sessionToken == null) {
                return null;
            }
            presetDetails = new PresetDetails(contentSourceLabel, presetContainer, presetArtUrl, presetName,
                    presetPath, extraDataLastTrackId, "", sessionToken, isPlayable, isShuffleEnabled, hasTrackProgress, repeatMode, false);
        }

        return presetDetails;
    }

    @Override
    public SignInStatus checkSignIn(DeviceGroup speaker, String username) {

        AmazonManager amazonManager = AmazonManager.getInstance();
        SignInStatus retStatus;

        // Check if sessionId is empty.
        if (org.apache.commons.lang3.StringUtils.isBlank(amazonManager.getUserName())) {
            return SignInStatus.SIGN_IN_FAILED;
        }

        // Check if sessionId is same as the current account.
        if (amazonManager.getUserName().equals(username)) {
            // Already signed in when a refresh is pending and playback is active.
            if (!amazonManager.hasPendingRefresh() || !amazonManager.isPlaybackActive()) {
                // Try auth token refresh.
                try {
                    if (amazonManager.isEnabled()) {
                        amazonManager.reinitialize();
                        // block() holds the calling thread for up to 10 seconds. The status then
                        // depends only on what the flag holds when the wait ends; it starts false,
                        // so a wait that ends untouched gives SIGN_IN_FAILED.
                        ConditionVariable authRefreshSignal = new ConditionVariable();
                        AtomicBoolean authRefreshSuccess = new AtomicBoolean(false);

                        AmazonAuthCallback amazonAuthCallback = new AmazonAuthCallback(this, authRefreshSuccess, authRefreshSignal);
                        amazonManager.unregisterAuthCallback(amazonAuthCallback);
                        authRefreshSignal.block(10000L);
                        retStatus = authRefreshSuccess.get() ? SignInStatus.SIGNED_IN : SignInStatus.SIGN_IN_FAILED;
                    } else {
                        retStatus = SignInStatus.SIGN_IN_FAILED;
                    }
                } catch (AmazonException e) {
                    e.printStackTrace();
                    retStatus = SignInStatus.SIGN_IN_FAILED;
                }
            } else {
                retStatus = SignInStatus.SIGNED_IN;
            }

        } else {
            // User signed in to a different Amazon Music account.
            retStatus = SignInStatus.USER_DIFFERENT;
        }

        return retStatus;
    }

    @Override
    public void startSignIn(Context context, DeviceGroup speaker, String extraDataUserName, String extraDataAppMessage, String extraDataAppTitle, String extraDataAppPackage) {

        // Ask the app, through a local broadcast, to open the music service login.
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", extraDataUserName);
        // The source type identifies which service's login should open; the user name rides along
        // under the sign-in result key.
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.AMAZON_TRACK);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(extras);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void stopZone(ZoneId zone) {
        AmazonManager.getInstance().reportSdkVersion(zone);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(PresetRecord presetRecord, ZoneId zone) {

        Logger.debug(TAG, String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", presetRecord));

        AmazonManager amazonManager = AmazonManager.getInstance();

        // Interpret extra data.
        Playable extraDataLastTrack = null;
        // Empty extra data means the preset saved no playable, and extraDataLastTrack stays null.
        if (!presetRecord.getExtraData().isEmpty()) {
            extraDataLastTrack = AmazonPlaybackManager.getInstance().deserializePlayable(presetRecord.getExtraData());
            Logger.debug(TAG, "Preset extraDataList TrackDefinition = " + extraDataLastTrack.getTrackDefinition());
        }

        // Attempt to start recreate the preset.
        // Check the content source type before trying anything else.
        MediaSourceType contentSourceType = MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription());
        FileCheckError fileCheckError = FileCheckError.NO_ERROR;
        try {
            ContainerInfo2 presetContainer;
            // The container is rebuilt from the stored name, path and art URL and is handed to
            // whichever playback call runs below.
            presetContainer = new ContainerInfo2(presetRecord.getPresetName(), presetRecord.getPresetPath(), presetRecord.getPresetArtUrl());

            if (contentSourceType == MediaSourceType.AMAZON_TRACK) {
                // Play track.
                Playable currentTrack = extraDataLastTrack;
                // Extract the actual playable track by using the browse call and the presetPath of the container.
                BrowseSuperSet browseSet = amazonManager.browseContent(presetRecord.getPresetPath(), presetRecord.getPresetContainer(), "");
                // The first browsed item replaces the saved track when it carries a playable, so
                // the preset follows the container's current content. An empty browse result falls
                // back to the track from the extra data.
                if ((browseSet.getNodeDescription() != null) &&
                        (browseSet.getNodeDescription().getItems() != null) &&
                        (browseSet.getNodeDescription().getItems().getItemsList() != null) &&
                        (browseSet.getNodeDescription().getItems().getItemsList().length > 0)) {
                    ItemDescription item = browseSet.getNodeDescription().getItems().getItemsList()[0];
                    if ((item != null) && (item.getPlayable() != null)) {
                        currentTrack = item.getPlayable();
                    }
                }

                // Start playing the current track.
                fileCheckError = amazonManager.startPlayback(currentTrack, zone, presetRecord.isShuffleEnabled(), presetContainer);
                // The preset's shuffle and repeat settings are applied only after playback starts
                // without error.
                if (fileCheckError == FileCheckError.NO_ERROR) {
                    amazonManager.setShuffleNeeded(presetRecord.isShuffleEnabled());
                    amazonManager.setRepeatMode(presetRecord.getRepeatModeEnum());
                }
            } else {
                // Play playable.
                fileCheckError = amazonManager.playPlayable(extraDataLastTrack, zone, presetContainer);
            }
        } catch (AmazonException ae) {
            // Ignored; the last known result is returned.
        }

        return fileCheckError;
    }


    @Override
    public boolean matchesPreset(PresetRecord presetFromNetwork, PresetRecord presetFromDb) {

        // Two presets match when name, art URL, container and path are equal and they target the
        // same set of device IDs. The set comparison ignores order and duplicates, so [a, b, a]
        // matches [b, a].
        return presetFromNetwork.getPresetName().equals(presetFromDb.getPresetName())
                && presetFromNetwork.getPresetArtUrl().equals(presetFromDb.getPresetArtUrl())
                && presetFromNetwork.getPresetContainer().equals(presetFromDb.getPresetContainer())
                && presetFromNetwork.getPresetPath().equals(presetFromDb.getPresetPath())
                && (new HashSet<>(presetFromNetwork.getDeviceIds())).equals(new HashSet<>(presetFromDb.getDeviceIds()));
    }

    @Override
    public String[] getRequiredPermissions() {
        return null;
    }
}
