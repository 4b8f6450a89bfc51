package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.EventInfo;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.LikeInfo;
import com.solrovia.playfi.sdk.siriusxm.models.LoginDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.MediaConsumptionResponse;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ResumeDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.SiriusXMRefreshAccessTokenCallback;
import com.solrovia.playfi.sdk.siriusxm.models.UserData;
import com.solrovia.playfi.sdk.siriusxm.models.UserLikeDataSet;

/**
 * A class providing an interface between the Java SDK and the native SiriusXM library
 *
 */
public class PlayFiSiriusXMSDKJNI
{
    static
    {
        // Runs once, when the class is first initialized; every native method below needs this
        // library. If it cannot be loaded, the class fails to initialize and no wrapper in it can
        // be called.
        System.loadLibrary("playfisiriusxm");
    }

    /**
     * Initialize the Sirius XM SDK and retrieve session information
     *
     * @param clientId                      Client ID
     * @param clientDeviceId                Client device ID
     * @param appId                         Application ID for image requests
     * @param appVersion                    Software version installed on the device
     * @param deviceModel                   Device model
     * @param osVersion                     OS version installed on the device
     * @param language                      Ex. en-us
     * @param imageWidth                    Width of the image desired in pixels
     * @param imageHeight                   Height of the image desired in pixels
     * @param imagelabelingAbbreviationSize Abbreviation(1sts, 1st) or non-abbreviation (1st, 1s) of the images label
     * @param deviceTypeId                  Device type ID
     * @param e                             SiriusXMException object for error reporting
     * @return                              UserData object with session information
     */
    protected static UserData initialize(String clientId, String clientDeviceId, String appId,
                                         String appVersion, String deviceModel, String osVersion, String language,
                                         int imageWidth, int imageHeight, int imagelabelingAbbreviationSize,
                                         int deviceTypeId, SiriusXMException e)
    {
        // This method declares no checked exception. The caller supplies e, and the native call
        // reports failure details through it, so check e after the call as well as the return
        // value.
        return initializeNative(clientId, clientDeviceId, appId, appVersion, deviceModel, osVersion, language,
                imageWidth, imageHeight, imagelabelingAbbreviationSize, deviceTypeId, e);
    }

    /**
     * Starts refreshing the session ID to maintain the connection with the server
     */
    protected static void startRefreshingSessionId()
    {
        // The native side gets this class's loader so it can resolve SDK classes. A thread
        // attached from native code otherwise resolves classes through the system loader, which
        // does not see application classes.
        startRefreshingSessionIDNative(PlayFiSiriusXMSDKJNI.class.getClassLoader());
    }

    /**
     * Stops refreshing the session ID.
     */
    protected static void stopRefreshingSessionId()
    {
        // Takes no error object, so a failure to stop is never reported to the caller.
        stopRefreshingSessionIDNative();
    }

    /**
     * Logs a user into Sirius XM user account and retrieve session information.
     *
     * @param username    User username
     * @param password    User password
     * @param e           SiriusXMException object for error reporting
     * @return LoginDataSet object with data on login result and account information
     */
    protected static LoginDataSet login(String username, String password, SiriusXMException e)
    {
        // The credentials go straight to native code. Nothing here checks them for null or empty
        // values.
        return loginNative(username, password, e);
    }

    /**
     * Logs a user out of their Sirius XM user account
     */
    protected static void logout()
    {
        // Like stopRefreshingSessionId, this has no error object, so logout failures never reach
        // Java callers.
        logoutNative();
    }

    /**
     * Sirius XM interface for retrieving content lists.
     *
     * @param channelListType    Content list request type
     * @param e                  SiriusXMException object for error reporting
     * @return ContentDataSet object with content and message information
     */
    protected static ContentDataSet getChannelList(int channelListType, SiriusXMException e)
    {
        // channelListType is an int code passed through unchanged; its valid values are decided
        // natively.
        return getChannelListNative(channelListType, e);
    }

    /**
     * Send request for discover categories of episodes and shows available for a user. Data set
     * can be used to tune to episodes and shows.
     *
     * @param listType                   Content list request type
     * @param maxCount                   Max discover cateogries
     * @param sessionId                  User session ID
     * @param imageReturnType            Type of images returned
     * @param language                   Ex. en-us
     * @param includeExpandedMetadata    Boolean defining if metadata is to be includes in the result
     * @param e                          SiriusXMException object for error reporting
     * @return                           ContentDataSet object with data on discover categories, content, and message info
     */
    protected static ContentDataSet discoverAODShows(int listType, int maxCount, String sessionId,
                                                     String imageReturnType, String language, boolean includeExpandedMetadata,
                                                     SiriusXMException e)
    {
        // Unlike most calls here, this one takes the session ID explicitly, so the caller must
        // have a current one, for example from initialize or login.
        return discoverAODShowsNative(listType, maxCount, sessionId, imageReturnType,
                language, includeExpandedMetadata, e);
    }

