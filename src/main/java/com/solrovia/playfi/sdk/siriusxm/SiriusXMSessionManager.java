package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.models.AODMarkerMode;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.CCRequestType;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ContentType;
import com.solrovia.playfi.sdk.siriusxm.models.DevicePlatform;
import com.solrovia.playfi.sdk.siriusxm.models.DeviceType;
import com.solrovia.playfi.sdk.siriusxm.models.EventInfo;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.HLSMode;
import com.solrovia.playfi.sdk.siriusxm.models.LikeInfo;
import com.solrovia.playfi.sdk.siriusxm.models.LineupType;
import com.solrovia.playfi.sdk.siriusxm.models.LiveMarkerMode;
import com.solrovia.playfi.sdk.siriusxm.models.LoginDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.MediaConsumptionResponse;
import com.solrovia.playfi.sdk.siriusxm.models.Message;
import com.solrovia.playfi.sdk.siriusxm.models.Platform;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ResumeDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.SXMContinueListeningCallback;
import com.solrovia.playfi.sdk.siriusxm.models.ServerType;
import com.solrovia.playfi.sdk.siriusxm.models.SiriusXMRefreshAccessTokenCallback;
import com.solrovia.playfi.sdk.siriusxm.models.UserData;
import com.solrovia.playfi.sdk.siriusxm.models.UserLikeDataSet;

import java.util.Timer;

import org.apache.commons.lang3.StringUtils;

/**
 * Class responsible for leveraging PlayFiSiriusXMSDKJNI and maintaining Session data.
 */
class SiriusXMSessionManager {

    private static String TAG = "sdk.siriusxm";

    /**
     * Timer that refreshes the channel one minute after entering bypass mode.
     */
    private Timer bypassTimer;
    private Context context;

    SiriusXMSessionManager(){

    }

    /**
     * Provide the context to this class.
     *
     * @param context Context
     *
     */
    protected void setContext(Context context) {
        this.context = context;
    }

    /**
     *
     * Sets BypassMode enum to AvailableBypassModeEnum.
     *
     * @param SiriusXMError the error from SiriusXM server
     *
     */
    private void handleBypassError(SiriusXMException SiriusXMError){
        if(SiriusXMError.getMessages() != null && SiriusXMError.getMessages().length > 0) {
            for (Message message : SiriusXMError.getMessages()) {

                // MYSXM and GUP-level bypass codes stop the scan at the first match. The three
                // unavailability codes keep scanning, so a later matching message overrides them.
                if (message.getCode() == SiriusXmStatus.PLAYFI_SIRIUSXM_MYSXM_BYPASS.getCode()
                        || message.getCode() == SiriusXmStatus.PLAYFI_SIRIUSXM_GUP_LEVEL_BYPASS.getCode()) {
                    SiriusXmLogger.logDebug(TAG, "BYPASS : setByPassModeEnum : message.getCode() is " + message.getCode());
                    SiriusXMError.setSiriusXMErrorEnum(SiriusXmStatus.fromCode(message.getCode()));
                    break;
                } else if (message.getCode() == SiriusXmStatus.PLAYFI_SIRIUSXM_UNAVAILABLE_AOD.getCode()
                        || message.getCode() == SiriusXmStatus.PLAYFI_SIRIUSXM_GUP_ID_UNAVAILABLE.getCode()
                        || message.getCode() == SiriusXmStatus.PLAYFI_SIRIUSXM_SEARCH_UNAVAILABLE.getCode()) {
                    SiriusXmLogger.logDebug(TAG, "BYPASS : setByPassModeEnum : message.getCode() is " + message.getCode());
                    SiriusXMError.setSiriusXMErrorEnum(SiriusXmStatus.fromCode(message.getCode()));
                }
            }
        }
    }

    /**
     * Returns the duration of bypass mode time period(8 hours).
     */
    protected long getBypassModeDuration(){
        // 8 h × 60 min × 60 s × 1000 ms = 28800000 ms.
        return 28800000;
    }


    /**
     * Start the Timer to refresh the channel after one minute while in Bypass Mode
     */
    private void startBypassModeTimer(){
        // Stopping first leaves bypassTimer null, so each new bypass error restarts the full
        // one-minute countdown instead of adding a second timer.
        stopBypassModeTimer();
        if( bypassTimer == null) {
            SiriusXmLogger.logDebug(TAG, "startBypassModeTimer called..");
            // Each start creates a new Timer with its own background thread. The old one is
            // cancelled beforehand.
            bypassTimer = new Timer();
            ChannelRefreshTask channelRefreshTask = new ChannelRefreshTask(this);
            // This is a single run 60000 ms (one minute) after scheduling. It does not repeat.
            bypassTimer.schedule(channelRefreshTask, 60000L);
        }
    }

