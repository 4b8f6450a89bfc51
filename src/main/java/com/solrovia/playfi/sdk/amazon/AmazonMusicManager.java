/*
 * Connects a streaming music service to the zone player: it signs the user in and refreshes tokens
 * through the authorization manager callbacks, browses track chunks through sdkBridge, and starts
 * streams through PlayerManager. Tracks use playQueue and stations use trackList. In both,
 * queueIndex, nowPlaying and chunkDescription hold the position, and the chunk's next, previous,
 * first and last pointers load more chunks as the index runs past either end. Player callbacks
 * (position, state and metadata) become playback reports, each posted on its own thread. The main
 * playback entry points and logout hold lock, and rating holds trackLock. initialize(Context) must
 * run first, because it creates authManager, preferences, libraryService and redirectUrls, which
 * later calls use without null checks.
 */
package com.solrovia.playfi.sdk.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ErrorType;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackProgressListener;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.StreamingFormat;
import com.solrovia.playfi.sdk.player.UserLoginBroadcaster;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class for Amazon Music Implementation for PlayFi
 */
@SuppressWarnings("WeakerAccess")
class AmazonMusicManager extends UserLoginBroadcaster implements PlaybackStateListener, PlaybackMetadataListener, PlaybackProgressListener, EventListener {

    /**
     * Scopes passed to each authorize and getToken request made by this class.
     */
    private static final String[] SCOPES = { "amazon_music:access", "profile" };

    /**
     * Email read from the profile response. It is set to an empty string when the response has no
     * profile bundle, and getUserName returns it only while preferences is null.
     */
    private String userEmail;
    /**
     * Callback given to requestAutoAccessToken. AutoAccessTokenListener and ProfileListener report
     * errors and refreshed tokens to it.
     */
    private AmazonAuthCallback authCallback;
    /**
     * Polled by requestFreshToken. It is set to RETRY_FOR_FRESH_TOKEN_ENUM before the request, and
     * FreshTokenListener sets it to a success or failure value, which ends the wait loop.
     */
    private TokenRefreshResult tokenState;
    /**
     * Play-change reason code sent with the START report on PLAY_STARTED. Each successful play
     * step sets it.
     */
    private int reportReason;
    /**
     * Endpoint URL stored with configType. logout saves both again so the choice survives a
     * sign-out.
     */
    private String configUrl;
    int flagValue;
    /**
     * Set in onMetadataChanged after more than three underruns. The next position update for this
     * source clears it and sends one START report, and a failed playInstance also clears it.
     */
    private boolean bufferUnderrun;
    /**
     * URL and content type of the last track handed to playInstance. getPresetStreamType compares
     * stream URLs against the first value.
     */
    private androidx.core.util.Pair<String, String> presetPair;
    /**
     * Playable set by a successful playRadio or playRadioStation.
     */
    private Playable currentPlayable;
    /**
     * Container of the current playback. getContextId and getContextName read it, and
     * stopPlaybackAndReset and clearSession set it to null.
     */
    private ContainerInfo2 browseContext;
    /**
     * Cached streaming quality. Null makes getStreamingQuality read the stored value again.
     */
    private StreamingQualityEnum streamingQuality;

    /**
     * Created by the first initialize call with a context. authorize, requestAutoAccessToken,
     * requestFreshToken, logout and notifyAuthError call it without a null check.
     */
    com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager authManager;

    /**
     * Set only when initialize receives a context while this is null, and cleared by clearSession,
     * so a later initialize repeats the one-time setup.
     */
    Context context;
    /**
     * Token last stored through setLoggedIn. skipTrack and moveToPrevious return false while it is
     * null, and validateAccessToken applies it to the sdk again.
     */
    private String accessToken;
    private boolean mediaSessionActive;
    /**
     * Track last handed successfully to the player. Its definition's path is the base that every
     * relative chunk path is appended to.
     */
    TrackInstance nowPlaying;
    /**
     * Requested shuffle state. isShuffleActive reports it only while canToggleShuffle holds.
     */
    private boolean shuffleNeeded;
    /**
     * Null is read as REPEAT_OFF by getRepeatMode.
     */
    private RepeatMode repeatMode;
    /**
     * Consecutive play failures. shouldRetry allows retries while it is below 10, and a successful
     * playInstance resets it.
     */
    private int failureCount;
    /**
     * Source of the current playback. AMAZON_TRACK selects the playQueue paths and AMAZON_RADIO
     * selects the trackList paths in skipTrack and moveToPrevious.
     */
    MediaSourceType audioSource;
    /**
     * Current chunk for tracks. Some paths store a fixed-size list from Arrays.asList here, so
     * code must not add to or remove from it.
     */
    private List<TrackInstance> playQueue;
    /**
     * Zone of the current playback. getZone falls back to the controller's current zone while it
     * is null.
     */
    ZoneId zone;
    /**
     * Position in playQueue for tracks or in trackList for stations. It is -1 after
     * stopPlaybackAndReset and before playNextTrack.
     */
    private int queueIndex;
    /**
     * Description of the chunk returned by the last browse that had one. Its track pointers decide
     * which chunk is loaded at either end of the list.
     */
    private TrackContainerChunkDescription chunkDescription;
    /**
     * Station track list. It is mutable because getPreviousTrack and getNextTrackInstance replace
     * it with a fresh ArrayList.
     */
    ArrayList<TrackInstance> trackList;
    /**
     * Last position reported for this manager's source. Every playback report carries it, and
     * rateTrack multiplies it by 1000.
     */
    long playbackPosition;
    PlaybackEventReport playbackEventReport;
    /**
     * Redirect locations followed in the current browse2 chain. It is cleared when the chain ends,
     * and browse2 needs initialize to have created it.
     */
    private ArrayList<String> redirectUrls;
    private SharedPreferences preferences;
    private AmazonConfig.Environment2 configType;
    /**
     * Local store opened in initialize and closed in finalize. logout reads its stored reports to
     * delete them.
     */
    AmazonLocalStore libraryService;
    /**
     * Callback given to authorize. The authorization callbacks report to it.
     */
    AmazonAuthCallback loginCallback;

    /**
     * Held by logout, goToSameTrack, skipTrack, moveToPrevious, playRadio and playRadioStation.
     * skipTrack and moveToPrevious call themselves while holding it, which works because Java
     * monitors are reentrant.
     */
    private final Object lock = new Object();
    /**
     * Held by rateTrack and the now-playing rating checks. rateTrack may call skipTrack, which
     * then takes lock while trackLock is held.
     */
    private final Object trackLock = new Object();

    final AmazonSdkBridge sdkBridge = new AmazonSdkBridge();

    /**
     * Bound to the main looper. Browse paths that fail with PLAYFI_AMAZON_AUTHENTICATION_REQUIRED
     * send it a message carrying the access_token_expired_error_message key.
     */
    private final Handler uiHandler = new AccessTokenExpiredHandler(this, Looper.getMainLooper());

    /**
     * Time client used by getCurrentTimestamp. The constructor opens it with a 10 second timeout,
     * and cancelTokenRequests closes it.
     */
    private final org.apache.commons.net.ntp.NTPUDPClient ntpClient = new org.apache.commons.net.ntp.NTPUDPClient();

    /**
     * Class implementation for listening to position updates
     */
    @Override
    public void onPositionChanged(ZoneId zoneId, MediaSourceType activeSource, long currentPosition, long delta) {
        // Only positions from the source this manager started are kept, so another source in the
        // zone does not move playbackPosition.
        if (activeSource == audioSource) {
            playbackPosition = currentPosition;
            // After several underruns, the first position update reports START with
            // BUFFER_UNDER_FLOW, and clearing the flag first keeps it to one report per flagged
            // underrun.
            if (bufferUnderrun && getNowPlaying() != null) {
                bufferUnderrun = false;
                sendPlaybackReport(TransportCommand.START.getCode(), PlayChangeReason.BUFFER_UNDER_FLOW.getCode(), getNowPlaying().getPlaybackEventCollector(), false, playbackPosition);
                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  Amazon Player Buffer underrun reporting once");
            }
        }
    }

    /**
     * Handles player errors for the two service sources when a track definition exists. A hostname
     * failure sets a zone error, FORBIDDEN and UNKNOWN start a recovery thread and return without
     * stopping, and every other code ends in setPlaybackActive(false), which stops the stream and
     * clears the queue.
     */
    @Override
    public void onStateChanged(ZoneId zoneEnum, MediaSourceType audioSourceEnum, MediaErrorCode errorEnum) {
        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  errorOccurred() called with: zoneEnum = [" + zoneEnum + "], audioSourceEnum = [" + audioSourceEnum + "], errorEnum = [" + errorEnum + "]");

        TrackInstance trackInstance = getNowPlaying();
        // nowPlaying may be null after a reset, so the definition is read null-safe and the whole
        // handler is skipped without one.
        TrackDefinition trackDefinition = (trackInstance == null) ? null : trackInstance.getTrackDefinition();

        if ((audioSourceEnum == MediaSourceType.AMAZON_RADIO || audioSourceEnum == MediaSourceType.AMAZON_TRACK) && trackDefinition != null) {
            // FORBIDDEN and UNKNOWN get no STOP report here because the recovery thread may still
            // continue the same track.
            if (errorEnum != MediaErrorCode.MEDIA_ERROR_FORBIDDEN && errorEnum != MediaErrorCode.MEDIA_ERROR_UNKNOWN) {
                sendPlaybackReport(TransportCommand.STOP.getCode(), PlayChangeReason.ERROR_REASON.getCode(), trackInstance.getPlaybackEventCollector(), false, this.playbackPosition);
            }
            switch (errorEnum) {
                case MEDIA_ERROR_COULD_NOT_RESOLVE_HOSTNAME:
                    PlayFiController.getInstance().setZoneInfo(zoneEnum, ErrorType.PLAYFI_PLAYBACK_ERROR);
                    break;

                case MEDIA_ERROR_FORBIDDEN:
                case MEDIA_ERROR_UNKNOWN:
                    // Recovery runs on its own thread with the source, definition and zone
                    // captured now. The early return keeps the queue and context it may need.
                    new Thread(new MediaErrorRecoveryTask(this, audioSourceEnum, trackDefinition, zoneEnum)).start();
                    return;

                default:
                    break;
            }
            setPlaybackActive(false, zoneEnum);
        }
    }

    /**
     * Turns player events for the two service sources into playback reports: START on play or
     * resume, STOP on user or external pause. An underrun count above three only sets
     * bufferUnderrun, which onPositionChanged reports later.
     */
    @Override
    public void onMetadataChanged(ZoneId zone, MediaSourceType activeSource, PlayerEvent playeEvent) {
        if (activeSource == MediaSourceType.AMAZON_TRACK || activeSource == MediaSourceType.AMAZON_RADIO) {
            switch (playeEvent) {
                case PLAY_STARTED:
                    if (getNowPlaying() != null) {
                        // Reason codes 0 to 16 are sent as they are. Anything else, such as -1 or
                        // 20, is sent as USER_SELECT_TRACK.
                        int playchangeMetric = (getReportReason() >= 0 && getReportReason() <= 16) ? getReportReason() : PlayChangeReason.USER_SELECT_TRACK.getCode();
                        sendPlaybackReport(TransportCommand.START.getCode(), playchangeMetric, getNowPlaying().getPlaybackEventCollector(),false, playbackPosition);
                    }
                    break;

                case PAUSED:
                    if (getNowPlaying() != null) {
                        sendPlaybackReport(TransportCommand.STOP.getCode(), PlayChangeReason.USER_PAUSE.getCode(), getNowPlaying().getPlaybackEventCollector(),false, playbackPosition);
                    } else {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    }
                    break;

                case EXTERNAL_PAUSE:
                    if (getNowPlaying() != null) {
                        sendPlaybackReport(TransportCommand.STOP.getCode(), PlayChangeReason.SYSTEM_PAUSE.getCode(), getNowPlaying().getPlaybackEventCollector(), false, playbackPosition);
                    } else {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    }
                    break;

                case RESUMED:
                    if (getNowPlaying() != null) {
                        sendPlaybackReport(TransportCommand.START.getCode(), PlayChangeReason.RESUME.getCode(),getNowPlaying().getPlaybackEventCollector(),false, playbackPosition);
                    } else {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    }
                    break;

                case PLAYER_BUFFER_UNDERRUN:
                    // The underrun flag is set only once the zone has more than three underruns,
                    // so a count of 4 sets it and a count of 3 does not.
                    if (getNowPlaying() != null && PlayerManager.getInstance().getUnderrunCount(zone) > 3) {
                        bufferUnderrun = true;
                    } else {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Callback for the profile request
     */
    class ProfileListener implements com.amazon.identity.auth.device.shared.APIListener {
        /**
         * A profile failure is treated like an authorization failure: the state is cleared and
         * authCallback gets the error.
         */
        @Override
        public void onError(AuthError ae) {
            AmazonLogger.logError("sdk.amazon",ae.getMessage(), ae);
            AmazonLogger.logDebug("sdk.amazon","ERROR: Request for profile information failed.\nPlease log out, and then try logging in again.");
            notifyAuthError(ae, authCallback);
        }

        /**
         * Stores the profile email under the username preference key, then passes the whole
         * response to authCallback.onTokenRefreshed. A null response ends the call with no
         * callback.
         */
        @Override
        public void onSuccess(Bundle response) {
            if (response != null) {
                Bundle profileBundle = response.getBundle(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.PROFILE.val);
                if (profileBundle == null) {
                    AmazonLogger.logDebug("sdk.amazon","Profile profileBundle is NULL =====");
                    userEmail = "";
                } else {
                    userEmail = profileBundle.getString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.PROFILE_KEY.EMAIL.val);
                }

                // preferences is null until initialize runs. The email is then kept only in
                // userEmail, which getUserName falls back to.
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("com.solrovia.playfi.sdk.amazon.username", userEmail);
                    editor.apply();
                }

                if (authCallback != null) {
                    authCallback.onTokenRefreshed(response);
                }
            }
        }
    }

    /**
     * Receives the result of the interactive authorize request and reports to loginCallback.
     */
    class AuthorizationCallback implements com.amazon.identity.auth.device.authorization.api.AuthorizationListener {
        /**
         * Handle to the enclosing manager, passed to GetTokenCallback through this callback.
         */
        final AmazonMusicManager manager = AmazonMusicManager.this;

        private AuthorizationCallback() {}

        @Override
        public void onError(AuthError ae) {
            AmazonLogger.logError("sdk.amazon","AuthError during authorization", ae);
            notifyAuthError(ae, loginCallback);
        }

        @Override
        public void onSuccess(Bundle response) {
            try {
                // A successful authorization is followed by a token request whose listener gets
                // this callback. If starting that request throws, loginCallback gets an error with
                // a null AuthError.
                authManager.getToken(SCOPES, new GetTokenCallback(this));
            } catch (Exception e) {
                notifyAuthError(null, loginCallback);
            }
        }

        @Override
        public void onCancel(Bundle bundle) {
            AmazonLogger.logWarning("sdk.amazon","User cancelled authorization");
            // A cancel goes to loginCallback.onSuccess with the cancel bundle. No error is
            // reported and the authorization state is left as it is.
            if (loginCallback != null)
                loginCallback.onSuccess(bundle);
        }
    }

    /**
     * Receives the token requested in the background by {@link #requestFreshToken()}
     */
    private class FreshTokenListener implements com.amazon.identity.auth.device.shared.APIListener {
        /**
         * Every path sets tokenState to RECEIVED_FRESH_TOKEN_SUCCESSFULLY or
         * FAILED_TO_RECEIVE_FRESH_TOKEN, which ends the wait loop in requestFreshToken early.
         */
        @Override
        public void onSuccess(Bundle response) {
            if (response != null) {
                String token = response.getString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.TOKEN.val);
                if (token != null) {
                    try {
                        // The token goes to the native sdk first, then is stored and marked logged
                        // in. An exception from either step counts as a failed refresh.
                        applyAccessToken(token);
                        setLoggedIn(token);
                        tokenState = TokenRefreshResult.RECEIVED_FRESH_TOKEN_SUCCESSFULLY;
                    } catch (Exception e) {
                        e.printStackTrace();
                        tokenState = TokenRefreshResult.FAILED_TO_RECEIVE_FRESH_TOKEN;
                    }
                } else {
                    AmazonLogger.logDebug("sdk.amazon","AMAZON authToken called from background is NULL ");
                    tokenState = TokenRefreshResult.FAILED_TO_RECEIVE_FRESH_TOKEN;
                }
            } else {
                AmazonLogger.logDebug("sdk.amazon","AMAZON getToken called from background : returned NULL response ");
                tokenState = TokenRefreshResult.FAILED_TO_RECEIVE_FRESH_TOKEN;
            }
        }

        @Override
        public void onError(AuthError ae) {
            AmazonLogger.logError("sdk.amazon",ae.getMessage(), ae);
            AmazonLogger.logDebug("sdk.amazon", "AMAZON TOKEN called from background : ERROR: Request for getToken failed.\nPlease log out, and then try logging in again.");
            tokenState = TokenRefreshResult.FAILED_TO_RECEIVE_FRESH_TOKEN;
        }
    }

    private class AutoAccessTokenListener implements com.amazon.identity.auth.device.shared.APIListener {
        /**
         * With a token, it applies the token to the sdk, marks the login, requests the profile
         * (whose listener then calls authCallback.onTokenRefreshed) and tells listeners that the
         * track source is signed in. A null response or token clears the authorization state and
         * reports an error.
         */
        @Override
        public void onSuccess(Bundle response) {
            if (response != null) {
                String authToken = response.getString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.TOKEN.val);
                if (authToken != null) {
                    try {
                        if (false) {
                            throw (AmazonException) null;
                        }
                        applyAccessToken(authToken);

                        setLoggedIn(authToken);

                        if (authManager != null) {
                            authManager.getProfile(new ProfileListener());
                        }
                        notifyUserLoggedIn(MediaSourceType.AMAZON_TRACK);
                    } catch (AmazonException e) {
                        e.printStackTrace();

                        notifyAuthError(null, authCallback);
                    }
                } else {
                    AmazonLogger.logDebug("sdk.amazon","AMAZON AutoAccessTokenListener authToken is NULL : Need to perform refresh login.");
                    notifyAuthError(null, authCallback);
                }
            } else {
                AmazonLogger.logDebug("sdk.amazon","AMAZON AutoAccessTokenListener returned NULL response ");
                notifyAuthError(null, authCallback);
            }
        }

        @Override
        public void onError(AuthError ae) {
            AmazonLogger.logError("sdk.amazon",ae.getMessage(), ae);
            AmazonLogger.logDebug("sdk.amazon", "AMAZON AutoAccessTokenListener ERROR: Request for getToken failed.\nPlease log out, and then try logging in again.");
            notifyAuthError(ae, authCallback);
        }
    }