    /**
     * Request content data, hit, and category information for recommended content similar to users
     * favorite content
     *
     * @param contentDataType      Type of definition of recommendations
     * @param maxCount             Max recommended categories number
     * @param e                    SiriusXMException object for error reporting
     * @return                     RecommendedDataSet object with recommended content and category information
     */
    protected static RecommendedDataSet getRecommendedData(String contentDataType, int maxCount, SiriusXMException e)
    {
        return getRecommendedDataNative(contentDataType, maxCount, e);
    }

    /**
     * Request information on the users favorite channels
     *
     * @param e    SiriusXMException object for error reporting
     * @return     FavoriteDataSet object with user favorite channel information
     */
    protected static FavoriteDataSet getFavoriteChannels(SiriusXMException e)
    {
        return getFavoriteChannelsNative(e);
    }

    /**
     * Add channels to a user's favorites list
     *
     * @param channelIds    Array of channel ID
     * @param e             SiriusXMException object for error reporting
     * @return              FavoriteDataSet object with updated user favorite channel information
     */
    protected static FavoriteDataSet addChannelsToFavorite(String[] channelIds, SiriusXMException e)
    {
        // The whole array goes to native code in one call. The returned set holds the favorites
        // after the update.
        return addChannelsToFavoriteNative(channelIds, e);
    }

    /**
     * Remove one or more channels from a user's favorites list
     *
     * @param channelIds    Array of channel ID
     * @param e             SiriusXMException object for error reporting
     * @return              FavoriteDataSet object with updated user favorite channel information
     */
    protected static FavoriteDataSet removeChannelFromFavorite(String[] channelIds, SiriusXMException e)
    {
        // Accepts several IDs despite the singular method name.
        return removeChannelFromFavoriteNative(channelIds, e);
    }

    /**
     * Get information on the users favorited shows and episodes
     *
     * @param e    SiriusXMException object for error reporting
     * @return     UserLikeDataSet object with user favorite shows and episode information
     */
    protected static UserLikeDataSet getFavoriteShowAndEpisode(SiriusXMException e)
    {
        return getFavoriteShowAndEpisodeNative(e);
    }

    /**
     * Add shows and episodes to a users list of favorites
     *
     * @param likeInfoArray    Array of LikeInfo with LikeType and ID
     * @param e                SiriusXMException object for error reporting
     * @return                 UserLikeDataSet object with user favorite shows and episode information
     */
    protected static UserLikeDataSet addShowAndEpisodeToFavorite(LikeInfo[] likeInfoArray, SiriusXMException e)
    {
        // Each LikeInfo carries a like type and an ID, so shows and episodes can be mixed in one
        // array.
        return addShowAndEpisodeToFavoriteNative(likeInfoArray, e);
    }

    /**
     * Remove episodes and shows from user favorites list
     *
     * @param likeInfoArray    Array of LikeType and IDs for episodes and shows to remove
     * @param e                SiriusXMException object for error reporting
     * @return                 UserLikeDataSet object with user favorite shows and episode information
     */
    protected static UserLikeDataSet removeShowAndEpisodeFromFavorite(LikeInfo[] likeInfoArray, SiriusXMException e)
    {
        return removeShowAndEpisodeFromFavoriteNative(likeInfoArray, e);
    }

    /**
     * Get channel information on a list of channel IDs
     *
     * @param channelIds    Array of channel IDs
     * @param language      Ex. en-us
     * @param e             SiriusXMException object for error reporting
     * @return              ChannelDataSet object with channel information
     */
    protected static ChannelDataSet getChannelMetaData(String[] channelIds, String language, SiriusXMException e)
    {
        return getChannelMetaDataNative(channelIds, language, e);
    }

    /**
     * Request a live channel tune.
     *
     * @param channelId    ChannelId to tune to
     * @param quality      Quality of stream
     * @param format       Ex. aac, aac-plus
     * @param imageType    Type of feature image requested
     * @param category     Category
     * @param session      User session ID
     * @param width        Width of image in pixels
     * @param height       Height of image in pixels
     * @param language     Ex. en-us
     * @param e            SiriusXMException object for error reporting
     * @return             ChannelDataSet object containing all information returned for a channel tune
     */
    protected static ChannelDataSet tuneToLiveChannel(int channelId, int quality, String format,
                                                      int imageType, String category, String session, int width,
                                                      int height, String language, SiriusXMException e)
    {
        // Here channelId, format and imageType are int, String and int. In tuneToAOD the format is
        // an int and the image type a String, and resume takes a long channel ID. Keep each native
        // declaration matching its wrapper.
        return tuneToLiveChannelNative(channelId, quality, format, imageType, category,
                session, width, height, language, e);
    }

    /**
     * Request an AOD tune.
     *
     * @param quality      Quality of stream
     * @param format       Stream format
     * @param imageType    Type of feature image requested
     * @param episodeId    EpisodeId to tune to
     * @param session      User session ID
     * @param imageWidth   Width of image in pixels
     * @param language     Ex. en-us
     * @param e            SiriusXMException object for error reporting
     * @return             ChannelDataSet object with information on the tuned AOD episode
     */
    protected static ChannelDataSet tuneToAOD(int quality, int format, String imageType, String episodeId,
                             String session, int imageWidth, String language, SiriusXMException e)
    {
        return tuneToAODNative(quality, format, imageType, episodeId, session, imageWidth, language, e);
    }