    /**
     * Stop the Timer to refresh the channel after exiting Bypass Mode
     */
    private void stopBypassModeTimer(){
        if(bypassTimer != null) {
            SiriusXmLogger.logDebug(TAG, "stopBypassModeTimer called..");
            // cancel discards the scheduled refresh. A refresh that is already running is allowed
            // to finish.
            bypassTimer.cancel();
            bypassTimer = null;
        }
    }

    /**
     * Retrieves previously stored cookie data
     *
     * @return String containing cookie data
     */
    String getStoredCookie() {
        String cookie = SecureSharedPreferences.getInstance(context).getString2("sdk.siriusxm.SXMDataCookie", "");
        return cookie;
    }

    /**
     * Stores the cookie data.
     *
     * @param cookie cookie data, or null to clear it
     */
    private void storeCookie(String cookie) {
        SecureSharedPreferences.getInstance(context).putString("sdk.siriusxm.SXMDataCookie", cookie);
    }

    /**
     * Re-authentication with the stored cookie, trying up to three times.
     *
     * @return true if re-authentication was successful
     */
    boolean reauthenticate(){

        boolean resumed = false;
        // Despite the name, this counts the attempts left. The loop makes at most three calls.
        int connectedToInternet = 3;
        // Playback is marked inactive before the cookie check, so it is also marked inactive when
        // false is returned early.
        SiriusXmPlayer.getInstance().setPlaybackActive(false);

        // With no stored cookie, no request is made. getStoredCookie returns "" when nothing is
        // stored, and clearSession leads here.
        if (!StringUtils.isNotEmpty(getStoredCookie())) {
            return false;
        }
        do {
            try {
                // The cookie is read again on each attempt, because a successful getResumePoint
                // stores any new cookie it receives. A non-bypass error thrown from here is caught
                // below and counts as a failed attempt.
                ResumeDataSet resumePointList = getResumePoint(getStoredCookie(), "", 0, ContentType.NONE_CONTENT_TYPE, "");
                if (resumePointList != null && resumePointList.getSXMDataCookie() != null){
                    SiriusXmPlayer.getInstance().restartPlaybackAfterResume();
                    resumed = true;
                    break;
                }else {
                    connectedToInternet -= 1;
                    // A null or cookieless result is reported only on the third failure, as
                    // REQ_AUTHENTICATION, with the result's messages when there are any.
                    if (connectedToInternet == 0) {
                        SiriusXMException SiriusXMError = new SiriusXMException(SiriusXmStatus.PLAYFI_SIRIUSXM_REQ_AUTHENTICATION);
                        SiriusXMError.setMessages(resumePointList != null ? resumePointList.getMessages() : null);
                        notifyErrorListeners(SiriusXMError);
                    }
                }
            }catch (SiriusXMException SiriusXMError){
                connectedToInternet -= 1;
                // REQ_AUTHENTICATION is reported on any attempt, but the loop still runs its
                // remaining attempts.
                if (connectedToInternet == 0 || SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_REQ_AUTHENTICATION) {
                    notifyErrorListeners(SiriusXMError);
                }
            }
        } while ( connectedToInternet > 0);

        return resumed;
    }

    /**
     * Starts refreshing the session id in the SiriusXm SDK module
     */
    void resetSdkSession() {
        PlayFiSiriusXMSDKJNI.startRefreshingSessionId();
    }

    /**
     * Stops refreshing the session id in the SiriusXm SDK module
     */
    void releaseSession() {
        PlayFiSiriusXMSDKJNI.stopRefreshingSessionId();
    }

