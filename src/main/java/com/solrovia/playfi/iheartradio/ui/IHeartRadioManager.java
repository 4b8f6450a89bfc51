/*
 * Keeps iHeartRadio state shared across screens in one lazily created instance and offers static
 * helpers for sign-in checks, error toasts, location checks, image URLs and SHA-1 hashing.
 * FavoriteStationManager, PlaylistTaskLauncher and the StringPairSet are created on first request
 * from their getters and reused; onComplete tears their state down again. syncUserData pulls
 * favorites, followed podcasts and live stations through AppSession, and its clearing of two cache
 * keys makes the next prefetchCatalog call start a background refresh. Station state is only
 * stored by setStationState and read back by its getters.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.favorites.FavoriteStationManager;
import com.solrovia.playfi.iheartradio.favorites.PlaylistTaskLauncher;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.iheartradio.Callback;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.FavoriteStation;
import com.solrovia.playfi.sdk.iheartradio.FollowedPodcastDataSet;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils.ImageSize;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils.ImageType;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.iheartradio.UserSubscriptionInfo;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder for iHeartRadio UI state and helpers. It registers itself as a player
 * listener of AppSession when constructed.
 */
public class IHeartRadioManager implements Callback {

    private FavoriteStationManager iHeartDataHelper;
    private PlaylistTaskLauncher cacheHelper;
    private StringPairSet sessionManager;

    private List<DeviceGroup> stationList;
    private DeviceGroup currentStation;

    /**
     * Static, so it is shared by every instance; filled lazily by getCachedAccountId.
     */
    private static String cachedAccountId;

    boolean pendingUpdate;

    private CountryConfig countryConfig;

    /*****************************************************************
     *              Initialization Methods
     *****************************************************************/

    private static class InstanceHolder {
        /**
         * Built when InstanceHolder is first initialised, which the JVM does once, on the first
         * getInstance call.
         */
        private static final IHeartRadioManager INSTANCE = new IHeartRadioManager();
    }

    /**
     * Public, so further instances can be made; each one registers itself with AppSession as a
     * player listener, just as the shared one does.
     */
    public IHeartRadioManager() {
        AppSession.getInstance().addPlayerListener(this);
    }

    public static IHeartRadioManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @SuppressLint("MissingPermission")
    public static String getCachedAccountId() {
        // Read from the device serial on first call and reused after that; if the serial comes
        // back null, the next call asks again.
        if (cachedAccountId == null) {
            cachedAccountId = PlayFiController.getInstance().getDeviceSerial();
        }
        return cachedAccountId;
    }

    /*****************************************************************
     *              Services and Managers
     *****************************************************************/