    /**
     * Send a playback status report to Sirius XM.
     *
     * @param tuneType              Type of Tune
     * @param eventArray            Events to report
     * @param e                     SiriusXMException object for error reporting
     * @return                      MediaConsumptionResponse object with response information for the report
     */
    protected static MediaConsumptionResponse reportPlayback(int tuneType, EventInfo[] eventArray, SiriusXMException e)
    {
        // The native declaration names this array spotEventArray; only the position and type
        // matter to the binding.
        return reportPlaybackNative(tuneType, eventArray, e);
    }

    /**
     * Request to resume playback of live or AOD content.
     *
     * @param liverpoolId    Unique Id of tune to be used for playback logs
     * @param path           Type of tune
     * @param channelId      ID of channel to be resumed
     * @param audioFilter    Audio filter
     * @param offset         Offset of the tune
     * @param e              SiriusXMException object for error reporting
     * @return               ResumeDataSet object with current tune and offset information
     */
    protected static ResumeDataSet resume(String liverpoolId, String path, long channelId,
                                          int audioFilter, String offset, SiriusXMException e)
    {
        // offset is passed as a String, not a number; its format is left to native code.
        return resumeNative(liverpoolId, path, channelId, audioFilter, offset, e);
    }

    /**
     * Names, parameter types and order of these native methods must match what the native library
     * binds. Renaming one, reordering its parameters or moving this class to another package
     * breaks the link, and the call then fails.
     */
    private static native UserData initializeNative(String clientId, String clientDeviceId, String appId,
                                         String appVersion, String deviceModel, String osVersion, String language,
                                         int imageWidth, int imageHeight, int imagelabelingAbbreviationSize,
                                         int deviceTypeId, SiriusXMException e);

    /**
     * Receives the loader from startRefreshingSessionId; see the note there.
     */
    private static native void startRefreshingSessionIDNative(ClassLoader classLoader);
    private static native void stopRefreshingSessionIDNative();

    private static native LoginDataSet loginNative(String username, String password, SiriusXMException e);
    private static native ContentDataSet getChannelListNative(int channelListType, SiriusXMException e);
    private static native ContentDataSet discoverAODShowsNative(int listType, int maxCount, String sessionId,
                                                         String imageReturnType, String language,
                                                         boolean includeExpandedMetadata, SiriusXMException e);
    private static native RecommendedDataSet getRecommendedDataNative(String contentDataType,
                                                               int maxCount, SiriusXMException e);
    private static native FavoriteDataSet getFavoriteChannelsNative(SiriusXMException e);
    private static native FavoriteDataSet addChannelsToFavoriteNative(String[] channelIds, SiriusXMException e);
    private static native FavoriteDataSet removeChannelFromFavoriteNative(String[] channelIds, SiriusXMException e);
    private static native UserLikeDataSet getFavoriteShowAndEpisodeNative(SiriusXMException e);
    private static native UserLikeDataSet addShowAndEpisodeToFavoriteNative(LikeInfo[] likeInfoArray,
                                                            SiriusXMException e);
    private static native UserLikeDataSet removeShowAndEpisodeFromFavoriteNative(LikeInfo[] likeInfoArray,
                                                                   SiriusXMException e);
    private static native ChannelDataSet getChannelMetaDataNative(String[] channelIds, String language,
                                                           SiriusXMException e);

    private static native ChannelDataSet tuneToLiveChannelNative(int channelId,
                                                          int quality, String format,
                                                          int imageType, String category,
                                                          String session, int width,
                                                          int height, String language,
                                                          SiriusXMException e);
    private static native ChannelDataSet tuneToAODNative(int quality, int format, String imageType, String episodeId,
                                       String sessionId, int imageWidth, String language, SiriusXMException e);
    private static native MediaConsumptionResponse reportPlaybackNative(int tuneType, EventInfo[] spotEventArray,
                                                               SiriusXMException e);
    private static native ResumeDataSet resumeNative(String liverpoolId, String path, long channelId,
                                              int audioFilter, String offset, SiriusXMException e);

    private static native void logoutNative();

    /** SX token callback object used to get access token from app
     */
    @SuppressWarnings("unused")
    private static SiriusXMRefreshAccessTokenCallback refreshCallback;

    /** Set the SiriusXM RefreshToken callback for getting the access token.
     *
     * @param refreshAccessTokenCallback AccessToken callback
     */
    public static void setRefreshAccessTokenCallback(SiriusXMRefreshAccessTokenCallback refreshAccessTokenCallback)
    {
        // Only one callback is kept: a later call replaces the earlier one, and passing null
        // clears it. The field has no Java reader in this class, hence the unused-warning
        // suppression.
        refreshCallback = refreshAccessTokenCallback;
    }
}