    /**
     * Initializes the SDK with the user and device information.
     *
     * @param userId
     * @param username
     * @param password
     * @param platform
     * @param version
     * @param deviceId
     * @param lineupId
     * @param platform2
     * @param devicePlatform
     * @param deviceType
     * @param imtsType
     * @return UserData
     * @throws SiriusXMException containing error details, if any
     */
    UserData registerUser(String userId, String username, String password, String platform, String version, String deviceId,
                          String lineupId, Platform platform2, DevicePlatform devicePlatform, DeviceType deviceType,
                          ServerType imtsType) throws SiriusXMException {
        SiriusXMException SiriusXMError = new SiriusXMException();
        // Enum ordinals are passed to native code, so reordering the constants of Platform,
        // DevicePlatform, DeviceType or ServerType changes the values sent.
        UserData userDataSet = PlayFiSiriusXMSDKJNI.initialize(userId, username, password, platform, version, deviceId, lineupId,
                platform2.ordinal(), devicePlatform.ordinal(), deviceType.ordinal(), imtsType.ordinal(), SiriusXMError);
        // Repeated exactly once, with the same error object. The repeat's error is not passed
        // through handleError again.
        if(handleError(SiriusXMError))
            userDataSet = PlayFiSiriusXMSDKJNI.initialize(userId, username, password, platform, version, deviceId, lineupId,
                    platform2.ordinal(), devicePlatform.ordinal(), deviceType.ordinal(), imtsType.ordinal(), SiriusXMError);
        return userDataSet;
    }

    void refreshSession() {
        // The result is discarded. The call is made for its side effects: storing the cookie and
        // bypass handling. A non-bypass error thrown by getResumePoint propagates out of here.
        getResumePoint(getStoredCookie(), "", 0, ContentType.NONE_CONTENT_TYPE, "");
    }

    /**
    * Authenticates userId and password and returns relevant user data.
    *
    * @param  username user's login
    * @param  password  user's password
    * @return LoginDataSet containing relevant user data
    * @throws SiriusXMException containing error details, if any
    */
    LoginDataSet login(String username, String password) throws SiriusXMException {
        SiriusXMException SiriusXMError = new SiriusXMException();
        LoginDataSet loginDataSet = PlayFiSiriusXMSDKJNI.login(username, password, SiriusXMError);
        if(handleError(SiriusXMError))
            loginDataSet = PlayFiSiriusXMSDKJNI.login(username, password, SiriusXMError);

        if (loginDataSet != null) {
            // Any non-null result overwrites the stored cookie, even when its cookie is null. In
            // getResumePoint, only a non-empty cookie replaces the stored one.
            storeCookie(loginDataSet.getSXMDataCookie());
        }
        return loginDataSet;
    }

    /**
     * Clears local session data and authorization.
     */
    void clearSession() {
        // The bypass timer is stopped so that no channel refresh fires after logout. Clearing the
        // cookie makes reauthenticate return false until the next login.
        PlayFiSiriusXMSDKJNI.logout();
        stopBypassModeTimer();
        storeCookie(null);
    }

    /**
     * Retrieve lineup of channels belonging to the user’s lineup.
     *
     * @param lineupType LineupType enum
     * @return ContentDataSet containing lineup data
     * @throws SiriusXMException containing error details, if any
     */
    ContentDataSet getLineupContent(LineupType lineupType)  throws  SiriusXMException {
        SiriusXMException SiriusXMError = new SiriusXMException();
        ContentDataSet lineupDataSet = PlayFiSiriusXMSDKJNI.getChannelList(lineupType.getValue(), SiriusXMError);
        if(handleError(SiriusXMError))
            lineupDataSet = PlayFiSiriusXMSDKJNI.getChannelList(lineupType.getValue(), SiriusXMError);
        return lineupDataSet;
    }

    /**
     * Perform a resume to allow a user to resume his last play position.
     * Bypass errors are handled here, any other error is thrown.
     *
     * @param deviceId device or cookie data used for the resume
     * @param channelId Id of the channel
     * @param position Asset content position
     * @param contentType ContentType contentEnum
     * @param ItemId item Id
     * @return ResumeDataSet containing last played content metadata
     */
    ResumeDataSet getResumePoint(final String deviceId, final String channelId, long position, ContentType contentType, String ItemId) {

        ResumeDataSet resumePointList = null;
        try {
            SiriusXMException SiriusXMError = new SiriusXMException();
            resumePointList = PlayFiSiriusXMSDKJNI.resume(deviceId, channelId, position, contentType.getValue(), ItemId, SiriusXMError);

            // A null status means the native call reported nothing.
            if (SiriusXMError.getErrorEnum() != null) {
                if(SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_BYPASS_MODE
                        || SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_UNAVAILABLE_AOD
                        || SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_MYSXM_BYPASS
                        || SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_GUP_LEVEL_BYPASS
                        || SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_GUP_ID_UNAVAILABLE
                        || SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_SEARCH_UNAVAILABLE){
                    // handleBypassError first narrows the status from the messages, and
                    // onBypassError then records that narrowed status. Bypass errors are not
                    // thrown, and any data set is still returned.
                    handleBypassError(SiriusXMError);
                    onBypassError(SiriusXMError);
                } else {
                    // Thrown without a throws clause, so SiriusXMException is unchecked. It
                    // reaches reauthenticate's catch and callers of refreshSession.
                    throw SiriusXMError;
                }
            }

            // An empty or null cookie leaves the stored cookie unchanged.
            if (resumePointList != null && !StringUtils.isEmpty(resumePointList.getSXMDataCookie())) {
                storeCookie(resumePointList.getSXMDataCookie());
            }
        } finally {

        }
        return resumePointList;
    }