    /**
     * The instance is created on first access to this holder class, which the JVM's class
     * initialization makes happen once.
     */
    private static class SingletonHolder {
        private static final AmazonMusicManager instance = new AmazonMusicManager();
    }

    static synchronized AmazonMusicManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Static forwarders that let other classes in this package call the private members named in
     * each body.
     */
    static void access$3000(AmazonMusicManager manager, int queueIndex) {
        manager.setQueueIndex(queueIndex);
    }

    static void access$3100(AmazonMusicManager manager, int reason) {
        manager.setReportReason(reason);
    }

    static void access$3400(AmazonMusicManager manager, String token) {
        manager.setLoggedIn(token);
    }

    static BrowseSuperSet access$3900(AmazonMusicManager manager, String path, String labelStr, boolean isShuffleChunkAdded) {
        return manager.browseChunk(path, labelStr, isShuffleChunkAdded);
    }

    static void access$4000(AmazonMusicManager manager, TrackInstance trackInstance) {
        manager.setNowPlaying(trackInstance);
    }

    static void access$4200(AmazonMusicManager manager, List<TrackInstance> playQueue) {
        manager.setPlayQueue(playQueue);
    }

    static boolean access$4400(AmazonMusicManager manager, String token) {
        return manager.applyAccessToken(token);
    }

    static void access$4500(AmazonMusicManager manager, AuthError ae, AmazonAuthCallback authCallback) {
        manager.notifyAuthError(ae, authCallback);
    }

    /**
     * @return - true if the current track is rated thumbs up
     */
    boolean isThumbsUp(String trackTag) {
        // The trackTag must match the now-playing tag ignoring case, and the stored rating must
        // match THUMBS_UP's value ignoring case. Any other track gives false.
        return getNowPlaying() != null
                && getNowPlaying().getTrackDefinition() != null
                && getNowPlaying().getTrackDefinition().getTrackTag().equalsIgnoreCase(trackTag)
                && getNowPlaying().getTrackDefinition().getThumbRating().equalsIgnoreCase(TrackRating.THUMBS_UP.getValue());
    }

    boolean isThumbsDown(String trackTag) {
        return getNowPlaying() != null
                && getNowPlaying().getTrackDefinition() != null
                && getNowPlaying().getTrackDefinition().getTrackTag().equalsIgnoreCase(trackTag)
                && getNowPlaying().getTrackDefinition().getThumbRating().equalsIgnoreCase(TrackRating.THUMBS_DOWN.getValue());
    }

    /**
     * Reports a path, prefixed with the current track's path and playback event collector if a track is playing
     * @param pathWithParameters - String containing path to be reported
     */
    void sendTrackReport(String pathWithParameters) {
        // While a track plays, the path sent is the track's browse path, then its playback event
        // collector, then the given text, so "p/", "c" and "x" give "p/cx". Otherwise the text is
        // sent alone.
        if (getNowPlaying() != null) {
            pathWithParameters = getNowPlaying().getTrackDefinition().getPath() + getNowPlaying().getPlaybackEventCollector() + pathWithParameters;
        }
        sdkBridge.postError(pathWithParameters);
    }

    /**
     * This method is to rate the track
     * @param value - rating to apply
     * @param trackInstance - TrackInstance for the same track that has been edited
     *
     * @return - Returns TrackRatingResponse if successful call, else null
     */
    TrackRatingResponse rateTrack(TrackRating value, TrackInstance trackInstance) {
        // Sends a rating to the server at the track's path plus its rating URI, then copies the
        // rating into nowPlaying and trackList and skips forward if the server asks.
        synchronized(trackLock) {
            // The position is multiplied by 1000 before it is sent, so 42 becomes "42000".
            long timeStampInLong = playbackPosition * 1000L;
            String path = trackInstance.getTrackDefinition().getPath() + trackInstance.getTrackDefinition().getRatingUri();
            AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON PATH FOR RATING = " + path);
            // The rating is sent as the enum's ordinal, with the network time from
            // getCurrentTimestamp, which may block while time servers are queried.
            TrackRatingResponse trackRatingResponse = sdkBridge.doTrackRating(value.ordinal(), "" + timeStampInLong, getCurrentTimestamp(), path);

            if (trackRatingResponse != null) {
                AmazonLogger.logDebug("", " AMAZON trackRatingResponse = " + trackRatingResponse.getShouldSkip());

                // Only the now-playing definition with the same tag gets the new rating, so rating
                // another track leaves nowPlaying as it is.
                if (trackInstance.getTrackDefinition().getTrackTag().equals(nowPlaying.getTrackDefinition().getTrackTag())) {
                    getNowPlaying().getTrackDefinition().setThumbRating(value.getValue());
                }

                // The trackList entry is found through equals on TrackInstance, and its definition
                // is updated too.
                if (trackList != null && trackList.contains(trackInstance)) {
                    trackList.get(trackList.indexOf(trackInstance)).getTrackDefinition().setThumbRating(value.getValue());
                }

                // The skip runs forward in the current zone through skipTrack, which then takes
                // lock while trackLock is still held.
                if (trackRatingResponse.getShouldSkip()) {
                    skipTrack(audioSource, true, getZone());
                }
            }
            return trackRatingResponse;
        }
    }

    /**
     * @return - true if the current track can be rated and is rated thumbs down
     */
    boolean isNowPlayingThumbsDown() {
        // Requires a rating URI, so tracks that cannot be rated always give false. The tag
        // comparison is done by isThumbsDown.
        synchronized(trackLock) {
            return nowPlaying != null
                    && nowPlaying.getTrackDefinition() != null
                    && nowPlaying.getTrackDefinition().getRatingUri() != null
                    && isThumbsDown(nowPlaying.getTrackDefinition().getTrackTag());
        }
    }

    /**
     * @return - true if the current track can be rated and is rated thumbs up
     */
    boolean isNowPlayingThumbsUp() {
        // Same as isNowPlayingThumbsDown for the thumbs-up value.
        synchronized(trackLock) {
            return nowPlaying != null
                    && nowPlaying.getTrackDefinition() != null
                    && nowPlaying.getTrackDefinition().getRatingUri() != null
                    && isThumbsUp(nowPlaying.getTrackDefinition().getTrackTag());
        }
    }

    /**
     * Sets the shuffle mode.
     *
     * @param shuffle The shuffle mode
     */
    void setShuffleNeeded(boolean shuffle) {
        // if shuffling is about to enable, we disable REPEAT_SONG mode
        if (shuffle && getRepeatMode() == RepeatMode.REPEAT_ONE) {
            // Shuffle and repeat-one exclude each other: enabling shuffle turns REPEAT_ONE into
            // REPEAT_ALL. setRepeatMode changes nothing unless the source is AMAZON_TRACK.
            setRepeatMode(RepeatMode.REPEAT_ALL);
        }
        this.shuffleNeeded = shuffle;

        // The player is told the new shuffle state for the track source each time, even when the
        // value did not change.
        PlayerManager.getInstance().setSourceEnabled(MediaSourceType.AMAZON_TRACK, this.shuffleNeeded);
    }

    /**
     * Toggles shuffle for tracks
     */
    synchronized void toggleShuffle() {
        // The new state is the opposite of isShuffleActive, so a track without a shuffle pointer
        // (which reports false) asks for shuffle on, and updateShuffledQueue then sets it back
        // off.
        boolean isShuffleNeeded = !isShuffleActive();

        setShuffleNeeded(isShuffleNeeded);
        updateShuffledQueue(isShuffleNeeded);
    }

    /**
     * this method changes current mode based on current state
     * State : REPEAT_ALL, Possible transition : REPEAT_SONG
     * State : REPEAT_SONG, Possible transition : REPEAT_OFF
     * State : REPEAT_Off, Possible transition : REPEAT_ALL
     */
    synchronized void cycleRepeatMode() {
        // Cycles OFF to ALL to ONE to OFF. Entering ONE also turns off an active shuffle, matching
        // the rule in setShuffleNeeded.
        RepeatMode repeatMode = getRepeatMode();

        switch(repeatMode) {
            case REPEAT_OFF:
                setRepeatMode(RepeatMode.REPEAT_ALL);
                break;

            case REPEAT_ONE:
                setRepeatMode(RepeatMode.REPEAT_OFF);
                break;

            case REPEAT_ALL:
                setRepeatMode(RepeatMode.REPEAT_ONE);
                if (isShuffleActive()) {
                    toggleShuffle();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Closes the local store when the instance is collected. Because the singleton holder keeps a
     * reference, this runs only if the class itself is unloaded.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        AmazonLocalStore store = libraryService;
        if (store != null) {
            store.close();
            libraryService = null;
        }
    }

    /**
     * Returns the repeat mode. Can be used by the UI to understand the repeat
     * state of the music player when the UI is being recreated.
     *
     * @return The repeat mode
     */
    RepeatMode getRepeatMode() {
        // A mode never set reads as REPEAT_OFF.
        RepeatMode mode = repeatMode;
        if (mode == null) {
            mode = RepeatMode.REPEAT_OFF;
        }

        return mode;
    }

    /**
     * @return - Returning the play queue, will be set in browse chunk call
     */
    private List<TrackInstance> getPlayQueue() {
        return playQueue;
    }

    /**
     * @return - the zone set for playback, or the controller's current zone if none is set
     */
    ZoneId getZone() {
        // The field is read once into a local, so a concurrent setZone cannot change the value
        // between the check and the return.
        ZoneId zone = this.zone;
        return (zone == null) ? PlayFiController.getInstance().getCurrentZone() : zone;
    }

    /**
     * @return - play change reason reported when playback starts
     */
    private int getReportReason() {
        return reportReason;
    }

    /**
     * @return - Returns active Media Session Status
     */
    boolean isMediaSessionActive() {
        return mediaSessionActive;
    }

    /**
     * @return - true if the login status was stored as logged in
     */
    boolean isLoggedIn() {
        // Reads the login flag written by setLoggedIn from the default preferences. It is false
        // without a context.
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.solrovia.playfi.sdk.amazon.login_status", false);
        }
        return false;
    }

    /**
     * required for historical report generation
     * @return - name of the current browse context, or an empty string
     */
    final String getContextId() {
        // Returns the browse context's name. playInstance receives it as contextId, and an empty
        // string stands in when there is no context.
        return (browseContext != null) ? browseContext.getName() : "";
    }

    /**
     * required for historical report generation
     * @return - id of the current browse context, or an empty string
     */
    String getContextName() {
        // Returns the browse context's id. It is passed as contextName and compared with a new
        // context's id in playRadio.
        return (browseContext != null) ? browseContext.getId() : "";
    }

    /**
     * Builds a UTC timestamp with milliseconds and a literal Z, taken from the first time server
     * in AmazonConfig.ntpServers that answers, or from the device clock when none does.
     */
    final String getCurrentTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

        String timestamp = null;
        // Servers are tried in order and the loop stops at the first success. Each attempt can
        // wait up to the 10 second client timeout, so the call can block for a long time.
        for (int i = 0; i < AmazonConfig.ntpServers.length && timestamp == null; i++) {
            try {
                InetAddress serverAddr = InetAddress.getByName(AmazonConfig.ntpServers[i]);
                // The server's transmit time is used as the current time.
                long currentTime = ntpClient.getTime(serverAddr).getMessage().getTransmitTimeStamp().getTime();

                timestamp = dateFormat.format(new Date(currentTime));
            } catch (IOException e) {
                // A failed lookup or query is logged and the next server is tried.
                e.printStackTrace();
            }
        }
        // Falls back to the device time when no time server answered
        if (timestamp == null) {
            timestamp = dateFormat.format(new Date());
        }
        return timestamp;
    }

    /**
     * @return - the selected streaming quality, read from preferences, else StreamingQualityEnum.STANDARD as default
     */
    StreamingQualityEnum getStreamingQuality() {
        // Reads the stored quality, which is the enum's ordinal as a string, defaulting to
        // STANDARD's ordinal, and caches the result. Without a context the value becomes HD, and
        // that is cached too until it is cleared or set.
        if ((streamingQuality == null) && (context != null)) {
            int value = Integer.valueOf(SecureSharedPreferences.getInstance(context).getString2("amazon_streaming_quality", String.valueOf(StreamingQualityEnum.STANDARD.ordinal())));
            streamingQuality = StreamingQualityEnum.fromValue(value);
        } else if (streamingQuality == null) {
            streamingQuality = StreamingQualityEnum.HD;
        }

        return streamingQuality;
    }

    /**
     * @return - Retrieves UserName from Shared Prefs
     */
    String getUserName() {
        // Prefers the stored username, which is an empty string when none is saved. userEmail is
        // used only before initialize has set preferences.
        if (preferences != null) {
            return preferences.getString("com.solrovia.playfi.sdk.amazon.username", "");
        } else {
            return userEmail;
        }
    }