    public FavoriteStationManager getIHeartDataHelper(Context context) {
        // Created on first use with the application context, so the cached helper does not hold
        // the caller's activity; later calls ignore their context argument and return the same
        // helper.
        if (iHeartDataHelper == null) {
            iHeartDataHelper = new FavoriteStationManager(context.getApplicationContext(), androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context.getApplicationContext()));
        }
        return iHeartDataHelper;
    }

    /*****************************************************************
     *              Getters and Setters
     *****************************************************************/

    public List<DeviceGroup> getStationList() {
        return stationList;
    }

    public DeviceGroup getCurrentStation() {
        return currentStation;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    public CountryConfig getCountryConfig() {
        return countryConfig;
    }

    /*****************************************************************
     *              Static Utility Methods
     *****************************************************************/

    public static void showErrorToast(Context context, IHeartRadioError error) {
        // Does nothing on a null context or error. The three fatal errors stop the player service
        // instead of showing a toast; every other error shows the same generic message, whatever
        // its kind.
        if (context != null && error != null && !handleFatalError(error)) {
            String message;
            message = context.getResources().getString(R.string.IHeartRadio_Generic_Error_String);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; a missing LocationManager counts
        // as off.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isSignedIn(Context context) {
        SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(context);
        String username = prefs.getString2("iheartradio_username", null);
        String password = prefs.getString2("iheartradio_password", null);
        String token = prefs.getString2("iheartradio_oauthuuid", null);
        String deviceId = prefs.getString2("iheartradio_device_external_id", null);

        // A stored device external id alone counts as signed in; without it, username, password
        // and OAuth id must all be stored. For example, username and password but no token gives
        // false.
        return deviceId != null || (username != null && password != null && token != null);
    }

    public void prefetchCatalog(Context context) {
        SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(context);
        String genreData = prefs.getString2("genres_cached", null);
        String stateData = prefs.getString2("states_cached", null);
        String cityData = prefs.getString2("cities_cached", null);
        String stationData = prefs.getString2("stations_cached", null);
        // A refresh starts when any one of the four cached strings is missing; the values read,
        // null or not, are handed to the task. Each call that finds a gap starts another thread.
        if (genreData == null || stateData == null || cityData == null || stationData == null) {
            new Thread(new SessionCleanupTask(this, genreData, context, stateData, cityData, stationData)).start();
        }
    }

    /**
     * Stores both references as given; getStationList and getCurrentStation return them unchanged.
     */
    public void setStationState(DeviceGroup currrentStation, List<DeviceGroup> stationList) {
        this.currentStation = currrentStation;
        this.stationList = stationList;
    }

    public StringPairSet getSessionManager() {
        // Takes the StringPairSet instance once and returns the same one afterwards; onComplete
        // and the main menu fragment clear it.
        if (sessionManager == null) {
            sessionManager = StringPairSet.getInstance();
        }
        return sessionManager;
    }

    /**
     * Returns true only for host-resolution failure, gateway timeout and invalid request, after
     * stopping the player service; showErrorToast then skips its toast.
     */
    private static boolean handleFatalError(IHeartRadioError error) {
        boolean result = false;
        if (error == IHeartRadioError.COULDNT_RESOLVE_HOST ||
                error == IHeartRadioError.IHEARTRADIO_GATEWAY_TIMEOUT ||
                error == IHeartRadioError.IHEARTRADIO_INVALID_REQUEST) {
            PlayFiController.getInstance().stopPlayerService();
            result = true;
        }
        return result;
    }

    private static ImageType parseImageType(String stationType) {
        ImageType imageType = ImageType.TYPE_INVALID;
        if (stationType != null) {
            IHeartRadioStationType type;
            try {
                // Matching is case-insensitive through toUpperCase, so "artist" becomes ARTIST; a
                // string naming no constant makes valueOf throw and maps to TYPE_INVALID.
                type = IHeartRadioStationType.valueOf(stationType.toUpperCase());
            } catch (IllegalArgumentException e) {
                return ImageType.TYPE_INVALID;
            }
            // Only ARTIST, MOOD and TRACK have an image type; LIVE, TALKSHOW and COLLECTION fall
            // through and keep TYPE_INVALID.
            switch (type) {
                case ARTIST:
                    imageType = ImageType.TYPE_ARTIST;
                    break;
                case MOOD:
                    imageType = ImageType.TYPE_FEATURED_STATION;
                    break;
                case TRACK:
                    imageType = ImageType.TYPE_TRACK;
                    break;
            }
        }
        return imageType;
    }

    /**
     * Converts a byte array to a string containing the hexadecimal representation.
     *
     * @param hash an array of bytes.
     * @return a string which contains a hexadecimal representation of the input.
     */
    private static String toHex(final byte[] hash) {
        final StringBuilder hex = new StringBuilder();
        int halfByte;

        for (final byte chunk : hash) {
            // Work the top half of the byte then the bottom half
            halfByte = (chunk >>> 4) & 0x0F;
            // Two passes per byte, high nibble first. The mask matters because the byte is
            // sign-extended before the shift: for 0xAF, (chunk >>> 4) is 0x0FFFFFFA, masking gives
            // 10, written as 'a', then the low nibble 15 gives 'f', so the byte becomes "af".
            for (int j = 0; j < 2; j++) {
                if ((0 <= halfByte) && (halfByte <= 9)) {
                    hex.append((char) ('0' + halfByte));
                } else {
                    hex.append((char) ('a' + (halfByte - 10)));
                }

                // Prepares the low nibble for the second pass; after that pass the value is
                // replaced by the next byte's high nibble.
                halfByte = chunk & 0x0F;
            }
        }
        return hex.toString();
    }

    /**
     * Hashes the input string using the SHA-1 algorithms.
     *
     * @param s the string to hash.
     * @return the hashed string.
     * @throws UnsupportedEncodingException unsupported encoding is specified.
     * @throws NoSuchAlgorithmException     need to specify SHA-1 algorithm.
     */
    public static String sha1Hex(final String s)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // SHA-1 yields 20 bytes, so the result is always 40 lowercase hex characters.
        final MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes one byte per char, so s.length() equals the byte count; chars outside
        // that set are encoded as '?'. A null s throws NullPointerException.
        digest.update(s.getBytes("iso-8859-1"), 0, s.length());
        return toHex(digest.digest());
    }

    public PlaylistTaskLauncher getCacheHelper(Context context) {
        // Same lazy, application-context pattern as getIHeartDataHelper.
        if (cacheHelper == null) {
            cacheHelper = new PlaylistTaskLauncher(context.getApplicationContext());
        }
        return cacheHelper;
    }

    public void syncUserData(SecureSharedPreferences prefs) {
        int offset = 0, count;
        int bundleSize = 100;
        AppSession iHeartRadioManager = AppSession.getInstance();

        // Pages favorites 100 at a time and continues while a full page comes back: pages of 100
        // then 37 fetch offsets 0 and 100 and stop at offset 137. A null page counts as 0 and ends
        // the loop; each non-empty page goes to setFavorites.
        do {
            FavoriteStation[] favStations = iHeartRadioManager.getFavoriteStations(offset, bundleSize);
            if (favStations != null ){
                count = favStations.length;
            } else {
                count = 0;
            }
            offset += count;
            if (count > 0) {
                iHeartRadioManager.setFavorites(favStations);
            }
        } while (count == bundleSize);

        // Followed podcasts come from a single call capped at 5000; their ids, or null when there
        // are none, go to setOrder.
        FollowedPodcastDataSet podcasts = iHeartRadioManager.getFollowedPodcasts(5000);
        ArrayList<Integer> ids = extractPodcastIds(podcasts);
        iHeartRadioManager.setOrder(ids);

        UserSubscriptionInfo subInfo = iHeartRadioManager.getSubscription();
        String timeStampString = prefs.getString2("iheartradio_new_changed_since_time", null);
        // If AppSession reports the subscription's country as not cached, the stored timestamp is
        // dropped and a full fetch is done instead.
        if (!iHeartRadioManager.isCached(subInfo.getCountryCode())) {
            timeStampString = null;
        }
        long timeStamp;
        if (timeStampString != null) {
            // The stored value is milliseconds written by this method; a non-numeric string makes
            // Long.valueOf throw NumberFormatException.
            timeStamp = Long.valueOf(timeStampString);
        } else {
            timeStamp = 0L;
        }

        if (timeStamp != 0) {
            // do the updates
            offset = 0;
            bundleSize = 100;
            // Incremental path: pages live stations changed since the timestamp, 100 per request,
            // passing each one to getStationIndex. A null result or one carrying errors sets count
            // to 0 and ends paging.
            do {
                LiveStationDataSet liveStations = iHeartRadioManager.getLiveStationsSince(100, offset, timeStamp);
                count = 0;
                if (liveStations != null && liveStations.getErrors() == null) {
                    if (liveStations.getLivestations() != null) {
                        count = liveStations.getLivestations().length;
                    }
                    offset += count;
                    if (count > 0) {
                        for (LiveStation station : liveStations.getLivestations()) {
                            iHeartRadioManager.getStationIndex(station);
                        }
                    }
                }
            } while (count == bundleSize);

            // save new time stamp
            prefs.putString("iheartradio_new_changed_since_time", String.valueOf(System.currentTimeMillis()));
        } else {
            // DO FULL FETCH AND SAVE TIME STAMP

            // Load the full library
            Thread loadThread = new Thread(new LiveStationLoader(this, iHeartRadioManager));
            // The full load runs on its own thread; the timestamp below is saved right after the
            // thread starts, not when the load finishes.
            loadThread.start();

            // Save the time stamp
            prefs.putString("iheartradio_new_changed_since_time", String.valueOf(System.currentTimeMillis()));
        }

        // Clearing the state and city caches means the next prefetchCatalog call finds them
        // missing and starts a refresh thread.
        prefs.putString("states_cached", null);
        prefs.putString("cities_cached", null);
    }

    private ArrayList<Integer> extractPodcastIds(FollowedPodcastDataSet podcasts) {
        ArrayList<Integer> ids = null;
        // Returns null rather than an empty list when there are no podcasts.
        if (podcasts != null && podcasts.getPodcasts() != null && podcasts.getPodcasts().length > 0) {
            ids = new ArrayList<>();
            for (Podcast podcast : podcasts.getPodcasts()) {
                ids.add(podcast.getPodcastId());
            }
        }
        return ids;
    }

    /*****************************************************************
     *              Custom Radio Helper Methods
     *****************************************************************/

    public String toJson(Object object) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.toJson(object);
    }

    public Object fromJson(String json, MediaSourceType sourceType) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Object object;
        // Picks the Gson target class from the source type; other types give null, and a null
        // sourceType throws NullPointerException from the switch.
        switch (sourceType) {
            case IHEARTRADIO_CUSTOM_RADIO:
                object = gson.fromJson(json, CustomRadioInfo.class);
                break;
            case IHEARTRADIO_LIVE_RADIO:
                object = gson.fromJson(json, LiveStation.class);
                break;
            case IHEARTRADIO_PLAYLIST:
                object = gson.fromJson(json, PlaylistData.class);
                break;
            case IHEARTRADIO_CUSTOM_TALK:
                object = gson.fromJson(json, TalkStation.class);
                break;
            default:
                object = null;
        }
        return object;
    }

    public static String getCustomRadioImageUrl(CustomRadioInfo customRadioInfo, ImageSize imageSize) {
        String imageId;
        ImageType imageType = null;
        // The station id is the default image id; artist stations use the seed artist id, featured
        // (MOOD) stations use the first content item's id when one exists, and other types keep
        // the station id.
        imageId = customRadioInfo.getId();
        imageType = IHeartRadioManager.parseImageType(customRadioInfo.getStationType());
        switch (imageType) {
            case TYPE_ARTIST:
                imageId = String.valueOf(customRadioInfo.getSeedArtistId());
                break;
            case TYPE_FEATURED_STATION:
                if (customRadioInfo.getContent() != null && customRadioInfo.getContent().length > 0 && customRadioInfo.getContent()[0] != null) {
                    imageId = String.valueOf(customRadioInfo.getContent()[0].getId());
                }
                break;
        }

        return ImageUtils.getScaledImageUrl(imageId, imageType, imageSize);
    }

    /*****************************************************************
     *              Station Manager Listener Methods
     *****************************************************************/

    @Override
    public void onComplete() {
        // Calls cancelAll on the favorites helper, clears the session pair set and asks AppSession
        // to release its station cache; helpers never created are skipped, and both objects are
        // kept for reuse.
        if (iHeartDataHelper != null) {
            iHeartDataHelper.cancelAll();
        }
        if (sessionManager != null) {
            sessionManager.clear();
        }
        AppSession.getInstance().releaseStationCache();
    }

}