    /**
     * Retrieves AOD channel data.
     *
     * @param HLSMode HLSMode hls enum
     * @param AODmarker AODMarkerMode marker enum
     * @param GUID AOD episode GUID
     * @param DeviceId device Id
     * @param UserSessionId User session ID
     * @param assetEnum AssetType assetEnum
     * @param その別 String additional parameters
     * @return ChannelDataSet containing channel data
     * @throws SiriusXMException containing error details, if any
     */
    ChannelDataSet getChannelData(HLSMode HLSMode, AODMarkerMode AODmarker, String GUID, String DeviceId, String UserSessionId, AssetType assetEnum, String その別) throws SiriusXMException {

        SiriusXMException SiriusXMError = new SiriusXMException();
        ChannelDataSet ChannelDataSet =  PlayFiSiriusXMSDKJNI.tuneToAOD(HLSMode.ordinal(), AODmarker.ordinal(), GUID, DeviceId, UserSessionId, assetEnum.getValue(), その別, SiriusXMError);

        SiriusXmLogger.logDebug(TAG,"BYPASS : DataSet is null ? " + (ChannelDataSet != null && ChannelDataSet.getChannelsData() != null) + " : Exception is : " + SiriusXMError);
        if(handleError(SiriusXMError)) {
            ChannelDataSet =  PlayFiSiriusXMSDKJNI.tuneToAOD(HLSMode.ordinal(), AODmarker.ordinal(), GUID, DeviceId, UserSessionId, assetEnum.getValue(), その別, SiriusXMError);
        }
        return ChannelDataSet;
    }

    /**
     * Retrieves live channel data.
     *
     * @param HLSMode HLSMode hls enum
     * @param liveMarkerMode LiveMarkerMode marker enum
     * @param UserSessionId User session ID
     * @param GUID numeric parameter passed to the SDK
     * @param DeviceId device Id
     * @param ChannelId Id of the channel
     * @param assetEnum AssetType assetEnum
     * @param cc CCRequestType ccEnum
     * @param その別 String additional parameters
     * @return ChannelDataSet containing channel data
     * @throws SiriusXMException containing error details, if any
     */

    ChannelDataSet getLiveChannelData(HLSMode HLSMode, LiveMarkerMode liveMarkerMode, String UserSessionId, int GUID, String DeviceId, String ChannelId, AssetType assetEnum, CCRequestType cc, String その別) throws SiriusXMException {

        SiriusXMException SiriusXMError = new SiriusXMException();
        ChannelDataSet ChannelDataSet =  PlayFiSiriusXMSDKJNI.tuneToLiveChannel(HLSMode.ordinal(), liveMarkerMode.ordinal(), UserSessionId, GUID, DeviceId, ChannelId, assetEnum.getValue(), cc.ordinal(), その別, SiriusXMError);
        if(handleError(SiriusXMError))
            ChannelDataSet =  PlayFiSiriusXMSDKJNI.tuneToLiveChannel(HLSMode.ordinal(), liveMarkerMode.ordinal(), UserSessionId, GUID, DeviceId, ChannelId, assetEnum.getValue(), cc.ordinal(), その別, SiriusXMError);
        return ChannelDataSet;
    }

    /**
     * Retrieves the user's favorite channels.
     *
     * @return FavoriteDataSet containing the favorites
     * @throws SiriusXMException containing error details, if any
     */
    FavoriteDataSet getFavoriteList() throws SiriusXMException {

        SiriusXMException SiriusXMError = new SiriusXMException();
        FavoriteDataSet favoriteDataSet = PlayFiSiriusXMSDKJNI.getFavoriteChannels(SiriusXMError);
        if(handleError(SiriusXMError))
            favoriteDataSet = PlayFiSiriusXMSDKJNI.getFavoriteChannels(SiriusXMError);
        return favoriteDataSet;
    }

