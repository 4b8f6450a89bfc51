/*
 * Implements the preset contract for four source types held by the shared AppSession:
 * getPresetDetails turns whatever is playing now into a PresetDetails, and playPreset rebuilds a
 * player from a stored PresetRecord. Both sides use one layout: the media source label names the
 * type, the extra data holds a JSON form of the station or of PlaylistData, and the preset path
 * holds a count or a playlist id that playPreset reads back. canPlay initialises the session,
 * checkSignIn logs in again when needed, and startSignIn asks the UI through a local broadcast to
 * open the login screen.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.philips.playfi.R;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.util.PresetDetails;
import com.solrovia.playfi.preset.util.PresetHandler;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.PlayedFromType;
import com.solrovia.playfi.sdk.iheartradio.StationType;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class IHeartRadioPresetHandler implements PresetPlaybackCallback, PresetHandler {

    /**
     * Created once, eagerly; with the private constructor below, getInstance is the only way to
     * reach a handler.
     */
    private static final IHeartRadioPresetHandler INSTANCE = new IHeartRadioPresetHandler();
    
    private IHeartRadioPresetHandler() {}

    public static IHeartRadioPresetHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public PresetDetails getPresetDetails() {
        final AppSession iHeartRadioService = AppSession.getInstance();
        final IHeartRadioManager controller = IHeartRadioManager.getInstance();
        final MediaSourceType mediaSourceType = iHeartRadioService.getPlayer();
        // Name, extra data and path start as null, so a missing station object leaves the record
        // incomplete and the method returns null; art, label and container start as empty strings,
        // which still pass the final check.
        String presetName = null;
        String presetArtUrl = "";
        String presetArtLabelText = "";
        String presetPath = null;
        String presetExtraData = null;
        String presetContainer = "";
        // The auth token is stored as the preset's account id; a null token makes the whole method
        // return null.
        String accountId = iHeartRadioService.getAuthToken();
        boolean presetControllable = false;
        boolean presetSeekable = false;
        boolean presetHasMetaData = false;
        RepeatMode presetRepeatMode = RepeatMode.REPEAT_OFF;

        // A null player type skips the switch, and with presetName still null the method returns
        // null.
        if (mediaSourceType != null) {
            switch (mediaSourceType) {
                case IHEARTRADIO_CUSTOM_RADIO:
                    final CustomRadioInfo customRadioInfo = iHeartRadioService.getCustomRadio();
                    if (customRadioInfo != null) {
                        presetName = customRadioInfo.getName();
                        presetArtUrl = IHeartRadioManager.getCustomRadioImageUrl(customRadioInfo, ImageUtils.ImageSize.SIZE_LARGE);
                        presetExtraData = controller.toJson(customRadioInfo);
                    }
                    // The path is the retry count as a decimal string, which playPreset turns back
                    // into an int with Integer.valueOf; a count of 3 is stored as "3".
                    presetPath = "" + iHeartRadioService.getRetryCount();
                    break;
                case IHEARTRADIO_CUSTOM_TALK:
                    final TalkStation stationTalk = iHeartRadioService.getTalkStation();
                    if (stationTalk != null) {
                        presetName = stationTalk.getName();
                        presetArtUrl = ImageUtils.getScaledImageUrl(String.valueOf(stationTalk.getSeedShow()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_LARGE);
                        presetExtraData = controller.toJson(stationTalk);
                    }
                    // Stored as a decimal string for the same reason as the custom radio path, and
                    // parsed back for createTalkPlayer.
                    presetPath = "" + iHeartRadioService.getStationCount();
                    break;
                case IHEARTRADIO_LIVE_RADIO:
                    final LiveStation stationLive = iHeartRadioService.getCurrentStation();
                    if (stationLive != null) {
                        presetName = stationLive.getName();
                        presetArtUrl = ImageUtils.getScaledImageUrl(String.valueOf(stationLive.getId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_LARGE);
                        presetExtraData = controller.toJson(stationLive);
                    }
                    // Live stations store an empty path; playPreset never reads the path for this
                    // type.
                    presetPath = "";
                    break;
                case IHEARTRADIO_PLAYLIST:
                    final StreamingUrlInfo streamInfo = iHeartRadioService.getStreamingUrl();
                    // Both id arrays must exist because they are copied into PlaylistData; if
                    // either is null, presetExtraData stays null and no preset is produced.
                    if (streamInfo != null && streamInfo.getStreamItemIds() != null && streamInfo.getStreamItemUniqueIds() != null) {
                        presetName = streamInfo.getPlaylistName();
                        presetContainer = streamInfo.getPlaylistName();
                        // The playlist id goes in the path and its name in the container;
                        // matchesPreset compares exactly these two fields for playlists.
                        presetPath = streamInfo.getPlaylistId();
                        presetArtUrl = streamInfo.getImageUrl();

                        //We only save up to 1000 songs
                        int[] ids = streamInfo.getStreamItemIds();
                        String[] names = streamInfo.getStreamItemUniqueIds();
                        // Only the id array's length is tested; with 1500 ids, both arrays are cut
                        // to indices 0 to 999, and with 1000 or fewer both are kept whole.
                        if (streamInfo.getStreamItemIds().length > 1000) {
                            ids = Arrays.copyOfRange(streamInfo.getStreamItemIds(), 0, 1000);
                            names = Arrays.copyOfRange(streamInfo.getStreamItemUniqueIds(), 0, 1000);
                        }
                        //Create an extra data object and save all we need to recreate this exact playlist
                        PlaylistData newPlaylist = new PlaylistData();
                        newPlaylist.setIds(ids);
                        newPlaylist.setNames(names);
                        // The owner id travels in the timestamp field of PlaylistData; playPreset
                        // restores it with setOwnerId.
                        newPlaylist.setTimestamp(streamInfo.getOwnerId());
                        presetExtraData = controller.toJson(newPlaylist);
                    }

                    // The session's getController value becomes the repeat mode only when
                    // non-null; otherwise REPEAT_OFF stays.
                    if (iHeartRadioService.getController() != null) {
                        presetRepeatMode = iHeartRadioService.getController();
                    }
                    // Only playlists are marked controllable and seekable; the other three types
                    // keep both false.
                    presetControllable = true;
                    presetSeekable = true;
                    break;
                default:
                    //Other media source types are not supported for presets.
                    break;
            }
        }

        //Check that the required information was present
        if (presetName != null && presetContainer != null && presetExtraData != null && accountId != null) {
            // The label written here is what playPreset and matchesPreset read back through
            // MediaSourceType.fromLabel to pick their branch.
            return new PresetDetails(
                    mediaSourceType.getLabel(),
                    presetName,
                    presetArtUrl,
                    presetContainer,
                    presetPath,
                    presetExtraData,
                    presetArtLabelText,
                    accountId,
                    presetControllable,
                    iHeartRadioService.isAuthorized(),
                    presetSeekable,
                    presetRepeatMode,
                    presetHasMetaData);
        } else {
            return null;
        }
    }

    @Override
    public int getVersion() {
        return R.string.Runtime_Permission_Phone_State_Requirement;
    }

    @Override
    public boolean canPlay(Context context, DeviceGroup deviceGroup, PresetRecord presetRecord) {
        final AppSession iHeartRadioService = AppSession.getInstance();
        // Initialises the shared session with the cached account id and two fixed client strings
        // on every call; the result is true whatever the group or preset.
        iHeartRadioService.init(
                context,
                IHeartRadioManager.getCachedAccountId(),
                "Play-Fi",
                "YW5kcm9pZHwzfGpzb258NC4w");
        return true;
    }

    @Override
    public PresetPlaybackCallback.SignInStatus checkSignIn(DeviceGroup deviceGroup, String userName) {
        final AppSession iHeartRadioService = AppSession.getInstance();

        // With a blank token there is nothing to compare against the preset's user, so sign-in
        // fails at once.
        if (StringUtils.isBlank(iHeartRadioService.getAuthToken())) {
            return SignInStatus.SIGN_IN_FAILED;
        } else if (iHeartRadioService.getAuthToken().equalsIgnoreCase(userName)) {
            if (iHeartRadioService.isLoggedIn()) {
                //Already logged in
                return SignInStatus.SIGNED_IN;
            } else {
                //Log in again
                try {
                    // Premium sessions log in with a token: the signature is the SHA-1 hex of a
                    // fixed key, the cached account id and the current time in milliseconds, and
                    // that same time string is sent with it; other sessions log in with the user
                    // name and the setting stored for it.
                    if (iHeartRadioService.isPremium()) {
                        final String timeStamp = String.valueOf(System.currentTimeMillis());
                        final String signature = IHeartRadioManager.sha1Hex("<PRODUCT_KEY>" + IHeartRadioManager.getCachedAccountId() + timeStamp);
                        iHeartRadioService.loginWithToken(IHeartRadioManager.getCachedAccountId(), timeStamp, signature, false);
                    } else {
                        final String setting = iHeartRadioService.getSetting(userName);
                        iHeartRadioService.login(userName, setting);
                    }
                    // Reached only when neither login call threw; isLoggedIn is not checked again.
                    return SignInStatus.SIGNED_IN;
                } catch (IHeartRadioException e) {
                    // Login, hashing and encoding failures all give the same failed status.
                    return SignInStatus.SIGN_IN_FAILED;

                } catch (NoSuchAlgorithmException e) {
                    return SignInStatus.SIGN_IN_FAILED;

                } catch (UnsupportedEncodingException e) {
                    return SignInStatus.SIGN_IN_FAILED;

                }
            }
        } else {
            return SignInStatus.USER_DIFFERENT;
        }
    }

    @Override
    public void startSignIn(Context context, DeviceGroup deviceGroup, String userName, String presetArtUrl, String presetArtLabelText, String friendlyName) {
        final Intent intentBroadcast = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", userName);
        // The source type sent is always IHEARTRADIO_LIVE_RADIO, whatever type the preset has;
        // only a receiver registered with LocalBroadcastManager in this process sees the request.
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", MediaSourceType.IHEARTRADIO_LIVE_RADIO);
        intentBroadcast.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intentBroadcast.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);
    }

    @Override
    public void stopZone(ZoneId zone) {
        final AppSession iHeartRadioManager = AppSession.getInstance();
        iHeartRadioManager.setListener(zone);
    }

    @SuppressLint("MissingPermission")
    @Override
    public FileCheckError playPreset(PresetRecord preset, ZoneId zone) {
        Logger.debug("IHeartRadioPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));
        final AppSession iHeartRadioService = AppSession.getInstance();
        // The stored label picks the branch, so it must be one that getPresetDetails wrote.
        final MediaSourceType mediaSourceType = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());

        try {
            switch (mediaSourceType) {
                case IHEARTRADIO_CUSTOM_RADIO:
                    final CustomRadioInfo customRadio = (CustomRadioInfo) IHeartRadioManager.getInstance().fromJson(preset.getExtraData(), mediaSourceType);
                    // The path is parsed back to the integer getPresetDetails wrote; a non-numeric
                    // path throws NumberFormatException, which only the IHeartRadioException
                    // handler below would not catch.
                    return iHeartRadioService.createCustomRadioPlayer(customRadio, Integer.valueOf(preset.getPresetPath()), zone);
                case IHEARTRADIO_CUSTOM_TALK:
                    final TalkStation talkStation = (TalkStation) IHeartRadioManager.getInstance().fromJson(preset.getExtraData(), mediaSourceType);
                    return iHeartRadioService.createTalkPlayer(talkStation, Integer.valueOf(preset.getPresetPath()), zone);
                case IHEARTRADIO_LIVE_RADIO:
                    final LiveStation currentStation = (LiveStation) IHeartRadioManager.getInstance().fromJson(preset.getExtraData(), mediaSourceType);
                    return iHeartRadioService.createLivePlayer(currentStation, zone);
                case IHEARTRADIO_PLAYLIST:
                    final PlaylistData playlistData = (PlaylistData) IHeartRadioManager.getInstance().fromJson(preset.getExtraData(), mediaSourceType);
                    final String id = preset.getPresetPath();
                    StreamingUrlInfo streamingUrlInfo = null;

                    // A new stream request is made only when the playlist id is non-blank and at
                    // least one saved item id exists; otherwise streamingUrlInfo stays null and
                    // the method ends with INVALID_METADATA.
                    if (StringUtils.isNotBlank(id) && playlistData.getIds() != null && playlistData.getIds().length > 0) {
                        streamingUrlInfo = iHeartRadioService.getStreamingUrlFor(id, StationType.STATION_COLLECTION.ordinal(),
                                PlayedFromType.PLAYED_FROM_TYPE_PLAYLIST_COLLECTION.ordinal(),
                                1000, playlistData.getIds(), playlistData.getIds().length, -1);
                    }

                    // A response that carries errors is handled the same as no response.
                    if (streamingUrlInfo != null && streamingUrlInfo.getErrors() == null) {
                        //Set the unique id on immediate response to playlist request
                        if (streamingUrlInfo.getStreamItems() != null && streamingUrlInfo.getStreamItems().length == playlistData.getIds().length) {
                            for (int i = 0; i < streamingUrlInfo.getStreamItems().length; i++) {
                                if (streamingUrlInfo.getStreamItems()[i].getItemContent().getId() == playlistData.getIds()[i]) {
                                    streamingUrlInfo.getStreamItems()[i].getItemContent().setUniqueId(playlistData.getNames()[i]);
                                }
                            }
                        }
                        //Set the playlist id & name & ownerId
                        streamingUrlInfo.setPlaylistId(id);
                        streamingUrlInfo.setPlaylistName(preset.getPresetContainer());
                        streamingUrlInfo.setOwnerId(playlistData.getTimestamp());
                        //Set url if the response had none
                        if (StringUtils.isBlank(streamingUrlInfo.getImageUrl())) {
                            streamingUrlInfo.setImageUrl(preset.getPresetArtUrl());
                        }
                        //Create the playlist player
                        return iHeartRadioService.createStreamPlayer(streamingUrlInfo, 0, preset.isShuffleEnabled(), zone);
                    }
                    // Reached when the request was skipped or failed; control falls to the
                    // INVALID_METADATA return below.
                    break;
                default:
                    break;
            }
        } catch (IHeartRadioException e) {
            // A session failure while rebuilding any player reports invalid metadata, the same
            // result as an unsupported type.
            return FileCheckError.INVALID_METADATA;
        }
        return FileCheckError.INVALID_METADATA;
    }

    @Override
    public boolean matchesPreset(PresetRecord existingPresetRecord, PresetRecord newPresetRecord) {
        boolean isMatching = true;
        final MediaSourceType mediaSourceType = MediaSourceType.fromLabel(existingPresetRecord.getAudioContentSourceDescription());
        // Device lists are compared as sets, so order and repeats do not matter: [a, b, b] matches
        // [b, a].
        final HashSet<String> existingDeviceIds = new HashSet<>(existingPresetRecord.getDeviceIds());
        final HashSet<String> newDeviceIds = new HashSet<>(newPresetRecord.getDeviceIds());
        final boolean deviceListIsSame = existingDeviceIds.equals(newDeviceIds);

        // Playlists match on container and path, the name and id that getPresetDetails saved;
        // other types match on name and art URL, since their path holds a count or nothing.
        if (mediaSourceType == MediaSourceType.IHEARTRADIO_PLAYLIST) {
            //This is an iHeartRadio playlist
            isMatching = deviceListIsSame
                    && existingPresetRecord.getPresetContainer().equals(newPresetRecord.getPresetContainer())
                    && existingPresetRecord.getPresetPath().equals(newPresetRecord.getPresetPath());
        } else {
            //Everything else
            isMatching = deviceListIsSame
                    && existingPresetRecord.getPresetName().equals(newPresetRecord.getPresetName())
                    && existingPresetRecord.getPresetArtUrl().equals(newPresetRecord.getPresetArtUrl());
        }
        return isMatching;
    } 

}