    /**
     * Request new fresh authToken and waits up to 50 polls for the answer
     */
    final void requestFreshToken() {
        // Starts a token request and blocks the calling thread, sleeping 100 ms per poll, until
        // FreshTokenListener sets tokenState or 50 polls have passed, about five seconds.
        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON Its seems access token is expired... making call for getToken()");
        tokenState = TokenRefreshResult.RETRY_FOR_FRESH_TOKEN_ENUM;

        requestAuthToken();
        int retryCounter = 0;

        // The loop sleeps at least once. An interrupted sleep does not advance retryCounter, so
        // repeated interrupts can lengthen the wait.
        do {
            try {
                Thread.sleep(100L);
                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON waiting for getToken() to return ...retryCounter = " + retryCounter);
                retryCounter++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (tokenState == TokenRefreshResult.RETRY_FOR_FRESH_TOKEN_ENUM && retryCounter < 50);
    }

    private void requestAuthToken() {
        authManager.getToken(SCOPES, new FreshTokenListener());
    }

    /**
     * Applies the stored access token to the native sdk again
     * @return - true if the token was applied
     */
    boolean validateAccessToken() {
        // Applies the stored token to the sdk again. It returns false when no token is stored or
        // the sdk rejects it.
        String accessToken = this.accessToken;
        if (accessToken != null) {
            try {
                if (false) {
                    throw (AmazonException) null;
                }
                return applyAccessToken(accessToken);
            } catch (AmazonException e) {
                return false;
            }
        }
        return false;
    }

    private boolean applyAccessToken(String token) {
        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AccessToken : [redacted]");
        return sdkBridge.setAccessToken(token);
    }

    /**
     * @return - Returns a boolean, whether the streaming quality has been changed or not.
     */
    private boolean isStreamingQualityChanged(TrackDefinition trackDefinition) {
        // Compares the quality stamped on the track by browse2 with the current setting. A
        // difference also clears the native cache, so callers then refetch the track's chunk.
        StreamingQualityEnum streamingQualityEnum = getStreamingQuality();
        boolean isStreamingQualityChanged = trackDefinition.getStreamingQualityEnum() != streamingQualityEnum;

        if (isStreamingQualityChanged) {
            AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON Track streaming quality has changes hence clearing native cache data ");
            sdkBridge.clearCache();
        }
        return isStreamingQualityChanged;
    }

    /**
     * Retrieves the superset of the browse call, following redirections until a cycle is detected
     * @param pathStr - Path from which the browse request is being fired.
     * @param titleStr - title used for the path
     * @return - the browse response
     */
    BrowseSuperSet browse2(String pathStr, String titleStr, boolean isShuffleChunkAdded, String nextTrackPath) {
        // Browses a path through sdkBridge and follows redirects by appending each location to the
        // requested path. It then reports server errors and stamps the browse path, label and
        // streaming quality on the returned tracks and nested items.
        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  browse() called with: pathStr = [" + pathStr + "], titleStr = [" + titleStr + "], isShuffleChunkAdded = [" + isShuffleChunkAdded + "], nextTrackPath = [" + nextTrackPath + "]");
        BrowseSuperSet browseResponse = sdkBridge.browse(pathStr, titleStr, nextTrackPath);

        if (browseResponse != null && browseResponse.getRedirectionDetails() != null) {
            AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON browse failed with redirection response code = " + browseResponse.getRedirectionDetails().getResponseCode() + "  Location = " + browseResponse.getRedirectionDetails().getRedirectionLocation());

            // A redirect location is relative: path "a/" with location "b" is requested next as
            // "a/b". Each further hop appends again.
            String redirectedPath = pathStr + browseResponse.getRedirectionDetails().getRedirectionLocation();
            if(browseResponse.getRedirectionDetails().getRedirectionLocation() != null){
                boolean isUriExists = false;
                // Each location seen earlier in this chain is checked, so a server that loops
                // between locations is detected on the second visit.
                if (redirectUrls.size() > 0) {
                    for (String uri: redirectUrls) {
                        if(uri != null && uri.equals(browseResponse.getRedirectionDetails().getRedirectionLocation())){
                            isUriExists = true;
                            break;
                        }
                    }
                }

                // breaks a cyclic redirection
                if (isUriExists) {
                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON Redirected URI already exits,,, break the cyclic redirection and return");
                    redirectUrls.clear();
                    return browseResponse;
                } else {
                    redirectUrls.add(browseResponse.getRedirectionDetails().getRedirectionLocation());
                }
            } else {
                redirectUrls.clear();
                return browseResponse;
            }
            // The redirected call carries the same title, flag and next path, and redirectUrls
            // keeps the chain across the recursion.
            return browse2(redirectedPath, titleStr, isShuffleChunkAdded, nextTrackPath);
        }

        // Reached only without a redirect. Clearing here lets the next browse start a new chain.
        redirectUrls.clear();

        // A server error with a brief or message clears the native cache and is posted for the
        // zone. An empty path marks the error as needing logout. The response is still returned
        // and processed below.
        if (browseResponse != null && browseResponse.getServerError() != null) {
            if (browseResponse.getServerError().getBrief().length() > 0 || browseResponse.getServerError().getErrorString().length() > 0) {
                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE = " + browseResponse.getServerError().getErrorCode() + "ERROR MESSAGE =" + browseResponse.getServerError().getErrorString());
                sdkBridge.clearCache();

                Error error = browseResponse.getServerError();
                if (TextUtils.isEmpty(pathStr)) {
                    error.setShouldLogout();
                }
                ErrorManager.getInstance().postError(error, getZone());
            }
        }

        // A response that reports a changed base URL is returned without stamping.
        if (browseResponse != null && !browseResponse.getIsBaseUrlChanged()) {
            if (browseResponse.getTrackChunkDesc() != null
                    && browseResponse.getTrackChunkDesc().getTrackInstances() != null
                    && browseResponse.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                StreamingQualityEnum streamingQualityEnum = getStreamingQuality();
                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON setPATH = " + pathStr);

                // Each track gets the requested path and title now, because the refetch paths
                // later call browseChunk with the track's own path and label, and
                // isStreamingQualityChanged compares the stamped quality.
                TrackInstance[] instances = browseResponse.getTrackChunkDesc().getTrackInstances().getInstanceList();
                for (TrackInstance instance : instances) {
                    if (instance.getTrackDefinition() != null) {
                        instance.getTrackDefinition().setPath(pathStr);
                        instance.getTrackDefinition().setLabel(titleStr);
                        instance.getTrackDefinition().setStreamingQualityEnum(streamingQualityEnum);
                    }
                }
            }

            if (browseResponse.getNodeDescription() != null) {
                if (browseResponse.getNodeDescription().getSelfSummary() != null) {
                    browseResponse.getNodeDescription().getSelfSummary().setBrowsePath(pathStr);

                    if (browseResponse.getNodeDescription().getSelfSummary().getPlayable() != null) {
                        browseResponse.getNodeDescription().getSelfSummary().getPlayable().setBrowsePath(pathStr);
                    }
                }

                // The node's items, and nested nodes to any depth, get the same path and label.
                setBrowsePathsRecursive(browseResponse.getNodeDescription(), pathStr, titleStr);
            }
        }
        return browseResponse;
    }

    /**
     * Sets the browse path and label on every playable in the node, recursively for nested nodes
     * @param nodeDescription - node whose items are updated
     * @param browsePath - path to set
     */
    private void setBrowsePathsRecursive(NavigationNodeDescription nodeDescription, String browsePath, String labelStr) {
        // Walks one level of items, stamping playables, node summaries and their track
        // definitions, then recurses into each summary's nested description. It stops where items
        // or the item list are null.
        if (nodeDescription.getItems() != null && nodeDescription.getItems().getItemsList() != null) {
            ItemDescription[] itemDescriptions = nodeDescription.getItems().getItemsList();
            for (ItemDescription itemDescription: itemDescriptions) {

                if (itemDescription.getPlayable() != null) {
                    itemDescription.getPlayable().setBrowsePath(browsePath);

                    if (itemDescription.getPlayable().getTrackDefinition() != null) {
                        itemDescription.getPlayable().getTrackDefinition().setPath(browsePath);
                        itemDescription.getPlayable().getTrackDefinition().setLabel(labelStr);
                    }
                }

                if (itemDescription.getNavigationNodeSummary() != null) {
                    itemDescription.getNavigationNodeSummary().setBrowsePath(browsePath);

                    if (itemDescription.getNavigationNodeSummary().getPlayable() != null) {
                        itemDescription.getNavigationNodeSummary().getPlayable().setBrowsePath(browsePath);

                        if (itemDescription.getNavigationNodeSummary().getPlayable().getTrackDefinition() != null) {
                            itemDescription.getNavigationNodeSummary().getPlayable().getTrackDefinition().setPath(browsePath);
                            itemDescription.getNavigationNodeSummary().getPlayable().getTrackDefinition().setLabel(labelStr);

                        }
                    }

                    if (itemDescription.getNavigationNodeSummary().getNavigationNodeDescription() != null) {
                        setBrowsePathsRecursive(itemDescription.getNavigationNodeSummary().getNavigationNodeDescription(), browsePath, labelStr);
                    }
                }

            }
        }
    }

    /**
     * Loads the next chunk of tracks into the play queue
     * @return - true if the play queue was updated, lastIndexId then holds the position to play
     */
    private boolean loadNextTracks(AtomicInteger lastIndexId) {
        // Loads the chunk after the current one, or the first chunk when repeat-all is on and
        // there is no next chunk, then replaces playQueue and puts the start position into
        // lastIndexId and queueIndex. It returns false when nothing is playing, no pointer applies
        // or the browse gives no tracks.
        if (nowPlaying != null && nowPlaying.getTrackDefinition().getPath() != null) {

            TrackPointer trackPointer = null;

            if (hasNextTrack()) {
                trackPointer = chunkDescription.getNextTrackPointer();
            } else if (getRepeatMode() == RepeatMode.REPEAT_ALL && hasFirstTrack()) {
                trackPointer = chunkDescription.getFirstTrackPointer();
            }


            if (trackPointer != null) {
                AtomicReference<String> title = new AtomicReference<>();
                // The chunk path is relative to the now-playing path. When the pointer has no
                // path, the now-playing path is browsed again.
                String path = parseChunkPath(trackPointer.getChunk(), title);

                if (TextUtils.isEmpty(path)) {
                    path = nowPlaying.getTrackDefinition().getPath();
                } else {
                    path = nowPlaying.getTrackDefinition().getPath() + path;
                }

                String labelStr = title.get();
                AmazonLogger.logDebug("sdk.amazon","AMAZON============PlayFiAmazonSingleton - In getNextTracksAndUpdatePlayQueue(), NEXT Path == " + path);

                try {
                    if (false) {
                        throw (AmazonException) null;
                    }
                    BrowseSuperSet browseSuperSet = browseChunk(path, labelStr, true);
                    if (browseSuperSet != null
                            && browseSuperSet.getTrackChunkDesc() != null
                            && browseSuperSet.getTrackChunkDesc().getTrackInstances() != null
                            && browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                        // Arrays.asList gives a fixed-size view over the returned array, which
                        // becomes the new play queue.
                        playQueue = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());

                        int queueIndex = trackPointer.getIndexWithinChunk();

                        // A negative index counts from the end of the new chunk, so -1 with 25
                        // tracks becomes 24.
                        if (queueIndex < 0)
                            queueIndex += playQueue.size();

                        lastIndexId.set(queueIndex);
                        setQueueIndex(queueIndex);

                        return true;

                    } else {
                        AmazonLogger.logDebug("sdk.amazon","AMAZON getNextTracksAndUpdatePlayQueue returned null BrowseSuperSet");
                    }
                } catch (AmazonException e) {
                    e.printStackTrace();

                    if (e.getErrorEnum() == AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");
                        // An expired login is reported to the main-thread handler. The method
                        // still returns false, so the caller stops the skip.
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putSerializable("access_token_expired_error_message", "");
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    }
                }
            } else {
                AmazonLogger.logDebug("sdk.amazon","AMAZON nextTrackPointer is NULL... Assuming no more tracks available on server ");
            }
        }
        return false;
    }

    /**
     * Mirror of loadNextTracks for the previous chunk, wrapping to the last chunk under
     * repeat-all. It returns true with lastIndexId and queueIndex set, or false.
     */
    private boolean loadPrevTracks(AtomicInteger lastIndexId) {
        if (nowPlaying != null && nowPlaying.getTrackDefinition().getPath() != null) {

            TrackPointer trackPointer = null;

            if (hasPrevTrack()) {
                trackPointer = chunkDescription.getPrevTrackPointer();
            } else if (getRepeatMode() == RepeatMode.REPEAT_ALL && hasLastTrack()) {
                trackPointer = chunkDescription.getLastTrackPointer();
            }

            if (trackPointer != null) {
                AtomicReference<String> title = new AtomicReference<>();
                String path = parseChunkPath(trackPointer.getChunk(), title);

                if (TextUtils.isEmpty(path)) {
                    path = nowPlaying.getTrackDefinition().getPath();
                } else {
                    path = nowPlaying.getTrackDefinition().getPath() + path;
                }

                String labelStr = title.get();
                AmazonLogger.logDebug("sdk.amazon","AMAZON============PlayFiAmazonSingleton - In getPrevTracksAndUpdatePlayQueue(), PREV Path == " + path);

                try {
                    if (false) {
                        throw (AmazonException) null;
                    }
                    BrowseSuperSet browseSuperSet = browseChunk(path, labelStr, true);
                    if (browseSuperSet != null
                            && browseSuperSet.getTrackChunkDesc() != null
                            && browseSuperSet.getTrackChunkDesc().getTrackInstances() != null
                            && browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                        playQueue = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());

                        int queueIndex = trackPointer.getIndexWithinChunk();

                        if (queueIndex < 0)
                            queueIndex += playQueue.size();

                        lastIndexId.set(queueIndex);
                        setQueueIndex(queueIndex);

                        return true;
                    } else {
                        AmazonLogger.logDebug("sdk.amazon","AMAZON getPrevTracksAndUpdatePlayQueue returned null BrowseSuperSet");
                    }
                } catch (AmazonException e) {
                    if (e.getErrorEnum() == AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putSerializable("access_token_expired_error_message", "");
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    }
                    e.printStackTrace();
                }
            } else {
                AmazonLogger.logDebug("sdk.amazon","AMAZON prevTrackPointer is NULL... Assuming no more tracks available on server ");
            }
        }
        return false;
    }