    /**
     * Removes channel from user’s Favorite lineup.
     *
     * @param channelList favorite channel list
     * @throws SiriusXMException containing error details, if any
     */
    FavoriteDataSet getFavoriteChannels(String[] channelList) throws SiriusXMException {

        SiriusXMException SiriusXMError = new SiriusXMException();
        FavoriteDataSet favoriteChannel = null;
        favoriteChannel = PlayFiSiriusXMSDKJNI.removeChannelFromFavorite(channelList, SiriusXMError);
        if(handleError(SiriusXMError))
            favoriteChannel = PlayFiSiriusXMSDKJNI.removeChannelFromFavorite(channelList, SiriusXMError);
        return favoriteChannel;
    }

    /**
     *  Removes shows and episodes from user’s Like folder.
     *
     *  @param LikeInfo containing shows and episodes
     *  @return UserLikeDataSet containing user's liked shows and episodes
     *  @throws SiriusXMException containing error details, if any
     */
    UserLikeDataSet sendLikes(LikeInfo[] LikeInfo) throws SiriusXMException {

        SiriusXMException SiriusXMError = new SiriusXMException();
        UserLikeDataSet UserLikeDataSet = null;
        UserLikeDataSet = PlayFiSiriusXMSDKJNI.removeShowAndEpisodeFromFavorite(LikeInfo, SiriusXMError);
        if(handleError(SiriusXMError))
            UserLikeDataSet = PlayFiSiriusXMSDKJNI.removeShowAndEpisodeFromFavorite(LikeInfo, SiriusXMError);
        return UserLikeDataSet;
    }

    /**
     * Retrieves metadata for a set of channels.
     *
     * @param channelList list of channels whose data is to be returned
     * @param userSessionId User session ID
     * @throws SiriusXMException containing error details, if any
     */
    ChannelDataSet searchChannels(String[] channelList, String userSessionId) throws SiriusXMException {
        SiriusXMException SiriusXMError = new SiriusXMException();
        ChannelDataSet channelDataSet = null;
        channelDataSet = PlayFiSiriusXMSDKJNI.getChannelMetaData(channelList, userSessionId, SiriusXMError);
        // A recovered session repeats the request once.
        if(handleError(SiriusXMError))
            channelDataSet = PlayFiSiriusXMSDKJNI.getChannelMetaData(channelList, userSessionId, SiriusXMError);
        return channelDataSet;
    }

    /**
     * Send media consumption event .
     *
     * @param eventEnum ContentType of the events
     * @param eventInfo containing events
     * @throws SiriusXMException containing error details, if any
     */
    MediaConsumptionResponse sendMediaConsumption(ContentType eventEnum, EventInfo eventInfo[]) throws SiriusXMException {
        SiriusXMException SiriusXMError = new SiriusXMException();
        MediaConsumptionResponse mediaConsumptionResponse = null;
        mediaConsumptionResponse = PlayFiSiriusXMSDKJNI.reportPlayback(eventEnum.getValue(), eventInfo, SiriusXMError);
        if(handleError(SiriusXMError))
            mediaConsumptionResponse = PlayFiSiriusXMSDKJNI.reportPlayback(eventEnum.getValue(), eventInfo, SiriusXMError);
        return mediaConsumptionResponse;
    }

    /**
     * Returns data for shows, episodes or stations.
     *
     * @param channelId Channel ID
     * @param count Maximum number of records to be returned
     * @param userSessionId session ID
     * @param GUID AOD episode GUID
     * @param DeviceId device Id
     * @param recommendations whether recommendations are requested
     * @return ContentDataSet containing the AOD Shows
     * @throws SiriusXMException containing error details, if any
     */
    ContentDataSet getContentData(int channelId, int count, String userSessionId, String GUID, String DeviceId,  boolean recommendations) throws SiriusXMException {
        SiriusXMException SiriusXMError = new SiriusXMException();
        ContentDataSet contentDataSet = null;
        contentDataSet = PlayFiSiriusXMSDKJNI.discoverAODShows(channelId, count, userSessionId, GUID, DeviceId, recommendations, SiriusXMError);
        if(handleError(SiriusXMError))
            contentDataSet = PlayFiSiriusXMSDKJNI.discoverAODShows(channelId, count, userSessionId, GUID, DeviceId, recommendations, SiriusXMError);

        return contentDataSet;
    }