    /**
     * This method will give the TrackInstance before lastIndexId, loading the previous chunk if needed
     * @param lastIndexId - Id of the track related to current track
     * @return - returns TrackInstance of lastIndexId if there is valid content
     */
    private TrackInstance getPreviousTrack(AtomicInteger lastIndexId) throws AmazonException {
        // Steps the station index back by one. When that goes below zero and a previous chunk
        // exists, the previous chunk is loaded and the pointer's index is used.
        lastIndexId.set(lastIndexId.decrementAndGet());

        // When the index goes below zero with no previous pointer, the trackList.get below throws
        // IndexOutOfBoundsException, which moveToPrevious turns into false.
        if (lastIndexId.get() < 0 && hasPrevTrack()) {
            TrackPointer trackPointer = chunkDescription.getPrevTrackPointer();
            lastIndexId.set(trackPointer.getIndexWithinChunk());

            AtomicReference<String> title = new AtomicReference<>();
            String path = parseChunkPath(trackPointer.getChunk(), title);


            if (TextUtils.isEmpty(path)) {
                path = nowPlaying.getTrackDefinition().getPath();
            } else {
                path = nowPlaying.getTrackDefinition().getPath() + path;
            }

            String labelStr = title.get();
            try {
                if (false) {
                    throw (AmazonException) null;
                }
                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON FINAL PATH  = " + path);

                BrowseSuperSet browseSuperSet = browseChunk(path, labelStr, false);
                if (browseSuperSet != null
                        && browseSuperSet.getTrackChunkDesc() != null
                        && browseSuperSet.getTrackChunkDesc().getTrackInstances() != null
                        && browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                    trackList = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));
                    // A negative pointer index is counted from the end of the new list, so an index of -1
                    // with 20 tracks becomes 19. If the chunk did not load, the index keeps the
                    // pointer's value.
                    if (lastIndexId.get() < 0)
                        lastIndexId.set(trackList.size() + lastIndexId.get());
                }

            } catch (AmazonException e) {
                e.printStackTrace();

                if (e.getErrorEnum() == AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putSerializable("access_token_expired_error_message", "");
                    msg.setData(data);
                    uiHandler.sendMessage(msg);
                }
                throw e;
            }
        }


        // With the chunk unchanged, the track comes from the current trackList at the decremented
        // index.
        TrackInstance trackInstance = trackList.get(lastIndexId.get());

        if (trackInstance != null) {
            TrackDefinition trackDefinition = trackInstance.getTrackDefinition();

            // An expired track is fetched again by browsing its own stamped path and label and
            // taking the same index from the fresh list. If the browse gives no tracks, the
            // expired instance is returned.
            if (trackDefinition != null && isTrackExpired(trackDefinition)) {

                BrowseSuperSet browseSuperSet = browseChunk(trackDefinition.getPath(), trackDefinition.getLabel(), false);
                if (browseSuperSet != null
                        && browseSuperSet.getTrackChunkDesc() != null
                        && browseSuperSet.getTrackChunkDesc().getTrackInstances() != null
                        && browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                    trackList = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));
                    trackInstance = trackList.get(lastIndexId.get());
                }
            }
            return trackInstance;
        }

        return null;
    }

    /**
     * @return - returns true if the chunk has a first track pointer
     */
    private boolean hasFirstTrack() {
        // The field is read once into a local so the null check and the pointer read see the same
        // chunk. The three methods after this one do the same.
        TrackContainerChunkDescription chunkDescription = this.chunkDescription;
        return (chunkDescription != null && chunkDescription.getFirstTrackPointer() != null);
    }

    /**
     * @return - returns true if the chunk has a last track pointer
     */
    private boolean hasLastTrack() {
        TrackContainerChunkDescription chunkDescription = this.chunkDescription;
        return (chunkDescription != null && chunkDescription.getLastTrackPointer() != null);
    }

    /**
     * @return - returns true if the chunk has a next track pointer
     */
    private boolean hasNextTrack() {
        TrackContainerChunkDescription chunkDescription = this.chunkDescription;
        return (chunkDescription != null && chunkDescription.getNextTrackPointer() != null);
    }

    /**
     * @return - returns true if the chunk has a previous track pointer
     */
    private boolean hasPrevTrack() {
        TrackContainerChunkDescription chunkDescription = this.chunkDescription;
        return (chunkDescription != null && chunkDescription.getPrevTrackPointer() != null);
    }

    /**
     * Counts tracks that could not be played
     */
    private void incrementFailureCount() {
        // Retry paths call this before shouldRetry, so every retry counts toward its limit of 10.
        failureCount += 1;
    }

    /**
     * Called after each successful start so that only consecutive failures count.
     */
    final void resetFailureCount() {
        failureCount = 0;
    }

    /**
     * Browse invocation in an expanded batch of tracks, remembering the returned chunk
     * @param path
     * @param labelStr
     * @return
     */
    private BrowseSuperSet browseChunk(String path, String labelStr, boolean isShuffleChunkAdded) {
        // Browses with no next-track path and keeps the returned chunk description, so later
        // pointer lookups see the chunk just loaded. A response without a chunk leaves the old
        // description in place. browse2 only logs isShuffleChunkAdded.
        BrowseSuperSet browseSuperSet = browse2(path, labelStr, isShuffleChunkAdded, "");
        if (browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null) {
            chunkDescription = browseSuperSet.getTrackChunkDesc();
        }

        return browseSuperSet;
    }

    /**
     * @param chunkPath - Chunk Path as an input, to be parsed to get #title
     * @param chunkTitle - Updated value of title if chunkPath has #
     * @return - Path without the title part, or null if chunkPath is empty
     */
    String parseChunkPath(String chunkPath, AtomicReference<String> chunkTitle) {
        // Splits a chunk reference at '#': "list?x#Top" returns "list?x" and sets the title to
        // "Top". A trailing "#" leaves the title unchanged, text after a second '#' is dropped,
        // and an empty or null input returns null.
        if (!TextUtils.isEmpty(chunkPath)) {
            if (chunkPath.contains("#")) {
                String[] parsedPath = chunkPath.split("#");
                chunkPath = parsedPath[0];
                if (parsedPath.length > 1)
                    chunkTitle.set(parsedPath[1]);
            }
        } else {
            chunkPath = null;
        }

        return chunkPath;
    }

    /**
     * @param playable - playable is the structure from which we will be finding naturalTrackPointer
     * @return - BrowseSuperSet will be returned if there is a valid response from server
     */
    protected BrowseSuperSet browseNaturalTrack(Playable playable) {
        // Browses the playable's natural-order chunk. A relative chunk path is appended to the
        // playable's browse path, and an empty one browses that path itself. The title from the
        // chunk reference becomes the label.
        BrowseSuperSet browseSuperSet = null;

        if (playable != null && playable.getNaturalTrackPointer() != null) {
            TrackPointer trackPointer = playable.getNaturalTrackPointer();
            AtomicReference<String> title = new AtomicReference<>();
            String path = parseChunkPath(trackPointer.getChunk(), title);

            if (TextUtils.isEmpty(path)) {
                path = playable.getBrowsePath();
            } else {
                String parentPath = playable.getBrowsePath();

                // A parent search query is dropped when the chunk path has none of its own: parent
                // "find?keywords=x" with chunk "/t" gives "find/t".
                if (!path.contains("?keywords=") && parentPath.contains("?keywords=")) {
                    parentPath = parentPath.substring(0, parentPath.indexOf("?keywords="));
                }

                path = parentPath + path;
            }

            browseSuperSet = browse2(path, title.get(), false, "");
        }
        return browseSuperSet;
    }

    /**
     * @param playable - playable is the structure from which we will be finding shuffleTrackPointer
     * @return - BrowseSuperSet will be returned if there is a valid response from server
     */
    protected BrowseSuperSet browseShuffleTrack(Playable playable) {
        // Same path building as browseNaturalTrack for the shuffle pointer. The label is the
        // parsed title only when the chunk path is empty, and is an empty string otherwise.
        BrowseSuperSet browseSuperSet = null;

        if (playable != null && playable.getShuffleTrackPointer() != null) {

            TrackPointer trackPointer = playable.getShuffleTrackPointer();
            AtomicReference<String> title = new AtomicReference<>();
            String path = parseChunkPath(trackPointer.getChunk(), title);
            String parentPath = "";
            String labelStr;

            if (TextUtils.isEmpty(path)) {
                path = playable.getBrowsePath();
                labelStr = title.get();
            } else {
                parentPath = playable.getBrowsePath();

                if (!path.contains("?keywords=") && parentPath.contains("?keywords=")) {
                    parentPath = parentPath.substring(0, parentPath.indexOf("?keywords="));
                }

                path = parentPath + path;
                labelStr = "";
            }

            browseSuperSet = browse2(path, labelStr, true, "");
        }
        return browseSuperSet;
    }

    /**
     * Retrieves the naturalBrowsePath from an existing valid playable
     * @param playable The playable where naturaltrack and browse path is present.
     * @return NaturalBrowsePath in string.
     */
    protected String getNaturalBrowsePath(Playable playable) {
        // Builds the same path as browseNaturalTrack without browsing. playRadioStation uses it as
        // the station's context name, and it is null when the playable has no natural pointer.
        String path = null;
        String parentPath = null;
        if (playable.getNaturalTrackPointer() != null) {
            TrackPointer trackPointer = playable.getNaturalTrackPointer();
            AtomicReference<String> title = new AtomicReference<>();
            path = parseChunkPath(trackPointer.getChunk(), title);

            if (TextUtils.isEmpty(path)) {
                path = playable.getBrowsePath();
            } else {
                parentPath = playable.getBrowsePath();

                if (!path.contains("?keywords=") && parentPath.contains("?keywords=")) {
                    parentPath = parentPath.substring(0, parentPath.indexOf("?keywords="));
                }

                path = parentPath + path;

            }
        }
        return path;
    }

    /**
     * Plays the given source again for the zone
     * @return - true if playback could be started
     */
    boolean playAudioSource(MediaSourceType mediaSourceType, ZoneId zoneId, boolean continueOnError) {
        // Restarts playback of a source. For tracks, continueOnError false steps one track back
        // through moveToPrevious(true), and true restarts from the chunk's first pointer. For
        // stations, the zone's stored song metadata is streamed again.
        if (mediaSourceType == MediaSourceType.AMAZON_TRACK && getPlayQueue() != null) {
            if (!continueOnError) {
                return moveToPrevious(true, zoneId);
            }
            // With the index reset, playNextTrack's success sets it again. If playNextTrack fails
            // or throws, it stays -1.
            setQueueIndex(-1);
            FileCheckError status = FileCheckError.INVALID_URL;

            try {
                if (false) {
                    throw (AmazonException) null;
                }
                status = playNextTrack();
            } catch (AmazonException e) {
                e.printStackTrace();
            }

            return (status == FileCheckError.NO_ERROR);

        } else if (mediaSourceType == MediaSourceType.AMAZON_RADIO && getBrowseContext() != null) {
            PlayerManager zonePlayer = PlayerManager.getInstance();
            SongMetadata solroviaContext = zonePlayer.getPlayableSong(zoneId);
            if (solroviaContext != null) {
                // The station is restarted from the metadata the player kept for the zone, so it
                // needs no browse call.
                FileCheckError status = zonePlayer.startStream(solroviaContext.getSongURI(),
                        solroviaContext.getContainerName(), solroviaContext.getContainerId(), solroviaContext.getUserName(), solroviaContext.getSongName(), solroviaContext.getArtistName(), solroviaContext.getAlbumName(), solroviaContext.getAlbumArtURI(), mediaSourceType, zoneId);
                return (status == FileCheckError.NO_ERROR);
            }
        }
        return false;
    }

    /**
     * Call to move track forward, loading the next chunk if the end of the list is reached
     * @return TrackInstance if their is a valid instance
     */
    private TrackInstance getNextTrackInstance(AtomicInteger lastIndexId) throws AmazonException {
        // Advances the station index. At the last track with a next pointer, the next chunk
        // replaces trackList and the pointer's index is used. Otherwise the index simply grows,
        // and past the end the get throws, which skipTrack turns into false.
        if (trackList.size() - 1 == lastIndexId.get() && hasNextTrack()) {
            TrackPointer trackPointer = chunkDescription.getNextTrackPointer();
            lastIndexId.set(trackPointer.getIndexWithinChunk());

            AtomicReference<String> title = new AtomicReference<>();
            String path = parseChunkPath(trackPointer.getChunk(), title);


            if (TextUtils.isEmpty(path)) {
                path = nowPlaying.getTrackDefinition().getPath();
            } else {
                path = nowPlaying.getTrackDefinition().getPath() + path;
            }
            String labelStr = title.get();
            try {
                if (false) {
                    throw (AmazonException) null;
                }
                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON FINAL PATH  = " + path);

                BrowseSuperSet browseSuperSet = browseChunk(path, labelStr, false);
                if (browseSuperSet != null
                        && browseSuperSet.getTrackChunkDesc() != null
                        && browseSuperSet.getTrackChunkDesc().getTrackInstances() != null
                        && browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                    trackList = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));
                }
            } catch (AmazonException e) {
                e.printStackTrace();

                if (e.getErrorEnum() == AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putSerializable("access_token_expired_error_message", "");
                    msg.setData(data);
                    uiHandler.sendMessage(msg);
                }
                throw e;
            }
        } else {
            lastIndexId.set(lastIndexId.incrementAndGet());
        }

        TrackInstance trackInstance = trackList.get(lastIndexId.get());

        if (trackInstance != null) {
            TrackDefinition trackDefinition = trackInstance.getTrackDefinition();

            // A track that expired or was stamped with another quality is fetched again from its
            // own path, and the same index is taken from the new list.
            if (trackDefinition != null && (isTrackExpired(trackDefinition) || isStreamingQualityChanged(trackDefinition))) {

                BrowseSuperSet browseSuperSet = browseChunk(trackDefinition.getPath(), trackDefinition.getLabel(), false);
                if (browseSuperSet != null
                        && browseSuperSet.getTrackChunkDesc() != null
                        && browseSuperSet.getTrackChunkDesc().getTrackInstances() != null
                        && browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                    trackList = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));
                    trackInstance = trackList.get(lastIndexId.get());
                }
            }
            return trackInstance;
        }

        return null;
    }

    /**
     * Moves the current track into the other order. The shuffle-toggled pointer names the chunk
     * and the current track's position in it, so that chunk becomes the queue and nowPlaying
     * points into it. When the browse fails, or there is no such pointer, the shuffle flag is set
     * back.
     */
    private void updateShuffledQueue(boolean isShuffleRequired) {
        if (nowPlaying != null) {
            if (nowPlaying.getTrackDefinition().getPath() != null && nowPlaying.getShuffleToggledTrackPointer() != null) {
                TrackPointer trackPointer = nowPlaying.getShuffleToggledTrackPointer();
                AtomicReference<String> title = new AtomicReference<>();
                String path = parseChunkPath(trackPointer.getChunk(), title);

                if (TextUtils.isEmpty(path)) {
                    path = nowPlaying.getTrackDefinition().getPath();
                } else {
                    path = nowPlaying.getTrackDefinition().getPath() + path;
                }
                String labelStr = title.get();
                // The index is read before the browse. A negative value is counted from the end of
                // the new queue, so -1 with 12 tracks gives 11.
                int queueIndex = trackPointer.getIndexWithinChunk();
                AmazonLogger.logDebug("sdk.amazon","AMAZON============PlayFiAmazonSingleton - In getShuffledTracksAndUpdatePlayQueue() SHUFFLE IS = " + isShuffleRequired + "  Temp Path == " + path);
                try {
                    if (false) {
                        throw (AmazonException) null;
                    }
                    BrowseSuperSet browseSuperSet = browseChunk(path, labelStr, true);

                    if (browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null
                            && browseSuperSet.getTrackChunkDesc().getTrackInstances() != null
                            && browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()
                            != null) {

                        playQueue = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());

                        if (queueIndex < 0)
                            queueIndex += playQueue.size();

                        // An index past the new queue leaves nowPlaying and queueIndex as they
                        // were.
                        if (playQueue.size() > queueIndex) {
                            setNowPlaying(playQueue.get(queueIndex));
                            setQueueIndex(queueIndex);
                        }
                    } else {
                        setShuffleNeeded(!isShuffleRequired);
                    }
                } catch (AmazonException e) {
                    e.printStackTrace();

                    if (e.getErrorEnum() == AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putSerializable("access_token_expired_error_message", "");
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    }
                    setShuffleNeeded(!isShuffleRequired);
                }

            }
            // A track without a toggled pointer cannot change order, so the flag set by
            // toggleShuffle is reverted here.
            if (nowPlaying.getShuffleToggledTrackPointer() == null) {
                setShuffleNeeded(!isShuffleRequired);
            }
        }

        ZoneId zoneId = getZone();
        // The player gets this command with its fixed argument and the zone only while something
        // plays or is paused in the zone.
        if (PlayerManager.getInstance().isPlaying(zoneId) || PlayerManager.getInstance().isPaused(zoneId)) {
            PlayerManager.getInstance().dispatchCommand(391807, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", getZone()});
        }
    }

    /**
     * This method is for initializing AmazonMusicManager.
     *
     * @param context
     */
    void initialize(Context context) {
        // Sends the entry analytics event and the sdk version on every call. The one-time setup
        // below runs only for the first context given since the last clearSession.
        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - reporting amazon entry ");
        final String apkName = context != null ? context.getPackageName() : null;
        PlayFiController.getInstance().logAnalyticsEvent("Amazon", "entry", apkName, PlayFiController.getInstance().getZoneSetting(PlayFiController.getInstance().getCurrentZone()));
        reportSdkVersion(PlayFiController.getInstance().getCurrentZone());

        if (this.context == null && context != null) {
            this.context = context;

            authManager = new com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager(this.context, Bundle.EMPTY);

            // The region is set from the locale before any authorization request uses the new
            // authorization manager.
            setRegion();

            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            }

            // The native bridge starts with the API base URL and the ordinal of the stored
            // streaming quality.
            sdkBridge.initialize(getApiUrl(), getStreamingQuality().ordinal());

            // Registers for controller events so onEvent can send device changes.
            PlayFiController.getInstance().setSubscriber(this);

            // Callback to be called when latest tokens have to be applied to native sdk
            sdkBridge.registerRefreshAccessTokenListener(new TokenRefreshListener(this));

            if (libraryService == null) {
                libraryService = new AmazonLocalStore(this.context);
                // The store is opened here, and logout, setLibraryId and getPlaylistItems use it
                // afterwards.
                libraryService.openDatabase();
            }

            // browse2 reads this list without a null check, so browsing before initialize fails.
            redirectUrls = new ArrayList<>();
        }

        // The sdk gets the device language on every initialize call, even when setup is skipped.
        setAcceptLanguage();
    }

    /**
     * Authorize user with Amazon
     */
    void authorize(AmazonAuthCallback authCallback) {
        // loginCallback receives every outcome of the interactive flow, through
        // AuthorizationCallback and notifyAuthError.
        this.loginCallback = authCallback;
        authorizeUser();
    }

    /**
     * Refreshes the region (when a context exists), starts interactive authorization and sends the
     * device language. A bad key in the authorization manager surfaces as IllegalArgumentException
     * and is reported to loginCallback.
     */
    private void authorizeUser() {
        try {
            if (false) {
                throw (AmazonException) null;
            }
            if (context != null) {
                setRegion();
            }
            authManager.authorize(SCOPES, Bundle.EMPTY, new AuthorizationCallback());
            setAcceptLanguage();
        } catch (IllegalArgumentException e) {
            notifyAuthError(null, loginCallback);
            AmazonLogger.logError("sdk.amazon", "Unable to Use Amazon Authorization Manager. APIKey is incorrect or does not exist.", e);
        } catch (AmazonException e) {
            AmazonLogger.logWarning("sdk.amazon", "Unable to set Accept Language.");
        }
    }

    /**
     * to start background token refresher mechanism
     */
    void requestAutoAccessToken(AmazonAuthCallback authCallback) {
        // Silent sign-in: asks for a token without user interaction, and AutoAccessTokenListener
        // reports the outcome to this callback.
        this.authCallback = authCallback;

        authManager.getToken(SCOPES, new AutoAccessTokenListener());
    }

    /**
     * This method is to logout the user
     */
    void logout() {
        // The order matters: the STOP report is sent first while nowPlaying and the zone state
        // still exist. Then the token, stored quality, authorization state, errors and stored
        // reports are cleared, the zone is told, the login flag is dropped, the config is saved
        // again and the sdk logs out.
        synchronized (lock) {

            cleanupPlayback();
            // Besides dropping the token, this closes the time client, so later timestamps depend
            // on how the closed client answers.
            cancelTokenRequests();
            clearStreamingQualityPref();

            authManager.clearAuthorizationState(new LogoutCallback(this));
            AmazonLogger.logWarning("sdk.amazon","AMAZON : logout AmazonGeneralErrorManagerSingleton : resetGeneralError");
            ErrorManager.getInstance().clearError();

            // Every stored report is deleted one by one, so none is kept for the next user.
            for (AmazonReport entry : libraryService.getReports()) {
                libraryService.deleteReport(entry);
            }

            ZoneId zoneEnum = getZone();
            PlayerManager.getInstance().dispatchZoneCommand(zoneEnum, 9932692, new Object[0]);

            // Setting Login status to false
            setLoggedIn(null);

            if (configType != null) {
                // The selected config is written again so the endpoint choice outlives the
                // sign-out.
                saveConfigType(configType, configUrl);
            }

            sdkBridge.logout();
        }
    }

    void releasePlayer() {
        // Releases every player PlayerManager holds, not only the ones this manager started.
        PlayerManager playerFacade = PlayerManager.getInstance();
        if (playerFacade != null) {
            playerFacade.releaseAll();
        }
    }

    /**
     * Listens to controller event state changes, updating the device layout for the current zone
     * @param controllerEvent - controllerEvent triggered by lower layer of the ZoneID
     * @param s               - data coming along with controllerEvent
     * @param changedZoneID   - Zone Which has triggered the event
     */
    @Override
    public void onEvent(ControllerEvent controllerEvent, String s, ZoneId changedZoneID) {
        // Only events for the current zone matter. Pairing, linking, unlinking, lost communication
        // and power-off all change which devices are in the zone, so the device list is sent
        // again.
        if (changedZoneID == getZone()) {
            switch(controllerEvent) {
                case STATE_PAIRED:
                case LINK_ATTEMPT_COMPLETE:
                case LINKED_DEVICE_TAKE_OVER:
                case UNLINK_ATTEMPT_COMPLETE:
                case COMMUNICATION_LOST:
                case POWER_OFF:
                    AmazonLogger.logDebug("sdk.amazon"," AMAZON stateChanged = " + controllerEvent);
                    updateDevices();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Posts a playback event on a background thread
     * @param command - transport command
     * @param reasonCode - Reason code for the action
     * @param playbackEventCollector - Playback Collector String, nothing is posted if it is empty
     * @param doDisconnect - Boolean to notify if the reporting needs to clear the metadata
     * @param playerTimeInMsec - Timestamp associated with the playbackEvent
     */
    void sendPlaybackReport(int command, int reasonCode, String playbackEventCollector, boolean doDisconnect, long playerTimeInMsec) {
        // Nothing is sent without a collector, because the report has nothing to refer to. Each
        // report runs on its own thread, so this code does not fix the order in which two reports
        // arrive.
        if (org.apache.commons.lang3.StringUtils.isEmpty(playbackEventCollector)) {
            return;
        }
        new Thread(new PlaybackEventReportTask(this, command, reasonCode, playbackEventCollector, doDisconnect, playerTimeInMsec)).start();
    }

    /**
     * set streaming quality, replaying the current track if Amazon is playing
     * @param streamingQualityEnum
     */
    void setStreamingQuality(StreamingQualityEnum streamingQualityEnum) {
        // Stores the quality as an ordinal string, tells the sdk and caches it. If the zone is
        // playing one of the service sources, the same track is played again, so goToSameTrack
        // sees a changed quality and refetches.
        SecureSharedPreferences.getInstance(context).putString("amazon_streaming_quality", String.valueOf(streamingQualityEnum.ordinal()));
        sdkBridge.setStreamAudioQuality(streamingQualityEnum.ordinal());

        streamingQuality = streamingQualityEnum;
        MediaSourceType activeSource = PlayerManager.getInstance().getSourceKind(zone);
        // Uses the zone field without the getZone fallback, so while zone is null the replay is
        // skipped.
        if (zone != null && PlayerManager.getInstance().isPlaying(zone) && (activeSource == MediaSourceType.AMAZON_TRACK || activeSource == MediaSourceType.AMAZON_RADIO)) {
            goToSameTrack(audioSource, zone);
        }
    }

    /**
     * Generic call for auth errors, clearing the authorization state
     * @param ae
     */
    private void notifyAuthError(AuthError ae, AmazonAuthCallback authCallback) {
        // Every auth failure clears the stored authorization state first, so the next attempt
        // starts over. The error may be null when the failure came from a missing token or
        // response.
        authManager.clearAuthorizationState(new ClearAuthStateCallback(this));

        if (authCallback != null) {
            authCallback.onError(ae);
        }
    }

    boolean isSessionReady() {
        // Returns true when there is no context or the stored flag says logged in. Otherwise the
        // result is whether the sdk reports the server reachable.
        return (context != null && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.solrovia.playfi.sdk.amazon.login_status", false)) ? sdkBridge.checkServerAvailability() : true;
    }


    /**
     * Constructor is made private to use it as a singleton.
     */
    private AmazonMusicManager() {
        // The 10 second timeout applies to each time server query in getCurrentTimestamp. A
        // failure to open is only logged.
        ntpClient.setDefaultTimeout(10000);
        try {
            ntpClient.open();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsubscribes, cleans the native bridge and drops the session state. Clearing context means
     * the next initialize with a context runs the one-time setup again and creates a new
     * authorization manager and store.
     */
    final void clearSession() {
        PlayFiController.getInstance().removeSubscriber(this);

        sdkBridge.cleanUp();

        accessToken = null;
        playQueue = null;
        cancelTokenRequests();
        chunkDescription = null;
        setBrowseContext(null);
        presetPair = null;
        trackList = null;
        currentPlayable = null;
        context = null;
    }

    /**
     * Reports the stop of the current track if Amazon is playing
     */
    void cleanupPlayback() {
        // Sends a STOP with SYSTEM_STOP only when a track is set, the zone is playing or paused
        // and the source is one of the service sources. Otherwise it only logs.
        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON cleanupPlayback called ");
        ZoneId zoneId = getZone();
        PlayerManager playerFacade = PlayerManager.getInstance();
        if (getNowPlaying() != null && (playerFacade.isPlaying(zoneId) || playerFacade.isPaused(zoneId))) {
            MediaSourceType source = audioSource;
            if (source == MediaSourceType.AMAZON_TRACK || source == MediaSourceType.AMAZON_RADIO) {
                sendPlaybackReport(TransportCommand.STOP.getCode(), PlayChangeReason.SYSTEM_STOP.getCode(), getNowPlaying().getPlaybackEventCollector(), false, playbackPosition);
                return;
            }
        }
        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
    }


    /**
     * Invoked on logout to ensure background processes are stopped properly.
     */
    private void cancelTokenRequests() {
        // Drops the token so skipTrack and moveToPrevious refuse to act, and closes the time
        // client only if it is open.
        accessToken = null;
        org.apache.commons.net.DatagramSocketClient client = ntpClient;
        if (client != null) {
            if(client.isOpen()) {
                ntpClient.close();
            }
        }
    }

    private void clearStreamingQualityPref() {
        // Stores null for the quality and drops the cache, so the next getStreamingQuality reads
        // the stored value or the default again. Without a context nothing changes.
        if (context != null) {
            SecureSharedPreferences.getInstance(context).putString("amazon_streaming_quality", null);
            streamingQuality = null;
        }
    }

    /**
     * Fixed API base URL passed to the native bridge on initialize and reinitialize.
     */
    private String getApiUrl() {
        return "https://music-api.amazon.com/";
    }

    /**
     * Runs the bridge setup again with the current quality. Any failure becomes a RuntimeException
     * without the original cause attached.
     */
    void reinitialize() {
        try {
            sdkBridge.initialize(getApiUrl(), getStreamingQuality().ordinal());
        } catch (Exception e) {
            throw new RuntimeException("Failed to Re-initialize Amazon Music SDK");
        }
    }

    /**
     * A token marks the user logged in and a null token logs the user out. Without a context
     * neither the field nor the flag changes, so a token that arrives before initialize is not
     * stored.
     */
    private void setLoggedIn(String token) {
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (token != null) {
                accessToken = token;
                preferences.edit().putBoolean("com.solrovia.playfi.sdk.amazon.login_status", true).apply();
            } else {
                accessToken = null;
                preferences.edit().putBoolean("com.solrovia.playfi.sdk.amazon.login_status", false).apply();
            }
        }
    }

    /**
     * false stops the stream and resets the queue. true registers this manager for the zone's
     * metadata events.
     */
    private void setPlaybackActive(boolean isActive, ZoneId zoneId) {
        if (!isActive) {
            stopPlaybackAndReset(zoneId);
        } else {
            PlayerManager.getInstance().addMetadataListener(this, zoneId);
        }
    }

    /**
     * Starting a stream with null details stops the zone's current stream. The queue, context,
     * chunk and index (-1) are reset so a later skip cannot continue the old queue, and the zone
     * then gets this command.
     */
    private void stopPlaybackAndReset(ZoneId zoneId) {
        PlayerManager.getInstance().startStream(null, null, null, null, null, audioSource, zoneId);
        if (getPlayQueue() != null) {
            setPlayQueue(null);
        }
        setBrowseContext(null);
        chunkDescription = null;
        setQueueIndex(-1);
        PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932692, new Object[0]);
    }

    /**
     *
     * @param configType Configuration variant for authorization
     * @param configUrl  ConfigUrl, if it is USER_ENTERED_ENDPOINT it contains the url provided by user
     */
    void setConfigType(AmazonConfig.Environment2 configType, String configUrl) {
        // Keeps the selection in fields so logout can save it again, and stores it now.
        this.configType = configType;
        this.configUrl = configUrl;
        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - !!!!!!!!!!!!!!!!!!!!!!!!!! Selected ConfigType " + this.configType);

        saveConfigType(configType, configUrl);
    }

    /**
     * Writes the config type and its URL to preferences and returns the URL. A user-entered
     * endpoint stores the given URL. Other types look up the bridge's base URL map, and store
     * nothing while that map is null. Types other than the two sandboxes are saved as
     * "amazon_browse".
     */
    private String saveConfigType(AmazonConfig.Environment2 selectedConfiguration, String userEnteredUrl) {
        SharedPreferences.Editor editor = preferences.edit();

        String userEnteredUrl2 = null;
        String configType = "amazon_browse";

        if (selectedConfiguration == AmazonConfig.Environment2.USER_ENTERED_ENDPOINT) {
            userEnteredUrl2 = userEnteredUrl;
            configType = "amazon_user_entered_endpoint";
            editor.putString("amazon_selected_config_url", userEnteredUrl);
            editor.putString("amazon_config_type", "amazon_user_entered_endpoint");
            editor.apply();
        } else {
            HashMap<AmazonConfig.Environment2, String> urls = sdkBridge.getBaseUrls();
            if (urls != null) {
                userEnteredUrl2 = urls.get(selectedConfiguration);
                editor.putString("amazon_selected_config_url", userEnteredUrl2);
                switch(selectedConfiguration) {
                    case SANDBOX_PRODUCTION:
                        configType = "amazon_sandbox_production";
                        break;
                    case SANDBOX_EDGE_CASE:
                        configType = "amazon_sandbox_edgecase";
                        break;
                    default:
                        break;
                }
                editor.putString("amazon_config_type", configType);
                editor.apply();
            }
        }
        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton - !!!!!!!!!!!!!!!!!!!!!!!!!! SAVED  SelectedConfigUrl " + userEnteredUrl2);
        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton - !!!!!!!!!!!!!!!!!!!!!!!!!! SAVED  SelectedConfigType " + configType);
        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton - !!!!!!!!!!!!!!!!!!!!!!!!!! SAVED  getSelectedConfigurationUrl " + getApiUrl());

        return userEnteredUrl2;
    }

    /**
     * Maps the stored type back, ignoring case. A missing value, "amazon_browse" or any other
     * value reads as PRODUCTION.
     */
    AmazonConfig.Environment2 getConfigType() {
        String type = preferences.getString("amazon_config_type", null);
        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - !!!!!!!!!!!!!!!!!!!!!!!!!! getSelectedConfigType  ConfigUrl " + type);
        if (type != null && type.equalsIgnoreCase("amazon_sandbox_production")) {
            return AmazonConfig.Environment2.SANDBOX_PRODUCTION;
        } else if (type != null && type.equalsIgnoreCase("amazon_sandbox_edgecase")) {
            return AmazonConfig.Environment2.SANDBOX_EDGE_CASE;
        } else if (type != null && type.equalsIgnoreCase("amazon_user_entered_endpoint")) {
            return AmazonConfig.Environment2.USER_ENTERED_ENDPOINT;
        } else {
            return AmazonConfig.Environment2.PRODUCTION;
        }
    }

    /**
     * Sends only the language part of the locale, such as "en" for an English locale.
     */
    private boolean setAcceptLanguage() {
        String language = Locale.getDefault().getLanguage();
        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  setAcceptLanguage : " + language);
        return sdkBridge.setAcceptLanguage(language);
    }

    // Japanese locales use the FE region, all others AUTO
    private void setRegion() {
        // Locale.toString is compared ignoring case, so "ja" and "ja_JP" select the FE region. Any
        // other form, including longer Japanese variants, takes the AUTO branch.
        String country = Locale.getDefault().toString();
        AmazonLogger.logDebug("sdk.amazon","AMAZON : country : " + country + " AuthorizationManager Region  was : " + com.amazon.identity.auth.device.api.authorization.AuthorizationManager.getRegion(context));

        if (country.equalsIgnoreCase("ja") || country.equalsIgnoreCase("ja_JP")) {
            AmazonLogger.logDebug("sdk.amazon", "AMAZON : setRegion : FE ");
            com.amazon.identity.auth.device.api.authorization.AuthorizationManager.setRegion(context, com.amazon.identity.auth.device.api.authorization.Region.FE);
        } else {
            // Before the AUTO region is set, a stored AUTO region is replaced with NA.
            if (com.amazon.identity.auth.device.api.authorization.AuthorizationManager.getRegion(context) == com.amazon.identity.auth.device.api.authorization.Region.AUTO) {
                com.amazon.identity.auth.device.api.authorization.AuthorizationManager.setRegion(context, com.amazon.identity.auth.device.api.authorization.Region.NA);
            }
            AmazonLogger.logDebug("sdk.amazon","AMAZON : setRegion : AUTO ");
            com.amazon.identity.auth.device.api.authorization.AuthorizationManager.setRegion(context, com.amazon.identity.auth.device.api.authorization.Region.AUTO);
        }
    }


    boolean setMacAddress(String macId) {
        AmazonLogger.logDebug("sdk.amazon"," AMAZON Set Mac Addr = " + macId);
        return sdkBridge.setMacAddress(macId);
    }

    /**
     * Informs the server of the devices joined in the current zone, primary device first
     */
    private void updateDevices() {
        // Sends the zone's devices as group ids joined by "-", with the primary first: primary "A"
        // and members "B" and "C" give "A-B-C". Members that repeat the primary's id or that
        // canSetZone rejects are left out.
        DeviceGroup primaryDevice = PlayFiController.getInstance().getZoneDevice(getZone());

        if (primaryDevice != null) {
            String macAddrs = primaryDevice.getGroupId();
            AmazonLogger.logDebug("sdk.amazon"," AMAZON Primary Device = " + macAddrs);

            try {
            List<DeviceGroup> devices = PlayFiController.getInstance().getDevicesForZone(getZone());

            if (devices != null && devices.size() > 0) {
                for (DeviceGroup device : devices) {
                    if (!device.getGroupId().equalsIgnoreCase(primaryDevice.getGroupId()) && PlayFiController.getInstance().canSetZone(device, getZone())) {
                        macAddrs += "-" + device.getGroupId();
                    }
                }
            }

                if (false) {
                    throw (AmazonException) null;
                }
                setMacAddress(macAddrs);
            } catch (AmazonException | DeviceGroup.GroupException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * @return - true if the shuffle is active
     */
    boolean isShuffleActive() {
        // Shuffle counts as active only when the current track can change order.
        return canToggleShuffle() && shuffleNeeded;
    }

    boolean canToggleShuffle() {
        // True when nothing is playing, or when the current track has a shuffle-toggled pointer.
        TrackInstance nowPlaying = this.nowPlaying;
        return (nowPlaying == null || nowPlaying.getShuffleToggledTrackPointer() != null);
    }

    /**
     * Chooses which player handles a skip. sessionInstance is returned only when moving forward
     * with tracks while the current track matches the last queue entry by tag and title, there is
     * no next chunk and repeat-all is off. Every other case gets playerInstance.
     */
    PlayerBase getPlaybackMode(MediaSourceType activeSource, boolean forward) {
        // The last track is playing and nothing follows: next is not available.
        PlayerBase playerBase = PlayerRegistry.playerInstance;

        if (activeSource == MediaSourceType.AMAZON_TRACK) {
            TrackInstance trackInstance = getNowPlaying();
            List<TrackInstance> trackList = getPlayQueue();

            if (trackInstance != null
                    && trackInstance.getTrackDefinition() != null
                    && trackList != null
                    && trackList.get(trackList.size() - 1).getTrackDefinition() != null
                    && trackInstance.getTrackDefinition().getTrackTag().equalsIgnoreCase(trackList.get(trackList.size() - 1).getTrackDefinition().getTrackTag())
                    && trackInstance.getTrackDefinition().getTitle() != null
                    && trackList.get(trackList.size() - 1).getTrackDefinition().getTitle() != null
                    && trackInstance.getTrackDefinition().getTitle().equalsIgnoreCase(trackList.get(trackList.size() - 1).getTrackDefinition().getTitle())
                    && getRepeatMode() != RepeatMode.REPEAT_ALL
                    && !hasNextTrack() && forward) {

                playerBase = PlayerRegistry.sessionInstance;
            }
        }
        return playerBase;
    }

    /**
     * For stations, the previous player is used when an earlier chunk exists and managerInstance
     * otherwise. For tracks, managerInstance is returned at index 0 of the first chunk without
     * repeat-all, and playerInstance everywhere else.
     */
    PlayerBase getPreviousPlaybackMode(MediaSourceType activeSource) {
        if (activeSource == MediaSourceType.AMAZON_RADIO) {
            return hasPrevTrack() ? PlayerRegistry.playerInstance : PlayerRegistry.managerInstance;
        }
        if (activeSource == MediaSourceType.AMAZON_TRACK && getQueueIndex() == 0 && getRepeatMode() != RepeatMode.REPEAT_ALL && !hasPrevTrack()) {
            return PlayerRegistry.managerInstance;
        }
        return PlayerRegistry.playerInstance;
    }

    /**
     * Reads the stored search history for the id. It returns null when the local store is gone.
     */
    List<SearchTerm> getPlaylistItems(String playlistId) {
        AmazonLocalStore store = libraryService;
        if (store != null) {
            return store.getSearchHistory(playlistId);
        }
        return null;
    }

    /**
     * Sends the sdk version to the zone with this command code. initialize and each playInstance
     * call send it.
     */
    protected void reportSdkVersion(ZoneId zoneId) {
        PlayerManager.getInstance().dispatchZoneCommand(zoneId, 391748, new Object[]{AmazonSdkInfo.getVersion()});
    }

    public ContainerInfo2 getBrowseContext() {
        return browseContext;
    }

    private void setBrowseContext(ContainerInfo2 browseContext) {
        this.browseContext = browseContext;
    }

    /**
     * @param libraryId
     */
    void setLibraryId(String libraryId) {
        // Clears the stored search history for the given id. It does nothing when the local store
        // is gone.
        AmazonLocalStore store = libraryService;
        if (store != null) {
            store.clearSearchHistory(libraryId);
        }
    }

    void addSearchTermAsync(String term, String userName) {
        if (libraryService != null) {
            // The term is stored on a new thread, and only when the local store exists.
            new Thread(new DeferredStringCall(this, term, userName)).start();
        }
    }


    /** Returns the stream type of the preset if its url matches the given one **/
    StreamingFormat getPresetStreamType(String streamUrl) {
        // The preset stream type is known only for the URL last started by playInstance. Any other
        // URL, or a missing content type, gives UNKNOWN.
        StreamingFormat mediaFormat = StreamingFormat.UNKNOWN;

        if (presetPair != null) {
            AmazonLogger.logDebug("sdk.amazon"," Preset : Pair_Value = " + presetPair.first + " URL = " + streamUrl + "  Pair_Second = " + presetPair.second);

            String first = presetPair.first;
            if (first != null && first.equals(streamUrl)) {
                Object second = presetPair.second;
                if (second != null) {
                    mediaFormat = getStreamType((String) second);
                }
            }
        }
        return mediaFormat;
    }

    /**
     * Maps the content type with exact, case-sensitive matches: the two mpegurl types give HLS,
     * dash+xml gives DASH, and anything else gives UNKNOWN.
     */
    private StreamingFormat getStreamType(String streamType) {
        StreamingFormat mediaFormat = StreamingFormat.UNKNOWN;

        if (streamType.equals("application/x-mpegurl") || streamType.equals("application/vnd.apple.mpegurl")) {
            mediaFormat = StreamingFormat.HLS;
        } else if (streamType.equals("application/dash+xml")) {
            mediaFormat = StreamingFormat.DASH;
        }
        return mediaFormat;
    }

    /**
     * @return current playable
     */
    Playable getCurrentPlayable() {
        return currentPlayable;
    }

    private void setNowPlayable(Playable currentPlayable) {
        this.currentPlayable = currentPlayable;
    }

    @Override
    protected Context getContext() {
        return this.context;
    }

    /**
     * @return - returns time with player position
     */
    long getPlayerTime() {
        // Returns 0 when PlayerManager has no instance.
        PlayerManager playerFacade = PlayerManager.getInstance();
        return (playerFacade != null) ? playerFacade.getElapsedTime() : 0L;
    }

    /**
     * Compares the track's expiry time with the network time from getCurrentTimestamp. A track is
     * expired only when the current time is strictly later, and then the native cache is cleared.
     * An unparsable date counts as not expired.
     */
    boolean isTrackExpired(TrackDefinition trackDefinition) {
        boolean result = false;
        try {
            if (trackDefinition.getAudioExpires() != null) {

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Each check may query the time servers, so calling it several times per skip can
                // add several network delays.
                String timestamp = getCurrentTimestamp();

                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON Track Expiry = " + df.parse(trackDefinition.getAudioExpires()) + "  getTimeStamp = " + df.parse(timestamp));

                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON GET TIME " + df.parse(trackDefinition.getAudioExpires()).getTime() + "  getTimeStamp = " + df.parse(timestamp).getTime());



                Date trackExpiry = new Date(df.parse(trackDefinition.getAudioExpires()).getTime());
                long timeStampLong = df.parse(timestamp).getTime();
                Date currentTimeStamp = new Date(timeStampLong);
                int comparisonValue = currentTimeStamp.compareTo(trackExpiry);


                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON COMPARE current UTC with TrackExpiry DATE = " + comparisonValue);

                if (comparisonValue > 0) {
                    result = true;

                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON Track has Expired clear native cache data ");
                    sdkBridge.clearCache();
                }
            }

        } catch (ParseException ignored) {
        }

        return result;
    }

    /**
     * Plays the current track again, fetching it anew if the streaming quality changed
     */
    boolean goToSameTrack(MediaSourceType mediaSourceType, ZoneId zoneId) {
        // Plays the current track again. If the stored quality changed, the track's chunk is first
        // browsed again and the track at queueIndex is taken from it, into trackList for stations
        // or playQueue for tracks.
        synchronized (lock) {
            TrackInstance trackInstance = getNowPlaying();
            if (trackInstance != null && (mediaSourceType == MediaSourceType.AMAZON_RADIO || mediaSourceType == MediaSourceType.AMAZON_TRACK)) {
                TrackInstance trackToPlay = getNowPlaying();
                TrackDefinition trackDefinition = trackToPlay.getTrackDefinition();
                try {
                    if (false) {
                        throw (AmazonException) null;
                    }
                    if (isStreamingQualityChanged(trackDefinition)) {
                        AmazonLogger.logDebug("sdk.amazon", "############ goToSameTrack: Need to fetch updated quality tracks..");
                        BrowseSuperSet browseSuperSet = browseChunk(trackDefinition.getPath(), trackDefinition.getLabel(), false);
                        if (browseSuperSet != null
                                && browseSuperSet.getTrackChunkDesc() != null
                                && browseSuperSet.getTrackChunkDesc().getTrackInstances() != null
                                && browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {
                            ArrayList<TrackInstance> tempTrackInstances = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));
                            if (mediaSourceType == MediaSourceType.AMAZON_RADIO) {
                                trackList = tempTrackInstances;
                            } else {
                                setPlayQueue(tempTrackInstances);
                            }
                            // The new list is read at the stored queueIndex, on the assumption
                            // that the refetched chunk keeps the same order.
                            trackToPlay = tempTrackInstances.get(getQueueIndex());
                            trackDefinition = trackToPlay.getTrackDefinition();
                        }
                    }
                } catch (AmazonException e) {
                    AmazonLogger.logDebug("sdk.amazon", "############ goToSameTrack: failed to fetch updated quality tracks..");
                    e.printStackTrace();
                    return false;
                }
                if (trackDefinition != null) {
                    return playInstance(trackToPlay, getContextId(), getContextName(), mediaSourceType, zoneId) == FileCheckError.NO_ERROR;
                }
            }
            return false;
        }
    }

    /**
     * Moves to the next track while holding lock. Without a token it does nothing. Tracks step
     * through playQueue and load the next chunk at its end, and stations use getNextTrackInstance.
     * Failures are counted and retried recursively until shouldRetry stops playback at 10.
     */
    boolean skipTrack(MediaSourceType mediaSourceType, boolean forward, ZoneId zoneId) {
        synchronized (lock) {
            String accessToken = this.accessToken;
            boolean status = false;
            if (accessToken == null) {
                return false;
            }

            if (mediaSourceType == MediaSourceType.AMAZON_TRACK) {
                try {
                    if (false) {
                        throw (AmazonException) null;
                    }
                    // Under repeat-one, a forward skip still moves one track ahead, but any other
                    // skip plays the current index again.
                    if (getRepeatMode() == RepeatMode.REPEAT_ONE) {
                        int queueIndex = getQueueIndex();
                        if (forward) {
                            queueIndex += 1;
                            // Past the end of the queue the next chunk is loaded, or the first
                            // chunk under repeat-all. If neither applies, the skip fails.
                            if (queueIndex >= getPlayQueue().size()) {
                                AtomicInteger atomicInteger = new AtomicInteger();
                                if (!loadNextTracks(atomicInteger)) {
                                    return false;
                                }
                                queueIndex = atomicInteger.get();
                            }
                        }
                        return playTrackForSource(mediaSourceType, queueIndex, getPlayQueue().get(queueIndex), forward, zoneId);
                    }
                    // Outside repeat-one the index always moves ahead by one, whatever forward is.
                    int queueIndex = getQueueIndex() + 1;
                    if (queueIndex >= getPlayQueue().size()) {
                        AtomicInteger atomicInteger = new AtomicInteger();
                        if (!loadNextTracks(atomicInteger)) {
                            return false;
                        }
                        queueIndex = atomicInteger.get();
                    }
                    return playTrackForSource(mediaSourceType, queueIndex, getPlayQueue().get(queueIndex), forward, zoneId);
                } catch (AmazonException e) {
                    // A timeout stops the zone and hands over to the controller's timeout handling
                    // instead of retrying.
                    if (e.getErrorEnum() == AmazonErrorEnum.OPERATION_TIMED_OUT) {
                        PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932692, new Object[0]);
                        PlayFiController.getInstance().handleOperationTimeout();
                        return false;
                    }
                    incrementFailureCount();
                    // Other failures retry as a forward skip, and the counter bounds the
                    // recursion.
                    if (shouldRetry(zoneId) && skipTrack(mediaSourceType, true, zoneId)) {
                        status = true;
                    }
                    return status;
                }
            }

            try {
                AtomicInteger atomicInteger = new AtomicInteger(getQueueIndex());
                TrackInstance track;
                try {
                    track = getNextTrackInstance(atomicInteger);
                } catch (AmazonException e) {
                    e.printStackTrace();
                    // A failed chunk load on a station stops playback and resets the queue.
                    setPlaybackActive(false, zoneId);
                    return false;
                }

                if (track == null) {
                    incrementFailureCount();
                    // A missing station track counts as a failure, and the retry runs with forward
                    // set to false.
                    if (shouldRetry(zoneId) && skipTrack(mediaSourceType, false, zoneId)) {
                        return true;
                    }
                    return status;
                }
                return playTrackForSource(mediaSourceType, atomicInteger.get(), track, forward, zoneId);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Plays a track chosen by skipTrack. For tracks it sets the index first, skips tracks under 10
     * seconds and refetches expired or quality-changed chunks. It sends a STOP report for the old
     * track and, on success, sets nowPlaying and the reason for the next START report.
     */
    private boolean playTrackForSource(MediaSourceType source, int queueId, TrackInstance trackInstance, boolean isForward, ZoneId zoneEnum) {
        TrackInstance trackToPlay = trackInstance;

        if (source == MediaSourceType.AMAZON_TRACK) {
            setQueueIndex(queueId);

            // Durations are in milliseconds and divided by 1000 with integer division, so 9999
            // gives 9 and is skipped while 10000 gives 10 and plays. A track without a definition
            // is played.
            if (trackInstance != null && (trackInstance.getTrackDefinition() == null || trackInstance.getTrackDefinition().getDuration() / 1000 >= 10)) {
                TrackDefinition trackDefinition = trackInstance.getTrackDefinition();

                // Work around for track expiry
                if (trackDefinition != null && (isTrackExpired(trackDefinition) || isStreamingQualityChanged(trackDefinition))) {
                    BrowseSuperSet browseSuperSet = browseChunk(trackDefinition.getPath(), trackDefinition.getLabel(), false);
                    if (browseSuperSet != null
                            && browseSuperSet.getTrackChunkDesc() != null
                            && browseSuperSet.getTrackChunkDesc().getTrackInstances() != null
                            && browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {
                        ArrayList<TrackInstance> tempTrackInstances = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));
                        setPlayQueue(tempTrackInstances);
                        trackToPlay = tempTrackInstances.get(queueId);
                    }
                }

                TrackInstance previousNowPlaying = getNowPlaying();
                if (previousNowPlaying != null) { // Stopping Track before moving to next track
                    // The previous track is reported as stopped by the user when forward is true,
                    // and as finished otherwise.
                    PlayChangeReason playChangeReason = isForward ? PlayChangeReason.USER_ADVANCE_STOP : PlayChangeReason.FINISH;
                    sendPlaybackReport(TransportCommand.STOP.getCode(), playChangeReason.getCode(), previousNowPlaying.getPlaybackEventCollector(), false, playbackPosition);
                }

                FileCheckError status1 = playInstance(trackToPlay, getContextId(), getContextName(), audioSource, zoneEnum);

                if (status1 == FileCheckError.NO_ERROR) {
                    setNowPlaying(trackToPlay);
                    // The reason is kept for the START report sent when the player signals
                    // PLAY_STARTED.
                    PlayChangeReason playChangeReason = isForward ? PlayChangeReason.USER_ADVANCE : PlayChangeReason.AUTO_ADVANCE;
                    setReportReason(playChangeReason.getCode());
                    return true;
                }
                incrementFailureCount();
                return shouldRetry(zoneEnum) && skipTrack(source, isForward, zoneEnum);
            }

            // A track that is too short is a failure. At the last entry of the last chunk without
            // repeat-all the zone is stopped instead of retrying.
            incrementFailureCount();
            if (queueId == playQueue.size() - 1 && !hasNextTrack() && getRepeatMode() != RepeatMode.REPEAT_ALL) {
                PlayerManager.getInstance().dispatchZoneCommand(zoneEnum, 9932692, new Object[0]);
                return false;
            }
            return shouldRetry(zoneEnum) && skipTrack(source, isForward, zoneEnum);
        }

        // Station tracks have no duration check, and the index changes only after a successful
        // start.
        if (trackInstance.getTrackDefinition() != null) {
            try {
                if (getNowPlaying() != null) { // Stopping Track before moving to next track
                    PlayChangeReason playChangeReason = isForward ? PlayChangeReason.USER_ADVANCE_STOP : PlayChangeReason.FINISH;
                    sendPlaybackReport(TransportCommand.STOP.getCode(), playChangeReason.getCode(), getNowPlaying().getPlaybackEventCollector(), false, playbackPosition);
                }

                FileCheckError status1 = playInstance(trackInstance, getContextId(), getContextName(), audioSource, zoneEnum);

                if (status1 == FileCheckError.NO_ERROR) {
                    setNowPlaying(trackInstance);
                    setQueueIndex(queueId);
                    setReportReason(isForward ? PlayChangeReason.USER_ADVANCE.getCode() : PlayChangeReason.AUTO_ADVANCE.getCode());
                    return true;
                }
                incrementFailureCount();
                if (shouldRetry(zoneEnum) && skipTrack(source, isForward, zoneEnum)) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Allows retries until 10 failures, then stops the playback
     */
    private boolean shouldRetry(ZoneId zoneEnum) {
        // Failure counts 0 to 9 allow a retry. At 10, playback is stopped and the queue reset,
        // which ends the retry recursion.
        if (failureCount < 10) {
            return true;
        } else {
            setPlaybackActive(false, zoneEnum);
            return false;
        }
    }

    /**
     * Operation to move to previous track
     * @param moveBack - false replays the current track
     * @param zoneEnum - zone for which move to previous has been invoked
     * @return - true if the track has been changed, false if no change has been observed.
     */
    boolean moveToPrevious(boolean moveBack, ZoneId zoneEnum) {
        // While holding lock, steps one track back when moveBack is true, or replays the current
        // index when it is false, loading the previous chunk below index 0. It returns false
        // without a token or when no earlier track exists.
        synchronized (lock) {
            if (accessToken == null) {
                return false;
            }

            if (audioSource == MediaSourceType.AMAZON_TRACK) {
                int index = getQueueIndex();
                if (moveBack) {
                    index -= 1;
                }

                // Below index 0 the previous chunk is loaded, or the last chunk under repeat-all,
                // and its pointer gives the index.
                if (index < 0) {
                    AtomicInteger atomicInteger = new AtomicInteger();
                    if (loadPrevTracks(atomicInteger)) {
                        index = atomicInteger.get();
                    } else {
                        return false;
                    }
                }
                // playQueue must be set here. If it is null, the NullPointerException escapes to
                // the caller.
                TrackInstance trackToPlay = getPlayQueue().get(index);
                return playBackwardTrack(index, trackToPlay, zoneEnum);
            } else {
                try {
                    AtomicInteger lastIndexId = new AtomicInteger(getQueueIndex());
                    TrackInstance previousTrack;
                    if (moveBack) {
                        try {
                            previousTrack = getPreviousTrack(lastIndexId);
                        } catch (AmazonException e) {
                            e.printStackTrace();
                            return false;
                        }
                    } else {
                        // The nowPlaying track is being replayed.
                        previousTrack = getNowPlaying();
                    }

                    if (previousTrack != null) {
                        int queueId = lastIndexId.get();
                        boolean status = playBackwardTrack(queueId, previousTrack, zoneEnum);

                        return status;
                    }
                } catch (Exception e) {
                    return false;
                }
                return false;
            }
        }
    }

    /**
     * Plays a track reached by moving back. queueIndex is set first, so a retry through
     * moveToPrevious steps one further back from here. The same 10 second minimum applies as in
     * playTrackForSource.
     */
    private boolean playBackwardTrack(int queueId, TrackInstance backwardInstance, ZoneId zoneEnum) {
        boolean status = false;

        setQueueIndex(queueId);
        if (backwardInstance != null && (backwardInstance.getTrackDefinition() == null || backwardInstance.getTrackDefinition().getDuration() / 1000 >= 10)) {
            try {
                // A track whose definition is null passes the length check but is not played, and
                // the call returns false.
                if (backwardInstance.getTrackDefinition() != null) {
                    TrackDefinition trackDefinition = backwardInstance.getTrackDefinition();
                    if (isTrackExpired(trackDefinition) || isStreamingQualityChanged(trackDefinition)) {

                        // The refetch browses backwardInstance's own path and label, and then
                        // picks the same index from the result.
                        BrowseSuperSet browseSuperSet = browseChunk(trackDefinition.getPath(), trackDefinition.getLabel(), false);
                        if (browseSuperSet != null
                                && browseSuperSet.getTrackChunkDesc() != null
                                && browseSuperSet.getTrackChunkDesc().getTrackInstances() != null
                                && browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                            ArrayList<TrackInstance> tempTrackInstances = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));
                            setPlayQueue(tempTrackInstances);
                            backwardInstance = tempTrackInstances.get(queueId);
                        }
                    }

                    if (getNowPlaying() != null) {
                        // The old track is reported as stopped by a backward step before the new
                        // one starts.
                        sendPlaybackReport(TransportCommand.STOP.getCode(), (PlayChangeReason.USER_ADVANCE_BACKWARD_STOP.getCode()), getNowPlaying().getPlaybackEventCollector(), false, playbackPosition);
                    } else {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    }

                    FileCheckError status1 = playInstance(backwardInstance, getContextId(), getContextName(), audioSource, zoneEnum);
                    if (status1 == FileCheckError.NO_ERROR) {
                        setNowPlaying(backwardInstance);
                        // The backward reason is kept for the next START report.
                        setReportReason(PlayChangeReason.USER_ADVANCE_BACKWARD.getCode());
                        status = true;
                    } else {
                        incrementFailureCount();
                        // A failure at index 0 without repeat-all stops the zone, because there is
                        // nothing earlier in this chunk to try.
                        if (queueId == 0 && getRepeatMode() != RepeatMode.REPEAT_ALL) {
                            PlayerManager.getInstance().dispatchZoneCommand(zoneEnum, 9932692, new Object[0]);
                            return false;
                        } else {
                            if (shouldRetry(zoneEnum)) {
                                status = moveToPrevious(true, zoneEnum);
                                return status;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // A track that is too short counts as a failure. The zone stops only at the first
            // track of the first chunk without repeat-all, and otherwise the step back continues
            // from this index.
            incrementFailureCount();

            if (queueId == 0 && !hasPrevTrack() && getRepeatMode() != RepeatMode.REPEAT_ALL) {
                PlayerManager.getInstance().dispatchZoneCommand(zoneEnum, 9932692, new Object[0]);
                return false;
            } else {
                setQueueIndex(queueId);
                if (shouldRetry(zoneEnum)) {
                    status = moveToPrevious(true, zoneEnum);
                    return status;
                } else {
                    return false;
                }
            }
        }
        return status;
    }

    /**
     * Plays the first track of the current chunk
     * @return - check type error of the playback
     */
    @SneakyThrows
    FileCheckError playNextTrack() {
        // Restarts the queue from the chunk's first track pointer, resolved against the
        // now-playing path. It requires a non-empty playQueue, a first pointer and a non-null
        // nowPlaying. @SneakyThrows lets a non-auth AmazonException reach callers without a throws
        // clause.
        List<TrackInstance> queue = this.playQueue;
        if (queue != null && queue.size() > 0 && hasFirstTrack()) {
            TrackPointer firstTrackPointer = chunkDescription.getFirstTrackPointer();
            AtomicReference<String> title = new AtomicReference<>();
            String path = parseChunkPath(firstTrackPointer.getChunk(), title);

            if (TextUtils.isEmpty(path)) {
                path = nowPlaying.getTrackDefinition().getPath();
            } else {
                path = nowPlaying.getTrackDefinition().getPath() + path;
            }

            String labelStr = title.get();
            AmazonLogger.logDebug("sdk.amazon","AMAZON============PlayFiAmazonSingleton - In getNextTracksAndUpdatePlayQueue(), NEXT Path == " + path);

            try {
                ZoneId zoneId = getZone();
                BrowseSuperSet browseSuperSet = browseChunk(path, labelStr, true);
                // A server error with a brief or message is posted for the zone and reported as
                // ERROR_IN_CHECKTYPE, with no track started.
                if (browseSuperSet.getServerError() != null && (browseSuperSet.getServerError().getBrief().length() > 0
                        || browseSuperSet.getServerError().getErrorString().length() > 0)) {
                    ErrorManager.getInstance().postError(browseSuperSet.getServerError(), zoneId);
                    return FileCheckError.ERROR_IN_CHECKTYPE;
                }

                if (browseSuperSet.getTrackChunkDesc() == null || browseSuperSet.getTrackChunkDesc().getTrackInstances() == null) {
                    AmazonException amazonException = new AmazonException();
                    amazonException.setErrorEnum(AmazonErrorEnum.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED);
                    throw amazonException;
                }

                List<TrackInstance> trackList = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());
                int position = firstTrackPointer.getIndexWithinChunk();
                // A negative index counts from the end of the chunk, so -1 with 8 tracks gives 7.
                if (position < 0) {
                    position += trackList.size();
                }

                // Skips tracks without url or of 10 seconds or less
                TrackInstance trackInstance;
                TrackDefinition trackDefinition;
                String trackURL;
                // Takes the first track from the pointer onward that has a URL and either an
                // unknown duration (-1) or more than 10 whole seconds. 11000 ms qualifies and
                // 10999 does not. Past the end of the chunk it gives INVALID_URL.
                while (true) {
                    trackInstance = trackList.get(position);
                    trackDefinition = trackInstance.getTrackDefinition();
                    trackURL = trackDefinition.getAudioUri();
                    if (trackURL != null && (trackDefinition.getDuration() == -1 || trackDefinition.getDuration() / 1000 > 10)) {
                        break;
                    }
                    position++;
                    if (position >= trackList.size()) {
                        return FileCheckError.INVALID_URL;
                    }
                }

                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON NowPlaying after getTrackPlaybackDetails : Track TAG = " + trackDefinition.getTrackTag() + " Title = " + trackDefinition.getTitle() + " Url = " + trackURL + " and ArtistName = " + trackDefinition.getArtistName() + "Album Name = " + trackDefinition.getAlbumName() + " AudioContentType = " + trackDefinition.getAudioContentType());
                // Listeners are registered before the stream starts so the first events already
                // reach this manager.
                setPlaybackActive(true, zoneId);
                registerPlaybackListener(zoneId);
                registerStateListener(zoneId);
                // Only a running service track is reported as stopped before the new one starts.
                if ((PlayerManager.getInstance().isPlaying(zoneId) || PlayerManager.getInstance().isPaused(zoneId)) && (PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_TRACK || PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_RADIO) && getNowPlaying() != null) {
                    sendPlaybackReport(TransportCommand.STOP.getCode(), PlayChangeReason.USER_STOP.getCode(), getNowPlaying().getPlaybackEventCollector(), false, playbackPosition);
                } else {
                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                }

                FileCheckError status = playInstance(trackInstance, getContextId(), getContextName(), MediaSourceType.AMAZON_TRACK, zoneId);
                // Queue state is committed only after the player accepted the track, so a failed
                // start leaves the previous queue in place.
                if (status == FileCheckError.NO_ERROR) {
                    audioSource = MediaSourceType.AMAZON_TRACK;
                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -   AMAZON NowPlaying :  POSITION set to = " + position);
                    resetFailureCount();
                    setQueueIndex(position);
                    setPlayQueue(trackList);
                    setNowPlaying(trackInstance);
                    chunkDescription = browseSuperSet.getTrackChunkDesc();
                    setZone(zoneId);

                    // The reason depends on whether the definition is marked as a not-playable
                    // event.
                    int playChangeReason = (trackDefinition.isNotPlayableEvent()) ? PlayChangeReason.USER_SELECT_PLAYABLE.getCode() : PlayChangeReason.USER_SELECT_TRACK.getCode();
                    setReportReason(playChangeReason);
                    return status;
                }
                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -   AMAZON NowPlaying :  CHECK TYPE ERROR  = " + status);
                return status;
            } catch (AmazonException e) {
                e.printStackTrace();
                // Only an expired login is handled here: the handler is told, and INVALID_URL is
                // returned after the catch. Other errors are thrown again.
                if (e.getErrorEnum() != AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
                    throw e;
                }
                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putSerializable("access_token_expired_error_message", "");
                msg.setData(data);
                uiHandler.sendMessage(msg);
            }
        }
        return FileCheckError.INVALID_URL;
    }

    /**
     * Main entry method to start playing a track from a playable
     * @param playable - Valid Playable which needs to be played
     * @param zoneId - ZoneID
     * @param playShuffle - whether the shuffled track order should be played
     * @param browseContext - context the playable belongs to
     * @return - check type error and codes associated with the FileCheckError method
     */
    @SneakyThrows
    FileCheckError playRadio(Playable playable, ZoneId zoneId, boolean playShuffle, ContainerInfo2 browseContext) {

        // Starts track playback from a playable while holding lock. It checks the track definition
        // (error, expiry, already playing), browses the shuffle or natural chunk, validates the
        // start index and track, and commits queue, context and reason only after the player
        // accepts the stream. A null playable returns NO_ERROR without playing.
        synchronized (lock) {
            if (playable != null) {
                if (playable.getTrackDefinition() != null) {
                    TrackDefinition trackDefinition = playable.getTrackDefinition();
                    // A definition with no URL but an error posts that error instead of browsing.
                    if (trackDefinition.getAudioUri() == null && trackDefinition.getError() != null) {
                        ErrorManager.getInstance().postError(trackDefinition.getError(), zoneId);
                        return FileCheckError.ERROR_IN_CHECKTYPE;
                    }

                    String trackTag = trackDefinition.getTrackTag();
                    String currentTitle = trackDefinition.getTitle();

                    // An expired track throws PLAYFI_AMAZON_TRACK_EXPIRED to the caller, so the
                    // caller must fetch the playable again.
                    if (isTrackExpired(trackDefinition)) {
                        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON track has expired");
                        AmazonException amazonException = new AmazonException();
                        amazonException.setErrorEnum(AmazonErrorEnum.PLAYFI_AMAZON_TRACK_EXPIRED);
                        throw amazonException;
                    }

                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON NowPlaying : Track TAG = " + trackTag + " Title = " + currentTitle);

                    // The same track (tag and title), in the same context id, while the zone plays
                    // or pauses tracks, returns NO_ERROR without restarting the stream.
                    if (getNowPlaying() != null
                            && getNowPlaying().getTrackDefinition().getTrackTag().equals(trackTag)
                            && getNowPlaying().getTrackDefinition().getTitle() != null
                            && getNowPlaying().getTrackDefinition().getTitle().equals(currentTitle)
                            && (PlayerManager.getInstance().isPlaying(zoneId) || PlayerManager.getInstance().isPaused(zoneId))
                            && PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_TRACK
                            && getContextName().equals(browseContext.getId())) {

                        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying :  Track already playing bIsShuffleNeeded = " + browseContext.getId());
                        return FileCheckError.NO_ERROR;
                    }
                }

                int position;
                BrowseSuperSet browseSuperSet;
                boolean bIsShuffleNeeded = playShuffle;

                // The shuffle chunk is used only when both shuffle is asked for and the playable
                // has a shuffle pointer. Otherwise the natural pointer is used, so it must exist.
                if (playShuffle && playable.getShuffleTrackPointer() != null) {
                    position = playable.getShuffleTrackPointer().getIndexWithinChunk();
                    browseSuperSet = browseShuffleTrack(playable);
                    setShuffleNeeded(true);
                } else {
                    position = playable.getNaturalTrackPointer().getIndexWithinChunk();
                    browseSuperSet = browseNaturalTrack(playable);
                    setShuffleNeeded(false);
                    bIsShuffleNeeded = false;
                }

                // A server error with a brief or message is posted and returned as
                // ERROR_IN_CHECKTYPE.
                if (browseSuperSet.getServerError() != null) {
                    if (browseSuperSet.getServerError().getBrief().length() > 0 || browseSuperSet.getServerError().getErrorString().length() > 0) {
                        ErrorManager.getInstance().postError(browseSuperSet.getServerError(), zoneId);

                        return FileCheckError.ERROR_IN_CHECKTYPE;
                    }
                }

                if (browseSuperSet.getTrackChunkDesc() == null || browseSuperSet.getTrackChunkDesc().getTrackInstances() == null) {
                    AmazonException amazonException = new AmazonException();
                    amazonException.setErrorEnum(AmazonErrorEnum.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED);
                    throw amazonException;
                }

                List<TrackInstance> trackList = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());
                // A negative index counts from the end, so -1 with 30 tracks gives 29. An index
                // still past the end throws BROWSE_REQUEST_FAILED.
                if (position < 0) {
                    position += trackList.size();
                }

                if (position >= trackList.size()) {
                    AmazonException amazonException = new AmazonException();
                    amazonException.setErrorEnum(AmazonErrorEnum.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED);
                    throw amazonException;
                }

                TrackInstance trackInstance = trackList.get(position);
                TrackDefinition trackDefinition = trackInstance.getTrackDefinition();

                AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : track duration is <= 10 " + trackDefinition.getDuration() / 1000);

                // An unknown duration (-1) is accepted. Otherwise 10 whole seconds or less is
                // refused, so 10999 ms gives 10 and FILE_SIZE_TOO_SMALL.
                if (trackDefinition.getDuration() != -1 && trackDefinition.getDuration() / 1000 <= 10) {
                    AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : track duration is <= 10 ");

                    return FileCheckError.FILE_SIZE_TOO_SMALL;
                }

                String trackURL = trackDefinition.getAudioUri();
                if (trackURL == null && trackDefinition.getError() != null) {
                    ErrorManager.getInstance().postError(trackDefinition.getError(), zoneId);

                    return FileCheckError.ERROR_IN_CHECKTYPE;
                }

                if (trackURL != null) {
                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON NowPlaying after getTrackPlaybackDetails : Track TAG = " + trackDefinition.getTrackTag() + " Title = " + trackDefinition.getTitle() + " Url = " + trackURL + " and ArtistName = " + trackDefinition.getArtistName() + "Album Name = " + trackDefinition.getAlbumName() + " AudioContentType = " + trackDefinition.getAudioContentType());
                    setPlaybackActive(true, zoneId);
                    registerPlaybackListener(zoneId);
                    registerStateListener(zoneId);
                    if ((PlayerManager.getInstance().isPlaying(zoneId) || PlayerManager.getInstance().isPaused(zoneId)) && (PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_TRACK || PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_RADIO) && getNowPlaying() != null) {
                        sendPlaybackReport(TransportCommand.STOP.getCode(), PlayChangeReason.USER_STOP.getCode(), getNowPlaying().getPlaybackEventCollector(), false, playbackPosition);
                    } else {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    }

                    // The given context's name and id are passed directly, because browseContext
                    // is stored only after success.
                    FileCheckError status = playInstance(trackInstance, browseContext.getName(), browseContext.getId(), MediaSourceType.AMAZON_TRACK, zoneId);
                    if (status == FileCheckError.NO_ERROR) {
                        // Success makes this a track session: the failure count resets and the
                        // index, queue, current track, playable, context, chunk and zone are all
                        // replaced together.
                        audioSource = MediaSourceType.AMAZON_TRACK;
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -   AMAZON NowPlaying :  POSITION set to = " + position);
                        resetFailureCount();
                        setQueueIndex(position);
                        setPlayQueue(trackList);
                        setNowPlaying(trackInstance);
                        setNowPlayable(playable);
                        // The playable's own track definition supplies the label, when it has
                        // one.
                        if (playable.getTrackDefinition() != null) {
                            browseContext.setLabel(playable.getTrackDefinition().getLabel());
                        }
                        setBrowseContext(browseContext);
                        chunkDescription = browseSuperSet.getTrackChunkDesc();
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON NowPlaying :  bIsShuffleNeeded = " + bIsShuffleNeeded);

                        setZone(zoneId);

                        int playChangeReason = (trackDefinition.isNotPlayableEvent()) ? PlayChangeReason.USER_SELECT_PLAYABLE.getCode() : PlayChangeReason.USER_SELECT_TRACK.getCode();
                        setReportReason(playChangeReason);

                        return status;
                    }
                    else {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -   AMAZON NowPlaying :  CHECK TYPE ERROR  = " + status);
                        return status;
                    }
                } else {
                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON NowPlaying : getPlayback returned NULL ");
                    return FileCheckError.INVALID_URL;
                }
            }
            return FileCheckError.NO_ERROR;
        }
    }

    /**
     * Starts a station from the natural track order of a playable
     * @return - check type error and codes associated with the FileCheckError method
     */
    @SneakyThrows
    FileCheckError playRadioStation(Playable playable, ZoneId zoneId, ContainerInfo2 browseContext) {

        // Starts a station from the playable's natural chunk while holding lock, with the same
        // index, length and URL checks as playRadio. On success the source becomes AMAZON_RADIO,
        // trackList holds a mutable copy of the chunk, playQueue is cleared, and repeat and
        // shuffle are asked to turn off. A null playable returns NO_ERROR.
        synchronized (lock) {
            if (playable != null) {
                int position = playable.getNaturalTrackPointer().getIndexWithinChunk();
                BrowseSuperSet browseSuperSet = browseNaturalTrack(playable);

                if (browseSuperSet.getServerError() != null) {
                    if (browseSuperSet.getServerError().getBrief().length() > 0 || browseSuperSet.getServerError().getErrorString().length() > 0) {
                        ErrorManager.getInstance().postError(browseSuperSet.getServerError(), zoneId);

                        return FileCheckError.ERROR_IN_CHECKTYPE;
                    }
                }

                if (browseSuperSet.getTrackChunkDesc() == null || browseSuperSet.getTrackChunkDesc().getTrackInstances() == null) {
                    AmazonException amazonException = new AmazonException();
                    amazonException.setErrorEnum(AmazonErrorEnum.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED);
                    throw amazonException;
                }

                List<TrackInstance> trackList = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());
                if (position < 0) {
                    position += trackList.size();
                }

                if (position >= trackList.size()) {
                    AmazonException amazonException = new AmazonException();
                    amazonException.setErrorEnum(AmazonErrorEnum.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED);
                    throw amazonException;
                }

                TrackInstance trackInstance = trackList.get(position);
                TrackDefinition trackDefinition = trackInstance.getTrackDefinition();

                AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : track duration is <= 10 " + trackDefinition.getDuration() / 1000);

                if (trackDefinition.getDuration() != -1 && trackDefinition.getDuration() / 1000 <= 10) {
                    AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : track duration is <= 10 ");

                    return FileCheckError.FILE_SIZE_TOO_SMALL;
                }

                String trackURL = trackDefinition.getAudioUri();
                if (trackURL == null && trackDefinition.getError() != null) {
                    ErrorManager.getInstance().postError(trackDefinition.getError(), zoneId);

                    return FileCheckError.ERROR_IN_CHECKTYPE;
                }

                if (trackURL != null) {
                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON NowPlaying after getTrackPlaybackDetails : Track TAG = " + trackDefinition.getTrackTag() + " Title = " + trackDefinition.getTitle() + " Url = " + trackURL + " and ArtistName = " + trackDefinition.getArtistName() + "Album Name = " + trackDefinition.getAlbumName() + " AudioContentType = " + trackDefinition.getAudioContentType());
                    setPlaybackActive(true, zoneId);
                    registerPlaybackListener(zoneId);
                    registerStateListener(zoneId);
                    if ((PlayerManager.getInstance().isPlaying(zoneId) || PlayerManager.getInstance().isPaused(zoneId)) && (PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_TRACK || PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_RADIO) && getNowPlaying() != null) {
                        sendPlaybackReport(TransportCommand.STOP.getCode(), PlayChangeReason.USER_STOP.getCode(), getNowPlaying().getPlaybackEventCollector(), false, playbackPosition);
                    } else {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    }

                    // The station's context id is the chunk title and its context name is the
                    // natural browse path, and both are also written into browseContext on
                    // success.
                    String contextId = browseSuperSet.getTrackChunkDesc() != null ? browseSuperSet.getTrackChunkDesc().getTitle() : null;
                    String contextName = getNaturalBrowsePath(playable);
                    FileCheckError status = playInstance(trackInstance, contextId, contextName, MediaSourceType.AMAZON_RADIO, zoneId);
                    if (status == FileCheckError.NO_ERROR) {
                        audioSource = MediaSourceType.AMAZON_RADIO;
                        chunkDescription = browseSuperSet.getTrackChunkDesc();
                        browseContext.setName(chunkDescription.getTitle());
                        browseContext.setId(contextName);
                        setBrowseContext(browseContext);
                        resetFailureCount();
                        // A station always records index 0 here, whatever position was played.
                        setQueueIndex(0);
                        setNowPlayable(playable);
                        setPlayQueue(null);
                        // Copied into an ArrayList because station paging replaces and reads this
                        // list.
                        this.trackList = new ArrayList<>(trackList);
                        setNowPlaying(trackInstance);
                        setRepeatMode(RepeatMode.REPEAT_OFF);
                        setShuffleNeeded(false);
                        setZone(zoneId);

                        int playChangeReason = (trackDefinition.isNotPlayableEvent()) ? PlayChangeReason.USER_SELECT_PLAYABLE.getCode() : PlayChangeReason.USER_SELECT_TRACK.getCode();
                        setReportReason(playChangeReason);

                        return status;
                    }
                    else {
                        AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -   AMAZON NowPlaying :  CHECK TYPE ERROR  = " + status);
                        return status;
                    }
                } else {
                    AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton - AMAZON NowPlaying : getPlayback returned NULL ");
                    return FileCheckError.INVALID_URL;
                }
            }
            return FileCheckError.NO_ERROR;
        }
    }

    /**
     * Hands a track instance to the player
     *
     * @param insObj
     * @param contextId
     * @param contextName
     * @param source
     * @param zoneEnum
     * @return - FileCheckError codes of the player
     */
    FileCheckError playInstance(final TrackInstance insObj, final String contextId, final String contextName, final MediaSourceType source, ZoneId zoneEnum) {
        // Hands a track to the player with its metadata and preset extras. It reports the sdk
        // version, registers for metadata events and remembers the URL and content type for
        // getPresetStreamType. A missing instance or definition returns INVALID_URL.
        if (insObj == null || insObj.getTrackDefinition() == null) {
            return FileCheckError.INVALID_URL;
        }

        reportSdkVersion(zoneEnum);

        TrackDefinition trackDefinition = insObj.getTrackDefinition();
        setPlaybackActive(true, zoneEnum);

        String trackURL = trackDefinition.getAudioUri();
        String title = trackDefinition.getTitle();
        presetPair = androidx.core.util.Pair.create(trackURL, trackDefinition.getAudioContentType());

        // The image URI comes from the image info when present, then from the image URL, and is an
        // empty string otherwise.
        ImageInfo imageInfo = trackDefinition.getImageInfo();
        String imageUri = "";
        if (imageInfo != null) {
            imageUri = imageInfo.getUri();
        } else if (trackDefinition.getImageUrl() != null) {
            imageUri = trackDefinition.getImageUrl();
        }

        FileCheckError checkErrorType = PlayerManager.getInstance().startStream(trackURL, contextId, contextName, getUserName(), title, trackDefinition.getArtistName(), trackDefinition.getAlbumName(), imageUri, source, buildPresetExtras(source, insObj, contextName), zoneEnum);

        // A refused start clears the pending underrun flag, so no underrun START report refers to
        // a track that never started.
        if (checkErrorType != FileCheckError.NO_ERROR) {
            bufferUnderrun = false;
            return checkErrorType;
        }
        resetFailureCount();
        return FileCheckError.NO_ERROR;
    }

    /**
     * Builds the JSON preset extras for the two service sources: browse URI, label, playback event
     * collector and, when present, rating URI. It returns null for other sources or a missing
     * definition, and a JSON error is only logged.
     */
    protected String buildPresetExtras(MediaSourceType source, TrackInstance insObj, String contextName) {
        String allPresetJsonStr = null;
        if (source == MediaSourceType.AMAZON_RADIO || source == MediaSourceType.AMAZON_TRACK) {
            try {
                JSONObject rootJobj = null;
                String rateUri;
                if (insObj != null && insObj.getTrackDefinition() != null) {
                    TrackDefinition trackDef = insObj.getTrackDefinition();
                    rootJobj = new JSONObject();
                    // browseURI is contextName when it is not blank, else the track path.
                    // ratingURI is the track path followed by its rating URI, so "p/" and "r" give
                    // "p/r". Other sources and missing definitions yield null.
                    rootJobj.put("browseURI", org.apache.commons.lang3.StringUtils.isNotBlank(contextName) ? contextName : trackDef.getPath());
                    rootJobj.put("label", trackDef.getLabel());
                    rootJobj.put("playbackEventCollector", insObj.getPlaybackEventCollector());
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(trackDef.getRatingUri())) {
                        rateUri = trackDef.getPath() + trackDef.getRatingUri();
                        rootJobj.put("ratingURI", rateUri);
                    }
                    allPresetJsonStr = rootJobj.toString();
                }
                AmazonLogger.logDebug("AMAZON_PRESET: preset extra: ", allPresetJsonStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allPresetJsonStr;
    }

    /**
     * Updates the repeat mode, only when Amazon tracks are playing
     * @param repeatMode - repeat mode to apply
     */
    synchronized void setRepeatMode(RepeatMode repeatMode) {
        // Changes the mode only for the track source. Stations keep their stored mode. This method
        // synchronizes on the instance, not on lock.
        if (audioSource == MediaSourceType.AMAZON_TRACK) {
            this.repeatMode = repeatMode;
            // While the zone plays or pauses, the player gets this command with its fixed argument
            // so it picks up the new mode.
            if (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone)) {
                PlayerManager.getInstance().dispatchCommand(391807, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", getZone()});
            }
            PlayerManager.getInstance().setSourceSettings(MediaSourceType.AMAZON_TRACK, this.repeatMode);
        }
    }

    private void setReportReason(int reason) {
        reportReason = reason;
    }

    private void setNowPlaying(TrackInstance trackInstance) {
        nowPlaying = trackInstance;
    }

    private void setPlayQueue(List<TrackInstance> playQueue) {
        this.playQueue = playQueue;
    }

    private void setQueueIndex(int queueIndex) {
        this.queueIndex = queueIndex;
    }

    int getQueueIndex() {
        return queueIndex;
    }

    MediaSourceType getAudioSource() {
        return audioSource;
    }

    TrackInstance getNowPlaying() {
        return nowPlaying;
    }

    final void setZone(ZoneId zone) {
        this.zone = zone;
    }

    /**
     * Reports the stop of the current track, or clears the session if nothing is playing
     */
    void onPlaybackStopped() {
        // Sends a STOP with SYSTEM_STOP and doDisconnect set when a service track is active in the
        // zone. Otherwise it clears the session, which also unsubscribes from controller events
        // and drops the context.
        ZoneId zoneId = getZone();
        if ((PlayerManager.getInstance().isPlaying(zoneId) || PlayerManager.getInstance().isPaused(zoneId)) && (PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_TRACK || PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_RADIO) && getNowPlaying() != null) {
            sendPlaybackReport(TransportCommand.STOP.getCode(), PlayChangeReason.SYSTEM_STOP.getCode(), getNowPlaying().getPlaybackEventCollector(), true, playbackPosition);
        } else {
            AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON playbackEventReporting was not called ");
            clearSession();
        }

    }

    /**
     * Reports the user as inactive for the current track
     */
    void reportUserInactive(boolean isInactive) {
        // Only true is acted on. It sends a STOP with USER_INACTIVE when a service track is
        // playing or paused in the zone.
        if (isInactive) {
            ZoneId zoneId = getZone();
            if ((PlayerManager.getInstance().isPlaying(zoneId) || PlayerManager.getInstance().isPaused(zoneId)) && (PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_TRACK || PlayerManager.getInstance().getSourceKind(zoneId) == MediaSourceType.AMAZON_RADIO) && getNowPlaying() != null) {
                sendPlaybackReport(TransportCommand.STOP.getCode(), PlayChangeReason.USER_INACTIVE.getCode(), getNowPlaying().getPlaybackEventCollector(), false, playbackPosition);
            } else {
                AmazonLogger.logDebug("sdk.amazon","PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
            }
        }
    }

    private void registerPlaybackListener(ZoneId zoneId) {
        PlayerManager.getInstance().addStatusListener(this, zoneId);
    }

    private void registerStateListener(ZoneId zoneId) {
        PlayerManager.getInstance().addTrackListener(this, zoneId);
    }

    void setMediaSessionActive(boolean isSessionActive) {
        this.mediaSessionActive = isSessionActive;
    }
}