    /**
     * Returns a list of recommended content.
     *
     * @param deviceId
     * @param assetType AssetType assetEnum
     * @throws SiriusXMException containing error details, if any
     */
    RecommendedDataSet getRecommendations(String deviceId, AssetType assetType) throws SiriusXMException {
        SiriusXMException SiriusXMError = new SiriusXMException();
        RecommendedDataSet recommendedDataSet = null;
        recommendedDataSet = PlayFiSiriusXMSDKJNI.getRecommendedData(deviceId, assetType.getValue(), SiriusXMError);
        if(handleError(SiriusXMError))
            recommendedDataSet = PlayFiSiriusXMSDKJNI.getRecommendedData(deviceId, assetType.getValue(), SiriusXMError);
        return recommendedDataSet;
    }

    /**
     * Add channels to user’s Favorite lineup.
     *
     * @param channelList List of channels to be added as a favorite
     * @return favoriteDataSet containing the favorites
     * @throws SiriusXMException containing error details, if any
     */
    FavoriteDataSet getFavoriteSongs(String []channelList) throws SiriusXMException {
        SiriusXMException SiriusXMError = new SiriusXMException();
        FavoriteDataSet favoriteDataSet = null;
        favoriteDataSet = PlayFiSiriusXMSDKJNI.addChannelsToFavorite(channelList, SiriusXMError);
        if(handleError(SiriusXMError))
            favoriteDataSet = PlayFiSiriusXMSDKJNI.addChannelsToFavorite(channelList, SiriusXMError);
        return favoriteDataSet;
    }

    /**
     *  Add shows and episodes to user’s Like folder.
     *
     *  @param LikeInfo containing shows and episodes
     *  @return UserLikeDataSet containing user's liked shows and episodes
     *  @throws SiriusXMException containing error details, if any
     **/

    UserLikeDataSet updateLikes(LikeInfo[] LikeInfo) throws SiriusXMException {

        SiriusXMException SiriusXMError = new SiriusXMException();
        UserLikeDataSet UserLikeDataSet = null;
        UserLikeDataSet = PlayFiSiriusXMSDKJNI.addShowAndEpisodeToFavorite(LikeInfo, SiriusXMError);
        if(handleError(SiriusXMError))
            UserLikeDataSet = PlayFiSiriusXMSDKJNI.addShowAndEpisodeToFavorite(LikeInfo, SiriusXMError);
        return UserLikeDataSet;
    }

    /**
     * Retrieves the user's liked shows and episodes.
     */
    UserLikeDataSet getUserLikes() throws SiriusXMException {

        SiriusXMException SiriusXMError = new SiriusXMException();
        UserLikeDataSet UserLikeDataSet = null;
        UserLikeDataSet = PlayFiSiriusXMSDKJNI.getFavoriteShowAndEpisode(SiriusXMError);
        if(handleError(SiriusXMError))
            UserLikeDataSet = PlayFiSiriusXMSDKJNI.getFavoriteShowAndEpisode(SiriusXMError);
        return UserLikeDataSet;
    }

    /**
     * Handles an error reported by the SDK.
     *
     * @return true if the session was recovered and the request should be repeated
     */
    private boolean handleError(SiriusXMException SiriusXMError) throws SiriusXMException {
        if(SiriusXMError.getErrorEnum() != null) {
            // When the player holds a bypass error and a call reports SUCCESS, bypass mode ends.
            // exitBypassMode rewrites the status on this same object, and the rest of this method
            // sees the new status.
            if ( SiriusXmPlayer.getInstance().hasError() && SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS)
                exitBypassMode(SiriusXMError);

            SiriusXmLogger.logDebug(TAG, "Inside handleError : Error enum is =========>>> " + SiriusXMError.getErrorEnum());
            // some interfaces will not directly give MySXM_Bypass error but there will be message that prompts for MySXM_Bypass, GUP Id unavailable, Search Unavailable.
            if ( SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_BYPASS_MODE)
                handleBypassError(SiriusXMError);
            else {
                // handle Bypass Error for some interfaces here
                if ( SiriusXMError.getMessages() != null && SiriusXMError.getMessages().length > 0) {
                    for (Message message : SiriusXMError.getMessages()) {
                        SiriusXmLogger.logDebug(TAG, "BYPASS : Inside handle error : message.getCode() is " + message.getCode());
                        // The CUSTOM_ERROR test adds nothing, since CUSTOM_ERROR is already not
                        // SUCCESS. So the first message that is neither SERVER_SUCCESS nor
                        // CONTENT_UNAVAILABLE replaces the status, unless the status is SUCCESS.
                        if ( message.getCode() != SiriusXmStatus.PLAYFI_SIRIUSXM_SERVER_SUCCESS.getCode() && message.getCode() != SiriusXmStatus.PLAYFI_SIRIUSXM_CONTENT_UNAVAILABLE.getCode()
                                && (SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_CUSTOM_ERROR || SiriusXMError.getErrorEnum() != SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS)){
                            SiriusXMError.setSiriusXMErrorEnum(SiriusXmStatus.fromCode(message.getCode()));
                            break;
                        }
                        // A CUSTOM_ERROR whose current message is SERVER_SUCCESS or
                        // CONTENT_UNAVAILABLE returns false right away. That error is never thrown
                        // or reported.
                        if ( SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_CUSTOM_ERROR)
                            return false;
                    }
                }
            }
            // A status not listed below reaches default and is thrown. PLAYFI_SIRIUSXM_SUCCESS and
            // the OUT_OF_BYPASS_MODE status that exitBypassMode sets above return false.
            switch (SiriusXMError.getErrorEnum()) {
                case PLAYFI_SIRIUSXM_REQ_AUTHENTICATION:
                case PLAYFI_SIRIUSXM_UNKNOWN_SESSION:
                case PLAYFI_SIRIUSXM_BAD_SESSION:
                case PLAYFI_SIRIUSXM_INVALID_SESSION:
                case PLAYFI_SIRIUSXM_SESSION_NOT_READY:
                    // Returns true only when reauthenticate succeeded. Every caller then repeats
                    // its request exactly once.
                    return recoverSession();
                case PLAYFI_SIRIUSXM_BYPASS_MODE:
                case PLAYFI_SIRIUSXM_MYSXM_BYPASS:
                case PLAYFI_SIRIUSXM_GUP_LEVEL_BYPASS:
                case PLAYFI_SIRIUSXM_UNAVAILABLE_AOD:
                case PLAYFI_SIRIUSXM_GUP_ID_UNAVAILABLE:
                case PLAYFI_SIRIUSXM_SEARCH_UNAVAILABLE:
                    onBypassError(SiriusXMError);
                    // isAODUnavailableError can be true while the status is another bypass status.
                    // That error is then thrown as UNAVAILABLE_AOD. Other bypass statuses return
                    // false, so the caller receives the data set without a repeat.
                    boolean isAODUnavailable = SiriusXMError.isAODUnavailableError();
                    if(SiriusXMError.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_UNAVAILABLE_AOD || isAODUnavailable){
                        if(isAODUnavailable)
                            SiriusXMError.setSiriusXMErrorEnum(SiriusXmStatus.PLAYFI_SIRIUSXM_UNAVAILABLE_AOD);
                        throw SiriusXMError;
                    }
                    return false;
                case PLAYFI_LIBCURLE_CONNECTION_FAILED:
                case LIBCURLE_SSL_CONNECT_ERROR:
                case LIBCURLE_OPERATION_TIMEDOUT:
                case PLAYFI_LIB_CURL_SEND_ERROR:
                case PLAYFI_LIB_CURL_RECV_ERROR:
                case PLAYFI_SSL_PEER_UNVERIFIED:
                case LIBCURLE_COULDNT_RESOLVE_HOST:
                    // Every network failure is reported to listeners as the single status
                    // LIBCURLE_OPERATION_TIMEDOUT. None of them is thrown.
                    SiriusXMError.setSiriusXMErrorEnum(SiriusXmStatus.LIBCURLE_OPERATION_TIMEDOUT);
                    notifyErrorListeners(SiriusXMError);
                    return false;
                case PLAYFI_SIRIUSXM_LOGGED_IN_ELSEWHERE:
                    ZoneId zoneEnum = SiriusXmPlayer.getInstance().getZoneEnum();
                    // Playback is stopped only when the current source is a SiriusXM radio or
                    // episode and the zone is repeating. The error is stored in every case.
                    if ( (PlayerManager.getInstance().getSourceKind(zoneEnum) == MediaSourceType.SIRIUSXM_RADIO
                            || PlayerManager.getInstance().getSourceKind(zoneEnum) == MediaSourceType.SIRIUSXM_EPISODE)
                            && PlayerManager.getInstance().isPlaying(zoneEnum)) {
                        PlayerManager.getInstance().stop(zoneEnum);
                    }
                    SiriusXmErrorHandler.getInstance().setError(SiriusXMError, SiriusXmPlayer.getInstance().getZoneEnum());
                    return false;
                case PLAYFI_SIRIUSXM_SUCCESS:
                case PLAYFI_SIRIUSXM_OUT_OF_BYPASS_MODE:
                    return false;
                default:
                    throw SiriusXMError;
            }
        } else {
            if (SiriusXmPlayer.getInstance().hasError())
                exitBypassMode(SiriusXMError);
        }

        return false;
    }

    /**
     * Notify or set if there is any error from sdk. Its common for Java and C++ module
     *
     */
    private void notifyErrorListeners(SiriusXMException SiriusXMError) {
        // The player state change is sent before the error is stored, both for the same zone.
        final ZoneId zoneEnum = SiriusXmPlayer.getInstance().getZoneEnum();
        notifyPlayer(zoneEnum);
        SiriusXmErrorHandler.getInstance().setError(SiriusXMError, zoneEnum);

    }

    /**
     * Update the state for the current zone
     *
     * @param zoneEnum containing the current zone enum
     */
    private void notifyPlayer(ZoneId zoneEnum) {
        PlayerManager.getInstance().dispatchZoneCommand(zoneEnum, 9932681, new Object[0]);
    }

    /**
     * Re-authenticates and reports the result to the callback.
     *
     */
    void continueListening(SXMContinueListeningCallback sxmContinueListeningCallback) {

        // The same session-active flag is logged under two labels.
        SiriusXmLogger.logDebug("###### handleKeepAliveFailure() Keep Alive Failure Flag : ", SiriusXmPlayer.getInstance().isSessionActive()+"");
        SiriusXmLogger.logDebug("###### handleKeepAliveFailure() Timeout Flag : ", SiriusXmPlayer.getInstance().isSessionActive()+"");
        if(reauthenticate()){
            sxmContinueListeningCallback.onContinueListeningSuccess();
        }else{
            sxmContinueListeningCallback.onContinueListeningFailure();
        }

    }

    /**
     * Only registers the callback with the native module. Nothing is refreshed from here.
     */
    void refreshAccessToken(SiriusXMRefreshAccessTokenCallback sxmrefreshAccessTokenCallback){
        PlayFiSiriusXMSDKJNI.setRefreshAccessTokenCallback(sxmrefreshAccessTokenCallback);
    }

    /**
     * Re-authenticates unless the player is paused or the zone is seekable.
     *
     */
    boolean recoverSession() {
        // A paused or seekable zone is not re-authenticated. Playback is marked active, and false
        // is returned so that the caller does not repeat its request.
        if ( SiriusXmPlayer.getInstance().isPaused() || PlayerManager.getInstance().isPaused(SiriusXmPlayer.getInstance().getZone())) {
            SiriusXmPlayer.getInstance().setPlaybackActive(true);
            return false;
        } else {
            return reauthenticate();
        }
    }

    /**
     * On Bypass mode entered, this method will be called from various
     * interfaces. It reports the error if no error is set yet, stores it
     * in the player and starts the bypass mode timer.
     *
     */
    private void onBypassError(SiriusXMException SiriusXMError) {
        // Listeners hear only the first bypass error while one is stored. Later errors still
        // replace the player's error and restart the one-minute timer.
        if ( !SiriusXmPlayer.getInstance().hasError() ) {
            SiriusXmErrorHandler.getInstance().setError(SiriusXMError, SiriusXmPlayer.getInstance().getZoneEnum());
        }
        SiriusXmPlayer.getInstance().setError(SiriusXMError);
        startBypassModeTimer();
    }


    /**
     * On Bypass mode exited, this method will be called from handleError.
     * Clears the stored error and reports PLAYFI_SIRIUSXM_OUT_OF_BYPASS_MODE.
     *
     */
    private void exitBypassMode(SiriusXMException SiriusXMError) {
        // The player's error is cleared first, so hasError is false for whatever runs after this.
        // Stopping the timer drops any pending channel refresh.
        SiriusXmPlayer.getInstance().setError(null);
        stopBypassModeTimer();
        SiriusXMError.setSiriusXMErrorEnum(SiriusXmStatus.PLAYFI_SIRIUSXM_OUT_OF_BYPASS_MODE);
        SiriusXmErrorHandler.getInstance().setError(SiriusXMError, SiriusXmPlayer.getInstance().getZoneEnum());
    }

    /**
     * Return the status of session error
     *
     * @param SiriusXMError containing the error details
     * @return 		true if error is determined to be of session nature which
     * 				must be recovered and false otherwise
     */
    boolean checkError(SiriusXMException SiriusXMError) throws SiriusXMException {
        // Same result as handleError: true means the session was recovered and the request should
        // be repeated. Unrecovered errors are thrown or reported as handleError does.
        return handleError(SiriusXMError);
    }
}
